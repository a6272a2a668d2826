/*
 * Stand-in for Instagram's server, which can't be reached from here: a small HTTP server that
 * answers GET /v1/media/shortcode/<code> as Instagram's v1 media endpoint did, from a folder of
 * posts, and serves the posts' media under /media/<code>/<file>.
 *
 * Each post is a folder named by its short code, holding post.properties (username, caption,
 * private), picture.jpg (the picture, or a video's still), video.mp4 for a video post, and
 * profile.jpg (the user's picture). A private post answers with empty media urls.
 *
 * Run: java stubs/InstagramStub.java <port> <folder>   (port 0 takes a free one; the first line
 * printed is the url to give the app as -Dinstagram.api)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class InstagramStub {

    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]).getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/v1/media/shortcode/", exchange -> {
            String code = exchange.getRequestURI().getPath().substring("/v1/media/shortcode/".length());
            File post = new File(folder, code);
            File info = new File(post, "post.properties");
            if (code.isEmpty() || code.contains("/") || code.startsWith(".") || !info.isFile()) {
                send(exchange, 404, "text/plain", "no such post".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(info)) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
            boolean open = !Boolean.parseBoolean(p.getProperty("private"));
            boolean video = new File(post, "video.mp4").isFile();
            String media = base + "/media/" + code + "/";
            String caption = p.getProperty("caption");
            String json = "{\"data\":{\"type\":" + quote(video ? "video" : "image")
                    + ",\"images\":{\"standard_resolution\":{\"url\":" + quote(open ? media + "picture.jpg" : "") + "}}"
                    + (video ? ",\"videos\":{\"standard_resolution\":{\"url\":" + quote(open ? media + "video.mp4" : "") + "}}" : "")
                    + ",\"caption\":" + (caption == null ? "null" : "{\"text\":" + quote(caption) + "}")
                    + ",\"user\":{\"username\":" + quote(p.getProperty("username", ""))
                    + ",\"profile_picture\":" + quote(media + "profile.jpg") + "}}}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/media/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/media/".length())).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(folder.getPath()) || file.getName().endsWith(".properties")) {
                send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg", Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        System.out.println(base);
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < ' ') {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
