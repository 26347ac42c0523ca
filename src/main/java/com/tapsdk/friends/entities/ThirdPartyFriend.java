/*
 * Holds one friend from a third-party platform, built by parseData from a server JSON entry. The
 * platform id, nickname and avatar are always set, while a TapTap-side friend record exists only
 * when the entry carries a linked user; every field is final.
 */
package com.tapsdk.friends.entities;

import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyFriend {
    private final String userId;
    private final String userName;
    private final String userAvatar;

    private final TDSFriendInfo tdsFriendInfo;

    public ThirdPartyFriend(String userId, String userName, String userAvatar, TDSFriendInfo tdsFriendInfo) {
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.tdsFriendInfo = tdsFriendInfo;
    }

    /**
     * Returns null for a null object, or when thirdPartyId, nickname or avatar is missing, because
     * getString then throws JSONException and the catch falls through to the last return.
     */
    public static ThirdPartyFriend parseData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            String userId = jsonObject.getString("thirdPartyId");
            String userName = jsonObject.getString("nickname");
            String avatar = jsonObject.getString("avatar");

            TDSFriendInfo tdsFriendInfo = null;
            JSONObject object = jsonObject.optJSONObject("tdsUser");
            // A tdsUser without a non-empty objectId counts as no linked account and leaves
            // tdsFriendInfo null; a missing nickname or shortId becomes an empty string through
            // optString.
            if (object != null && !TextUtils.isEmpty(
                    object.optString("objectId")
            )) {
                TDSUser tdsUser = new TDSUser();
                tdsUser.setObjectId(object.getString("objectId"));
                tdsUser.put("nickname", object.optString("nickname"));
                tdsUser.put("shortId", object.optString("shortId"));

                tdsFriendInfo = new TDSFriendInfo(tdsUser);
            }


            return new ThirdPartyFriend(userId, userName, avatar, tdsFriendInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public TDSFriendInfo getTdsFriendInfo() {
        return tdsFriendInfo;
    }
}
