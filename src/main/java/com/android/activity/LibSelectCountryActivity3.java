/*
 * onCreate shows the toolbar and the loading state, and puts two ad ids into the subclass's banner
 * container through AdsHelper. It then runs initView, and a subclass calls setCategories from
 * there or later once it has the list. Rows are inflated from item_country into listCountry in the
 * given order: a bold, tinted header for each category, followed by its countries. The choice goes
 * back only through Saver, where ServerData.getCountry reads it.
 */
package com.android.activity;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.model.AdId;
import com.android.model.AdmobAdId;
import com.android.model.AdmobNativeAdId;
import com.android.model.Category;
import com.android.model.Country;
import com.android.utils.AdsIdManager;
import com.google.gson.Gson;
import com.vpn.vpnlib.R;
import com.vpn.vpnlib.Saver;

import java.util.List;

/**
 * The server list. Loading shows until setCategories gets the categories, then each category
 * heads its countries; a tap on a country saves it as current_country and returns RESULT_OK.
 */
public abstract class LibSelectCountryActivity3 extends LibBaseActivity {

    public abstract LinearLayout getLinearAds();

    public abstract void showLoading();

    public abstract void hideLoading();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar();
        showLoading();
        // A standard banner id and a native one, both from AdsIdManager, go to the same container
        // in this order.
        AdId[] ids = {
                new AdmobAdId(AdsIdManager.getAdmobMainBanner()),
                new AdmobNativeAdId(AdsIdManager.getAdmobMainBannerNative()),
        };
        AdsHelper.getInstance().loadBanner(getLinearAds(), ids);
        initView();
    }

    /**
     * Must run on the main thread, because it adds views. Each call appends to listCountry, so
     * calling it twice lists the categories twice.
     */
    public void setCategories(List<Category> categories) {
        hideLoading();
        LinearLayout list = findViewById(R.id.listCountry);
        for (Category category : categories) {
            View header = addRow(list, category.getIcon(), category.getName());
            // A header gets a tint, a bold name and no click listener, so only country rows can be
            // chosen.
            header.setBackgroundColor(0xFFE3F2FD);
            ((TextView) header.findViewById(R.id.tvName)).setTypeface(Typeface.DEFAULT_BOLD);
            for (Country country : category.getCountries()) {
                // The lambda captures this loop's country, so each row saves its own country.
                addRow(list, country.getIconResource(), country.getCountryLong())
                        .setOnClickListener(view -> onCountrySelected(country));
            }
        }
    }

    private View addRow(LinearLayout list, Drawable icon, String name) {
        // Inflated with list as the parent for its layout params but not attached; addView below
        // attaches it.
        View row = getLayoutInflater().inflate(R.layout.item_country, list, false);
        ((ImageView) row.findViewById(R.id.ivIcon)).setImageDrawable(icon);
        ((TextView) row.findViewById(R.id.tvName)).setText(name);
        list.addView(row);
        return row;
    }

    private void onCountrySelected(Country country) {
        // The icon field is transient and is left out of the JSON, so a country read back has no
        // icon.
        Saver.write(this, "current_country", new Gson().toJson(country));
        // RESULT_OK carries no data; the choice exists only in the preferences.
        setResult(RESULT_OK);
        finish();
    }
}
