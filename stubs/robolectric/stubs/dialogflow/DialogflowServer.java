// Stand-in for the voice assistant's Dialogflow agent (a server that can't be had here): a local HTTP server on
// localhost answering the library's POST /query with the agent reply format, saying back what it was asked.
// install() starts it and points AIService at it.
package stubs.dialogflow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import unnamed.AIService;

public final class DialogflowServer {
    private DialogflowServer() {
    }

    public static void install() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/query", DialogflowServer::query);
        server.start();
        AIService.serviceUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private static void query(HttpExchange ex) throws IOException {
        JsonObject request = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String query = request.getAsJsonArray("query").get(0).getAsString();
        JsonObject fulfillment = new JsonObject();
        fulfillment.addProperty("speech", "You asked: " + query);
        JsonObject result = new JsonObject();
        result.addProperty("resolvedQuery", query);
        result.add("fulfillment", fulfillment);
        JsonObject status = new JsonObject();
        status.addProperty("code", 200);
        status.addProperty("errorType", "success");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", Long.toString(System.nanoTime()));
        reply.add("result", result);
        reply.add("status", status);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
