package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's server and the operations report server, on 127.0.0.1:18080 (the port
 * that sdk.properties and the manifest name). GET / and /get_sid with operation GET_SID: a
 * non-empty sid gets status 1 with an accountId computed from the sid and the creator chosen at
 * start, else status 0; other GETs at / are device reports. POST /report is an operations report.
 * GET /files/NAME serves that file of the folder given at start. Each report is recorded and
 * printed.
 */
public class StubServer implements HttpHandler {
    public static final int PORT = 18080;
    private static final List<String> REPORTS = new CopyOnWriteArrayList<String>();
    private static HttpServer server;
    private final String creator;
    private final File files;

    public StubServer(String creator, File files) {
        this.creator = creator;
        this.files = files;
    }

    /** Starts the server once; creator is "WDJ" or "UC". */
    public static synchronized void start(String creator, File files) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new StubServer(creator, files));
        server.start();
    }

    /** The reports received so far: the query or body of each. */
    public static List<String> reports() {
        return REPORTS;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        byte[] body;
        if (path.startsWith("/files/")) {
            File file = new File(files, path.substring("/files/".length()));
            status = file.isFile() ? 200 : 404;
            body = status == 200 ? Files.readAllBytes(file.toPath()) : new byte[0];
        } else if (path.equals("/report")) {
            record(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = "{\"status\":1}".getBytes(StandardCharsets.UTF_8);
        } else if ((path.equals("/") || path.equals("/get_sid")) && "GET_SID".equals(param(query, "operation"))) {
            String sid = param(query, "sid");
            String answer = sid == null || sid.isEmpty() ? "{\"status\":0}"
                    : "{\"status\":1,\"data\":{\"accountId\":\"" + (sid.hashCode() & 0x7fffffff) + "\",\"creator\":\"" + creator + "\"}}";
            body = answer.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/")) {
            record(query);
            body = "{\"status\":1}".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void record(String report) throws IOException {
        String decoded = URLDecoder.decode(String.valueOf(report), "UTF-8");
        System.out.println("report: " + decoded);
        REPORTS.add(decoded);
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }
}
