/*
 * Walks the friends and real-name flows end to end under Robolectric: three TapTap accounts sign
 * in in turn, two become friends, a third follows an invitation link, and the first account then
 * goes through DialogTapAuthorization. The SDK answers through callbacks on the main thread, so
 * call and list park each answer in an AtomicReference and idle the main looper until it is set.
 * settle just idles for a while, so that pushed events can reach the Printer listener. Order
 * matters: init comes before every sign-in, and each sign-in replaces the current user for the
 * calls after it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.leancloud.LCFriendshipRequest;

import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import com.tapsdk.antiaddictionui.R;
import com.tapsdk.antiaddictionui.widget.DialogTapAuthorization;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.FriendStatusChangedListener;
import com.tapsdk.friends.ListCallback;
import com.tapsdk.friends.TDSFriendsCore;
import com.tapsdk.friends.TDSFriendsRouterPageActivity;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSRichPresence;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tds.common.entities.TapConfig;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import standin.TapTapSignIn;

/**
 * The host app's part, under Robolectric: two players on the stand-in server become friends, and
 * one of them confirms its real name in the TapTap authorization dialog.
 * Run with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsExample {
    /**
     * The one shared friends instance; every call below, and the listener registered on it, go
     * through this object.
     */
    private final TDSFriendsCore friends = TDSFriendsCore.getInstance();
    private Activity activity;

    /**
     * Runs the main looper until the callback has answered, for ten seconds at most.
     */
    private static <T> T waitFor(AtomicReference<T> answer) throws InterruptedException {
        // Gives up when waitUntil's rounds run out, so a callback that never answers leaves null
        // to return.
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round runs what was posted to the main looper, where the callbacks arrive, then
        // sleeps 10 ms for background work. 1000 rounds make about ten seconds, and a condition
        // that is already true skips the loop.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T call(String what, Consumer<Callback> call) throws InterruptedException {
        // An empty reference means no answer yet, which is why a null success is stored as the
        // text "null" and a failure as the TDSFriendError itself.
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new Callback() {
            @Override
            public void onSuccess(Object result) {
                answer.set(result == null ? "null" : result);
            }

            @Override
            public void onFail(TDSFriendError error) {
                answer.set(error);
            }
        });
        Object result = waitFor(answer);
        System.out.println(what + " -> " + result);
        // A failure returns null after being printed; any other answer is cast unchecked to the
        // caller's T, so an online call that succeeds with null returns the string "null".
        return result instanceof TDSFriendError ? null : (T) result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> List<T> list(String what, Consumer<ListCallback> call) throws InterruptedException {
        // Wraps the ListCallback around the Callback that call waits on, so list queries share its
        // waiting and printing; the raw types let one wrapper serve any element type.
        return call(what, callback -> call.accept(new ListCallback() {
            @Override
            public void onSuccess(List result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(TDSFriendError error) {
                callback.onFail(error);
            }
        }));
    }

    private TDSUser signIn(String tapTapAccount) throws InterruptedException {
        // The account to use is set as this system property before loginWithTapTap, which then
        // calls TapTapSignIn.signIn().
        System.setProperty(TapTapSignIn.ACCOUNT_PROPERTY, tapTapAccount);
        AtomicReference<TDSUser> user = new AtomicReference<>();
        TapBootstrap.loginWithTapTap(activity, new com.tapsdk.bootstrap.Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser result) {
                user.set(result);
            }

            @Override
            public void onFail(Throwable error) {
                // A failure is only printed, so user stays empty and waitFor waits out its full
                // ten seconds.
                System.out.println("sign-in failed: " + error);
            }
        });
        waitFor(user);
        // The shortId printed here is what the second account later uses to send its friend
        // request.
        System.out.println("signed in " + user.get().get("nickname") + ", short code " + user.get().get("shortId"));
        return user.get();
    }

    /**
     * Gives the link a moment to bring in what the server pushes.
     */
    private static void settle() throws InterruptedException {
        // Unlike waitUntil there is no condition: it always idles 50 rounds of 10 ms, about half a
        // second, because pushed events have no answer to wait on.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        TapConfig config = new TapConfig();
        config.clientId = "example-client";
        config.clientToken = "example-token";
        // Pointing serverUrl at GameServer makes TapBootstrapImpl also register the real-name
        // client, which the dialog at the end needs.
        config.serverUrl = GameServer.shared().url();
        // setup() takes the activity through create, start and resume, so it can host the dialog
        // later.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapBootstrap.init(activity, config);
        System.out.println("stand-in server at " + config.serverUrl + ", initialized " + TapBootstrap.isInitialized());

        // Registered before the first sign-in, so the first online already reports to it.
        friends.registerFriendStatusChangedListener(new Printer());
        TDSUser lin = signIn("tap-1001");
        call("online", cb -> friends.online(cb));
        settle();

        signIn("tap-1002");
        // The second account sets a scene presence, then asks the first account for friendship by
        // its short code, passing null as the second argument.
        call("set rich presence", cb -> friends.setRichPresence("scene", "lobby", cb));
        call("add Lin by short code", cb -> friends.addFriendByShortCode((String) lin.get("shortId"), null, cb));
        settle();

        signIn("tap-1001");
        // The first account, signed in again, reads page 0 of its pending requests, at most 10,
        // and accepts the first one.
        List<LCFriendshipRequest> requests = list("pending requests",
                cb -> friends.queryFriendRequestList(LCFriendshipRequest.STATUS_PENDING, 0, 10, cb));
        call("accept", cb -> friends.handleFriendRequest(Constants.FriendRequestAction.ACCEPT, requests.get(0), null, cb));
        // signing in again ended Lin's earlier session: the server closes that link with 401, so go online anew
        call("online again", cb -> friends.online(cb));
        settle();
        // The explicit type argument makes the loop variable a TDSFriendInfo; without it T would
        // be inferred as Object.
        for (TDSFriendInfo friend : this.<TDSFriendInfo>list("friends", cb -> friends.queryFriendList(0, 10, cb))) {
            System.out.println("  " + friend.getUser().get("nickname") + " online=" + friend.isOnline()
                    + " presence=" + friend.getRichPresence());
        }

        // Set before generating, because ShareUtil builds the invitation link by adding its ext
        // parameter to this link.
        friends.setShareLink("https://game.example/invite");
        String link = call("invitation link", cb -> friends.generateFriendInvitationLink(cb));
        signIn("tap-1003");
        // A third account opens the link as a VIEW intent to the router activity; settle lets the
        // outcome reach the listener.
        Robolectric.buildActivity(TDSFriendsRouterPageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
        settle();
        // Going offline and then settling lets the disconnect reach the listener before the dialog
        // part starts.
        friends.offline();
        settle();

        // the real-name dialog for Lin, whose TapTap account has real-name info: agree, look, confirm
        signIn("tap-1001");
        AtomicReference<String> outcome = new AtomicReference<>();
        // Takes the client id, a game name to show, and the first account's object id; outcome
        // records which callback fired, as text.
        DialogTapAuthorization dialog = DialogTapAuthorization.getInstance(config.clientId, "Loop Game", lin.getObjectId(),
                new DialogTapAuthorization.AuthorizationCallback() {
                    @Override
                    public void navigateToRealName() {
                        outcome.set("go to manual identification");
                    }

                    @Override
                    public void navigateToUnderReview() {
                        outcome.set("under review");
                    }

                    @Override
                    public void onRealNameSuccess(IdentifyResult result) {
                        outcome.set("real name done: " + result);
                    }

                    @Override
                    public void onCloseRealName() {
                        outcome.set("closed");
                    }
                });
        dialog.show(activity.getFragmentManager(), DialogTapAuthorization.TAG);
        // Runs the show transaction now, so getView() below returns the inflated layout instead of
        // null.
        activity.getFragmentManager().executePendingTransactions();
        dialog.getView().findViewById(R.id.tv_agree_use_button).performClick();
        WebView info = dialog.getView().findViewById(R.id.web_user_real_name_info);
        // After the agree click the info web view turns visible asynchronously, so its visibility
        // is polled rather than checked once.
        waitUntil(() -> info.getVisibility() == View.VISIBLE);
        // Robolectric's shadow keeps the last HTML loaded through loadDataWithBaseURL, which is
        // printed as what the dialog showed.
        System.out.println("dialog shows: " + shadowOf(info).getLastLoadDataWithBaseURL().data);
        dialog.getView().findViewById(R.id.tv_use_tap_authorization_confirm_button).performClick();
        System.out.println("dialog answers: " + waitFor(outcome));
    }

    /**
     * Prints what the listener hears.
     */
    private static class Printer implements FriendStatusChangedListener {
        @Override
        public void onSendFriendRequestToSharer(boolean success, String roleName, TDSFriendError error) {
            System.out.println("  [listener] request to sharer " + roleName + ": " + success + (error == null ? "" : " " + error));
        }

        @Override
        public void onNewRequestComing(LCFriendshipRequest request) {
            System.out.println("  [listener] new request " + request.getObjectId());
        }

        @Override
        public void onRequestAccepted(LCFriendshipRequest request) {
            System.out.println("  [listener] request accepted " + request.getObjectId());
        }

        @Override
        public void onRequestDeclined(LCFriendshipRequest request) {
            System.out.println("  [listener] request declined " + request.getObjectId());
        }

        @Override
        public void onFriendAdd(TDSFriendInfo friendInfo) {
            System.out.println("  [listener] friend added " + friendInfo.getUser().get("nickname"));
        }

        @Override
        public void onFriendOnline(String userId) {
            System.out.println("  [listener] friend online " + userId);
        }

        @Override
        public void onFriendOffline(String userId) {
            System.out.println("  [listener] friend offline " + userId);
        }

        @Override
        public void onRichPresenceChanged(String userId, TDSRichPresence richPresence) {
            System.out.println("  [listener] rich presence of " + userId + ": " + richPresence);
        }

        @Override
        public void onConnected() {
            System.out.println("  [listener] connected");
        }

        @Override
        public void onDisconnected() {
            System.out.println("  [listener] disconnected");
        }

        @Override
        public void onConnectError(int code, String message) {
            System.out.println("  [listener] connect error " + code + " " + message);
        }
    }
}
