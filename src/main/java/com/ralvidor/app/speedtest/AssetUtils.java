/*
 * Turns a host list shipped in the app's assets into a list the caller may change.
 */
package com.ralvidor.app.speedtest;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssetUtils {
    /**
     * The hosts listed in the named asset, a JSON array of strings; none when it can't be read.
     */
    public static List<String> getURLList(Context context, String fileName) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8)) {
            // Copied into an ArrayList because Arrays.asList is fixed-size. Gson reports malformed
            // JSON with an unchecked exception, which this catch does not take.
            return new ArrayList<>(Arrays.asList(new Gson().fromJson(reader, String[].class)));
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
