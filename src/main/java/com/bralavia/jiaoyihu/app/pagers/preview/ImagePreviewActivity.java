/*
 * Full-screen pager that shows one image per string passed in the launching Intent, with each page
 * built by ImageDetailFragment from that string. The static showImagePreview helpers pack the
 * array, the start index and the look flag into extras. onCreate unpacks them, hands the array to
 * ImagePagerAdapter and builds one indicator dot per entry, which the page listener then restyles.
 * The shown page index is saved in onSaveInstanceState and, after recreation, takes priority over
 * the Intent's index.
 */
package com.bralavia.jiaoyihu.app.pagers.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralavia.jiaoyihu.app.R;
import com.bralavia.jiaoyihu.app.ui.view.HackyViewPager;
import com.bralavia.jiaoyihu.app.utils.extension.IntKt;

import org.jetbrains.annotations.NotNull;

/**

    使用示例：
    ImagePreviewActivity.showImagePreview(mContext,index,urlList);
 */
public class ImagePreviewActivity extends FragmentActivity {

    /**
     * Extra keys that showImagePreview writes and onCreate reads back, so the sender and the
     * receiver must use these same constants.
     */
    public static final String BUNDLE_KEY_LOOK_PIC="BUNDLE_KEY_LOOK_PIC";
    public static final String BUNDLE_KEY_IMAGES = "image_urls";
    public static final String BUNDLE_KEY_INDEX = "image_index";
    
    /**
     * Bundle key for the page index kept across recreation, separate from the launch index extra.
     */
    public static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Single-image shortcut: wraps the string in a one-element array and opens it at index 0.
     */
    public static void showImagePreview(Context context, String image){
        showImagePreview(context,0,new String[]{ image});
    }

    public static  void showImagePreview(Context context, int index, String[] fileList){
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(BUNDLE_KEY_IMAGES, fileList);
        intent.putExtra(BUNDLE_KEY_INDEX, index);
        intent.putExtra(BUNDLE_KEY_LOOK_PIC,false);
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context such as the Application,
        // because starting an activity from such a context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private HackyViewPager mPager;
    private int pagerPosition;
    private LinearLayout indicator;
    private boolean isLookPic;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_image_preview);
        getWindow().setStatusBarColor(Color.BLACK);

        // When the extra is absent, the pager starts on the first page.
        pagerPosition = getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);
        String[] fileList = getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
        isLookPic = getIntent().getBooleanExtra(BUNDLE_KEY_LOOK_PIC, false);

        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), fileList);
        mPager.setAdapter(adapter);

        indicator=(LinearLayout)findViewById(R.id.indicator);
        // The dots below are still created and updated, but the row stays hidden unless something
        // else makes it visible.
        indicator.setVisibility(View.GONE);

        for (int i=0;i<fileList.length;i++){
            ImageView iv=new ImageView(this);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(IntKt.dp2px(3), IntKt.dp2px(3), IntKt.dp2px(3), IntKt.dp2px(3));
            iv.setLayoutParams(lp);
            // The dot that matches the launch index gets the ic_preview_dot_unselected drawable
            // and every other dot gets the other one; onPageSelected keeps the same pairing.
            if(i==pagerPosition){
                iv.setBackgroundResource(R.drawable.ic_preview_dot_unselected);
            }else{
                iv.setBackgroundResource(R.drawable.ic_preview_dot_selected);
            }
            indicator.addView(iv);
        }
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Restyles every dot on each page change so that only the dot at the new position
                // carries the current-page drawable. Dot i maps to page i because both come from
                // the same array.
                for(int i=0;i<indicator.getChildCount();i++){
                    if(i==position){
                        indicator.getChildAt(i).setBackgroundResource(R.drawable.ic_preview_dot_unselected);
                    }else{
                        indicator.getChildAt(i).setBackgroundResource(R.drawable.ic_preview_dot_selected);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // A restored position overrides the Intent index. It is applied after the listener is
        // attached, so a page change it causes can reach the dots.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);
    }
    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live pager position rather than the launch index, so recreation returns to the
        // page the user swiped to.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());

    }

    /**
     * Maps each array index to a fragment. FragmentPagerAdapter keeps the fragments it creates in
     * the FragmentManager, so getItem runs only when a page's fragment does not exist yet.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null array gives an empty pager here instead of a crash.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList[position];
            return ImageDetailFragment.Companion.newInstance(url);
        }

    }
}
