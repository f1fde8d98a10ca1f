/*
 * onCreate sets the layout without setContentWithToolbar, finds the pager and wires Next, all
 * before initView. A subclass therefore passes its pictures to setListDrawable from initView or
 * later, once viewPager exists. The adapter is built over the given list and makes one cropped
 * ImageView per picture. Leaving through Next also finishes this screen.
 */
package com.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vpn.vpnlib.R;

import java.util.List;

/**
 * Pages through the pictures given to setListDrawable. Next turns to the next page, and on the
 * last page it opens getMainClass().
 */
public abstract class LibIntroductionActivity extends LibBaseActivity {
    private ViewPager viewPager;

    public abstract Class<?> getMainClass();

    @Override
    public int getLayoutId() {
        // The pager layout is fixed by the library; this screen never inflates getToolbarId,
        // although a subclass must still supply it.
        return R.layout.lib_activity_introduction;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.btnNext).setOnClickListener(view -> {
            // Next reads the adapter's count, so setListDrawable must already have run. With three
            // pictures, taps on pages 0 and 1 move to pages 1 and 2; on page 2 next is 3, which is
            // not below the count, so the main screen opens.
            int next = viewPager.getCurrentItem() + 1;
            if (next < viewPager.getAdapter().getCount()) {
                viewPager.setCurrentItem(next);
            } else {
                startActivity(new Intent(this, getMainClass()));
                // Finished so that back from the main screen does not return to the introduction.
                finish();
            }
        });
        initView();
    }

    public void setListDrawable(List<Drawable> drawables) {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return drawables.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView itself, because instantiateItem returns
                // it.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView page = new ImageView(container.getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page.setImageDrawable(drawables.get(position));
                // ViewPager expects instantiateItem to add the page to the container itself;
                // destroyItem removes the same view.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }
}
