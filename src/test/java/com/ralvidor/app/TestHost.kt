/*
 * Polls done, each round advancing the main looper's clock 50 ms and sleeping 5 ms so background
 * threads progress; after timeoutMillis it fails with IllegalStateException "timed out". If done
 * is already true, it returns without running the looper.
 */
package com.ralvidor.app

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's part under Robolectric: runs the main looper while the app's own threads work. */
object TestHost {
    fun waitUntil(timeoutMillis: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }
}
