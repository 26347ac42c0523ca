/*
 * Checked exception handed to callbacks when a call comes before init.
 */
package com.tapsdk.bootstrap.init.exceptions;

public class UnInitializedError extends Exception {
    public UnInitializedError() {
        super("TapBootstrap is not initialized: call TapBootstrap.init first");
    }
}
