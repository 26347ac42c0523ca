/*
 * Checks the friends link's life cycle: online() opens it and offline() closes it. The run state
 * holds only while some network is up, and calling offline() inside online()'s callback leaves the
 * player offline. The network test feeds network callbacks by hand into the callback registered by
 * TDSFriendsPlatform. The last test makes two accounts friends, then checks the friend's view of
 * the player once the link has had time to open.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import cn.leancloud.LCFriendshipRequest;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants.FriendRequestAction;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.exceptions.TDSFriendError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Test
    public void onlineOpensTheLinkAndOfflineClosesIt() throws Exception {
        Host.init();
        Host.login("tap-1001");
        Host.Events events = new Host.Events();
        TDSFriendsCore.getInstance().registerFriendStatusChangedListener(events);

        // online() answers true, and the "connected" event shows the link has actually opened.
        assertEquals(true, Host.result(cb -> TDSFriendsCore.getInstance().online(cb)));
        events.await("connected");
        TDSFriendsCore.getInstance().offline();
        events.await("disconnected");
    }

    @Test
    public void theRunStateHoldsWhileAnyNetworkIsUp() throws Exception {
        Host.init();
        // Robolectric gives each test a new application: its network callback comes with a new activity
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting the activity is what registers the network callback that is taken from the
        // ConnectivityManager below.
        TDSFriendsPlatform.getInstance().setActivity(activity);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback callback = shadowOf(manager).getNetworkCallbacks().iterator().next();
        // The two numbers only make the two Network objects distinct.
        Network wifi = ShadowNetwork.newInstance(1);
        Network mobile = ShadowNetwork.newInstance(2);
        callback.onAvailable(wifi);
        callback.onAvailable(mobile);
        // Losing wifi still leaves mobile up, so the run state below is expected to hold.
        callback.onLost(wifi);
        // The run state is checked with a user signed in.
        Host.login("tap-1001");
        assertTrue(TDSFriendsPlatform.getInstance().checkRunState());
        callback.onLost(mobile);
        // Once the last network is lost, the run state no longer holds.
        assertFalse(TDSFriendsPlatform.getInstance().checkRunState());
    }

    @Test
    public void offlineInOnlinesCallbackLeavesThePlayerOffline() throws Exception {
        TDSFriendsCore core = TDSFriendsCore.getInstance();
        Host.init();
        TDSUser me = Host.login("tap-1001");
        Host.login("tap-1002");
        // tap-1002 sends the request and tap-1001 accepts it below, so each account sees the other
        // as a friend.
        Host.result(cb -> core.addFriend(me.getObjectId(), cb));
        Host.login("tap-1001");
        LCFriendshipRequest request = Host.<LCFriendshipRequest>list(cb -> core.queryFriendRequestList(
                LCFriendshipRequest.STATUS_PENDING, 0, 1, cb)).get(0);
        Host.result(cb -> core.handleFriendRequest(FriendRequestAction.ACCEPT, request, null, cb));

        // the link is still opening when offline() comes
        Host.result(cb -> core.online(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean online) {
                // offline() runs inside the success callback, before the answer is passed on.
                core.offline();
                cb.onSuccess(online);
            }

            @Override
            public void onFail(TDSFriendError error) {
                cb.onFail(error);
            }
        }));
        // The sleep gives a link that was still opening time to finish, so a late open would show
        // up as online below.
        Thread.sleep(1500);

        Host.login("tap-1002");
        TDSFriendInfo friend = Host.<TDSFriendInfo>list(cb -> core.queryFriendList(0, 10, cb)).get(0);
        assertEquals(me.getObjectId(), friend.getUser().getObjectId());
        // From the friend's side, the player is not online.
        assertFalse(friend.isOnline());
    }
}
