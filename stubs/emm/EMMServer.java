/*
 * Stand-in for the EMM server, on 127.0.0.1: serves the files of a folder (honouring
 * "Range: bytes=N-") and takes the strategy download reports, printing and keeping each.
 * Start: java stubs/emm/EMMServer.java PORT FOLDER
 */
package emm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMMServer {
    public final HttpServer http;
    /** Each report: its form body, then " verify=" and the verify code header. */
    public final List<String> reports = new CopyOnWriteArrayList<String>();

    public EMMServer(int port, final File folder) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                RandomAccessFile in = new RandomAccessFile(file, "r");
                long length = in.length();
                long start = 0;
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                    start = Long.parseLong(range.substring(6, range.length() - 1));
                    exchange.getResponseHeaders().set("Content-Range",
                            "bytes " + start + "-" + (length - 1) + "/" + length);
                }
                exchange.sendResponseHeaders(range == null ? 200 : 206, length - start);
                in.seek(start);
                OutputStream out = exchange.getResponseBody();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                exchange.close();
            }
        });
        http.createContext("/strategy/downloadCompleted", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
                String report = body.toString("UTF-8") + " verify="
                        + exchange.getRequestHeaders().getFirst("x-app-verify-code");
                System.out.println("downloadCompleted: " + report);
                reports.add(report);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        http.start();
    }

    public static void main(String[] args) throws IOException {
        EMMServer server = new EMMServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("EMM server on http://127.0.0.1:" + server.http.getAddress().getPort()
                + "/ serving " + new File(args[1]).getAbsolutePath());
    }
}
