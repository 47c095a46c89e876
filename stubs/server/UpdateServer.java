/*
 * Stand-in for the weekly-update server (a game's server, not rebuilt here). It serves the update
 * ids of a data folder, one file <id>.txt of 45 grid rows each: check.php answers the ids,
 * get.php?date=<ids> the rows of the asked ids in the asked order. Tests and the start command run
 * it on a loopback port and point the game at it with the "update.server" property.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class UpdateServer {
    private final HttpServer http;
    private final File data;

    public UpdateServer(File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/number_place/check.php", exchange -> answer(exchange, check()));
        http.createContext("/number_place/get.php", exchange -> answer(exchange, get(exchange)));
        http.start();
    }

    /** The address to give the "update.server" property. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private String check() {
        String[] files = data.list((dir, name) -> name.endsWith(".txt"));
        Arrays.sort(files);
        StringBuilder ids = new StringBuilder();
        for (String file : files) ids.append(file, 0, file.length() - 4).append(',');
        return ids.toString();
    }

    private String get(HttpExchange exchange) throws IOException {
        String dates = "";
        for (String parameter : exchange.getRequestURI().getRawQuery().split("&"))
            if (parameter.startsWith("date=")) dates = URLDecoder.decode(parameter.substring(5), "UTF-8");
        StringBuilder rows = new StringBuilder();
        for (String id : dates.split(",")) {
            File file = new File(data, id + ".txt");
            if (!id.isEmpty() && file.isFile())
                for (String row : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) rows.append(row).append("<br />\n");
        }
        return rows.toString();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
