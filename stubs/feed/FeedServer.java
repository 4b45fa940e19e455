/*
 * Stand-in for the press-release feed server, an outside server that can't be had here. JDK only.
 * GET /feed/<language> answers {"Total":[{"SUBJECT","DATE","PHOTOURL","DESCRIPTION"}, ...]} with the
 * releases of that language, read anew on each request from a tab-separated data file (one release
 * a line: language, DATE, SUBJECT, PHOTOURL, DESCRIPTION); 500 when the file can't be read.
 * GET /images/<name> answers that file of the photo folder. Anything else answers 404.
 * Run: java stubs/feed/FeedServer.java PORT DATA_FILE PHOTO_FOLDER
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

public class FeedServer {

    public static HttpServer start(int port, Path data, Path photos) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, data, photos));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path data, Path photos) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body = new byte[0];
        Path photo = photos.resolve(path.substring(path.indexOf('/', 1) + 1));
        try {
            if (path.startsWith("/feed/")) {
                body = feed(data, path.substring("/feed/".length())).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else if (path.startsWith("/images/") && Files.isRegularFile(photo)) {
                body = Files.readAllBytes(photo);
                // An image/* type would make the desktop JVM's URL.getContent() answer an AWT image, not a stream.
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            } else {
                status = 404;
            }
        } catch (IOException e) {
            status = 500;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String feed(Path data, String language) throws IOException {
        StringJoiner releases = new StringJoiner(",", "{\"Total\":[", "]}");
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split("\t", -1);
            if (f.length == 5 && f[0].equals(language)) {
                releases.add("{\"DATE\":" + quote(f[1]) + ",\"SUBJECT\":" + quote(f[2])
                        + ",\"PHOTOURL\":" + quote(f[3]) + ",\"DESCRIPTION\":" + quote(f[4]) + "}");
            }
        }
        return releases.toString();
    }

    private static String quote(String s) {
        StringBuilder q = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            q.append(c < 0x20 || c > 0x7e || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return q.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
    }
}
