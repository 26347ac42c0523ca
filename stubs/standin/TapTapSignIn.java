/*
 * Stand-in for TapTap sign-in: no OAuth. It signs in the account that the system property
 * "standin.taptap.account" names, out of the accounts in taptap-accounts.json.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TapTapSignIn {
    public static final String ACCOUNT_PROPERTY = "standin.taptap.account";

    private TapTapSignIn() {
    }

    /**
     * The account the setting names; it fails when none is named or the name is unknown.
     */
    public static JSONObject signIn() throws IOException {
        String accountId = System.getProperty(ACCOUNT_PROPERTY);
        // The account comes straight from the data file, with no prompt to the player and no
        // network call, unlike TapTap sign-in, which has the player authorize the game in TapTap
        // and answers an access token.
        JSONObject account = account(accountId);
        if (account == null) {
            throw new IOException("TapTap sign-in failed: no account " + accountId);
        }
        return account;
    }

    /**
     * One account of the data file, or null.
     */
    public static JSONObject account(String accountId) throws IOException {
        JSONArray accounts = accounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account != null && account.optString("id").equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    private static JSONArray accounts() throws IOException {
        try (InputStream in = TapTapSignIn.class.getResourceAsStream("taptap-accounts.json")) {
            if (in == null) {
                throw new IOException("taptap-accounts.json is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("taptap-accounts.json is malformed", e);
        }
    }
}
