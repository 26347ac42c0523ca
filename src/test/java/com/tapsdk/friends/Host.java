/*
 * Test helpers that turn the SDK's callback calls into blocking calls that return a value. Every
 * wait goes through until(), which runs the paused main looper so that callbacks posted to it can
 * fire on the test thread. Callback answers are collected in an AtomicReference, where null means
 * no answer yet. result, list and error then sort an outcome into a value or a TDSFriendError.
 * Events records listener events as text so tests can await them by prefix.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.leancloud.LCFriendshipRequest;

import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSRichPresence;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tds.common.entities.TapConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

import standin.GameServer;
import standin.TapTapSignIn;

/**
 * Does the host app's part in tests: one stand-in server and one init a process (the SDK keeps
 * its first API client and ignores a second init), sign-in, and waits on the paused main looper.
 */
public final class Host {
    /**
     * Stays null until init() runs. login() signs in through it, and tests read activities started
     * from it.
     */
    public static Activity activity;

    private Host() {
    }

    public static Activity init() throws Exception {
        // Later calls in the same process skip setup and return the activity already built.
        if (activity == null) {
            TapConfig config = new TapConfig();
            config.clientId = "client0123";
            config.clientToken = "token";
            // Points the SDK's requests at the shared GameServer.
            config.serverUrl = GameServer.shared().url();
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            TapBootstrap.init(activity, config);
        }
        return activity;
    }

    /**
     * Signs the TapTap account in through TapBootstrap; its user becomes the current one.
     */
    public static TDSUser login(String tapId) {
        // The property selects which account the sign-in answers with, so it must be set before
        // loginWithTapTap runs.
        System.setProperty(TapTapSignIn.ACCOUNT_PROPERTY, tapId);
        // Holds either the user or the Throwable, whichever callback fires first.
        AtomicReference<Object> result = new AtomicReference<>();
        TapBootstrap.loginWithTapTap(activity, new com.tapsdk.bootstrap.Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser user) {
                result.set(user);
            }

            @Override
            public void onFail(Throwable error) {
                result.set(error);
            }
        });
        Object user = await(result);
        if (user instanceof Throwable) {
            throw new AssertionError(user);
        }
        return (TDSUser) user;
    }

    /**
     * Runs the paused main looper until the condition holds, for ten seconds at most.
     */
    public static void until(BooleanSupplier condition) {
        // 1000 rounds of idle plus a 10 ms sleep come to about ten seconds. Each round runs
        // whatever has been posted to the main looper so far.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so an answer that arrives in the last
        // round still passes.
        assertTrue("not within 10 s", condition.getAsBoolean());
    }

    /**
     * Waits until a callback has set the value, and answers it.
     */
    public static <T> T await(AtomicReference<T> value) {
        // A callback that set null would look like no answer and time out, which is why outcome()
        // stores null as text.
        until(() -> value.get() != null);
        return value.get();
    }

    /**
     * The call's result (the text "null" for null), or its TDSFriendError.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object outcome(Consumer<Callback> call) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(new Callback() {
            @Override
            public void onSuccess(Object result) {
                outcome.set(result == null ? "null" : result);
            }

            @Override
            public void onFail(TDSFriendError error) {
                outcome.set(error);
            }
        });
        return await(outcome);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object listOutcome(Consumer<ListCallback> call) {
        // Wraps the list callback in an ordinary Callback so list calls share the same wait and
        // the same error handling.
        return outcome(callback -> call.accept(new ListCallback() {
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

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T result(Consumer<Callback> call) {
        // The cast is unchecked, so a mismatched T only fails at the caller's assignment, with a
        // ClassCastException.
        return (T) success(outcome(call));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> List<T> list(Consumer<ListCallback> call) {
        return (List<T>) success(listOutcome(call));
    }

    @SuppressWarnings("rawtypes")
    public static TDSFriendError error(Consumer<Callback> call) {
        Object outcome = outcome(call);
        // A call that succeeds fails the test here, with the value it answered in the message.
        if (!(outcome instanceof TDSFriendError)) {
            throw new AssertionError("expected an error, got " + outcome);
        }
        return (TDSFriendError) outcome;
    }

    private static Object success(Object outcome) {
        // Any TDSFriendError fails the test, so result() and list() only ever return successes.
        if (outcome instanceof TDSFriendError) {
            throw new AssertionError(outcome);
        }
        return outcome;
    }

    /**
     * A listener that writes down each event as "name detail", in the order they come.
     */
    public static final class Events implements FriendStatusChangedListener {
        /**
         * The list is copy-on-write, so until() can iterate it while listener callbacks add to it.
         */
        public final List<String> seen = new CopyOnWriteArrayList<>();

        /**
         * Waits for the first event starting with the text, and answers it.
         */
        public String await(String start) {
            AtomicReference<String> found = new AtomicReference<>();
            // The loop goes on to the end of the list, so if several events match, found keeps the
            // last one.
            until(() -> {
                for (String event : seen) {
                    if (event.startsWith(start)) {
                        found.set(event);
                    }
                }
                return found.get() != null;
            });
            // The matched event is removed, so a second await with the same prefix needs a new
            // event.
            seen.remove(found.get());
            return found.get();
        }

        /**
         * For request events the detail is the request's sender, taken from its "user" field.
         */
        private static String requester(LCFriendshipRequest request) {
            return ((cn.leancloud.LCUser) request.get("user")).getObjectId();
        }

        @Override
        public void onSendFriendRequestToSharer(boolean success, String roleName, TDSFriendError error) {
            seen.add("sharer " + success + " " + roleName);
        }

        @Override
        public void onNewRequestComing(LCFriendshipRequest request) {
            seen.add("new " + requester(request));
        }

        @Override
        public void onRequestAccepted(LCFriendshipRequest request) {
            seen.add("accepted " + requester(request));
        }

        @Override
        public void onRequestDeclined(LCFriendshipRequest request) {
            seen.add("declined " + requester(request));
        }

        @Override
        public void onFriendAdd(TDSFriendInfo friendInfo) {
            seen.add("friend " + friendInfo.getUser().getObjectId());
        }

        @Override
        public void onFriendOnline(String userId) {
            seen.add("online " + userId);
        }

        @Override
        public void onFriendOffline(String userId) {
            seen.add("offline " + userId);
        }

        @Override
        public void onRichPresenceChanged(String userId, TDSRichPresence richPresence) {
            seen.add("presence " + userId + " " + richPresence);
        }

        @Override
        public void onConnected() {
            seen.add("connected");
        }

        @Override
        public void onDisconnected() {
            seen.add("disconnected");
        }

        @Override
        public void onConnectError(int code, String message) {
            seen.add("error " + code + " " + message);
        }
    }
}
