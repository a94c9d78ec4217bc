/*
 * Checked exception carrying only a message; BleTimeoutError extends it.
 */
package com.quarirex.blelib.BleError;

public class BleError extends Exception {
    public BleError(String errorMsg) {
        super(errorMsg);
    }

}
