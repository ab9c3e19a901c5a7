// Stand-in for the update server, which is outside the app and not to be had here.
// Started with a port, an APK file and its version code: GET /update answers
// {"success":true,"appURI":"http://localhost:<port>/<file name>","latestVersion":<code>},
// or {"success":false} when the file is missing; GET on appURI answers the file's bytes.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
    public static HttpServer start(int port, File apk, int versionCode) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/update", exchange -> send(exchange, (apk.isFile()
                ? "{\"success\":true,\"appURI\":\"http://localhost:" + port + "/" + apk.getName()
                        + "\",\"latestVersion\":" + versionCode + "}"
                : "{\"success\":false}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/" + apk.getName(), exchange -> send(exchange, Files.readAllBytes(apk.toPath())));
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), Integer.parseInt(args[2]));
    }
}
