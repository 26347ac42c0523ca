/*
 * Carries a non-2xx answer from TdsApiClient to onError.
 */
package com.tds.common.net.exception;

/**
 * An answer outside 2xx: its status, status text and body.
 */
public class ServerException extends Exception {
    public final int statusCode;
    public final String message;
    public final String responseBody;

    public ServerException(int statusCode, String message, String responseBody) {
        // getMessage() reads, for example, 404 Not Found, while the message field keeps only the
        // status text.
        super(statusCode + " " + message);
        this.statusCode = statusCode;
        this.message = message;
        this.responseBody = responseBody;
    }
}
