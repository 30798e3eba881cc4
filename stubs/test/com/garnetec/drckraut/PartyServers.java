// Stand-in for the party's servers, which can't be had here: http://party-docs.example (the documents) and
// http://portal.example (the members' card). It listens on loopback at the port of the JVM's http.proxyPort, so the
// app's own URLs reach it through the proxy settings; it answers only what the app asks, from the files in stubs/data.
package com.garnetec.drckraut;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyServers {
    static final Path DATA = Paths.get("stubs", "data");
    private final HttpServer server;

    public PartyServers() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = null;
        try {
            if ("party-docs.example".equals(host) && "GET".equals(method) && path.startsWith("/documents/")) {
                Path file = DATA.resolve("documents").resolve(path.substring("/documents/".length()));
                if (Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                }
            } else if ("portal.example".equals(host) && "POST".equals(method) && path.equals("/membersarea/showapp.php")) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = member(form.get("mobileno"), form.get("pinnumber")).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The showapp.php answer: the member whose mobile number and PIN match, else an error message. */
    private static JSONObject member(String mobile, String pin) throws IOException, JSONException {
        List<String> lines = Files.readAllLines(DATA.resolve("members.csv"), StandardCharsets.UTF_8);
        String[] fields = lines.get(0).split(",");
        JSONObject user = new JSONObject();
        for (String field : fields) {
            user.put(field, "");
        }
        user.put("codestr", "");
        user.put("errormsg", "The mobile number or PIN is wrong.");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            if (values[2].equals(mobile) && values[3].equals(pin)) {
                for (int i = 0; i < fields.length; i++) {
                    user.put(fields[i], values[i]);
                }
                user.put("codestr", "MEMBER:" + values[0] + ";" + values[1] + ";" + values[4] + ";EXP:" + values[10]);
                user.put("errormsg", "");
            }
        }
        return new JSONObject().put("user", user);
    }
}
