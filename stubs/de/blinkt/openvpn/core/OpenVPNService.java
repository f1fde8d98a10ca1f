/*
 * Extends plain Service, whereas the library's OpenVPNService extends VpnService, so this stub
 * builds no tunnel interface and no system VPN is active while it runs.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.regex.Pattern;

/**
 * Stand-in for the OpenVPN engine, which can't run here (no tun device, no native engine). It takes
 * the profiles, credentials and excluded apps that VpnManager hands it, reports CONNECTED a second
 * later when a profile names a remote server and FAILED when none does, then a growing byte count
 * every second, and NOPROCESS once it is stopped. It moves no real traffic.
 */
public class OpenVPNService extends Service {
    public static final String EXTRA_CONFIGS = "configs";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_DISALLOWED_APPS = "disallowed_apps";
    public static final String STATE_CONNECTED = "CONNECTED";
    public static final String STATE_FAILED = "FAILED";
    public static final String STATE_NOPROCESS = "NOPROCESS";

    public interface StatusListener {
        void updateState(String state);

        void updateByteCount(long in, long out);
    }

    private static final Pattern REMOTE = Pattern.compile("(?m)^remote\\s+\\S+");
    private static StatusListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long bytesIn;
    private long bytesOut;
    private boolean running;

    private final Runnable traffic = new Runnable() {
        @Override
        public void run() {
            // The count grows by a fixed 48 KB in and 12 KB out each second. The library's engine
            // instead reports the bytes the tunnel actually carried.
            bytesIn += 48 * 1024;
            bytesOut += 12 * 1024;
            if (listener != null) {
                listener.updateByteCount(bytesIn, bytesOut);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public static void setStatusListener(StatusListener statusListener) {
        listener = statusListener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (String config : intent.getStringArrayExtra(EXTRA_CONFIGS)) {
            if (REMOTE.matcher(config).find()) {
                running = true;
                handler.postDelayed(() -> {
                    report(STATE_CONNECTED);
                    traffic.run();
                }, 1000);
                return START_NOT_STICKY;
            }
        }
        report(STATE_FAILED);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (running) {
            report(STATE_NOPROCESS);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void report(String state) {
        if (listener != null) {
            listener.updateState(state);
        }
    }
}
