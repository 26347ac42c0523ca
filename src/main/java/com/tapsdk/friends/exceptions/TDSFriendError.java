/*
 * Builds the error value handed to friends SDK callers: a numeric code, a short debug message and
 * a longer detail message. Static factories map common failures to codes from
 * Constants.COMMON_ERROR_CODE. throwError and lcError turn thrown exceptions into this form, and a
 * LeanCloud exception keeps its own code. toJSON and toString render the value for callers and
 * logs.
 */
package com.tapsdk.friends.exceptions;

import android.text.TextUtils;

import cn.leancloud.LCException;

import com.tapsdk.friends.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class TDSFriendError {
    public final int code;
    public final String debugMessage;
    public final String detailMessage;

    public TDSFriendError(int code, String debugMessage, String detailMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
        this.detailMessage = detailMessage;
    }

    /**
     * Only code and detailMessage, the latter under the key error_description, go into the JSON,
     * so debugMessage is left out. A failing put is printed and the partly filled object is still
     * returned.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", this.code);
            jsonObject.put("error_description", this.detailMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static TDSFriendError initOrLoginError() {
        return new TDSFriendError(
                Constants.COMMON_ERROR_CODE.UNINITIALIZED,
                "not init or login",
                "you should call init and login before invoke other interface"
        );
    }

    public static TDSFriendError invalidParam(String detail) {
        return new TDSFriendError(
                Constants.COMMON_ERROR_CODE.INVALID_PARAM,
                "invalid params",
                "this method need a valid string but get " + detail
        );
    }

    /**
     * Overloads are chosen by static type, so a String argument picks the version above. Any other
     * object comes here and is rendered with its toString, or as null.
     */
    public static TDSFriendError invalidParam(Object detail) {
        return new TDSFriendError(
                Constants.COMMON_ERROR_CODE.INVALID_PARAM,
                "invalid params",
                "this method need a valid params but get " + detail
        );
    }

    /**
     * A null throwable gives unknownError, and an LCException keeps its server code through
     * lcError. Any other throwable gets COMMON_ERROR_CODE.OTHER, with its message in both text
     * fields.
     */
    public static TDSFriendError throwError(Throwable throwable) {
        if (throwable == null) {
            return unknownError();
        }
        if (throwable instanceof LCException) {
            return lcError((LCException) throwable);
        }
        return new TDSFriendError(
                Constants.COMMON_ERROR_CODE.OTHER,
                "throw " + throwable.getMessage(),
                "throw detail = " + throwable.getMessage()
        );
    }

    public static TDSFriendError unknownError() {
        return new TDSFriendError(
                Constants.COMMON_ERROR_CODE.OTHER,
                "unknown Error",
                "unknown error"
        );
    }

    public static TDSFriendError lcError(LCException throwException) {
        if (throwException == null) {
            return unknownError();
        }
        return new TDSFriendError(
                throwException.getCode(),
                throwException.getMessage(),
                throwException.getMessage()
        );
    }

    public static TDSFriendError invalidAction(int action, String methodName) {
        return new TDSFriendError(
                Constants.COMMON_ERROR_CODE.INVALID_PARAM,
                "invalid action",
                methodName + "method need a valid action but get " + action + ", please see doc"
        );
    }

    public static TDSFriendError createError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return unknownError();
        }
        return new TDSFriendError(Constants.COMMON_ERROR_CODE.OTHER, msg, msg);
    }

    /**
     * An empty or null message discards the given code and returns unknownError. Otherwise the
     * detail combines both, so code 5 with msg busy gives the detail "code = 5 ,msg = busy".
     */
    public static TDSFriendError createError(int code, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return unknownError();
        }
        return new TDSFriendError(code, msg, "code = " + code + " ,msg = " + msg);
    }

    /**
     * Unlike createError, an empty or null message is kept as it is and is not replaced by
     * unknownError.
     */
    public static TDSFriendError rateError(String msg) {
        return new TDSFriendError(Constants.COMMON_ERROR_CODE.RATE_LIMITED, msg, msg);
    }

    @Override
    public String toString() {
        return "TDSFriendError{" +
                "code=" + code +
                ", debugMessage='" + debugMessage + '\'' +
                ", detailMessage='" + detailMessage + '\'' +
                '}';
    }
}
