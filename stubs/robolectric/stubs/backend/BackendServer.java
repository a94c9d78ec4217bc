// Stand-in for the app's backend HTTP API (DevsbdsmartconnectbackendClient's server, not reachable here):
// a small local HTTP server on localhost for GET /appInfo, POST /user/login, POST and PATCH /user and
// POST /changeEmailLang. It keeps the users it registers and the e-mail language it is told for a user (in
// memory), refuses a wrong password with 401, and accepts a login carrying the sign-in stand-in's id token
// for that e-mail and country. install()
// starts it and points every API_ENDPOINT of Constants at it. PATCH arrives as POST with
// X-HTTP-Method-Override (see ApiClientFactory).
package stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.synefen.smartmeasure.utils.Constants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {
    /** What /appInfo answers as minimum_version (-DminimumVersion=...); raise it to make the app demand an upgrade. */
    public static volatile String minimumVersion = System.getProperty("minimumVersion", "0");
    /** Users by lower-case e-mail: their registration body, password included, and the "emailLang" set for them. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer install() throws IOException {
        BackendServer backend = new BackendServer();
        String url = "http://localhost:" + backend.server.getAddress().getPort() + "/";
        for (Map<Constants.REGION, java.util.EnumMap<Constants.KEY_NAME, String>> regions : Constants.configByMode.values()) {
            for (Map<Constants.KEY_NAME, String> config : regions.values()) {
                config.put(Constants.KEY_NAME.API_ENDPOINT, url);
            }
        }
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        String route = (method != null ? method : ex.getRequestMethod()) + " " + ex.getRequestURI().getPath();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String user = body.has("username") ? body.get("username").getAsString().toLowerCase() : null;
        JsonObject reply = new JsonObject();
        int status = 200;
        switch (route) {
            case "GET /appInfo":
                reply.addProperty("minimum_version", minimumVersion);
                reply.addProperty("current_version", minimumVersion);
                reply.addProperty("app_name", "SMApp");
                reply.addProperty("app_id", "com.synefen.smartmeasure");
                break;
            case "POST /user":
                if (user == null || !body.has("password") || users.putIfAbsent(user, body) != null) {
                    status = 400;
                }
                break;
            case "POST /user/login":
                String idToken = ex.getRequestHeaders().getFirst("IdentityToken");
                JsonObject known = user == null ? null : users.get(user);
                boolean ok = idToken != null ? user != null && user.equals(claim(idToken, "email"))
                        && body.get("country").getAsString().equalsIgnoreCase(claim(idToken, "custom:country"))
                        : known != null && known.get("password").getAsString().equals(body.get("password").getAsString());
                if (!ok) {
                    status = 401;
                    break;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                reply.addProperty("id", "user-" + Math.abs(user.hashCode()));
                reply.addProperty("token", token);
                break;
            case "PATCH /user":
                String owner = tokens.get("" + ex.getRequestHeaders().getFirst("identityToken"));
                JsonObject account = owner == null ? null : users.get(owner);
                if (account == null) {
                    status = 403;
                } else if (!account.get("password").getAsString().equals(body.get("oldPassword").getAsString())) {
                    status = 401;
                } else {
                    account.add("password", body.get("password"));
                }
                break;
            case "POST /changeEmailLang":
                // the language of the e-mails to the named user: a registered user's e-mail, else the
                // sign-in service's name ("ann@example.com-de"), kept with just its language
                if (!body.has("email") || !body.has("emailLang")) {
                    status = 400;
                    break;
                }
                users.computeIfAbsent(body.get("email").getAsString().toLowerCase(), name -> new JsonObject()).add("emailLang", body.get("emailLang"));
                break;
            default:
                status = 404;
        }
        byte[] out = (status == 200 ? reply.toString() : "{\"message\":\"refused\"}").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A claim of the sign-in stand-in's (unsigned) id token, lower case. */
    private static String claim(String jwt, String name) {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8);
            return JsonParser.parseString(payload).getAsJsonObject().get(name).getAsString().toLowerCase();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
