/*
 * The constructor does all the work: it calls onStart, then starts one worker that tries each host
 * in turn for up to three seconds each, so n silent hosts take about 3n seconds. StopAll sets a
 * flag that the worker checks after each host, and interrupts the worker. Once stopped,
 * onCompleted is never called.
 */
package com.ralvidor.app.speedtest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Times how fast each host, "name" or "name:port" (port 80 by default), accepts a connection, off
 * the main thread, and hands back those that answered, fastest first. onStart runs at once on the
 * calling thread, onCompleted on the worker thread.
 */
public class PingManager {
    public interface PingManagerCallBack {
        void onStart();

        void onCompleted(List<Ping> pings);
    }

    private static final int TIMEOUT_MILLIS = 3000;
    private final Thread thread;
    private volatile boolean stopped;

    public PingManager(List<String> hosts, PingManagerCallBack callBack) {
        callBack.onStart();
        thread = new Thread(() -> {
            List<Ping> pings = new ArrayList<>();
            for (String host : hosts) {
                String[] parts = host.split(":");
                int port = parts.length > 1 ? Integer.parseInt(parts[1]) : 80;
                // The clock starts before InetSocketAddress is built, so the time covers the name
                // lookup as well as the connect.
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(parts[0], port), TIMEOUT_MILLIS);
                    // A refused or timed-out connect throws before this line, so only hosts that
                    // answered are timed.
                    pings.add(new Ping(host, System.nanoTime() - start));
                } catch (IOException e) {
                    // No answer: the host is left out.
                }
                // Checked after each host, so a stop waits for the current connect to end, up to
                // three seconds.
                if (stopped) {
                    return;
                }
            }
            // Fastest first: times of 5 ms, 2 ms and 9 ms come out as 2, 5, 9.
            Collections.sort(pings, (a, b) -> Long.compare(a.time, b.time));
            // Runs on the worker thread, so a callback that changes views must post to the main
            // thread.
            callBack.onCompleted(pings);
        });
        thread.start();
    }

    public void StopAll() {
        stopped = true;
        thread.interrupt();
    }
}
