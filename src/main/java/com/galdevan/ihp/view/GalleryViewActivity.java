/*
 * Full-screen image viewer that pages through a list of image names passed in the launching intent
 * under "gallery", starting at the "index" extra. A ViewPager shows one PhotoView per page and
 * loads each image from the URL that AppConfig.downloadUrl builds for its name. A page-change
 * listener keeps the "n/total" counter in step with the selected page. The image list sits in a
 * static field so the static pager adapter can read it, so it always holds the list from the most
 * recently created instance.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.SessionManager;

import java.util.ArrayList;

public class GalleryViewActivity extends AppCompatActivity {
    private int currentIndex;
    TextView mTxtCounter;
    /**
     * Static so SamplePagerAdapter can read it without an activity reference; each onCreate
     * overwrites it.
     */
    private static ArrayList<String> images;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_view);

        // The fullscreen window flag hides the status bar while the gallery is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mTxtCounter = findViewById(R.id.txtCount);
        // The caller must supply the "gallery" extra; without it this is null and the size() call
        // just below throws.
        images = getIntent().getStringArrayListExtra("gallery");
        currentIndex = getIntent().getIntExtra("index", 0);
        // The counter is 1-based: index 2 in a list of 5 images shows "3/5".
        mTxtCounter.setText((currentIndex + 1 ) + "/" + images.size());
        ViewPager mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new SamplePagerAdapter(this));
        // Set after the adapter so the requested page already exists; the default index 0 opens
        // the first image.
        mViewPager.setCurrentItem(currentIndex);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same 1-based formula as the initial text, recomputed for each newly selected
                // page.
                mTxtCounter.setText((position + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Records this activity as the current one on the shared SessionManager instance.
        SessionManager.getInstance(this).currentActivity = this;
    }

    static class SamplePagerAdapter extends PagerAdapter {
        private Context mContext;

        public SamplePagerAdapter(Context context) {
            mContext = context;
        }
        @Override
        public int getCount() {
            // Page count comes from the static list filled in onCreate, so onCreate must run
            // before the pager asks.
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String img = images.get(position);
            final String imageUrl = AppConfig.downloadUrl(img);
            // Each page gets its own PhotoView, which supports zoom, built with the container's
            // context.
            PhotoView photoView = new PhotoView(container.getContext());
            Glide.with(mContext)
                    .load(imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(photoView);

            // The view is added at full size and also returned as the page key, which lets
            // isViewFromObject match it and destroyItem remove it.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the PhotoView returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the views themselves, so identity comparison is enough.
            return view == object;
        }
    }
}
