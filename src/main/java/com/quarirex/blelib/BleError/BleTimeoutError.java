/*
 * Subtype of BleError, so catching BleError also catches this timeout error.
 */
package com.quarirex.blelib.BleError;

public class BleTimeoutError extends BleError {
    public BleTimeoutError(String errorMsg) {
        super(errorMsg);
    }
}
