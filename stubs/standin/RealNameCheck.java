/*
 * Stand-in for the real-name check behind the anti-addiction calls, served by standin.GameServer:
 * it hands out the signed-in TapTap account's real-name info with a one-time code, and judges a
 * name and an id card number by their form alone.
 */
package standin;

import cn.leancloud.LCUser;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class RealNameCheck {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    /**
     * The TapTap account each unused code vouches for.
     */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    /**
     * The caller's TapTap real-name info and a code for it; empty fields for an account without it.
     */
    JSONObject info(LCUser caller) throws JSONException, IOException {
        String tapId = (String) caller.get("tapId");
        JSONObject account = TapTapSignIn.account(tapId);
        JSONObject realName = account == null ? null : account.optJSONObject("realName");
        if (realName == null) {
            return new JSONObject().put("code", "").put("name", "").put("idCard", "");
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, tapId);
        return new JSONObject().put("code", code)
                .put("name", realName.getString("name")).put("idCard", realName.getString("idCard"));
    }

    /**
     * Judges the real-name info that a known code vouches for; the code is used up.
     */
    JSONObject verifyCode(String code) throws JSONException, IOException {
        String tapId = code == null ? null : codes.remove(code);
        if (tapId == null) {
            return GameServer.error(400, "unknown code");
        }
        JSONObject realName = TapTapSignIn.account(tapId).getJSONObject("realName");
        return verify(realName.getString("name"), realName.getString("idCard"));
    }

    /**
     * A malformed id card is an error. Otherwise: no name fails (2), a name in Chinese characters
     * is done (0), any other name goes to a person for review (1).
     */
    JSONObject verify(String name, String idCard) throws JSONException {
        if (!validIdCard(idCard)) {
            return GameServer.error(400, "身份证号格式错误");
        }
        // Only the form of the name decides the state here, and the name is never checked against
        // the id card number, unlike a real real-name check, which compares the two against
        // official records.
        int state = name.trim().isEmpty() ? 2 : name.matches("[\\u4e00-\\u9fa5·]{2,20}") ? 0 : 1;
        return new JSONObject().put("identifyState", state);
    }

    /**
     * 17 digits and a check digit that matches them.
     */
    private static boolean validIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_DIGITS.charAt(sum % 11) == idCard.charAt(17);
    }
}
