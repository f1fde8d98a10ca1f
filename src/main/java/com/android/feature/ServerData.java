/*
 * Both fields are static and shared, so server must be set before getData, and callers fill
 * listCategories. getData blocks for up to ten seconds to connect and ten per read, so it belongs
 * on a worker thread. Any failure becomes null: no network, an HTTP error status, or JSON that
 * does not parse. getCountry reads back what the country list saves.
 */
package com.android.feature;

import android.content.Context;

import com.android.model.Category;
import com.android.model.Country;
import com.android.model.ListCategoriesResponse;
import com.google.gson.Gson;
import com.vpn.vpnlib.Saver;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The server list from the backend at server, cached in listCategories once it is shown, and the
 * country the user chose. The system property vpn.backend, a scheme and host such as
 * http://localhost:8080, replaces the scheme and host of server.
 */
public class ServerData {
    public static List<Category> listCategories;
    public static String server;

    /**
     * The backend's answer, or null when it does not answer.
     */
    public static ListCategoriesResponse getData(Context context) {
        String backend = System.getProperty("vpn.backend");
        String address = backend == null ? server : backend + server.substring(server.indexOf('/', 8));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // For an HTTP error status getInputStream throws, and the catch turns that into null
            // like any other failure.
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, ListCategoriesResponse.class);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The country saved as current_country, or null when none is chosen.
     */
    public static Country getCountry(Context context) {
        String json = Saver.readString(context, "current_country", "");
        return json.isEmpty() ? null : new Gson().fromJson(json, Country.class);
    }
}
