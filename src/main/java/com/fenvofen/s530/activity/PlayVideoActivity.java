/*
 * Shows one video: onCreate picks the title, wires the back button and hands the url to
 * IjkVideoView, which starts playing once prepared; onDestroy releases that player.
 */
package com.fenvofen.s530.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenvofen.s530.R;
import com.fenvofen.s530.ijkmedia.IjkVideoView;
import com.fenvofen.s530.utils.DownloadFile;
import com.fenvofen.s530.utils.LanguageUtil;
import com.fenvofen.s530.utils.ToastUtil;

/**
 * Plays the "PLAY_URL" extra. The title is the "dateTime" extra, else "NAME", else the file name.
 */
public class PlayVideoActivity extends BaseActivity {

    private IjkVideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        String url = getIntent().getStringExtra("PLAY_URL");
        String title = getIntent().getStringExtra("dateTime");
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra("NAME");
        }
        // The url null check keeps getNameFromUrl from being handed null when the extra is
        // missing.
        if (TextUtils.isEmpty(title) && url != null) {
            title = DownloadFile.getNameFromUrl(url);
        }
        ((TextView) findViewById(R.id.center_title_tv)).setText(title);
        findViewById(R.id.set_back).setOnClickListener(v -> finish());
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setVideoPath(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared ToastUtil context at this activity while it is in front.
        ToastUtil.mContext = this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through LanguageUtil before any resources load, as
        // PrivacyPolicyActivity does too.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    @Override
    protected void onDestroy() {
        // Frees the IjkMediaPlayer made in setVideoPath; nothing else in this activity releases
        // it.
        mVideoView.release(true);
        super.onDestroy();
    }
}
