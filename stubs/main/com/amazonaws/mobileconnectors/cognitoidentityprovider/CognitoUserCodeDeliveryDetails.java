// Stand-in for the Cognito user-pool SDK (sign-in service, not rebuilt here): part of the local in-process user pool, see CognitoUserPool.
// Users are confirmed at sign-up, so no confirmation code is delivered.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserCodeDeliveryDetails {
}
