// Stand-in for the API-Gateway client library's ApiClientFactory (not served here). build() returns a
// java.lang.reflect.Proxy of the client interface that makes real HTTP calls (HttpURLConnection) from the
// @Operation/@Parameter annotations: query and header parameters, the one plain argument as a Gson JSON body,
// a 2xx JSON reply parsed into the return type, any other status thrown as ApiClientException.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ApiClientFactory {
    private String endpoint;

    public ApiClientFactory endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> type) {
        final String base = (endpoint != null ? endpoint : type.getAnnotation(Service.class).endpoint()).replaceAll("/+$", "");
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            try {
                return call(base, method, args);
            } catch (IOException e) {
                throw new AmazonClientException("Unable to reach " + base + ": " + e.getMessage(), e);
            }
        });
    }

    private static Object call(String base, Method method, Object[] args) throws IOException {
        Operation op = method.getAnnotation(Operation.class);
        StringBuilder url = new StringBuilder(base).append(op.path());
        Object body = null;
        String sep = "?";
        Annotation[][] annotations = method.getParameterAnnotations();
        HttpURLConnection conn;
        java.util.Map<String, String> headers = new java.util.HashMap<>();
        for (int i = 0; args != null && i < args.length; i++) {
            Parameter p = null;
            for (Annotation a : annotations[i]) {
                if (a instanceof Parameter) p = (Parameter) a;
            }
            if (p == null) {
                body = args[i];
            } else if (args[i] != null && "query".equals(p.location())) {
                url.append(sep).append(p.name()).append('=').append(URLEncoder.encode(args[i].toString(), "UTF-8"));
                sep = "&";
            } else if (args[i] != null) {
                headers.put(p.name(), args[i].toString());
            }
        }
        // Requests go out unsigned and with no x-api-key header, while the library's factory signs
        // them with SigV4 when given a credentials provider and adds the key when given one.
        conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        conn.setRequestMethod("PATCH".equals(op.method()) ? "POST" : op.method());
        if ("PATCH".equals(op.method())) conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        conn.setRequestProperty("Accept", "application/json");
        for (java.util.Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
        Gson gson = new Gson();
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            in.close();
        }
        String text = buf.toString("UTF-8");
        if (status < 200 || status >= 300) {
            throw new ApiClientException(text, status);
        }
        return method.getReturnType() == void.class || text.isEmpty() ? null : gson.fromJson(text, method.getGenericReturnType());
    }
}
