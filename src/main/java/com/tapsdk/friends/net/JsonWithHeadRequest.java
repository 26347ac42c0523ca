/*
 * Sends one JSON request through the API client registered under TDSFriendsSDK and reports either
 * the parsed reply or an error through two callbacks. Constructing a request looks up that client
 * and fills the shared query parameters. Both are static, so every later request reuses them once
 * they are set. execute then picks GET or POST, runs the call on an IO thread and delivers the
 * callbacks on the Android main thread. Headers are rebuilt on each call from the current login
 * state and configuration, while the device and app parameters are captured once.
 */
package com.tapsdk.friends.net;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.TDSFriendsCore;
import com.tapsdk.friends.TDSFriendsPlatform;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.utils.LogUtil;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.exception.ServerException;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWithHeadRequest {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;


    /**
     * Receives the parsed response body on the main thread.
     */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * Gets either an HTTP status code with the server text, or -1 or COMMON_ERROR_CODE.OTHER for
     * local failures such as a body that cannot be parsed.
     */
    public interface ErrorListener {
        void onErrorResponse(int errorCode, String detailMsg);
    }

    /**
     * Both fields are static and shared by all requests. The client stays null until the SDK has
     * registered it, and commonParams is filled by the first request constructed.
     */
    private static TdsApiClient tdsApiClient;
    private static HashMap<String, String> commonParams;
    private final ErrorListener errorListener;

    private int method = METHOD_POST;

    private final String url;
    private final JSONObject params;
    private final Listener<JSONObject> listener;


    /**
     * A null jsonRequest forces GET even when METHOD_POST was asked for, so POST always carries a
     * non-null params object.
     */
    public JsonWithHeadRequest(int method, String url, JSONObject jsonRequest,
                               Listener<JSONObject> listener, ErrorListener errorListener) {
        initApiClient();
        initCommonParams();
        this.url = url;
        this.method = method;
        this.params = jsonRequest;
        if (jsonRequest == null) {
            this.method = METHOD_GET;
        }
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public JsonWithHeadRequest(String url, JSONObject jsonRequest,
                               Listener<JSONObject> listener, ErrorListener errorListener) {
        this(METHOD_POST, url, jsonRequest, listener, errorListener);
    }

    public JsonWithHeadRequest(String url,
                               Listener<JSONObject> listener, ErrorListener errorListener) {
        this(METHOD_GET, url, null, listener, errorListener);
    }

    /**
     * Returns at once, and the outcome arrives later on the main thread. The no-client case is the
     * exception and reports to errorListener synchronously before returning.
     */
    public void execute() {
        if (tdsApiClient == null) {
            // Built before the SDK registered its client: nothing is sent, the error listener is told.
            if (errorListener != null) {
                errorListener.onErrorResponse(-1, "sdk not init before send request");
            }
            return;
        }
        // GET sends only commonParams and the headers, so the JSON params are not used on this
        // path.
        if (method == METHOD_GET) {
            tdsApiClient.getAsync(url, commonParams, getHeaders())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            JSONObject response;
                            try {
                                // A body that is not a JSON object, including an empty one, is
                                // reported as -1 with "invalid json" and never reaches listener.
                                response = new JSONObject(s);
                                if (listener != null) {
                                    listener.onResponse(response);
                                }
                            } catch (JSONException e) {
                                if (errorListener != null) {
                                    errorListener.onErrorResponse(-1, "invalid json");
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // For a server error, the response body is preferred over the
                            // exception message when it is non-empty, so the server's own text
                            // reaches detailMsg along with the HTTP status code.
                            if (throwable instanceof ServerException) {
                                final ServerException e = (ServerException) throwable;
                                if (errorListener != null) {
                                    String responseMsg = e.message;
                                    if (!TextUtils.isEmpty(e.responseBody)) {
                                        responseMsg = e.responseBody;
                                    }
                                    errorListener.onErrorResponse(e.statusCode, responseMsg);
                                }
                            } else {
                                if (errorListener != null) {
                                    // A failure other than a server error reports -1 on GET,
                                    // whereas the POST path reports COMMON_ERROR_CODE.OTHER and
                                    // also logs the message.
                                    errorListener.onErrorResponse(-1, throwable.getMessage() == null ? "" : throwable.getMessage());
                                }
                            }
                        }
                    });
        } else {
            // POST passes the JSON params together with commonParams and the per-call headers.
            tdsApiClient.postAsync(url, commonParams, getHeaders(), params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            JSONObject response;
                            try {
                                response = new JSONObject(s);
                                if (listener != null) {
                                    listener.onResponse(response);
                                }
                            } catch (JSONException e) {
                                if (errorListener != null) {
                                    errorListener.onErrorResponse(-1, "invalid json");
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (throwable instanceof ServerException) {
                                final ServerException e = (ServerException) throwable;
                                if (errorListener != null) {
                                    String responseMsg = e.message;
                                    if (!TextUtils.isEmpty(e.responseBody)) {
                                        responseMsg = e.responseBody;
                                    }
                                    errorListener.onErrorResponse(e.statusCode, responseMsg);
                                }
                            } else {
                                if (errorListener != null) {
                                    errorListener.onErrorResponse(Constants.COMMON_ERROR_CODE.OTHER, throwable.getMessage() == null ? "" : throwable.getMessage());
                                }
                                LogUtil.loge("request error = " + throwable.getMessage());
                            }
                        }
                    });
        }
    }

    private void initApiClient() {
        // A null result is logged, and execute() answers the error listener. Because the field
        // stays null, the lookup is retried when the next request is constructed.
        if (tdsApiClient == null) {
            tdsApiClient = Skynet.getInstance().getTdsApiClient("TDSFriendsSDK");
            if (tdsApiClient == null) {
                LogUtil.loge("sdk not init before send request");
            }
        }
    }

    /**
     * Built fresh on every execute, so a login, logout or language change since the last request
     * is picked up. The session token is added only when the platform reports a login. Reading
     * clientId requires TDSFriendsCore to already hold a TapConfig.
     */
    private Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        if (TDSFriendsPlatform.getInstance().hasLogin()) {
            params.put("X-LC-Session", TDSUser.getCurrentUser().getSessionToken());
        }
        params.put("Connection", "close");

        TapConfig tapConfig = TDSFriendsCore.getInstance().getTapConfig();
        params.put("X-LC-Id", tapConfig.clientId);

        params.put("Content-Type", "application/json");

        params.put("lang", LocalizeManager.getPreferredLanguageString());
        return params;
    }

    /**
     * Runs its body once per process, because the early return skips it once commonParams exists.
     * If no Activity was available at that time, pkg_name, app_ver and app_ver_code stay absent
     * for all later requests. A failure while reading package info is logged, and the device
     * fields already put remain in place.
     */
    private void initCommonParams() {
        if (commonParams != null) {
            return;
        }
        commonParams = new HashMap<>();
        commonParams.put("sdk_ver", "3.4.0");
        commonParams.put("pt", "Android");
        commonParams.put("os", Build.VERSION.SDK_INT + "");
        commonParams.put("brand", Build.BRAND);
        commonParams.put("mod", Build.MODEL);

        try{
            Activity activity = TDSFriendsPlatform.getInstance().getActivity();
            if (activity != null) {
                String pkgName = activity.getPackageName();
                String appVer;

                PackageManager manager = activity.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        activity.getPackageName(), 0);

                appVer = info.versionName;
                int appVerCode = info.versionCode;
                commonParams.put("pkg_name", pkgName);
                commonParams.put("app_ver", appVer);
                commonParams.put("app_ver_code", appVerCode + "");
            }
        }catch (Throwable throwable){
            LogUtil.loge("init common params fail error = " + throwable.getMessage());
        }
    }
}
