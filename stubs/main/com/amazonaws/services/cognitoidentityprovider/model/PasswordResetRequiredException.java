// Stand-in for the Cognito user-pool SDK's PasswordResetRequiredException (sign-in service, not rebuilt here); thrown by the local user pool in stubs/.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class PasswordResetRequiredException extends AmazonServiceException {
    public PasswordResetRequiredException(String message) {
        super(message);
    }
}
