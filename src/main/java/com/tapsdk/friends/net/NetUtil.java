/*
 * Creates the HTTP client for the friends SDK and registers it under TDSFriendsSDK, the key
 * JsonWithHeadRequest looks up, so initSkyNet must run before any request executes. Each call
 * passes through an interceptor that adds the common XUA headers.
 */
package com.tapsdk.friends.net;

import android.app.Application;
import android.text.TextUtils;

import com.tapsdk.friends.constants.ServerApi;
import com.tds.common.entities.TapConfig;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.intercerptor.AddXUAInterceptor;
import com.tds.common.utils.GUIDHelper;

public class NetUtil {

    public static void initSkyNet(Application application, TapConfig tapConfig){
        TdsHttp.Client tdsClient = TdsHttp.newClientBuilder()
                .trustAllCerts(false)
                .addInterceptor(new AddXUAInterceptor(makeCommonHeaders(application)))
                .build();

        String baseUrl = tapConfig.serverUrl;
        // With no serverUrl, the base URL is the first eight characters of clientId, lower-cased,
        // followed by ServerApi.BASE_URL.url. clientId therefore needs at least eight characters,
        // or substring throws.
        if (TextUtils.isEmpty(tapConfig.serverUrl)) {
            String serverPrefix = tapConfig.clientId.substring(0, 8).toLowerCase();
            baseUrl = serverPrefix + ServerApi.BASE_URL.url;
        }

        final TdsApiClient tdsApiClient = new TdsApiClient.Builder()
                .baseUrl(baseUrl)
                .tdsClient(tdsClient)
                .build();
        Skynet.getInstance().registerTdsClient("TDSFriendsSDK", tdsApiClient);
    }

    public static XUAParams makeCommonHeaders(Application application) {
        // GUIDHelper is initialised with the application before the XUA parameters are built.
        GUIDHelper.INSTANCE.init(application);
        return XUAParams.getCommonXUAParams("TDSFriendsSDK", 30501001, "3.5.1");
    }
}
