// Stand-in for the API-Gateway client library's raw request type (not served here); only named by the client interface.
package com.amazonaws.mobileconnectors.apigateway;

public class ApiRequest {
}
