/*
 * The choice is stored as the set of package names left out, so an app the set does not name
 * starts out checked. The installed apps load on a worker thread and are handed to the main
 * thread, which fills apps and labels and then runs the search once to build shownApps, the rows
 * the adapter shows. Every tap, on a row or on select-all, goes through onSelectionChanged. That
 * method saves the set, redraws the rows and tells the subclass which select-all state to show.
 */
package com.android.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vpn.vpnlib.R;
import com.vpn.vpnlib.Saver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The installed apps, each with a check: the unchecked ones stay outside the VPN and are saved as
 * the JSON array notSelectedApp. The search box filters the list by name, and tvSelectAll checks
 * all or, when all are checked, unchecks all.
 */
public abstract class LibSelectAppActivity extends LibBaseActivity implements TextWatcher {
    /**
     * Holds every installed app except this one, sorted by label, filled once on the main thread
     * when loading ends.
     */
    private final List<ApplicationInfo> apps = new ArrayList<>();
    /**
     * Holds the apps that match the search, in the same order as apps; list positions index into
     * this list.
     */
    private final List<ApplicationInfo> shownApps = new ArrayList<>();
    /**
     * Maps each package name to its label, loaded once so that search and rows need not ask the
     * package manager for names.
     */
    private final Map<String, String> labels = new HashMap<>();
    /**
     * Read from the saved JSON as it stands, so it can name packages that are not in apps.
     */
    private final Set<String> notSelectedApps = new HashSet<>();
    private BaseAdapter adapter;

    public abstract int getItemSearchAppLayoutId();

    public abstract void setStateSelectAll();

    public abstract void setStateUnSelectAll();

    public abstract void showLoading();

    public abstract void hideLoading();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar();
        // An empty string means nothing is saved, and then every app starts checked.
        String json = Saver.readString(this, "notSelectedApp", "");
        if (!json.isEmpty()) {
            notSelectedApps.addAll(Arrays.asList(new Gson().fromJson(json, String[].class)));
        }
        ((EditText) findViewById(R.id.edtSearch)).addTextChangedListener(this);
        findViewById(R.id.tvSelectAll).setOnClickListener(view -> {
            // When nothing is unchecked, every loaded app is unchecked; otherwise all are checked
            // again. Before loading ends apps is empty, so the first branch adds nothing.
            if (notSelectedApps.isEmpty()) {
                for (ApplicationInfo app : apps) {
                    notSelectedApps.add(app.packageName);
                }
            } else {
                notSelectedApps.clear();
            }
            onSelectionChanged();
        });
        adapter = new AppAdapter();
        ListView lvApps = findViewById(R.id.lvApps);
        lvApps.setAdapter(adapter);
        lvApps.setOnItemClickListener((parent, view, position, id) -> {
            // position counts rows of shownApps, so the tap toggles the app in the filtered list.
            String packageName = shownApps.get(position).packageName;
            // remove returns false for a checked app, which is then added and so unchecked; an
            // unchecked app is removed and so checked.
            if (!notSelectedApps.remove(packageName)) {
                notSelectedApps.add(packageName);
            }
            onSelectionChanged();
        });
        initView();
        // Called last, because the load's result uses the adapter and the subclass's loading
        // hooks.
        loadApps();
    }

    private void loadApps() {
        showLoading();
        // Loading every label goes through the package manager, so it runs off the main thread.
        // The worker fills only its own lists until runOnUiThread hands them over.
        new Thread(() -> {
            PackageManager packageManager = getPackageManager();
            List<ApplicationInfo> installed = new ArrayList<>();
            Map<String, String> names = new HashMap<>();
            for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
                // This app itself is kept out of the list.
                if (!app.packageName.equals(getPackageName())) {
                    installed.add(app);
                    names.put(app.packageName, app.loadLabel(packageManager).toString());
                }
            }
            // Sorted by label, ignoring case: labels maps, Camera and alarm come out as alarm,
            // Camera, maps.
            Collections.sort(installed, (a, b) -> names.get(a.packageName).compareToIgnoreCase(names.get(b.packageName)));
            runOnUiThread(() -> {
                apps.addAll(installed);
                labels.putAll(names);
                hideLoading();
                // Runs the search with whatever was typed during loading, which builds shownApps
                // for the first time.
                afterTextChanged(((EditText) findViewById(R.id.edtSearch)).getText());
                showSelectAllState();
            });
        }).start();
    }

    private void onSelectionChanged() {
        // Saved on every change as a JSON array; the set has no order, so the order of the array
        // can differ between saves.
        Saver.write(this, "notSelectedApp", new Gson().toJson(notSelectedApps));
        adapter.notifyDataSetChanged();
        showSelectAllState();
    }

    private void showSelectAllState() {
        if (notSelectedApps.isEmpty()) {
            setStateSelectAll();
        } else {
            setStateUnSelectAll();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed and lower-cased, so " CAM " matches Camera, and an empty query keeps every app.
        String query = s.toString().trim().toLowerCase();
        shownApps.clear();
        for (ApplicationInfo app : apps) {
            // labels was filled from the same map as apps, so every lookup finds a name.
            if (labels.get(app.packageName).toLowerCase().contains(query)) {
                shownApps.add(app);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownApps.size();
        }

        @Override
        public Object getItem(int position) {
            return shownApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView reuses rows, so every field is set again below and a reused row keeps
            // nothing from its old app.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(getItemSearchAppLayoutId(), parent, false);
            ApplicationInfo app = shownApps.get(position);
            ((ImageView) row.findViewById(R.id.ivIcon)).setImageDrawable(app.loadIcon(getPackageManager()));
            ((TextView) row.findViewById(R.id.tvName)).setText(labels.get(app.packageName));
            ((CheckBox) row.findViewById(R.id.cbSelect)).setChecked(!notSelectedApps.contains(app.packageName));
            // A row is checked when its app is not in notSelectedApps, that is, when the app stays
            // inside the VPN.
            return row;
        }
    }
}
