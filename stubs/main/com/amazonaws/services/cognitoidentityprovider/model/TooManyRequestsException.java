// Stand-in for the Cognito user-pool SDK's TooManyRequestsException (sign-in service, not rebuilt here); thrown by the local user pool in stubs/.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class TooManyRequestsException extends AmazonServiceException {
    public TooManyRequestsException(String message) {
        super(message);
    }
}
