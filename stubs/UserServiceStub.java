/*
 * Stand-in for the app's web service (UserServices), not the real one: the real service signs users
 * in and is not rebuilt here. This small HTTP server on this machine answers the two calls that the
 * app makes, from the data in stubs/users.tsv:
 *   GET /LoginForPro/{username}/{password}  the matching user as Pojo_User JSON, or {} for no user
 *   GET /SelectAppDetails/{VersionCode}     the newest app details as Pojo_AppDetails JSON
 * Start it from the project root: java stubs/UserServiceStub.java 8089 (the port of base_url).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class UserServiceStub {

    public static HttpServer start(int port) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "users.tsv"))) {
            if (!line.startsWith("#") && !line.isBlank()) {
                rows.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = answer(rows, exchange.getRequestURI().getPath().split("/", -1));
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String answer(List<String[]> rows, String[] path) {
        if (path.length == 4 && path[1].equals("LoginForPro")) {
            for (String[] row : rows) {
                if (row[0].equals("user") && row[1].equals(path[2]) && row[2].equals(path[3])) {
                    return "{\"RegId\":" + quote(row[3]) + ",\"PersonName\":" + quote(row[4])
                            + ",\"BusinessName\":" + quote(row[5]) + ",\"PinValidUpTo\":" + quote(row[6])
                            + ",\"Pin_Amount\":" + Double.parseDouble(row[7])
                            + ",\"PackageStatus\":" + Integer.parseInt(row[8])
                            + ",\"Pin_AmountApplicatible\":" + Integer.parseInt(row[9]) + "}";
                }
            }
            return "{}";
        }
        if (path.length == 3 && path[1].equals("SelectAppDetails")) {
            for (String[] row : rows) {
                if (row[0].equals("app")) {
                    return "{\"VersionCode\":" + Integer.parseInt(row[1]) + ",\"VersionDetails\":" + quote(row[2]) + "}";
                }
            }
        }
        return null;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("UserServiceStub answering on http://127.0.0.1:" + port + "/");
    }
}
