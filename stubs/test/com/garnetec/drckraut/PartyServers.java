// Stand-in for the party's servers, which can't be had here: https://party-docs.example (the documents) and
// https://portal.example (the members' card). It answers the CONNECT of the JVM's https.proxyHost/https.proxyPort on
// loopback and serves both names over TLS with the certificate that pom.xml makes in target/stub-servers.p12, which it
// has the JVM trust as a device trusts the real servers' one; so the app's own URLs reach it. It answers only what the
// app asks, from the files in stubs/data.
package com.garnetec.drckraut;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyServers {
    static final Path DATA = Paths.get("stubs", "data");
    private static final char[] PASSWORD = "stub-servers".toCharArray();
    private final HttpsServer server;
    private final ServerSocket proxy;

    public PartyServers() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("target", "stub-servers.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(Integer.getInteger("https.proxyPort"), 50, loopback);
        daemon(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException closed) {
                    // stop() closed the proxy
                }
            }
        });
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads the proxy request (CONNECT host:443) up to its empty line, then joins the client to the HTTPS server. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.append((char) b);
            }
            // Every CONNECT is joined to this one server, whatever host it names, unlike a real
            // proxy, which connects to that host.
            Socket target = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(client, target));
            pipe(target, client);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies until either side ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException closed) {
            // the other direction closed the sockets
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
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
