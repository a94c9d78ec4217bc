/*
 * A callback handed to the Cognito user-pool sign-in: the SDK asks it for credentials, then
 * reports success or failure. Success only stores the id token's JWT in the shared UserSession and
 * does not call the listener, while failures reach only the listener.
 */
package com.synefen.smartmeasure.utils.network;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.synefen.smartmeasure.domain.UserModel;
import com.synefen.smartmeasure.utils.Types;

import unnamed.UserSession;
import unnamed.UsernameUtil;

/**
 * Signs a user in to the user pool with the name UsernameUtil builds and the typed password.
 * The session's id token is stored as the auth token; a failure goes to the listener, its cause
 * kept (e.g. PasswordResetRequiredException).
 */
public class SMAuthHandler implements AuthenticationHandler {
    private final UserModel user;
    private final UserSession session;
    private final ServiceResponseListener listener;

    public SMAuthHandler(UserModel user, UserSession session, ServiceResponseListener listener) {
        this.user = user;
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
        session.setToken(userSession.getIdToken().getJWTToken());
    }

    @Override
    public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) {
        // The userId the SDK passes in is ignored: the name always comes from UsernameUtil, the
        // password from user.password, and the validation data is null. continueTask must follow,
        // or the sign-in does not proceed.
        continuation.setAuthenticationDetails(new AuthenticationDetails(UsernameUtil.getUsername(user), user.password, null));
        continuation.continueTask();
    }

    @Override
    public void onFailure(Exception exception) {
        // Client exceptions from the Amazon SDK go through
        // SMRequests.interpretCommonCognitoErrors. Anything else becomes a FAILURE ServiceError
        // with no response and the exception kept as its cause.
        listener.onFailure(exception instanceof AmazonClientException
                ? SMRequests.interpretCommonCognitoErrors((AmazonClientException) exception)
                : new ServiceError(null, Types.NetworkResponseType.FAILURE, "Failed to login int'l", exception));
    }
}
