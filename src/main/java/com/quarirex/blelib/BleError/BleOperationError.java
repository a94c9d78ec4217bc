/*
 * A BleError subclass that adds nothing and passes its message straight to BleError's constructor.
 */
package com.quarirex.blelib.BleError;

public class BleOperationError extends BleError {
    public BleOperationError(String errorMsg) {
        super(errorMsg);
    }
}
