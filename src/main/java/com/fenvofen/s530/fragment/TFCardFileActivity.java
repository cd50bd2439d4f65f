/*
 * Shows the card's files in three swipeable tabs (page 0 photo, 1 event, 2 ordinary) and keeps the
 * radio tab bar, the title and the current tab's IFragment in step with each other. Tab taps
 * arrive through onCheckedChanged and swipes through onPageScrollStateChanged, and both end in
 * setFragment, which records the index and fragment that the toolbar buttons act on. The editor
 * button toggles an edit mode that locks paging, hides the tabs and shows the select-all, download
 * and delete bar. Each of those actions is forwarded to the current fragment, and download and
 * delete also pass the tab index.
 */
package com.fenvofen.s530.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenvofen.dvrlib.utils.FlyLog;
import com.fenvofen.s530.R;
import com.fenvofen.s530.adapter.FragmentAdapter;
import com.fenvofen.s530.interfac.IFragment;
import com.fenvofen.s530.listaner.DVRErrorNotice;
import com.fenvofen.s530.utils.LanguageUtil;
import com.fenvofen.s530.utils.NoScrollViewPager;
import com.fenvofen.s530.utils.PermissionUtils;
import com.fenvofen.s530.utils.ToastUtil;

public class TFCardFileActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    private RadioButton ordinary;
    private RadioButton event;
    private RadioButton photo;

    private RadioGroup rg_tab_bar;
    private ViewPager vpager;

    private LinearLayout set_back;
    private TextView editor;
    private TextView title;
    private LinearLayout editor_response;

    private FrameLayout ac_photo_down;
    private FrameLayout ac_photo_deldete;
    /**
     * Index of the shown tab, passed to the fragment's download and delete calls; it starts at 0
     * to match the page set in findViews.
     */
    private int typeFragment = 0;
    private FragmentAdapter mAdapter;
    /**
     * Fragment of the shown tab, cast from the adapter's page; every toolbar action goes to it,
     * and the null checks make a click do nothing if it is unset.
     */
    private IFragment iFragment;
    /**
     * Tracks edit mode alongside the editor label, but onClick decides the toggle from the label
     * text, not from this flag.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_playback);
        findViews();
        // Before Android Q, writing to external storage needs a runtime permission, so it is
        // requested up front; the reply arrives in onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            PermissionUtils.checkPermissionWriteExternalStorage(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points ToastUtil's shared context at this activity each time it comes to the front, so
        // messages such as the permission toast are shown through it.
        ToastUtil.mContext = this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LanguageUtil's chosen language before any resources load, so
        // strings such as the tab titles come out in that language.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    // 低版本需要手动刷新语言资源
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.updateResources(this);
        }
    }


    private void findViews() {
        photo = findViewById(R.id.photo);
        event = findViewById(R.id.event);
        ordinary = findViewById(R.id.ordinary);
        vpager = findViewById(R.id.vpager);
        rg_tab_bar = findViewById(R.id.rg_tab_bar);
        title = findViewById(R.id.title);
        editor = findViewById(R.id.editor);
        set_back = findViewById(R.id.set_back);
        editor_response = findViewById(R.id.editor_response);
        ac_photo_down = findViewById(R.id.ac_photo_down);
        ac_photo_deldete = findViewById(R.id.ac_photo_deldete);

        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        vpager.setAdapter(mAdapter);
        vpager.setCurrentItem(0);
        // A limit of 2 keeps both neighbours of any page alive, so all three tab fragments stay
        // created while switching.
        vpager.setOffscreenPageLimit(2);

        // Starts on page 0 with its fragment, matching typeFragment's initial value; the title is
        // not set here.
        iFragment = (IFragment) mAdapter.getItem(0);
        rg_tab_bar.setOnCheckedChangeListener(this);
        vpager.addOnPageChangeListener(this);

        editor_response.setOnClickListener(this);
        editor.setOnClickListener(this);
        set_back.setOnClickListener(this);
        ac_photo_down.setOnClickListener(this);
        ac_photo_deldete.setOnClickListener(this);
        findViewById(R.id.ac_photo_selectall).setOnClickListener(this);

    }

    /**
     * Moves the pager, then points iFragment and typeFragment at the same page and sets its title;
     * every caller passes 0, 1 or 2.
     */
    private void setFragment(int type) {
        vpager.setCurrentItem(type);
        iFragment = (IFragment) mAdapter.getItem(type);
        typeFragment = type;
        switch (type) {
            case 0:
                title.setText(getResources().getString(R.string.photo));
                break;
            case 1:
                title.setText(getResources().getString(R.string.event));
                break;
            case 2:
                title.setText(getResources().getString(R.string.ordinary));
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids map to page indexes; this also fires when onPageScrollStateChanged checks a
        // button after a swipe.
        switch (checkedId) {
            case R.id.ordinary:
                setFragment(2);
                break;
            case R.id.event:
                setFragment(1);
                break;
            case R.id.photo:
                setFragment(0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared DVRErrorNotice before teardown, then tells the adapter to cancel
        // and releases it.
        DVRErrorNotice.getInstance().dismiss();
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.cancle();
            mAdapter = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        FlyLog.d("---------->" + vpager.getCurrentItem());
        // By SCROLL_STATE_SETTLING, getCurrentItem already holds the page the swipe lands on. setChecked fires onCheckedChanged, which calls setFragment again
        // with the same index.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            switch (vpager.getCurrentItem()) {
                case 0:
                    setFragment(0);
                    photo.setChecked(true);
                    break;
                case 1:
                    setFragment(1);
                    event.setChecked(true);
                    break;
                case 2:
                    setFragment(2);
                    ordinary.setChecked(true);
                    break;
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_photo_selectall:
                // Select all, download and delete all go to the current tab's fragment, so they
                // act on whichever tab was shown when edit mode began.
                if (iFragment != null)
                    iFragment.onResponseAll();
                break;
            case R.id.ac_photo_down:
                if (iFragment != null)
                    iFragment.onResponseDown(typeFragment);
                break;
            case R.id.ac_photo_deldete:
                if (iFragment != null)
                    iFragment.onResponseDelete(typeFragment);
                break;
            case R.id.set_back:
                this.finish();
                break;
            case R.id.editor:
                // The editor label doubles as the mode flag: if it reads the cancel string, the
                // screen leaves edit mode; otherwise it enters. Example: tapping the label while
                // it shows the editor string locks paging, hides the tabs, shows the action bar
                // and changes the label to cancel.
                if (getResources().getString(R.string.cancel).equals(editor.getText().toString())) {
                    isEdit = false;
                    ((NoScrollViewPager) vpager).noScroll = false;
                    editor.setText(getResources().getString(R.string.editor));
                    rg_tab_bar.setVisibility(View.VISIBLE);
                    editor_response.setVisibility(View.GONE);
                    if (iFragment != null)
                        iFragment.onResponseFragment(false);
                } else {
                    isEdit = true;
                    ((NoScrollViewPager) vpager).noScroll = true;
                    editor.setText(getResources().getString(R.string.cancel));
                    rg_tab_bar.setVisibility(View.GONE);
                    editor_response.setVisibility(View.VISIBLE);
                    if (iFragment != null)
                        iFragment.onResponseFragment(true);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // This request code reruns the download for the current tab when permission is granted.
            // On denial or an empty result, only a toast is shown.
            case PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE:
                // 判断权限是否已经授予
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (iFragment != null)
                        iFragment.onResponseDown(typeFragment);
                } else {
                    // 没有获取到权限，提示用户
                    ToastUtil.showShortMsg(R.string.please_open_save);
                }
                break;
        }
    }
}
