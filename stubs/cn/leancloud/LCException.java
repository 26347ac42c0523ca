/*
 * Stand-in for the user and friendship backend's client (cn.leancloud): an in-memory replacement,
 * written for this project from its callers. See standin.Store.
 */
package cn.leancloud;

public class LCException extends Exception {
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int INVALID_PARAMETER = 107;
    public static final int NOT_LOGGED_IN = 211;

    private final int code;

    public LCException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
