package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.entities.TapConfig;

/**
 * Operations behind TapBootstrap's static methods; TapBootstrap holds one shared implementation
 * and forwards every call to it.
 */
public interface ITapBootstrap {

    /**
     * 初始化
     * 
     * @param activity 当前调用的上下文
     * @param tapConfig 渠道配置
     */
    void init(Activity activity, TapConfig tapConfig);

    /**
     * 是否初始化成功
     * 
     * @return 是否初始化成功
     */
    boolean isInitialized();

    /**
     * 调用 TapTap 登录
     * 
     * @param activity 当前调用的上下文
     * @param tdsCallback 回调
     * @param permissions 授权范围
     */
    void loginWithTapTap(Activity activity, Callback<TDSUser> tdsCallback, String... permissions);

    /**
     * 设置语言
     * @param langMode 语言
     */
    void setPreferLang(int langMode);

}
