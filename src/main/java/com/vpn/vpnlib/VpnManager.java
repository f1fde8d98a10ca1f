/*
 * Callers use one shared instance through getInstance. setConfig must be called first, because the
 * static config supplies the notification icons, the screen a notification opens and the excluded
 * apps. Engine events reach this class only between a screen's onResume and onPause, which
 * register and clear it as OpenVPNService's listener. The state and traffic listeners must be set
 * before then, because every event calls them. startVpn and updateState drive one notification:
 * Connecting on start, Connected on success, and removed on any other state.
 */
package com.vpn.vpnlib;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;

import java.util.List;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Starts and stops the VPN engine, OpenVPNService, and turns what it reports, while a screen is
 * resumed, into that screen's state and traffic callbacks, the traffic texts speed_in and
 * speed_out, and the status notification.
 */
public class VpnManager implements OpenVPNService.StatusListener {

    public interface OnVPNStateListener {
        void onConnected();

        void onDisconnected();

        void onConnectFailed();
    }

    public interface OnTrafficUpdate {
        void onUpdate(String in, String out);
    }

    private static final String CHANNEL_ID = "vpn_status";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static VpnManager instance;
    /**
     * Static and shared by every screen; startVpn and every notification read it, and there is no
     * default.
     */
    private static VpnNotifyConfig config;

    private OnVPNStateListener stateListener;
    private OnTrafficUpdate trafficListener;
    /**
     * The application context from the last activity passed to startVpn or onResume, so formatting
     * and notifications do not hold a screen.
     */
    private Context context;
    /**
     * Set when a pending connect is stopped, so that the engine's stop counts as a failed connect.
     */
    private boolean isCancel;

    public static VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    public static void setConfig(VpnNotifyConfig notifyConfig) {
        config = notifyConfig;
    }

    public void setStateListener(OnVPNStateListener listener) {
        stateListener = listener;
    }

    public void setTrafficListener(OnTrafficUpdate listener) {
        trafficListener = listener;
    }

    /**
     * True once the user has granted the system's VPN permission to this app.
     */
    public boolean checkVpnAvailable(Activity activity) {
        // prepare returns null once permission is held, and otherwise an Intent for the system
        // consent screen.
        return VpnService.prepare(activity) == null;
    }

    /**
     * Asks for the VPN permission; the answer comes back to the activity with request code 70.
     */
    public void startRequestActivity(Activity activity) {
        // When permission is already held, prepare returns null, nothing starts and no result
        // comes back.
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, 70);
        }
    }

    /**
     * Hands the profiles, the credentials and the apps kept out of the VPN to the engine. With no
     * profile there is nothing to connect to, and the connect fails at once.
     */
    public void startVpn(Activity activity, List<String> configs, String username, String password) {
        // Stored first, because the failure callback and the notification below need it.
        context = activity.getApplicationContext();
        // Cleared so that a cancel left from an earlier stop does not turn this connect's outcome
        // into a failure.
        isCancel = false;
        if (configs == null || configs.isEmpty()) {
            // Reported straight to the listener; no service starts and no notification is shown.
            stateListener.onConnectFailed();
            return;
        }
        // The excluded apps come from config's getDisableAppList, and the profiles are passed as a
        // String array.
        activity.startService(new Intent(activity, OpenVPNService.class)
                .putExtra(OpenVPNService.EXTRA_CONFIGS, configs.toArray(new String[0]))
                .putExtra(OpenVPNService.EXTRA_USERNAME, username)
                .putExtra(OpenVPNService.EXTRA_PASSWORD, password)
                .putExtra(OpenVPNService.EXTRA_DISALLOWED_APPS, config.getDisableAppList()));
        // Connecting shows at once with the not-connected icon; updateState later replaces it or
        // removes it.
        showNotification(config.getNotConnectedIcon(), "Connecting");
    }

    /**
     * Stops the engine. isCancel says that the stop cancels a connect still pending.
     */
    public void stopVpn(Context context, boolean isCancel) {
        // Recorded before the stop, so the state the engine reports after stopping counts as a
        // cancelled connect when this is true.
        this.isCancel = isCancel;
        context.stopService(new Intent(context, OpenVPNService.class));
    }

    public void onResume(Activity activity) {
        context = activity.getApplicationContext();
        OpenVPNService.setStatusListener(this);
    }

    public void onPause(Activity activity) {
        // Cleared on pause, so events stop calling the listeners of a screen in the background.
        OpenVPNService.setStatusListener(null);
    }

    @Override
    public void updateState(String state) {
        // Only STATE_CONNECTED counts as success; every other state removes the notification.
        if (OpenVPNService.STATE_CONNECTED.equals(state)) {
            showNotification(config.getConnectedIcon(), "Connected");
            stateListener.onConnected();
            return;
        }
        notificationManager().cancel(NOTIFICATION_ID);
        // NOPROCESS without a cancel is a disconnect. NOPROCESS after stopVpn with true, or any
        // other state that is not CONNECTED, is a failed connect.
        if (OpenVPNService.STATE_NOPROCESS.equals(state) && !isCancel) {
            stateListener.onDisconnected();
        } else {
            stateListener.onConnectFailed();
        }
    }

    @Override
    public void updateByteCount(long in, long out) {
        // formatFileSize writes the units in the device's locale, so 1536000 bytes reads about 1.5
        // MB.
        String inText = Formatter.formatFileSize(context, in);
        String outText = Formatter.formatFileSize(context, out);
        // The last formatted totals stay in Saver, where they can be read after the screen has
        // paused.
        Saver.write(context, "speed_in", inText);
        Saver.write(context, "speed_out", outText);
        trafficListener.onUpdate(inText, outText);
    }

    private void showNotification(int icon, String text) {
        NotificationManager manager = notificationManager();
        // Channels exist from API 26 on. Creating a channel whose id already exists leaves one
        // channel, so this can repeat on every notice.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VPN status",
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent; a tap
        // opens config's screen.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, config.getActivity()), PendingIntent.FLAG_IMMUTABLE);
        // The same id each time, so the Connected notice replaces the Connecting one instead of
        // stacking.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle("VPN")
                .setContentText(text)
                .setContentIntent(open)
                .setOngoing(true)
                .build());
    }

    private NotificationManager notificationManager() {
        // Uses the context stored by startVpn or onResume, so one of them must have run first.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
