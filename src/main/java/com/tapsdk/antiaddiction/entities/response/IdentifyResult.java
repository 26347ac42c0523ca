/*
 * Gson reads this from the real-name answer by field name: {"identifyState":1} gives
 * STATE_UNDER_REVIEW, and toString shows only that state.
 */
package com.tapsdk.antiaddiction.entities.response;

/**
 * The real-name service's verdict.
 */
public class IdentifyResult {
    public static final int STATE_DONE = 0;
    public static final int STATE_UNDER_REVIEW = 1;

    /**
     * 0 done, 1 under review, any other value failed.
     */
    public int identifyState;

    @Override
    public String toString() {
        return "IdentifyResult{identifyState=" + identifyState + "}";
    }
}
