/*
 * Serves a local HTTP server on the loopback address. Any request whose query contains both
 * side=android and method=GetVPS gets JSON that answer rebuilds from disk on each call, and other
 * requests get a 404. The JSON takes servers.csv after its header row, places each row under ALL,
 * and also under its country group when that code is one of GROUPS. It includes profile.ovpn as
 * testProfile.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server-list backend, which can't be had here: a small local HTTP server that
 * answers the request side=android&method=GetVPS with the JSON the app reads. It builds the answer
 * from the servers listed in servers.csv beside it, grouped by country into ALL, US, UK, JP, FR, DE
 * and SG, with profile.ovpn as the profile template testProfile. Run it with
 * {@code java backend.BackendServer [port] [data folder]}; the app reaches it with
 * -Dvpn.backend=http://localhost:port.
 */
public class BackendServer {
    private static final List<String> GROUPS = Arrays.asList("US", "UK", "JP", "FR", "DE", "SG");

    public static HttpServer start(int port, Path dataFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            if (query != null && query.contains("side=android") && query.contains("method=GetVPS")) {
                send(exchange, 200, answer(dataFolder));
            } else {
                send(exchange, 404, "{\"error\":\"unknown request\"}");
            }
        });
        server.start();
        return server;
    }

    static String answer(Path dataFolder) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> all = new ArrayList<>();
        data.put("ALL", Collections.singletonMap("list", all));
        for (String group : GROUPS) {
            data.put(group, Collections.singletonMap("list", new ArrayList<Map<String, Object>>()));
        }
        List<String> lines = Files.readAllLines(dataFolder.resolve("servers.csv"));
        // Columns: country,countryName,ips separated by spaces,proto,type,level,coin,percent
        for (String line : lines.subList(1, lines.size())) {
            String[] field = line.split(",");
            List<String> ips = Arrays.asList(field[2].trim().split("\\s+"));
            Map<String, Object> server = new LinkedHashMap<>();
            server.put("country", field[0]);
            server.put("countryName", field[1]);
            server.put("ip", ips);
            server.put("count", String.valueOf(ips.size()));
            server.put("proto", field[3]);
            server.put("type", field[4]);
            server.put("level", Integer.parseInt(field[5]));
            server.put("coin", Integer.parseInt(field[6]));
            server.put("percent", Float.parseFloat(field[7]));
            all.add(server);
            if (data.containsKey(field[0])) {
                ((Map<String, List<Map<String, Object>>>) data.get(field[0])).get("list").add(server);
            }
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("data", data);
        response.put("testProfile", new String(Files.readAllBytes(dataFolder.resolve("profile.ovpn")), StandardCharsets.UTF_8));
        return new Gson().toJson(response);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/backend"));
        System.out.println("Server-list backend stand-in on http://localhost:" + port);
    }
}
