// Stand-in for the book server: serves a folder's files (books/CODE, covers) on book_server_url.
package bookserver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class BookServer {
    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]).toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            int code = !file.startsWith(root) ? 400 : Files.isRegularFile(file) ? 200 : 404;
            byte[] body = code == 200 && exchange.getRequestMethod().equals("GET") ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
