/*
 * A BleError subclass that adds nothing and passes its message straight to BleError's constructor.
 */
package com.quarirex.blelib.BleError;

public class BleWriteNotPermitted extends BleError {
    public BleWriteNotPermitted(String errorMsg) {
        super(errorMsg);
    }
}
