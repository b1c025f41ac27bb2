// Stand-in for the app's JSON backend under Global.url_base, which can't be had here. It serves the
// endpoints under /api/ from the data files in stubs/data. From the project root:
//     java stubs/Backend.java 8080
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static final Path DATA = Path.of("stubs/data");
    static final List<String> tokens = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        for (String name : new String[] {"predictionInfo", "upcomingmatches", "disclaimer"}) {
            server.createContext("/api/" + name, exchange -> answer(exchange, Files.readString(DATA.resolve(name + ".json"))));
        }
        server.createContext("/api/news", exchange -> answer(exchange, news(null)));
        server.createContext("/api/newsdetail", exchange -> answer(exchange, news(field(exchange, "news_id"))));
        server.createContext("/api/pushnotificationRegister", exchange -> {
            tokens.add(field(exchange, "token"));
            System.out.println("registered tokens: " + tokens);
            answer(exchange, "{\"status\":\"Success\"}");
        });
        server.start();
        System.out.println("backend stand-in on 127.0.0.1:" + args[0]);
    }

    /** The list of news (id null), or the detail of the item with that id. Each line of news.tsv is id, heading, content. */
    static String news(String id) throws IOException {
        StringBuilder list = new StringBuilder();
        for (String line : Files.readAllLines(DATA.resolve("news.tsv"))) {
            String[] item = line.split("\t");
            if (id == null) {
                list.append(list.length() == 0 ? "" : ",").append("{\"news_id\":").append(quote(item[0]))
                        .append(",\"heading\":").append(quote(item[1])).append('}');
            } else if (item[0].equals(id)) {
                return "{\"status\":\"Success\",\"news_detail\":{\"heading\":" + quote(item[1]) + ",\"content\":" + quote(item[2]) + "}}";
            }
        }
        return id == null ? "{\"status\":\"Success\",\"news\":[" + list + "]}" : "{\"status\":\"Not found\"}";
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** A string field of the JSON body that the app posts, or "" when it is missing. */
    static String field(HttpExchange exchange, String name) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        return matcher.find() ? matcher.group(1) : "";
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
