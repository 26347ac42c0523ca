/*
 * Builds the two identification requests as Observables without sending them. Each puts its
 * arguments into a map under fixed JSON keys and passes that map to AntiAddictionKit.request.
 * Because the body is non-null, request sends a POST and reads the answer as IdentifyResult.
 */
package com.tapsdk.antiaddiction.models;

import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.entities.response.IdentifyResult;
import com.tds.common.reactor.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the real-name service to identify a player.
 */
public class IdentityModel {
    static final String TAPTAP_PATH = "/anti-addiction/v1/identity/taptap";
    static final String MANUAL_PATH = "/anti-addiction/v1/identity/manual";

    /**
     * With the code that came with the player's TapTap real-name info.
     */
    public Observable<IdentifyResult> identifyUserFromTapTap(String clientId, String userIdentifier, String code) {
        // The JSON keys are fixed strings, so renaming a Java parameter leaves the request
        // unchanged.
        Map<String, Object> body = new HashMap<>();
        body.put("clientId", clientId);
        body.put("userIdentifier", userIdentifier);
        body.put("code", code);
        return AntiAddictionKit.request(TAPTAP_PATH, body, IdentifyResult.class);
    }

    public Observable<IdentifyResult> identifyUserManually(String clientId, String userId, String name, String idCard) {
        // Example: ("c", "u", "n", "i") is sent as
        // {"clientId":"c","userId":"u","name":"n","idCard":"i"} to MANUAL_PATH.
        Map<String, Object> body = new HashMap<>();
        body.put("clientId", clientId);
        body.put("userId", userId);
        body.put("name", name);
        body.put("idCard", idCard);
        return AntiAddictionKit.request(MANUAL_PATH, body, IdentifyResult.class);
    }
}
