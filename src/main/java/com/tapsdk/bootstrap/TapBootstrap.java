/*
 * Exposes the SDK bootstrap as static methods that each forward to one shared TapBootstrapImpl,
 * created when the class loads, so all callers act on the same initialization state.
 */
package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.entities.TapSdkInitResult;
import com.tapsdk.bootstrap.init.exceptions.UnInitializedError;
import com.tds.common.entities.TapConfig;

public class TapBootstrap {

    private static final ITapBootstrap bootStrapImpl = new TapBootstrapImpl();

    /**
     * 初始化
     *
     * @param activity activity
     * @param tapConfig tapConfig
     */
    public static void init(Activity activity, TapConfig tapConfig) {
        bootStrapImpl.init(activity, tapConfig);
    }

    /**
     * 是否初始化成功
     *
     * @return 是否初始化成功
     */
    public static boolean isInitialized() {
        return bootStrapImpl.isInitialized();
    }

    /**
     * 通过回调返回初始化状态
     */
    private static void isInitialized(Callback<TapSdkInitResult> callback) {
        // Reports the same flag as the public isInitialized, but through a callback: onSuccess
        // with a new TapSdkInitResult when initialized, otherwise onFail with an
        // UnInitializedError.
        if (bootStrapImpl.isInitialized()) {
            TapSdkInitResult result = new TapSdkInitResult();
            callback.onSuccess(result);
        } else {
            callback.onFail(new UnInitializedError());
        }
    }

    /**
     * 调用 TapTap 登录
     *
     * @param activity 当前调用的上下文
     * @param tdsCallback 回调
     * @param permissions 授权范围
     */
    public static void loginWithTapTap(Activity activity, Callback<TDSUser> tdsCallback, String... permissions) {
        bootStrapImpl.loginWithTapTap(activity, tdsCallback, permissions);
    }

    /**
     * Passes the int language mode unchanged to setPreferLang on the shared implementation.
     */
    public static void setPreferredLanguage(int langMode) {
        bootStrapImpl.setPreferLang(langMode);
    }
}
