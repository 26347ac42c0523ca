/*
 * Gson fills this from the taptap-info answer by field name; a field missing from the answer stays
 * null.
 */
package com.tapsdk.antiaddictionui.entities.response;

/**
 * The real-name info of the signed-in TapTap account, with the code that vouches for it; all empty
 * for an account without it.
 */
public class TapTapIdentifyInfoResult {
    public String code;
    public String name;
    public String idCard;
}
