/*
 * Reads partner.txt once in start, skipping blank and # lines, and turns each pipe-separated line
 * into an Item: kind, category, id, name, date, rank, then any further fields as more. Each
 * accepted connection is served on its own thread. The host comes from an absolute request target
 * when a proxy sends one, otherwise from the Host header without its port. androidesk and
 * lovebizhi choose rows through select, where date order compares the date strings in descending
 * order, and build the JSON by hand with object.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the two partner catalog web APIs, partner.service.androidesk.com and
 * partner.lovebizhi.com, which can't be reached here. A small HTTP server that the host's JVM
 * reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the servlets
 * keep their URLs. The request line and headers are read as UTF-8, as real servers take a raw
 * non-ASCII query; each request gets an HTTP/1.0 answer, then the connection is closed.
 * Each answer is computed from partner.txt beside this file (filtered by
 * category and keyword, sorted by date or rank); the image files under img/ are served at
 * /img/NAME on either host. Anything else: 404.
 * Run alone from the project's root: java stubs/host/standin/PartnerApi.java [port] (default 8089).
 */
public final class PartnerApi {

    static final Path DIR = Paths.get("stubs/host/standin");
    static final String DESK = "http://partner.service.androidesk.com";
    static final String LBZ = "http://partner.lovebizhi.com";

    record Item(String kind, String category, String id, String name, String date, int rank, String[] more) {
    }

    public static ServerSocket start(int port) throws IOException {
        List<Item> items = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve("partner.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] f = line.split("\\|");
                items.add(new Item(f[0], f[1], f[2], f[3], f[4], Integer.parseInt(f[5]),
                        List.of(f).subList(6, f.length).toArray(new String[0])));
            }
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, items)).start();
                } catch (IOException stopped) {
                    // closed by its owner
                }
            }
        }, "partner-api").start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Partner API stand-in at 127.0.0.1:" + port);
    }

    private static void serve(Socket socket, List<Item> items) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            URI uri = new URI(in.readLine().split(" ")[1]);
            String host = uri.getHost();
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                if (host == null && line.regionMatches(true, 0, "Host:", 0, 5)) {
                    host = line.substring(5).trim().replaceFirst(":.*", "");
                }
            }
            answer(socket.getOutputStream(), uri, String.valueOf(host), items);
        } catch (Exception e) {
            System.err.println("PartnerApi: " + e);
        }
    }

    private static void answer(OutputStream out, URI uri, String host, List<Item> items) throws IOException {
        String path = uri.getPath();
        Map<String, String> q = new HashMap<>();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = null;
        String type = "application/json;charset=utf-8";
        Path image = DIR.resolve("img").resolve(path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/img/") && Files.isRegularFile(image)) {
            body = Files.readAllBytes(image);
            type = "image/png";
        } else {
            String json = host.equals("partner.service.androidesk.com") ? androidesk(path, q, items)
                    : host.equals("partner.lovebizhi.com") && path.equals("/deskmate.php") ? lovebizhi(q, items) : null;
            body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        } else {
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(body);
        }
        out.flush();
    }

    private static String androidesk(String path, Map<String, String> q, List<Item> items) {
        switch (path) {
            case "/andou/apkcate/list":
                return json("cata", select(items, "appcate", null, null, null), i -> category(i, "/andou/apk/list?cid="));
            case "/andou/apk/list":
                return json("mata", select(items, "app", q.get("cid"), null, null), i -> app(i, items));
            case "/andou/apk/order":
                return json("mata", select(items, "app", null, null, q.get("order")), i -> app(i, items));
            case "/andou/apk/search":
                return json("mata", select(items, "app", null, q.get("keyword"), null), i -> app(i, items));
            case "/andou/imgcate/list":
                return json("cata", select(items, "imgcate", null, null, null), i -> category(i, "/andou/img/list?cid="));
            case "/andou/img/list":
                return json("mata", select(items, "img", q.get("cid"), null, "date"), i -> wallpaper(i, DESK));
            case "/andou/img/order":
                return json("cata", select(items, "img", null, null, q.get("order")), i -> wallpaper(i, DESK));
            case "/andou/img/search":
                return json("mata", select(items, "img", null, q.get("keyword"), null), i -> wallpaper(i, DESK));
            default:
                return null;
        }
    }

    /** The categories carry detail URLs made for the phone's model and screen that asked. */
    private static String lovebizhi(Map<String, String> q, List<Item> items) {
        if ("category".equals(q.get("a"))) {
            String phone = "&model=" + URLEncoder.encode(q.getOrDefault("model", ""), StandardCharsets.UTF_8)
                    + "&screen_width=" + q.getOrDefault("screen_width", "") + "&screen_height=" + q.getOrDefault("screen_height", "");
            return json("category", select(items, "lbzcate", null, null, null), i -> object(
                    "name", i.name(), "api", LBZ + "/deskmate.php?a=detail&model_id=100&id=" + i.id() + phone));
        }
        if ("detail".equals(q.get("a"))) {
            return json("category", select(items, "lbz", q.get("id"), null, "date"), i -> wallpaper(i, LBZ));
        }
        return null;
    }

    private static List<Item> select(List<Item> items, String kind, String category, String keyword, String order) {
        Stream<Item> found = items.stream().filter(i -> i.kind().equals(kind));
        if (category != null) {
            found = found.filter(i -> i.category().equals(category));
        }
        if (keyword != null) {
            found = found.filter(i -> i.name().toLowerCase().contains(keyword.toLowerCase()));
        }
        if ("date".equals(order)) {
            found = found.sorted(Comparator.comparing(Item::date).reversed());
        } else if ("rank".equals(order)) {
            found = found.sorted(Comparator.comparingInt(Item::rank));
        }
        return found.collect(Collectors.toList());
    }

    private static String category(Item i, String list) {
        return object("ic", DESK + "/img/" + i.more()[0], "id", i.id(), "nm", i.name(), "url", DESK + list + i.id());
    }

    private static String app(Item i, List<Item> items) {
        String[] m = i.more();
        String type = items.stream().filter(c -> c.kind().equals("appcate") && c.id().equals(i.category()))
                .map(Item::name).findFirst().orElse("");
        return object("aN", i.name(), "apk", DESK + "/apk/" + m[0] + ".apk", "des", m[5], "dt", i.date(),
                "ic", DESK + "/img/" + m[4], "id", i.id(), "lt", m[3], "pN", m[0], "sz", m[2], "tp", type, "vs", m[1]);
    }

    private static String wallpaper(Item i, String host) {
        return object("id", i.id(), "nm", i.name(), "dt", i.date(), "rank", String.valueOf(i.rank()),
                "url", host + "/img/" + i.more()[0]);
    }

    private static String json(String key, List<Item> items, java.util.function.Function<Item, String> each) {
        return "{\"" + key + "\":[" + items.stream().map(each).collect(Collectors.joining(",")) + "]}";
    }

    private static String object(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int k = 0; k < keysAndValues.length; k += 2) {
            sb.append(k == 0 ? "" : ",").append('"').append(keysAndValues[k]).append("\":\"")
                    .append(keysAndValues[k + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }
}
