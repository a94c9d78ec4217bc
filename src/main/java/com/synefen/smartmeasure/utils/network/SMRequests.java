/*
 * Builds and sends the app's account requests (sign-up, login, user lookup, password changes and
 * email-language changes), either to the generated backend client inside an SMRequestTask or to a
 * Cognito user pool. Every Cognito call goes through getUserPool, which creates a fresh pool on
 * each call and picks its config and region from the detected country. Most methods first
 * lowercase the caller's UserModel userName and userId in place, so the caller sees the changed
 * values. International login chains three steps: a Cognito session, a blocking details fetch for
 * language and country, then the backend login with the session's ID token. Login results are
 * written into the shared UserSession before the caller's listener runs.
 */
package com.synefen.smartmeasure.utils.network;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.LruCache;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.TooManyRequestsException;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.BaseModel;
import com.synefen.smartmeasure.domain.UserModel;
import com.synefen.smartmeasure.itsbalcknotblack.DevsbdsmartconnectbackendClient;
import com.synefen.smartmeasure.itsbalcknotblack.model.AppInfoResponseModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UserLoginPostResponseModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersGetResponseModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersLanguageUpdatePostRequestModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersLoginPostRequestModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersRegistrationPostRequestModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersUpdatePostRequestModel;
import com.synefen.smartmeasure.utils.Constants;
import com.synefen.smartmeasure.utils.Types;

import java.util.Locale;
import java.util.Map;

import unnamed.CacheEntry;
import unnamed.AppLogger;
import unnamed.MeasurementUtil;
import unnamed.UserSession;
import unnamed.UsernameUtil;

/**
 * Entry point for backend and Cognito calls. Backend calls run in an SMRequestTask, whose listener
 * hands the result to the main thread. Cognito calls report through the SDK handler passed in.
 */
public class SMRequests {

    private static final String TAG = "SMRequests AMZ Call";
    protected static Boolean IS_ID_REFRESHING = false;
    private final LruCache<String, CacheEntry<BaseModel>> cache;
    private final boolean mocked;
    /**
     * Shared session store: it is read to pick the current Cognito user and the backend token, and
     * written after a successful login.
     */
    private final UserSession prefManager;
    /**
     * Overwritten by each getUserPool call; the methods here use the returned pool rather than
     * reading this field.
     */
    private CognitoUserPool userPool;

    public SMRequests(boolean mocked) {
        this.mocked = mocked;
        this.cache = null;
        prefManager = new UserSession(SMApp.getAppContext());
    }

    public CognitoUserPool getUserPool() {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Both the connect and socket timeouts are 40000 ms, that is 40 seconds.
        clientConfiguration.setConnectionTimeout(40000);
        clientConfiguration.setSocketTimeout(40000);
        String country = MeasurementUtil.detectCountryCode();
        // Country codes compare case-insensitively, so "MX", "ca" or "Br" pick the AM config with
        // US_EAST_2; any other code picks the EU config with EU_CENTRAL_1.
        if (country.equalsIgnoreCase("mx") || country.equalsIgnoreCase("ca") || country.equalsIgnoreCase("br")) {
            this.userPool = new CognitoUserPool(SMApp.getAppContext(), Constants.getConfigValue(Constants.REGION.AM, Constants.KEY_NAME.POOL_ID), Constants.getConfigValue(Constants.REGION.AM, Constants.KEY_NAME.POOL_CLIENT_ID), Constants.getConfigValue(Constants.REGION.AM, Constants.KEY_NAME.POOL_CLIENT_SECRET), clientConfiguration, Regions.US_EAST_2);
        } else{
            this.userPool = new CognitoUserPool(SMApp.getAppContext(), Constants.getConfigValue(Constants.REGION.EU, Constants.KEY_NAME.POOL_ID), Constants.getConfigValue(Constants.REGION.EU, Constants.KEY_NAME.POOL_CLIENT_ID), Constants.getConfigValue(Constants.REGION.EU, Constants.KEY_NAME.POOL_CLIENT_SECRET), clientConfiguration, Regions.EU_CENTRAL_1);
        }
        return this.userPool;
    }

    /**
     * get the app info
     *
     * @param listener
     */
    public void getAppInfo(ServiceResponseListener<AppInfoResponseModel> listener) {
        new SMRequestTask(getCognitoUserObjectFromPrefs(), false, false, prefManager, listener) {

            @Override
            public void doRequest(DevsbdsmartconnectbackendClient client) {
                // Both arguments are fixed, so every call asks for the same android/phone info;
                // the response goes straight to the listener from doRequest.
                listener.onSuccess(client.appInfoGet("android", "phone"));
            }
        }.start();
    }

