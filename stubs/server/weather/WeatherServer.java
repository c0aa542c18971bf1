// Replacement for the app's weather server, which cannot be had. It listens on loopback only and answers
//   GET /current?lat=..&lon=..   {"temperature": t, "description": "..."}
//   GET /forecast?lat=..&lon=..  {"intervals": [{"start": millis, "temperature": t, "description": "..."}, ...]}
// with values made from the coordinates (colder toward the poles), eight 3-hour intervals from the current hour.
// Start: java -cp <classes> server.weather.WeatherServer [port]   (default port 8095)
package server.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class WeatherServer {
    private static final long HOUR = 3_600_000L;

    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static WeatherServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/current", exchange -> answer(exchange, true));
        server.createContext("/forecast", exchange -> answer(exchange, false));
        server.start();
        return new WeatherServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        WeatherServer server = start(port);
        System.out.println("Weather server on http://127.0.0.1:" + server.getPort());
    }

    private static void answer(HttpExchange exchange, boolean current) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int code = 200;
        String body;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            body = current ? current(lat, lon) : forecast(lat, lon);
        } catch (RuntimeException e) {
            code = 400;
            body = "{\"error\": \"lat and lon are required\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String current(double lat, double lon) {
        return String.format(Locale.ROOT, "{\"temperature\": %.1f, \"description\": \"%s\"}",
                temperature(lat, 0), description(lon, 0));
    }

    private static String forecast(double lat, double lon) {
        long start = System.currentTimeMillis() / HOUR * HOUR;
        StringBuilder sb = new StringBuilder("{\"intervals\": [");
        for (int i = 0; i < 8; i++) {
            if (i > 0) sb.append(", ");
            sb.append(String.format(Locale.ROOT, "{\"start\": %d, \"temperature\": %.1f, \"description\": \"%s\"}",
                    start + i * 3 * HOUR, temperature(lat, i), description(lon, i)));
        }
        return sb.append("]}").toString();
    }

    private static double temperature(double lat, int step) {
        return Math.round((25 - 0.5 * Math.abs(lat) + 3 * Math.sin(step * Math.PI / 4)) * 10) / 10.0;
    }

    private static String description(double lon, int step) {
        return ((int) Math.floor(Math.abs(lon)) + step) % 2 == 0 ? "clear" : "cloudy";
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }
}
