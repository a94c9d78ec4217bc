/*
 * A BleError subclass that adds nothing and passes its message straight to BleError's constructor.
 */
package com.quarirex.blelib.BleError;

public class BleConnectError extends BleError {
    public BleConnectError(String errorMsg) {
        super(errorMsg);
    }
}
