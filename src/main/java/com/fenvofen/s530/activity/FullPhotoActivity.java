/*
 * Shows a swipeable full-screen pager of pictures from the list passed in the intent, opening at
 * the tapped entry. Without the "download" extra only rvType 2 entries are kept and loaded from
 * getUrl(); with it only downloadType 1 entries are kept and loaded from uri. The ITEM extra
 * indexes the unfiltered list and is remapped to cPos in the filtered mList. MyPagerAdapater
 * builds a PhotoView for each page and loads it with Glide. The page counter and the title follow
 * the current page.
 */
package com.fenvofen.s530.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvofen.dvrlib.data.DvrFile;
import com.fenvofen.s530.R;
import com.fenvofen.s530.listaner.DVRErrorNotice;
import com.fenvofen.s530.utils.DownloadFile;
import com.fenvofen.s530.utils.LanguageUtil;
import com.fenvofen.s530.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FullPhotoActivity extends Activity {
    private static final String TAG = "xxxDvrService";
    private List<DvrFile> mList = new ArrayList<>();
    private MyPagerAdapater adapater;
    private ViewPager viewPager;
    private TextView photoNum;
    /**
     * Index of the opening page in the filtered mList; it stays 0 if the entry at ITEM was
     * filtered out.
     */
    private int cPos;
    private LinearLayout set_back;
    private TextView title;
    /**
     * Only whether this is null matters: non-null means the caller is the download list.
     */
    private String download;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullphoto);

        photoNum = findViewById(R.id.photoNum);
        set_back = findViewById(R.id.set_back);
        title = findViewById(R.id.title);

        List<DvrFile> list = (List<DvrFile>) getIntent().getSerializableExtra("LIST");
        int itemIndex = getIntent().getIntExtra("ITEM", 0);
        download =getIntent().getStringExtra("download");
        // k is the filtered index the next kept entry receives. Example: [video, photo, photo]
        // with ITEM 2 and download set: the photo at index 1 gets k=0 and the one at index 2 gets
        // k=1, so cPos is 1 and the counter reads "2/2".
        int k = 0;
        mList.clear();
        for (int i = 0; i < list.size(); i++) {
            //非下载列表按 rvType 过滤
            if(null==download && list.get(i).rvType != 2){
                continue;
            }
            //下载列表只保留图片
            if(null!=download && list.get(i).downloadType != 1){
                continue;
            }
            if (i == itemIndex) {
                this.cPos = k;
            }
            mList.add(list.get(i));
            k = k + 1;
        }

        viewPager = findViewById(R.id.ac_fullphoto_iv01);
        adapater = new MyPagerAdapater();
        viewPager.setAdapter(adapater);
        // The page change listener is attached only after this, so the title for the first page is
        // set directly below.
        viewPager.setCurrentItem(this.cPos);
        photoNum.setText((this.cPos + 1) + "/" + mList.size());

        String url = null;
        if(null==download){
            url = mList.get(this.cPos).getUrl();
        }else {
            url = mList.get(this.cPos).uri;
        }
        // A non-empty strDate is used as the title; otherwise the name is taken from the URL by
        // DownloadFile.getNameFromUrl.
        if (!TextUtils.isEmpty(mList.get(this.cPos).strDate)) {
            title.setText(mList.get(this.cPos).strDate);
        } else {
            title.setText(DownloadFile.getNameFromUrl(url));
        }

        set_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the title is updated here; the counter follows the page through setPrimaryItem.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String url = null;
                if(null==download){
                    url = mList.get(position).getUrl();
                }else {
                    url = mList.get(position).uri;
                }
                if (!TextUtils.isEmpty(mList.get(position).strDate)) {
                    title.setText(mList.get(position).strDate);
                } else {
                    title.setText(DownloadFile.getNameFromUrl(url));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ToastUtil.mContext = FullPhotoActivity.this;
    }

    /***多语言start***/
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.updateResources(this);
        }
    }
    /***多语言end***/
    @Override
    protected void onDestroy() {
        // Dismisses the shared DVRErrorNotice when this screen is destroyed.
        DVRErrorNotice.getInstance().dismiss();
        super.onDestroy();
    }

    class MyPagerAdapater extends PagerAdapter {

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Runs for the page now shown, so position 0 of 5 pages reads "1/5".
            photoNum.setText((position + 1) + "/" + mList.size());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is built for every page, and destroyItem removes it again.
            PhotoView view = new PhotoView(FullPhotoActivity.this);
            view.enable();
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The position is stored under a keyed tag because Glide keeps its own request in the
            // view's plain tag.
            view.setTag(R.id.glideid, position);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            container.addView(view);
            String url = null;
            if(null==download){
                url = mList.get(position).getUrl();
            }else {
                url = mList.get(position).uri;
            }

            // The same drawable is shown while the image loads and if loading fails.
            Glide.with(FullPhotoActivity.this)
                    .setDefaultRequestOptions(new RequestOptions().error(R.drawable.load_photo)
                            .placeholder(R.drawable.load_photo))
                    .load(url).into(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild whenever the adapter is notified of a change.
            return POSITION_NONE;
        }

    }

}
