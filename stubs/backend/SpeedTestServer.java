/*
 * Unlike a public speed-test server, this one binds to the loopback address only, so no other
 * machine can reach it.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Stand-in for the speed-test server, which can't be had here: a small local HTTP server for the
 * two paths of TestPointModel. The download path sends 4 MB of random bytes; the upload path reads
 * the whole body it is sent and answers with its size. Both move about 40 Mbit/s, the line of a
 * real server, in 64 KB steps. Run it with {@code java backend.SpeedTestServer [port]};
 * assets/ServerList.json lists it.
 */
public class SpeedTestServer {
    public static final int PORT = 18089;
    private static final int DOWNLOAD_BYTES = 4 * 1024 * 1024;
    private static final int STEP_BYTES = 64 * 1024;
    private static final int STEP_MILLIS = 12;

    public static HttpServer start(int port) throws IOException {
        byte[] download = new byte[DOWNLOAD_BYTES];
        new Random().nextBytes(download);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/speedtest/random4000x4000.jpg", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, download.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int offset = 0; offset < download.length; offset += STEP_BYTES) {
                    out.write(download, offset, STEP_BYTES);
                    pause();
                }
            }
        });
        server.createContext("/speedtest/upload.php", exchange -> {
            long received = 0;
            byte[] buffer = new byte[STEP_BYTES];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.readNBytes(buffer, 0, STEP_BYTES)) > 0; ) {
                    received += n;
                    pause();
                }
            }
            byte[] answer = ("size=" + received).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void pause() {
        try {
            Thread.sleep(STEP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Speed-test server stand-in on http://localhost:" + port + "/speedtest/");
    }
}
