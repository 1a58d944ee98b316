/*
 * Stand-in for the updater service (http://updater-service.example/), not the real one.
 * The newer page of each page URL is the file FOLDER/<the URL without its scheme>.
 *   GET /checkurl?url=<URL>  that relative path when the file exists, else "notexist"
 *   GET /<path>              the file FOLDER/<path>, or 404
 * Start: java stubs/UpdaterService.java PORT FOLDER
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdaterService {
    public static void main(String[] args) throws IOException {
        final Path folder = Paths.get(args[1]);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            final Path file = folder.resolve(path.substring(1));
            if (path.equals("/checkurl")) {
                final String url = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^url=", ""), "UTF-8");
                final String stored = url.replaceFirst("^\\w+://", "");
                answer(exchange, 200, (Files.isRegularFile(folder.resolve(stored)) ? stored : "notexist").getBytes(StandardCharsets.UTF_8));
            } else if (Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("UpdaterService listening on port " + server.getAddress().getPort());
    }
    
    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
