// Stand-in for the Cognito user-pool SDK's NotAuthorizedException (sign-in service, not rebuilt here); thrown by the local user pool in stubs/.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class NotAuthorizedException extends AmazonServiceException {
    public NotAuthorizedException(String message) {
        super(message);
    }
}
