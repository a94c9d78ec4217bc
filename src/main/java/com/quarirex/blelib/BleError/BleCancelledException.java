/*
 * A BleError subclass that adds nothing and passes its message straight to BleError's constructor.
 */
package com.quarirex.blelib.BleError;

public class BleCancelledException extends BleError {
    public BleCancelledException(String errorMsg) {
        super(errorMsg);
    }
}
