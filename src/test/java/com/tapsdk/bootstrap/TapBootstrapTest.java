/*
 * Checks TapBootstrap's sign-in lifecycle under Robolectric. Login must fail before init and
 * succeed after Host.init, and it must set the current user. A repeated sign-in of the same
 * account must keep the user but issue a new session.
 */
package com.tapsdk.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.init.exceptions.UnInitializedError;
import com.tapsdk.friends.Host;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapBootstrapTest {

    @Test
    public void loginNeedsInitThenSignsTheAccountInAsTheCurrentUser() throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapBootstrap.loginWithTapTap(activity, new Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser result) {
            }

            @Override
            public void onFail(Throwable error) {
                failure.set(error);
            }
        });
        // The failure is read at once, so onFail must run before loginWithTapTap returns.
        assertTrue(failure.get() instanceof UnInitializedError);
        assertFalse(TapBootstrap.isInitialized());

        Host.init();
        assertTrue(TapBootstrap.isInitialized());
        TDSUser user = Host.login("tap-1001");
        assertEquals("Lin Qing", user.get("nickname"));
        assertEquals(6, user.get("shortId").toString().length());
        // Both current-user accessors must return the signed-in user.
        assertEquals(user.getObjectId(), TDSUser.getCurrentUser().getObjectId());
        assertEquals(user.getSessionToken(), TDSUser.currentUser().getSessionToken());

        TDSUser again = Host.login("tap-1001");
        assertEquals("the user is made on the first sign-in only", user.getObjectId(), again.getObjectId());
        // Each sign-in gets its own session token.
        assertFalse(user.getSessionToken().equals(again.getSessionToken()));
    }
}
