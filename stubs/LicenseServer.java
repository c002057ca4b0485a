/*
 * Stand-in for the license server, which can't be had here. It holds no private key, so it
 * signs nothing: every answer has valid=false and an empty signature, and every check is
 * refused. Run: java stubs/LicenseServer.java [port]   (default 8085)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseServer {

    private static final Pattern NONCE = Pattern.compile("\"nonce\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/validate", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("License request: " + request);
            Matcher nonce = NONCE.matcher(request);
            String answer = String.format("{\"nonce\":\"%s\",\"timestamp\":%d,\"valid\":false,\"signature\":\"\"}",
                    nonce.find() ? nonce.group(1) : "", System.currentTimeMillis());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("License server stand-in (always refuses) on http://localhost:" + port + "/api/validate");
    }
}