    /**
     * create new userModel
     *
     * @param user
     */
    public void cognitoRegistration(UserModel user, SignUpHandler registrationListener) {
        // userName is lowercased with Locale.ROOT and userId with the default locale, both in the
        // caller's object; a null value stays null.
        user.userName = (user.userName != null) ? user.userName.toLowerCase(Locale.ROOT) : null;
        user.userId = (user.userId != null) ? user.userId.toLowerCase() : null;
        CognitoUserAttributes userAttributes = new CognitoUserAttributes();

        // Plain concatenation: a null firstName or lastName is written as the text null, e.g. "Ann
        // null".
        userAttributes.addAttribute("name", user.firstName + " " + user.lastName);
        // The email attribute takes the userName already lowercased above.
        userAttributes.addAttribute("email", user.userName);
        userAttributes.addAttribute("custom:language", user.language);
        userAttributes.addAttribute("custom:country", user.country);
        // The validation-data argument is null; the sign-up outcome arrives only through
        // registrationListener.
        getUserPool().signUpInBackground(UsernameUtil.getUsername(user), user.password, userAttributes, null, registrationListener);
    }

    private CognitoUser getCognitoUserObject(String userId) {
        return getUserPool().getUser(userId);
    }

    private CognitoUser getCognitoUserObjectFromPrefs() {
        // Returns null when the session is empty or has no stored user name; every SMRequestTask
        // here receives this result, so a task can be started with no Cognito user.
        if (!prefManager.isSessionEmpty() && prefManager.getUserName() != null) {
            return getUserPool().getUser(prefManager.getUserName());
        } else
            return null;
    }

    public void cognitoLogin(String userName, AuthenticationHandler authenticationListener) {
        CognitoUser user = getCognitoUserObject(userName);
        // The session result, including any authentication challenge, goes only to
        // authenticationListener.
        user.getSessionInBackground(authenticationListener);
    }

    /**
     * login userModel on remote server
     *
     * @param user
     * @param listener
     */
    public void submitLoginRequest(UserModel user, String token, ServiceResponseListener<UserLoginPostResponseModel> listener, boolean isDomestic) {
        AppLogger.logDebug(TAG, "submitLoginRequest ");
        user.userName = (user.userName != null) ? user.userName.toLowerCase(Locale.ROOT) : null;
        user.userId = (user.userId != null) ? user.userId.toLowerCase() : null;
        final UsersLoginPostRequestModel usersLoginPostRequestModel = new UsersLoginPostRequestModel();
        usersLoginPostRequestModel.setUsername(user.userName);
        usersLoginPostRequestModel.setPassword(user.password);
        // Domestic logins always send "US"; others send the user's country, or "NA" when it is
        // null, e.g. country "DE" sends "DE".
        usersLoginPostRequestModel.setCountry(isDomestic ? "US" : ((user.country != null) ? user.country : "NA"));
        new SMRequestTask(getCognitoUserObjectFromPrefs(), false, !isDomestic, prefManager, listener) {

            @Override
            public void doRequest(DevsbdsmartconnectbackendClient client) {
                // token is null on the domestic path and the Cognito ID token's JWT on the
                // international one; the response reaches the listener unmodified.
                UserLoginPostResponseModel userLoginPostResponseModel = client.userLoginPost(token, usersLoginPostRequestModel);
                listener.onSuccess(userLoginPostResponseModel);
            }
        }.start();
    }

    public void loginSubmitDomestic(final UserModel user, final ServiceResponseListener<UserLoginPostResponseModel> listener) {
        user.userName = (user.userName != null) ? user.userName.toLowerCase(Locale.ROOT) : null;
        user.userId = (user.userId != null) ? user.userId.toLowerCase() : null;
        // Domestic path: there is no Cognito step and the token is null, and isDomestic true
        // forces the country to "US".
        submitLoginRequest(user, null, new ServiceResponseListener<UserLoginPostResponseModel>() {
            @Override
            public void onSuccess(UserLoginPostResponseModel userLoginPostResponseModel) {
                // Prefs are filled before the caller is told, so code run from listener.onSuccess
                // can already read the user name, backend token and id.
                prefManager.setUserName(user.userName);
                prefManager.setToken(userLoginPostResponseModel.getToken());
                prefManager.setUserId(userLoginPostResponseModel.getId());
                listener.onSuccess(userLoginPostResponseModel);
            }

            @Override
            public void onFailure(ServiceError error) {
                listener.onFailure(error);
            }
        }, true);
    }

