/*
 * Handles an incoming link whose "ext" query parameter holds URL-safe Base64 JSON. When the JSON's
 * "func" is the invitation share type, the inviter's "identity" and "role_name" are passed to
 * TDSFriendsCore as share extras. After that the activity starts the app's launch activity if the
 * core is not initialized, and it finishes itself on every path.
 */
package com.tapsdk.friends;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TDSFriendsRouterPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (getIntent() != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // A missing "ext" makes the decode throw; the catch only logs, and the activity
                // still goes on to the launch check and finish.
                String data = uri.getQueryParameter("ext");
                try {
                    String extStr = new String(Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP));
                    JSONObject extJsonObject = new JSONObject(extStr);
                    String funcName = extJsonObject.optString("func");
                    if (funcName.equals(Constants.ShareType.INVITE)) {
                        String tdsId = extJsonObject.optString("identity");

                        Object role_name = extJsonObject.opt("role_name");
                        // opt returns null for an absent key, so the extras can carry a null role
                        // name; any other JSON value is turned into its string form.
                        String name = role_name == null ? null :role_name.toString();

                        Map<String, String> extras = new HashMap<>();
                        extras.put("user_id", tdsId);
                        extras.put("role_name", name);
                        LogUtil.logd(" tdsId = " + tdsId);
                        TDSFriendsCore.getInstance().dispatchShareMessage(Constants.ShareType.INVITE, extras);
                    } else {
                        LogUtil.loge("func not supported");
                    }

                } catch (Exception e) {
                    LogUtil.loge("" + e.getMessage());
                }
            }
        }
        // Runs after the share message was dispatched, so the message is handed over before the
        // app is opened.
        if (!TDSFriendsCore.getInstance().checkInit()) {
            launchApp();
        }
        // Reached on success, on unsupported func and on parse failure alike, so this router never
        // stays on screen.
        finish();
    }

    private void launchApp() {
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
        startActivity(intent);
    }
}
