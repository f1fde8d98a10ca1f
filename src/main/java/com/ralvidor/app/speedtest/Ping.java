/*
 * Immutable once built; time comes from System.nanoTime differences, so 1 ms is 1000000.
 */
package com.ralvidor.app.speedtest;

/**
 * A host that answered, and how long its answer took in nanoseconds.
 */
public class Ping {
    public final String host;
    public final long time;

    public Ping(String host, long time) {
        this.host = host;
        this.time = time;
    }
}