    public void loginSubmitInternational(final UserModel user, final ServiceResponseListener<UserLoginPostResponseModel> listener) {
        user.userName = (user.userName != null) ? user.userName.toLowerCase(Locale.ROOT) : null;
        user.userId = (user.userId != null) ? user.userId.toLowerCase() : null;
        // The Cognito login goes through the app-wide SMRequests instance, while the details fetch
        // below uses this instance's own pool.
        SMRequests requests = SMApp.getRequests();
        requests.cognitoLogin(UsernameUtil.getUsername(user), new SMAuthHandler(user, prefManager, listener) {
            @Override
            public void onSuccess(CognitoUserSession session, CognitoDevice newDevice) {
                // SMAuthHandler's own success handling runs first, before the follow-up requests.
                super.onSuccess(session, newDevice);
                // getDetails is the SDK's blocking call, so it runs on AsyncTask's shared thread
                // pool instead of on the callback thread.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        getCognitoUserObject(UsernameUtil.getUsername(user)).getDetails(new GetDetailsHandler() {
                            @Override
                            public void onSuccess(CognitoUserDetails cognitoUserDetails) {
                                // Raw attribute map: a missing custom:language or custom:country
                                // leaves null in user, and a null country is later sent as "NA".
                                Map cognitoAttribs = cognitoUserDetails.getAttributes().getAttributes();
                                user.language = (String) cognitoAttribs.get("custom:language");
                                user.country = (String) cognitoAttribs.get("custom:country");

                                ServiceResponseListener responseListener = new ServiceResponseListener<UserLoginPostResponseModel>() {
                                    @Override
                                    public void onSuccess(UserLoginPostResponseModel userLoginPostResponseModel) {
                                        // Both the user id and the user name in prefs are set to
                                        // the lowercased userName; on this path the backend
                                        // response's token and id are not stored.
                                        prefManager.setUserId(user.userName);
                                        prefManager.setUserName(user.userName);
                                        listener.onSuccess(userLoginPostResponseModel);
                                    }

                                    @Override
                                    public void onFailure(ServiceError error) {
                                        listener.onFailure(error);
                                    }
                                };
                                // The Cognito session's ID token authorises the backend login, and
                                // isDomestic false sends the user's Cognito country.
                                submitLoginRequest(user, session.getIdToken().getJWTToken(), responseListener, false);
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                // A failure to fetch details is wrapped as FAILURE with the cause
                                // attached and no user-facing message.
                                listener.onFailure(new ServiceError(null, Types.NetworkResponseType.FAILURE, "Failed to login int'l", exception));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * create new userModel
     *
     * @param user
     * @param listener
     */
    public void submitRegistrationRequest(UserModel user, ServiceResponseListener<Void> listener) {
        user.userName = (user.userName != null) ? user.userName.toLowerCase(Locale.ROOT) : null;
        user.userId = (user.userId != null) ? user.userId.toLowerCase() : null;
        new SMRequestTask(getCognitoUserObjectFromPrefs(), false, false, prefManager, listener) {
            @Override
            public void doRequest(DevsbdsmartconnectbackendClient client) {
                // The body is built inside doRequest, so fields are read from user when the task
                // runs, not when this method is called.
                UsersRegistrationPostRequestModel usersRegistrationPostRequestModel = new UsersRegistrationPostRequestModel();
                usersRegistrationPostRequestModel.setUsername(user.userName);
                usersRegistrationPostRequestModel.setPassword(user.password);
                usersRegistrationPostRequestModel.setFirstName(user.firstName);
                usersRegistrationPostRequestModel.setLastName(user.lastName);
                usersRegistrationPostRequestModel.setPhone(user.phone);
                usersRegistrationPostRequestModel.setZip(user.zip);
                usersRegistrationPostRequestModel.setCountry(user.country);
                // The language argument is always "EN"; onSuccess(null) is reached only if
                // userPost returns without throwing.
                client.userPost("EN", usersRegistrationPostRequestModel);
                listener.onSuccess(null);
            }
        }.start();
    }

    /**
     * get an info about userModel
     *
     * @param userId
     * @param validate
     * @param listener
     */
    public void getUserRequest(String userId, boolean validate, ServiceResponseListener<UsersGetResponseModel> listener) {
        // Only this local lowercased copy is sent; the caller's string is unchanged, and
        // lowercasing uses the default locale.
        String cleandUserId = userId != null ? userId.toLowerCase() : null;
        new SMRequestTask(getCognitoUserObjectFromPrefs(), false, false, prefManager, listener) {

            @Override
            public void doRequest(DevsbdsmartconnectbackendClient client) {
                // validate is sent as the text "true" or "false", and the country argument is
                // always "US".
                final UsersGetResponseModel usersGetResponseModel = client.userGet(cleandUserId, String.valueOf(validate), "US");
                // Unlike the other tasks here, this one explicitly posts onSuccess to the main
                // thread.
                MeasurementUtil.runOnMainThread(new Runnable() {
                    public void run() {
                        listener.onSuccess(usersGetResponseModel);
                    }
                });
            }
        }.start();

    }

    /**
     * change userModel's Password on remote server domestic
     *
     * @param user
     * @param listener
     */
    public void submitPwdChangeRequest(UserModel user, ServiceResponseListener<Void> listener) {
        // The account is chosen by the token stored in prefs at login. The email sent is the
        // lowercased user name.
        user.userName = (user.userName != null) ? user.userName.toLowerCase(Locale.ROOT) : null;
        user.userId = (user.userId != null) ? user.userId.toLowerCase() : null;
        new SMRequestTask(getCognitoUserObjectFromPrefs(), false, false, prefManager, listener) {

            @Override
            public void doRequest(DevsbdsmartconnectbackendClient client) {
                UsersUpdatePostRequestModel usersUpdatePostRequestModel = new UsersUpdatePostRequestModel();
                usersUpdatePostRequestModel.setEmail(user.userName);
                usersUpdatePostRequestModel.setOldPassword(user.oldPassword);
                usersUpdatePostRequestModel.setPassword(user.password);
                client.userPatch(prefManager.getAuthToken(), usersUpdatePostRequestModel);
                // Success is reported only after userPatch returns normally.
                listener.onSuccess(null);
            }
        }.start();
    }

    /**
     * change userModel's Password in Cognito international
     *
     * @param user
     * @param listener
     */
    public void submitPwdChangeRequestInternational(UserModel user, final ServiceResponseListener<Void> listener) {
        user.userName = (user.userName != null) ? user.userName.toLowerCase(Locale.ROOT) : null;
        user.userId = (user.userId != null) ? user.userId.toLowerCase() : null;
        // The Cognito user is resolved by UsernameUtil from the lowercased userName and the stored
        // session; the SDK then changes the password in the background.
        CognitoUser cognitoUser = getUserPool().getUser(UsernameUtil.getUsername(user.userName, prefManager));
        cognitoUser.changePasswordInBackground(user.oldPassword, user.password, new GenericHandler() {
            @Override
            public void onSuccess() {
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(Exception e) {
                ServiceError serviceError = new ServiceError(null, Types.NetworkResponseType.FAILURE, "Failed to change password!", e);
                // Every failure, whatever its cause, is reported as FAILURE with status 401; the
                // original exception is kept as the diagnostic cause.
                serviceError.setStatusCode(401);
                listener.onFailure(serviceError);
            }
        });
    }

    /**
     * email is sent exactly as given, without the lowercasing other methods apply; the language is
     * the device locale's code, e.g. "de" under a German locale.
     */
    public void submitLanguageChangeRequestForForgotPass(final String email, final ServiceResponseListener<Void> listener) {
        new SMRequestTask(getCognitoUserObjectFromPrefs(), false, true, prefManager, listener) {
            @Override
            public void doRequest(DevsbdsmartconnectbackendClient client) {
                UsersLanguageUpdatePostRequestModel updatePostRequestModel = new UsersLanguageUpdatePostRequestModel();
                updatePostRequestModel.setEmail(email);
                updatePostRequestModel.setEmailLang(Locale.getDefault().getLanguage());
                client.changeEmailLangPost(updatePostRequestModel);
                listener.onSuccess(null);
            }
        }.start();
    }

    /**
     * Maps a Cognito exception to a ServiceError with no user-facing message. TooManyRequests and
     * NotAuthorized are tested before AmazonServiceException because both extend it; swapping the
     * order would report them as SERVICE_ERROR. Anything that is not a service exception, such as
     * a client-side connection failure, is logged and becomes NETWORK_ERROR with a diagnostic
     * text; the other branches leave that text empty.
     */
    public static ServiceError interpretCommonCognitoErrors(@NonNull AmazonClientException ex) {
        String errorMessage = "";
        Types.NetworkResponseType networkError = null;
        if (ex instanceof TooManyRequestsException) {
            networkError = Types.NetworkResponseType.TOO_MANY_REQUESTS;
        } else if (ex instanceof NotAuthorizedException) {
            networkError = Types.NetworkResponseType.AUTH_ERROR;
        } else if (ex instanceof AmazonServiceException) {
            networkError = Types.NetworkResponseType.SERVICE_ERROR;
        } else {
            AppLogger.logDebug(TAG, "Network error: " + ex.toString());
            networkError = Types.NetworkResponseType.NETWORK_ERROR;
            errorMessage = "Network error when doing request!";
        }
        ServiceError serviceError = new ServiceError(null, networkError, errorMessage, ex);
        return serviceError;
    }


}
