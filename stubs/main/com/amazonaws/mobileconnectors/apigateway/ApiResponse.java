// Stand-in for the API-Gateway client library's raw response type (not served here); only named by the client interface.
package com.amazonaws.mobileconnectors.apigateway;

public class ApiResponse {
}
