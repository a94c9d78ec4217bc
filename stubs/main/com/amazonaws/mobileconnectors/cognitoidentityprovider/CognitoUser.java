// Stand-in for the Cognito user-pool SDK's CognitoUser (sign-in service, not rebuilt here): one user of the
// local pool in CognitoUserPool. Checks the password and hands back a session whose id token is an unsigned
// JWT naming the user and holding its attributes; reads details, changes the password and starts a reset with a sent code.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.util.Base64;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

public class CognitoUser {
    private final CognitoUserPool pool;
    private final String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    private CognitoUserPool.Account account() {
        synchronized (pool.users) {
            return pool.users.get(userId);
        }
    }

    public void getSessionInBackground(final AuthenticationHandler handler) {
        CognitoUserPool.onMain(new Runnable() {
            public void run() {
                final AuthenticationContinuation[] continuation = new AuthenticationContinuation[1];
                continuation[0] = new AuthenticationContinuation(new Runnable() {
                    public void run() {
                        AuthenticationDetails details = continuation[0].getAuthenticationDetails();
                        CognitoUserPool.Account account = account();
                        if (account == null || details == null || !userId.equals(details.getUserId())
                                || !account.password.equals(details.getPassword())) {
                            handler.onFailure(new NotAuthorizedException("Incorrect username or password."));
                            return;
                        }
                        JsonObject claims = new JsonObject();
                        claims.addProperty("cognito:username", userId);
                        for (java.util.Map.Entry<String, String> attribute : account.attributes.getAttributes().entrySet()) {
                            claims.addProperty(attribute.getKey(), attribute.getValue());
                        }
                        // The session holds only an id token, an unsigned JWT with alg none, and
                        // no access or refresh token, while the real service returns signed tokens
                        // of all three kinds.
                        handler.onSuccess(new CognitoUserSession(new CognitoIdToken(part("{\"alg\":\"none\"}") + "." + part(claims.toString()) + ".")), null);
                    }
                });
                handler.getAuthenticationDetails(continuation[0], userId);
            }
        });
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The blocking variant: answers on the calling thread. */
    public void getDetails(GetDetailsHandler handler) {
        CognitoUserPool.Account account = account();
        if (account == null) {
            handler.onFailure(new AmazonServiceException("User does not exist."));
        } else {
            handler.onSuccess(new CognitoUserDetails(account.attributes));
        }
    }

    public void changePasswordInBackground(final String oldPassword, final String newPassword, final GenericHandler handler) {
        CognitoUserPool.onMain(new Runnable() {
            public void run() {
                CognitoUserPool.Account account = account();
                if (account == null || !account.password.equals(oldPassword)) {
                    handler.onFailure(new NotAuthorizedException("Incorrect username or password."));
                    return;
                }
                account.password = newPassword;
                handler.onSuccess();
            }
        });
    }

    public void forgotPasswordInBackground(final ForgotPasswordHandler handler) {
        CognitoUserPool.onMain(new Runnable() {
            public void run() {
                CognitoUserPool.Account account = account();
                if (account == null) {
                    handler.onFailure(new AmazonServiceException("User does not exist."));
                    return;
                }
                // The code only goes to the log, where the service would deliver it by email or
                // SMS.
                account.resetCode = String.format("%06d", new Random().nextInt(1000000));
                Log.i("CognitoUserPool", "reset code " + account.resetCode + " sent to " + account.attributes.getAttributes().get("email"));
                handler.getResetCode(new ForgotPasswordContinuation());
            }
        });
    }
}
