/*
 * Sets up the SDK and signs players in. init must run first: it starts the friends module and,
 * when a server URL is given, registers the API client that AntiAddictionKit looks up.
 * loginWithTapTap refuses to work until init has run.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.AntiAddictionKit;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.init.exceptions.UnInitializedError;
import com.tapsdk.friends.TDSFriendsCore;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.intercerptor.AddXUAInterceptor;

import org.json.JSONObject;

import standin.TapTapSignIn;

public class TapBootstrapImpl implements ITapBootstrap {

    /**
     * Volatile, so isInitialized can read it without taking init's lock.
     */
    private volatile boolean initialized = false;

    public TapBootstrapImpl() {
    }

    /**
     * Sets the SDK up once; a later call is ignored.
     */
    @Override
    public synchronized void init(Activity activity, TapConfig tapConfig) {
        // A second init is ignored even with a different config, so the first config's server
        // stays in use.
        if (initialized) {
            return;
        }
        TDSFriendsCore.getInstance().init(activity, tapConfig);
        if (!TextUtils.isEmpty(tapConfig.serverUrl)) {
            // the real-name calls go to the same server as the friends module
            TdsHttp.Client client = TdsHttp.newClientBuilder()
                    .addInterceptor(new AddXUAInterceptor(XUAParams.getCommonXUAParams(AntiAddictionKit.API_CLIENT, 30501001, "3.5.1")))
                    .build();
            Skynet.getInstance().registerTdsClient(AntiAddictionKit.API_CLIENT,
                    new TdsApiClient.Builder().baseUrl(tapConfig.serverUrl).tdsClient(client).build());
        }
        // Set last, so an exception from the friends init leaves the SDK uninitialized and a later
        // init runs again.
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Signs in with TapTap and logs that account in as the current TDSUser.
     */
    @Override
    public void loginWithTapTap(Activity activity, Callback<TDSUser> tdsCallback, String... permissions) {
        if (!initialized) {
            // The failure comes synchronously, before any sign-in is tried.
            tdsCallback.onFail(new UnInitializedError());
            return;
        }
        JSONObject account;
        try {
            account = TapTapSignIn.signIn();
        } catch (Exception e) {
            tdsCallback.onFail(e);
            return;
        }
        // optString gives an empty string for a missing key instead of failing.
        TDSUser.signIn(TDSUser.class, account.optString("id"), account.optString("name"), account.optString("avatar"))
                .subscribe(tdsCallback::onSuccess, tdsCallback::onFail);
    }

    @Override
    public void setPreferLang(int langMode) {
        // An out-of-range mode selects the first language; see LocalizeManager.
        LocalizeManager.setPreferredLanguage(langMode);
    }
}
