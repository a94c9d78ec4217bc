/*
 * Declares the backend's REST operations for the AWS API Gateway mobile SDK. The SDK builds a
 * client from this interface at runtime and turns each call into an HTTP request. Each @Operation
 * gives the HTTP method and a path appended to the @Service endpoint. Arguments marked @Parameter
 * go into the query string or a header, as their location says; an unmarked argument becomes the
 * JSON body, and the return type is the model the reply is read into. Every path also has a void
 * OPTIONS operation, and execute sends a hand-built ApiRequest and returns the raw code, body and
 * headers.
 */
package com.synefen.smartmeasure.itsbalcknotblack;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.synefen.smartmeasure.itsbalcknotblack.model.AppInfoResponseModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.CognitoRefreshTokenGetResponseModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UserLoginPostResponseModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersGetResponseModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersLanguageUpdatePostRequestModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersLoginPostRequestModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersRegistrationPostRequestModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersUpdatePostRequestModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UsersUpdatePostResponseModel;

/**
 * Base URL for every operation below; a call to userGet, for example, goes to this endpoint
 * followed by /user.
 */
@Service(endpoint = "https://YOUR_API_ID.execute-api.us-east-1.amazonaws.com/dev")
public interface DevsbdsmartconnectbackendClient {

    /**
     * @param object Request object
     * @return ApiResponse with the response code, body and headers 
     */
    ApiResponse execute(ApiRequest object);
    

    /**
     * Both arguments are sent as query parameters named platform and type, and the JSON reply is
     * read into the version and app fields of AppInfoResponseModel.
     */
    @Operation(method = "GET", path = "/appInfo")
    AppInfoResponseModel appInfoGet(
             @Parameter(name="platform", location="query") String platform,
             @Parameter(name="type", location="query") String type);
    

    @Operation(method = "OPTIONS", path = "/appInfo")
    void appInfoOptions();
    

    @Operation(method = "OPTIONS", path = "/changeEmailLang")
    void changeEmailLangOptions();
    

    /**
     * The model is sent as a JSON body with emailLang and email keys; the void return means no
     * response body is read.
     */
    @Operation(method = "POST", path = "/changeEmailLang")
    void changeEmailLangPost(UsersLanguageUpdatePostRequestModel usersLanguageUpdatePostRequestModel);
    

    /**
     * Sends no query, header or body values of its own; the reply is read into a wrapper whose
     * credentials hold an identity id and a nested credentials object.
     */
    @Operation(method = "GET", path = "/cognitoRefresh")
    CognitoRefreshTokenGetResponseModel cognitoRefreshGet();
    

    @Operation(method = "OPTIONS", path = "/cognitoRefresh")
    void cognitoRefreshOptions();
    

    @Operation(method = "OPTIONS", path = "/confirmForgotPassword")
    void confirmForgotPasswordOptions();
    

    /**
     * Sends no body or parameters and reads no response body.
     */
    @Operation(method = "POST", path = "/confirmForgotPassword")
    void confirmForgotPasswordPost();
    

    /**
     * A GET with no parameters; whatever the server returns is not read into a model.
     */
    @Operation(method = "GET", path = "/forgotPassword")
    void forgotPasswordGet();
    

    @Operation(method = "OPTIONS", path = "/forgotPassword")
    void forgotPasswordOptions();
    

    /**
     * @return UsersGetResponseModel
     */
    @Operation(method = "GET", path = "/user")
    UsersGetResponseModel userGet(
             @Parameter(name="username", location="query") String username,
             @Parameter(name="verify", location="query") String verify,
             @Parameter(name="country", location="query") String country);
    

    @Operation(method = "OPTIONS", path = "/user/login")
    void userLoginOptions();
    

    /**
     * @return UserLoginPostResponseModel
     */
    @Operation(method = "POST", path = "/user/login")
    UserLoginPostResponseModel userLoginPost(            @Parameter(name="IdentityToken", location="header") String identitytokenParam, UsersLoginPostRequestModel usersLoginPostRequestModel);
    

    @Operation(method = "OPTIONS", path = "/user")
    void userOptions();
    

    /**
     * @return UsersUpdatePostResponseModel
     */
    @Operation(method = "PATCH", path = "/user")
    UsersUpdatePostResponseModel userPatch(            @Parameter(name="identityToken", location="header") String identitytokenParam, UsersUpdatePostRequestModel usersUpdatePostRequestModel);
    

    /**
     * Registration: the language argument goes out as a header named language and the registration
     * model as the JSON body, and nothing is read back.
     */
    @Operation(method = "POST", path = "/user")
    void userPost(            @Parameter(name="language", location="header") String languageParam, UsersRegistrationPostRequestModel usersRegistrationPostRequestModel);
    

    @Operation(method = "OPTIONS", path = "/user/settings")
    void userSettingsOptions();
    

    /**
     * @return UsersUpdatePostResponseModel
     */
    @Operation(method = "PATCH", path = "/user/settings")
    UsersUpdatePostResponseModel userSettingsPatch(            @Parameter(name="identityToken", location="header") String identitytokenParam, UsersLoginPostRequestModel usersLoginPostRequestModel);
    


}
