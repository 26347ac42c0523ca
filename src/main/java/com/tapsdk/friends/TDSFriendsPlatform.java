/*
 * Tracks three conditions (a logged-in user, the tracked activity in the foreground, and at least
 * one network up) and asks the friend WebSocket service to check its connection when a change
 * makes all three hold. setActivity keeps the activity weakly and registers a network callback and
 * an activity lifecycle callback. Both callbacks write the static flags that checkRunState reads.
 * One shared instance comes from getInstance.
 */
package com.tapsdk.friends;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.service.TDSFriendWSService;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class TDSFriendsPlatform {

    /**
     * Static and starts as foreground; only stop and resume events of the tracked activity change
     * it.
     */
    private static boolean currentAppState = true;
    /**
     * Starts false, so checkRunState stays false until the network callback has reported at least
     * one available network.
     */
    private static boolean currentNetworkState;

    /**
     * weak reference to the current activity
     */
    private WeakReference<Activity> activityWeakReference;


    /**
     * The weak reference must be set before registerNetCallback runs, because that method reads
     * the activity through getActivity and does nothing when it is null. Each call with a non-null
     * activity adds one more network callback and one more lifecycle callback. Every lifecycle
     * callback compares against whichever activity the reference holds at the time of the event.
     */
    protected void setActivity(Activity activity) {
        if (activity != null) {
            activityWeakReference = new WeakReference<>(activity);
            registerNetCallback();
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Only the tracked activity counts; other activities of the app resuming or
                    // stopping leave the foreground flag as it is.
                    if (activityWeakReference != null && activity == activityWeakReference.get()) {
                        currentAppState = true;
                        // Returning to the foreground re-checks the socket only when the user is
                        // logged in and a network is up.
                        if (hasLogin() && currentNetworkState) {
                            TDSFriendWSService.getInstance().checkConnection();
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (activityWeakReference != null && activity == activityWeakReference.get()) {
                        currentAppState = false;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * get current activity
     *
     * @return current activity
     */
    public Activity getActivity() {
        // Null before setActivity is first called, and also after the system has collected the
        // activity.
        if (activityWeakReference != null) {
            return activityWeakReference.get();
        }
        return null;
    }

    /**
     * True only when logged in, in the foreground and with at least one network available; a false
     * result on any one of the three is enough.
     */
    public boolean checkRunState() {
        return hasLogin()
                && currentAppState
                && currentNetworkState;
    }

    public boolean hasLogin() {
        // A null current user or an empty session token both count as logged out.
        return TDSUser.getCurrentUser() != null && !TextUtils.isEmpty(TDSUser.getCurrentUser().getSessionToken());
    }

    private void registerNetCallback() {
        if (getActivity() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getActivity().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest request = new NetworkRequest.Builder().build();

            connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                // the networks that are up: one can come before another is lost
                private final Set<Network> networks = new HashSet<>();

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    networks.add(network);
                    // The network was just marked up, so whether the socket gets checked depends
                    // only on login and foreground state.
                    currentNetworkState = true;
                    if (hasLogin() && currentNetworkState && currentAppState) {
                        TDSFriendWSService.getInstance().checkConnection();
                    }
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    // Clears the flag without emptying the set, so a later onLost still recomputes
                    // the flag from whatever networks remain recorded.
                    currentNetworkState = false;
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    networks.remove(network);
                    // Example: wifi becomes available, then cellular, then wifi is lost; the set
                    // still holds cellular, so the flag stays true.
                    currentNetworkState = !networks.isEmpty();
                }
            });
        }
    }

    /**
     * Enum holder: INSTANCE and its platform object are created on the first getInstance call, and
     * enum initialization guarantees this happens once.
     */
    private enum Singleton {
        INSTANCE;

        private final TDSFriendsPlatform instance;

        Singleton() {
            instance = new TDSFriendsPlatform();
        }
    }

    public static TDSFriendsPlatform getInstance() {
        return Singleton.INSTANCE.instance;
    }
}
