/*
 * Fetches the TapTap real-name info as an Observable: the client id goes in the query string, and
 * the null body makes AntiAddictionKit.request send a GET.
 */
package com.tapsdk.antiaddictionui.model;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tds.common.reactor.Observable;

public class TapTapModel {
    static final String INFO_PATH = "/anti-addiction/v1/identity/taptap-info";

    /**
     * The real-name info of the signed-in TapTap account.
     */
    public Observable<TapTapIdentifyInfoResult> fetchTapTapIdentifyInfo(String clientId) {
        return AntiAddictionKit.request(INFO_PATH + "?clientId=" + clientId, null, TapTapIdentifyInfoResult.class);
    }
}
