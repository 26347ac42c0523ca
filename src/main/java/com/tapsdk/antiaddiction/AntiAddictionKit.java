/*
 * Sends the real-name requests and hands their answers back. The two public identify calls get an
 * Observable from IdentityModel, which builds it through request here. deliver then subscribes to
 * it, doing the work on the io scheduler and calling back on the Android main thread. request
 * looks up the client registered under API_CLIENT in Skynet on every call, so it only works after
 * TapBootstrap.init has registered one.
 */
package com.tapsdk.antiaddiction;

import com.google.gson.Gson;
import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import com.tapsdk.antiaddiction.models.IdentityModel;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The real-name calls, answered on the main thread. Requests go through the API client that
 * TapBootstrap.init registers under API_CLIENT.
 */
public final class AntiAddictionKit {
    /**
     * Shared key: TapBootstrapImpl registers the client under this name and also passes it into
     * the X-UA header parameters.
     */
    public static final String API_CLIENT = "TapAntiAddiction";

    private static final Gson GSON = new Gson();

    private AntiAddictionKit() {
    }

    public static void authIdentityManually(String clientId, String userId, String name, String idCard,
                                            Callback<IdentifyResult> callback) {
        deliver(new IdentityModel().identifyUserManually(clientId, userId, name, idCard), callback);
    }

    public static void authIdentityFromTapTap(String clientId, String userIdentifier, String code,
                                              Callback<IdentifyResult> callback) {
        deliver(new IdentityModel().identifyUserFromTapTap(clientId, userIdentifier, code), callback);
    }

    /**
     * Nothing is sent before this subscribe; a failure at any step, including a missing client,
     * reaches callback.onError on the main thread.
     */
    private static <T> void deliver(Observable<T> request, Callback<T> callback) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, callback::onError);
    }

    /**
     * GET when the body is null, else POST; the answer's JSON is read as the given type. The signed-in
     * player's session goes along.
     */
    public static <T> Observable<T> request(String path, Map<String, Object> body, Class<T> type) {
        TdsApiClient client = Skynet.getInstance().getTdsApiClient(API_CLIENT);
        if (client == null) {
            // The missing client becomes an error on subscription instead of an exception here, so
            // callers always get their answer through the callback.
            return Observable.create(subscriber -> subscriber.onError(
                    new IllegalStateException("no real-name server: TapBootstrap.init has not run with a serverUrl")));
        }
        Map<String, String> headers = new HashMap<>();
        TDSUser user = TDSUser.getCurrentUser();
        if (user != null) {
            // The session header is sent only while someone is signed in, while the language
            // header always goes along.
            headers.put("X-LC-Session", user.getSessionToken());
        }
        headers.put("lang", LocalizeManager.getPreferredLanguageString());
        Observable<String> answer = body == null
                ? client.getAsync(path, null, headers)
                : client.postAsync(path, null, headers, new JSONObject(body));
        return answer.map(json -> GSON.fromJson(json, type));
    }
}
