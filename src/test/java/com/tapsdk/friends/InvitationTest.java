/*
 * Follows a friend invitation link from both ends. A link that names a sharer is opened before
 * login and is held until online(), and then it sends a request to that sharer. The signed-in user
 * sets a share link, generates an invitation link from it and shares it through a chooser intent.
 * Another account then opens that link. Results show up as sharer events on the registered
 * listener and as pending requests on the sharer's side.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCUser;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.utils.ShareUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    /**
     * Builds the router activity with a VIEW intent for the link and runs only its create step.
     */
    private static void open(String link) {
        Robolectric.buildActivity(TDSFriendsRouterPageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
    }

    @Test
    public void anOpenedLinkSendsARequestToTheSharer() throws Exception {
        TDSFriendsCore core = TDSFriendsCore.getInstance();
        Host.init();
        Host.Events events = new Host.Events();
        core.registerFriendStatusChangedListener(events);

        // opened before login, the link is held until online()
        String adaId = Store.get().userBySession(Store.get().signIn("tap-1003", "Ada Stone", "")).getObjectId();
        // The encoded link carries the sharer's name and id.
        open(ShareUtil.generateShareEncodeMessage("https://game.example/invite", "Ada Stone", adaId, "invitation"));
        TDSUser me = Host.login("tap-1001");
        Host.result(cb -> core.online(cb));
        // online() sends the held link's request, and the listener reports success with the
        // sharer's name.
        assertEquals("sharer true Ada Stone", events.await("sharer"));

        // Generating a link before any share link is set fails with code 9304.
        assertEquals(9304, Host.error(cb -> core.generateFriendInvitationLink(cb)).code);
        core.setShareLink("https://game.example/invite?from=lobby");
        assertEquals("https://game.example/invite?from=lobby", core.getShareLink());
        String link = Host.result(cb -> core.generateFriendInvitationLink(cb));
        // The generated link is the share link followed by "&ext=", because the share link already
        // has a query.
        assertTrue(link, link.startsWith("https://game.example/invite?from=lobby&ext="));
        assertEquals(true, Host.result(cb -> core.sendFriendInvitation(cb)));
        // Sending the invitation starts a chooser from Host.activity. The chooser wraps a SEND
        // intent whose text is the generated link.
        Intent chooser = shadowOf(Host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));

        Host.login("tap-1002");
        // Opening my link as tap-1002 sends tap-1002's request to me, the sharer.
        open(link);
        assertEquals("sharer true Lin Qing", events.await("sharer"));
        Host.login("tap-1003");
        // Account tap-1003 has exactly one pending request, from me, which is the one sent by the
        // first link.
        List<LCFriendshipRequest> toAda = Host.list(cb -> core.queryFriendRequestList(
                LCFriendshipRequest.STATUS_PENDING, 0, 10, cb));
        assertEquals(1, toAda.size());
        assertEquals(me.getObjectId(), ((LCUser) toAda.get(0).get("user")).getObjectId());
    }
}
