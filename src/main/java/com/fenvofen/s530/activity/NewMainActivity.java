/*
 * Runs the main screen of a client for a recording device reached over a socket. It shows the
 * device's RTSP live stream in an IjkVideoView, sends JSON commands through the shared
 * SocketManager when buttons are pressed, and redraws its status views from the replies. Outgoing
 * control runs through onClick, which checks connection and recording state, then builds an entity
 * with a msg_id and MyApp.token and sends it. Incoming control runs through the SocketListener
 * callbacks, where result() dispatches on the reply's msg_id. The connect callback sends a 257
 * command whose reply stores the token and starts the stream and heartbeat, and 1796 heartbeat
 * replies keep refreshing recording, microphone, speed and SD card state in fields that later
 * clicks read.
 */
package com.fenvofen.s530.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.dvrlib.data.Global;
import com.fenvofen.dvrlib.module.SoundPlay;
import com.fenvofen.dvrlib.module.wifi.ResultData;
import com.fenvofen.dvrlib.utils.DateTools;
import com.fenvofen.dvrlib.utils.FlyLog;
import com.fenvofen.s530.MyApp;
import com.fenvofen.s530.R;
import com.fenvofen.s530.entity.EntityGetData;
import com.fenvofen.s530.entity.EntityHeartbeat;
import com.fenvofen.s530.entity.EntityParent;
import com.fenvofen.s530.entity.EntityPhoto;
import com.fenvofen.s530.entity.EntitySetData;
import com.fenvofen.s530.entity.EntitySound;
import com.fenvofen.s530.entity.EntityStart;
import com.fenvofen.s530.entity.EntityStartVideo;
import com.fenvofen.s530.entity.EntityStop;
import com.fenvofen.s530.fragment.TFCardFileActivity;
import com.fenvofen.s530.ijkmedia.IVideoView;
import com.fenvofen.s530.ijkmedia.IjkVideoView;
import com.fenvofen.s530.interfac.SocketListener;
import com.fenvofen.s530.listaner.DVRErrorNotice;
import com.fenvofen.s530.utils.CommonUtil;
import com.fenvofen.s530.utils.LanguageUtil;
import com.fenvofen.s530.utils.ScreenUtil;
import com.fenvofen.s530.utils.SocketManager;
import com.fenvofen.s530.utils.ToastUtil;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NewMainActivity extends BaseActivity implements View.OnClickListener, SocketListener {

    /**
     * Time of the last back press that only showed the exit toast; onBackPressed compares against
     * it so that exiting needs a second press within 2000 ms.
     */
    private long exitTime;

    private SoundPlay soundPlay;
    private LinearLayout setting;
    private ImageView screen_full, playback, download, full_pho;
    private IjkVideoView mViewPlayer;
    private RelativeLayout top_time_back;
    private LinearLayout button_layout, ll_is_unlock, full_button, full_event, full_cound_control, full_one_photo, full_location, full_tf_file;
    private MediaActionSound sound;
    private TextView wlan, full_wlan, time, fule_time, pixel, full_piex;
    private ProgressBar progress, evtstate, recstate;
    private TextView speed, rec_time;
    private LinearLayout ac_main_ll_top, full_top, return_full, help;
    private ImageView ivSound, full_cound_control_sound;
    private ImageView main_evt;
    private ImageView image_video;
    /**
     * Last microphone state reported by the device in a 319, 1798 or 1796 reply. A value of 0
     * makes the sound button request 1, and any other value makes it request 0.
     */
    private int isSound;
    /**
     * Last SD card status seen in a heartbeat. It starts at 0, so a status-0 heartbeat shows
     * nothing at first, and every other status raises its dialog only when it differs from this
     * stored value.
     */
    private int SdStatus;

    /**
     * SharedPreferences key, in the preferences file named after the package, that onCreate reads
     * to decide whether the agreement screen must open.
     */
    public static final String DID_CONFIRM_AGREEMENT_KEY = "DID_CONFIRM_AGREEMENT_KEY";
    /**
     * Request code that ties the agreement screen's result to the exit check in onActivityResult.
     */
    private static final int AGREEMENT_REQUEST_CODE = 0x66;

    private void setScreenOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    private RelativeLayout central_section_wlan;

    /**
     * Time of the last accepted click. Rejected clicks do not update it, so the 500 ms window is
     * always measured from the last click that actually ran.
     */
    private long lastClickTime = 0;
    private final int CLICK_TIME_SPAN = 500;
    /**
     * Tracks whether the screen_full button last asked for landscape. return_full resets it to
     * false.
     */
    private boolean full = false;

    /**
     * Process-wide socket manager. This activity registers itself as its listener in onCreate and
     * unregisters in onDestroy.
     */
    private SocketManager mSocketManager = SocketManager.getInstance();

    /**
     * True while heartbeats report work status 1. While it is set, the sound, event, playback and
     * settings buttons only show the event_video toast.
     */
    private boolean isEvtRecord = false;
    /**
     * Starts true and is only ever cleared, so the video_stopped dialog appears at most once per
     * activity instance.
     */
    private boolean videoStop = true;
    /**
     * Set back to true by every heartbeat and set to false only for SD status 1. The event and
     * playback buttons, and failed photo or event replies, read it to choose the sd_exception
     * dialog.
     */
    private boolean isTFCardExists = true;
    private DVRErrorNotice dialogNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All connection, SD card and event notices in this class go through this single shared
        // notice instance.
        dialogNotice = DVRErrorNotice.getInstance();
        setContentView(R.layout.activity_new_main);
        findViews();
        setListeners();
        // Initialising the manager and registering this activity before anything else makes
        // connect, disconnect and reply callbacks arrive here.
        mSocketManager.init();
        mSocketManager.registerSocketResult(this);

        // The agreement flag defaults to false, so a fresh install always opens AgreementActivity
        // first.
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean confirm = sp.getBoolean(DID_CONFIRM_AGREEMENT_KEY, false);

        if (!confirm) {
            Intent intent = new Intent(this, AgreementActivity.class);
            // The result returns through onActivityResult, which ends the app when the agreement
            // screen reports RESULT_CANCELED.
            startActivityForResult(intent, AGREEMENT_REQUEST_CODE);
        }
    }

    private void findViews() {
        // The sound pool is created here together with the views and released in onDestroy.
        soundPlay = new SoundPlay(this);
        soundPlay.initSoundPool();
        mViewPlayer = findViewById(R.id.ac_main_flyvp01);
        setting = findViewById(R.id.setting);
        help = findViewById(R.id.help);
        image_video = findViewById(R.id.image_video);
        screen_full = findViewById(R.id.screen_full);
        top_time_back = findViewById(R.id.top_time_back);
        central_section_wlan = findViewById(R.id.central_section_wlan);
        button_layout = findViewById(R.id.button_layout);
        ac_main_ll_top = findViewById(R.id.ac_main_ll_top);
        full_top = findViewById(R.id.full_top);
        full_button = findViewById(R.id.full_button);
        progress = findViewById(R.id.progress);
        wlan = findViewById(R.id.wlan);
        return_full = findViewById(R.id.return_full);
        ivSound = findViewById(R.id.ivSound);
        full_cound_control_sound = findViewById(R.id.full_cound_control_sound);
        full_pho = findViewById(R.id.full_pho);
        playback = findViewById(R.id.playback);
        download = findViewById(R.id.download);
        main_evt = findViewById(R.id.main_evt);
        pixel = findViewById(R.id.pixel);
        ll_is_unlock = findViewById(R.id.ll_is_unlock);
        full_event = findViewById(R.id.full_event);
        full_cound_control = findViewById(R.id.full_cound_control);
        full_one_photo = findViewById(R.id.full_one_photo);
        full_location = findViewById(R.id.full_location);
        full_tf_file = findViewById(R.id.full_tf_file);
        full_piex = findViewById(R.id.full_piex);
        full_wlan = findViewById(R.id.full_wlan);
        fule_time = findViewById(R.id.fule_time);
        time = findViewById(R.id.time);
        evtstate = findViewById(R.id.ac_main_evt_status);
        speed = findViewById(R.id.speed);
        rec_time = findViewById(R.id.rec_time);

        // The recording timer and the normal-recording bar stay hidden until heartbeats set the
        // work state.
        rec_time.setVisibility(View.GONE);
        recstate = findViewById(R.id.ac_main_record_id_status);
        recstate.setVisibility(View.GONE);
        // The progress dialog shown here is dismissed in onStart, which runs right after onCreate.
        mProgressDialog.show();

        // Sizes the player to the full screen width with a 16:9 height; for example, width 1080
        // gives 1080 * 9 / 16 = 607 after integer division. The placeholder image receives the
        // same params object so it covers the player exactly.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewPlayer.getLayoutParams();
        layoutParams.width = ScreenUtil.getScreenWidth(getApplicationContext());
        layoutParams.height = layoutParams.width * 9 / 16;
        mViewPlayer.setLayoutParams(layoutParams);
        image_video.setLayoutParams(layoutParams);
    }

    private void setListeners() {
        setting.setOnClickListener(this);
        help.setOnClickListener(this);
        screen_full.setOnClickListener(this);
        return_full.setOnClickListener(this);
        ivSound.setOnClickListener(this);
        full_pho.setOnClickListener(this);
        playback.setOnClickListener(this);
        download.setOnClickListener(this);
        main_evt.setOnClickListener(this);
        ll_is_unlock.setOnClickListener(this);
        full_event.setOnClickListener(this);
        full_cound_control.setOnClickListener(this);
        full_one_photo.setOnClickListener(this);
        full_location.setOnClickListener(this);
        full_tf_file.setOnClickListener(this);

        // When the stream ends, the placeholder is shown, the player is released and pointed at
        // the RTSP address again. A single hide message is then queued two seconds later.
        mViewPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                image_video.setVisibility(View.VISIBLE);
                mViewPlayer.release(true);
                mViewPlayer.setVideoPath(Global.getDvrRtsp());
                mainHandler.removeMessages(0x1001);
                mainHandler.sendEmptyMessageDelayed(0x1001, 2000);
            }
        });

        // The placeholder is hidden as soon as the first frame renders, which can happen before
        // the queued hide message fires.
        mViewPlayer.setOnMediaInfoVideoRenderingListener(new IVideoView.OnMediaInfoVideoRenderingListener() {
            @Override
            public void onMediaInfoVideoRenderingStart(IMediaPlayer mp) {
                image_video.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Closes the dialog that findViews opened during onCreate.
        mProgressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Teardown dismisses the shared notice, stops socket callbacks to this activity, and
        // releases the player, the shutter sound and the sound pool.
        DVRErrorNotice.getInstance().dismiss();
        mSocketManager.unregisterSocketResult(this);
        mViewPlayer.release(true);
        releaseShootSound();
        soundPlay.release();
        DVRErrorNotice.getInstance().dismiss();
        super.onDestroy();
    }

    /**
     * 多语言支持
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language chosen through LanguageUtil.
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
        Log.i("TAG", "attachBaseContext: ");
    }

    /**
     * 当系统配置发生改变时的回调，监听手机横竖屏变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Below Android N the language resources are reapplied on every configuration change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.updateResources(this);
        }
        int width = ScreenUtil.getScreenWidth(getApplicationContext());
        int height = ScreenUtil.getScreenHeight(getApplicationContext());
        // A screen wider than tall counts as landscape. The portrait bars are hidden, the
        // fullscreen bars are shown, and the player is stretched to the whole screen. The speed
        // and status views sit further from the edges, at 60 dp and 35 dp instead of 12 dp and 15
        // dp.
        if (width > height) {
            top_time_back.setVisibility(View.GONE);
            central_section_wlan.setVisibility(View.GONE);
            button_layout.setVisibility(View.GONE);
            ac_main_ll_top.setVisibility(View.GONE);
            full_top.setVisibility(View.VISIBLE);
            full_button.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mViewPlayer.getLayoutParams();
            lp.width = width;
            lp.height = height;
            mViewPlayer.setLayoutParams(lp);
            image_video.setLayoutParams(lp);
            FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) speed.getLayoutParams();
            lp3.bottomMargin = CommonUtil.dip2px(NewMainActivity.this, 60);
            FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) recstate.getLayoutParams();
            lp4.leftMargin = CommonUtil.dip2px(NewMainActivity.this, 35);
            FrameLayout.LayoutParams lp5 = (FrameLayout.LayoutParams) evtstate.getLayoutParams();
            lp5.leftMargin = CommonUtil.dip2px(NewMainActivity.this, 35);
        } else {
            top_time_back.setVisibility(View.VISIBLE);
            central_section_wlan.setVisibility(View.VISIBLE);
            button_layout.setVisibility(View.VISIBLE);
            ac_main_ll_top.setVisibility(View.VISIBLE);
            full_top.setVisibility(View.GONE);
            full_button.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mViewPlayer.getLayoutParams();
            lp.width = width;
            lp.height = width * 9 / 16;
            mViewPlayer.setLayoutParams(lp);
            image_video.setLayoutParams(lp);
            FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) speed.getLayoutParams();
            lp3.bottomMargin = CommonUtil.dip2px(NewMainActivity.this, 12);
            FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) recstate.getLayoutParams();
            lp4.leftMargin = CommonUtil.dip2px(NewMainActivity.this, 15);
            FrameLayout.LayoutParams lp5 = (FrameLayout.LayoutParams) evtstate.getLayoutParams();
            lp5.leftMargin = CommonUtil.dip2px(NewMainActivity.this, 15);
        }
        // Runs after every layout change, so an orientation fixed by the buttons can be released
        // again two seconds later.
        isAutoRotate();
    }

    /**
     * Two seconds after a layout change, reads the system accelerometer-rotation setting. If it is
     * 1, orientation is handed back to the sensor with FULL_SENSOR, so with auto-rotate on, a
     * landscape or portrait lock set by the fullscreen buttons lasts only until then. Any other
     * value, or a missing setting, keeps the current request.
     */
    private void isAutoRotate() {
        // The delayed task is posted on this view, so nothing is scheduled before findViews has
        // run.
        if (setting == null) {
            return;
        }

        setting.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int isAutoRotate = Settings.System.getInt(NewMainActivity.this.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION);
                    FlyLog.d("screen rotate--------------" + isAutoRotate);
                    if (isAutoRotate == 1) {// 自动转屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 2000);

    }

    @Override
    public void onClick(View v) {
        // Debounce example: clicks at 1000 and 1300 ms are 300 ms apart, so the second is ignored;
        // a click at 1550 ms is 550 ms after 1000 and runs.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) < CLICK_TIME_SPAN) {
            return;
        }
        lastClickTime = currentTime;
        switch (v.getId()) {
            case R.id.download:
            case R.id.full_location:
                startActivity(new Intent(this, ExplorerDownloadActivity.class));
                break;
            // Toggles the device microphone. It is refused when not connected or during event
            // recording, and the reply with msg_id 1798 updates the icons.
            case R.id.full_cound_control:
            case R.id.ivSound:
                if (!mSocketManager.isConnected()) {
                    getOKAlertDialogContent(getString(R.string.not_connect));
                    return;
                }
                if (isEvtRecord) {
                    ToastUtil.showShortMsg(R.string.event_video);
                    return;
                }
                // The dialog is closed when the 1798 reply reaches the 319 branch, or by
                // sendCommandFail.
                mProgressDialog.show();
                EntitySetData sdata = new EntitySetData();
                sdata.setMsg_id(1798);
                sdata.setToken(MyApp.token);
                // Requests the opposite of the last reported state. For example, isSound 0 sends
                // param 1; isSound 1, or any other non-zero value, sends param 0. The toast
                // appears before the device confirms.
                if (isSound == 0) {
                    sdata.setParam(1);
                    ToastUtil.showShortMsg(R.string.audio_on);
                } else {
                    sdata.setParam(0);
                    ToastUtil.showShortMsg(R.string.audio_off);

                }
                mSocketManager.sendCommand(EntityParent.sendJsonByte(sdata));
                break;
            // Starts event recording. It needs a connection, a card that is not at SD status 1,
            // and no event recording already running; the 1795 reply reports the outcome.
            case R.id.full_event:
            case R.id.main_evt:
                if (!mSocketManager.isConnected()) {
                    getOKAlertDialogContent(getString(R.string.not_connect));
                    return;
                }
                if (!isTFCardExists) {
                    getOKAlertDialogContent(getResources().getString(R.string.sd_exception));
                    return;
                }
                if (isEvtRecord) {
                    ToastUtil.showShortMsg(R.string.event_video);
                    return;
                }
                mProgressDialog.show();
                EntityStartVideo entityEvent = new EntityStartVideo();
                entityEvent.setToken(MyApp.token);
                entityEvent.setMsg_id(1795);
                Log.i("xx", "result: ======================================发起紧急录像：");
                mSocketManager.sendCommand(EntityParent.sendJsonByte(entityEvent));
                break;
            // Both photo buttons stay disabled until a 769 or 2049 reply arrives, or until
            // sendCommandFail or a disconnect re-enables them. This stops repeat shots while one
            // is pending.
            case R.id.full_one_photo:
            case R.id.full_pho:
                if (!mSocketManager.isConnected()) {
                    getOKAlertDialogContent(getString(R.string.not_connect));
                    return;
                }
                full_pho.setEnabled(false);
                full_one_photo.setEnabled(false);
                mProgressDialog.show();
                EntityPhoto entityPhoto = new EntityPhoto();
                entityPhoto.setToken(MyApp.token);
                entityPhoto.setMsg_id(769);
                mSocketManager.sendCommand(EntityParent.sendJsonByte(entityPhoto));
                break;

            // Opens the card file browser under the same connection, card and event checks as the
            // event button.
            case R.id.full_tf_file:
            case R.id.playback:
                if (!mSocketManager.isConnected()) {
                    getOKAlertDialogContent(getString(R.string.not_connect));
                    return;
                }
                if (!isTFCardExists) {
                    getOKAlertDialogContent(getResources().getString(R.string.sd_exception));
                    return;
                }
                if (isEvtRecord) {
                    ToastUtil.showShortMsg(R.string.event_video);
                    return;
                }
                startActivity(new Intent(NewMainActivity.this, TFCardFileActivity.class));
                break;
            case R.id.help:
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                intent.putExtra("fileName", "DVR_Document.pdf");
                intent.putExtra("title", getResources().getString(R.string.set_help));
                startActivity(intent);
                break;
            // Forces portrait and clears the fullscreen flag, so the next screen_full press asks
            // for landscape again.
            case R.id.return_full:
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                full = false;
                break;
            // Alternates between landscape and portrait according to the flag, then flips the
            // flag.
            case R.id.screen_full:
                if (!full) {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                full = !full;
                break;
            // Settings are blocked during event recording and opened with request code 2.
            case R.id.setting:
                if (isEvtRecord) {
                    ToastUtil.showShortMsg(R.string.event_video);
                    return;
                }
                Intent seting = new Intent(this, SetUpActivity.class);
                startActivityForResult(seting, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Relaunches the app through its launch intent with FLAG_ACTIVITY_CLEAR_TOP, then kills the
     * current process. It returns without doing anything if the package manager or the launch
     * intent is null.
     */
    public static void restartApp(Context context) {
        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return;
        }
        final Intent mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (mainIntent == null) {
            return;
        }
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mainIntent);
        //杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        System.gc();
    }

    /**
     * Every message hides the placeholder, whatever its what value. Callers post 0x1001 two
     * seconds after setting the stream path and remove pending ones first, so only one hide stays
     * queued.
     */
    Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            image_video.setVisibility(View.GONE);
            return false;
        }
    });

    /**
     * The shutter sound is created lazily on the first successful photo and kept until
     * releaseShootSound runs in onDestroy.
     */
    private void playShootSound() {
        if (sound == null) {
            sound = new MediaActionSound();
        }
        sound.play(MediaActionSound.SHUTTER_CLICK);
    }

    private void releaseShootSound() {
        if (sound != null) {
            sound.release();
            sound = null;
        }
    }

    /**
     * Guards the not_connect dialog. It starts true, is cleared on each connect, and is set again
     * by the first disconnect or timeout, so each connection shows that dialog at most once.
     */
    boolean isTimeOutCallBack = true;

    @Override
    public void onSocketConnected() {
        Log.i("xx", "result: ======================================onSocketConnected");
        wlan.setText(getResources().getString(R.string.wlan_yes_connected));
        full_wlan.setText(getResources().getString(R.string.wlan_yes_connected));
        fule_time.setText(DateTools.getSystemTime());
        time.setText(DateTools.getSystemTime());
        speed.setVisibility(View.VISIBLE);
        pixel.setVisibility(View.VISIBLE);
        EntityStart entityStart = new EntityStart();
        // No token exists yet, so the handshake is sent with token 0; its 257 reply supplies the
        // token for later commands.
        entityStart.setToken(0);
        entityStart.setMsg_id(257);
        entityStart.setClient_type("phone_app");
        mSocketManager.sendCommand(EntityParent.sendJsonByte(entityStart));
        // Arms the one-time not_connect dialog for this connection.
        isTimeOutCallBack = false;
    }

    @Override
    public void onSocketDisconnected() {
        Log.i("xx", "result: ======================================onSocketDisconnected");
        // Re-enables the command buttons and closes the progress dialog first, so no request stays
        // pending across a lost connection.
        sendCommandFail();
        mainHandler.removeMessages(0x1001);
        wlan.setText(getResources().getString(R.string.wlan_no_connected));
        full_wlan.setText(getResources().getString(R.string.wlan_no_connected));
        image_video.setVisibility(View.VISIBLE);
        pixel.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        recstate.setVisibility(View.GONE);
        mProgressDialog.dismiss();
        speed.setVisibility(View.GONE);
        mViewPlayer.release(true);

        recstate.setVisibility(View.GONE);
        // Stopping the heartbeat and starting reconnection means every disconnect schedules a new
        // attempt. onResume also comes here whenever the socket is not connected.
        mSocketManager.stopHeartBeat();
        mSocketManager.startReconnect();
        // At the first resume the flag is still true, so no dialog appears before any connection
        // has existed.
        if (!isTimeOutCallBack) {
            isTimeOutCallBack = true;
            getOKAlertDialogContent(getString(R.string.not_connect));
        }
    }

    @Override
    public void result(ResultData resultData) {
        try {
            // Every reply is decoded to a JSON string and read for msg_id. Any parse or cast
            // failure below is caught at the end, and the reply is dropped.
            String result = EntityParent.byteTurnString(resultData.getBytes());
            JSONObject jsonObject = new JSONObject(result);
            int msgId = jsonObject.getInt("msg_id");
            // A reply with either of these rval values is answered by resending the handshake with
            // token 0 and is not processed further. A fresh token then arrives with the 257 reply.
            if (jsonObject.getInt("rval") == -4 || jsonObject.getInt("rval") == -14) {
                EntityStart entityStart = new EntityStart();
                entityStart.setToken(0);
                entityStart.setMsg_id(257);
                entityStart.setClient_type("phone_app");
                mSocketManager.sendCommand(EntityParent.sendJsonByte(entityStart));
                return;
            }
            switch (msgId) {
                case 257:// 从机服务应答
                    EntityStart entityStart = (EntityStart) EntityParent.jsonTurnEntity(result);
                    // The token is stored even when rval is non-zero, but only rval 0 starts the
                    // stream, the placeholder timer and the heartbeat.
                    MyApp.token = entityStart.getParam();
                    if (entityStart.getRval() == 0) {
                        mViewPlayer.setVideoPath(Global.getDvrRtsp());
                        mainHandler.removeMessages(0x1001);
                        mainHandler.sendEmptyMessageDelayed(0x1001, 2000);
                        mSocketManager.startHeartBeat();
                    }
                    break;
                case 1798:
                    // A failed setting closes the dialog and shows a toast. Either way, control
                    // continues into the 319 branch, which parses the same reply again as
                    // EntityGetData to redraw the sound icons.
                    EntitySound entitySound = (EntitySound) EntityParent.jsonTurnEntity(result);
                    if (entitySound.getRval() != 0) {
                        mProgressDialog.dismiss();
                        ToastUtil.showShortMsg(R.string.set_sound_fail);
                    }
                    // falls through to the status handling below
                case 319:// 从机返回获取状态
                    mProgressDialog.dismiss();
                    EntityGetData entityGetData = (EntityGetData) EntityParent.jsonTurnEntity(result);
                    if (entityGetData.getRval() == 0) {
                        // Both icons follow one rule written two ways: audio status 0 shows the
                        // closed icon and any other value the open one. isSound keeps the raw
                        // value for the next toggle.
                        ivSound.setImageResource(entityGetData.getAudioRecordStatus() == 0 ? R.mipmap.record_close_volume_vertical_ : R.mipmap.record_open_volume_vertical_);
                        full_cound_control_sound.setImageResource(entityGetData.getAudioRecordStatus() != 0 ? R.mipmap.record_open_volume_vertical_ : R.mipmap.record_close_volume_vertical_);
                        isSound = entityGetData.getAudioRecordStatus();
                        // Resolution 0 is labelled 1080P, and any other value is labelled 720P.
                        if (entityGetData.getResolution() == 0) {
                            pixel.setText("1080P REC");
                            full_piex.setText("1080P REC");
                        } else {
                            pixel.setText("720P REC");
                            full_piex.setText("720P REC");
                        }
                    } else {
                        ToastUtil.showShortMsg(R.string.data_get_fail);
                    }
                    break;
                case 769:
                // Replies 769 and 2049 are handled alike. Both photo buttons are re-enabled after
                // either outcome.
                case 2049:
                    mProgressDialog.dismiss();
                    EntityPhoto entityPhoto = (EntityPhoto) EntityParent.jsonTurnEntity(result);
                    if (entityPhoto.getRval() == 0) {
                        playShootSound();
                        ToastUtil.showShortMsg(R.string.photo_success);
                    } else {
                        // On failure, a card at SD status 1 gets the sd_exception dialog and
                        // anything else the photo_fail toast.
                        if (!isTFCardExists) {
                            getOKAlertDialogContent(getResources().getString(R.string.sd_exception));
                        } else {
                            ToastUtil.showShortMsg(R.string.photo_fail);
                        }
                    }
                    full_pho.setEnabled(true);
                    full_one_photo.setEnabled(true);
                    break;
                case 1795:
                    // The reply only closes the dialog and reports the outcome. The event state
                    // itself comes from the next heartbeat's work status.
                    mProgressDialog.dismiss();
                    EntityStartVideo entityEvent = (EntityStartVideo) EntityParent.jsonTurnEntity(result);
                    if (entityEvent.getRval() == 0) {
                        ToastUtil.showShortMsg(R.string.event_video);
                    } else {
                        if (!isTFCardExists) {
                            getOKAlertDialogContent(getResources().getString(R.string.sd_exception));
                        } else {
                            ToastUtil.showShortMsg(R.string.event_storage_space);
                        }
                    }
                    break;
                case 1796:
                    // A heartbeat restarts the stream only when the player is idle, for example
                    // after onCompletion released it or after a resume.
                    if (mViewPlayer.isPlayerIdle()) {
                        mViewPlayer.setVideoPath(Global.getDvrRtsp());
                        mainHandler.removeMessages(0x1001);
                        mainHandler.sendEmptyMessageDelayed(0x1001, 2000);
                    }
                    wlan.setText(getResources().getString(R.string.wlan_yes_connected));
                    full_wlan.setText(getResources().getString(R.string.wlan_yes_connected));
                    fule_time.setText(DateTools.getSystemTime());
                    time.setText(DateTools.getSystemTime());
                    speed.setVisibility(View.VISIBLE);
                    EntityHeartbeat entityHeartbeat = (EntityHeartbeat) EntityParent.jsonTurnEntity(result);
                    // The record time field is converted by DateTools.secToTime before display.
                    rec_time.setText(DateTools.secToTime(entityHeartbeat.getRecord_time()));
                    if (entityHeartbeat.getResolution() == 0) {
                        pixel.setText("1080P REC");
                        full_piex.setText("1080P REC");
                    } else {
                        pixel.setText("720P REC");
                        full_piex.setText("720P REC");
                    }
                    ivSound.setImageResource(entityHeartbeat.getMicStatus() == 0 ? R.mipmap.record_close_volume_vertical_ : R.mipmap.record_open_volume_vertical_);
                    full_cound_control_sound.setImageResource(entityHeartbeat.getMicStatus() != 0 ? R.mipmap.record_open_volume_vertical_ : R.mipmap.record_close_volume_vertical_);
                    isSound = entityHeartbeat.getMicStatus();
                    speed.setText(entityHeartbeat.getSpeed() + " km/h");
                    // Assumes a usable card on each heartbeat; only status 1 below clears it
                    // again.
                    isTFCardExists = true;
                    // Example: heartbeats with SD status 0, 1, 1, 3 show nothing, then
                    // sd_exception, then nothing, then sd_insufficient_space. Status 0 after a
                    // non-zero one dismisses the notice. Values outside 0 to 6 change neither
                    // SdStatus nor any dialog.
                    if (entityHeartbeat.getSdcardStatus() == 0) {
                        if (SdStatus != entityHeartbeat.getSdcardStatus()) {
                            SdStatus = entityHeartbeat.getSdcardStatus();
                            if (dialogNotice != null) {
                                dialogNotice.dismiss();
                            }
                        }
                    } else if (entityHeartbeat.getSdcardStatus() == 1) {
                        if (SdStatus != entityHeartbeat.getSdcardStatus()) {
                            SdStatus = entityHeartbeat.getSdcardStatus();
                            getOKAlertDialogContent(getResources().getString(R.string.sd_exception));
                        }
                        // Set on every status-1 heartbeat, including repeats, so the button checks
                        // stay current even when no dialog is shown.
                        isTFCardExists = false;
                    } else if (entityHeartbeat.getSdcardStatus() == 2) {
                        if (SdStatus != entityHeartbeat.getSdcardStatus()) {
                            SdStatus = entityHeartbeat.getSdcardStatus();
                            getOKAlertDialogContent(getResources().getString(R.string.sd_exception));
                        }
                    } else if (entityHeartbeat.getSdcardStatus() == 3) {
                        if (SdStatus != entityHeartbeat.getSdcardStatus()) {
                            SdStatus = entityHeartbeat.getSdcardStatus();
                            getOKAlertDialogContent(getResources().getString(R.string.sd_insufficient_space));
                        }
                    } else if (entityHeartbeat.getSdcardStatus() == 4) {
                        if (SdStatus != entityHeartbeat.getSdcardStatus()) {
                            SdStatus = entityHeartbeat.getSdcardStatus();
                            getOKAlertDialogContent(getResources().getString(R.string.event_storage_space));
                        }
                    } else if (entityHeartbeat.getSdcardStatus() == 5) {
                        if (SdStatus != entityHeartbeat.getSdcardStatus()) {
                            SdStatus = entityHeartbeat.getSdcardStatus();
                            getOKAlertDialogContent(getResources().getString(R.string.image_file_space));
                        }
                    } else if (entityHeartbeat.getSdcardStatus() == 6) {
                        if (SdStatus != entityHeartbeat.getSdcardStatus()) {
                            SdStatus = entityHeartbeat.getSdcardStatus();
                            getOKAlertDialogContent(getResources().getString(R.string.event_and_iamge_file_storage_space));
                        }
                    }

                    if (entityHeartbeat.getWorkStatus() == 1) {// 开始紧急录像
                        // Besides the status bar, a notice is pushed only when MyApp reports a
                        // last activity other than this one or the three listed types.
                        isEvtRecord = true;
                        evtstate.setVisibility(View.VISIBLE);
                        recstate.setVisibility(View.GONE);
                        Activity lastActivity = MyApp.INSTANCE.getLastActivity();
                        if (lastActivity != null && !(lastActivity instanceof NewMainActivity) && !(lastActivity instanceof PrivacyPolicyActivity) && !(lastActivity instanceof HtmlActivity) && !(lastActivity instanceof ExplorerDownloadActivity)) {
                            dialogNotice.showNoticeDialogWithOutShow(getString(R.string.event_video), getResources().getString(R.string.tips));
                            dialogNotice.onEventRecord(true);
                        }
                    } else if (entityHeartbeat.getWorkStatus() == 0) {// 录制中
                        // Clears the event notice and restores the normal recording bar and both
                        // event buttons. The notice's event flag is reset only when this activity
                        // is the last one reported.
                        dialogNotice.dismiss();
                        isEvtRecord = false;
                        evtstate.setVisibility(View.GONE);
                        recstate.setVisibility(View.VISIBLE);
                        main_evt.setEnabled(true);
                        full_event.setEnabled(true);
                        Activity lastActivity = MyApp.INSTANCE.getLastActivity();
                        if (lastActivity != null && lastActivity instanceof NewMainActivity) {
                            dialogNotice.onEventRecord(false);
                        }
                    } else if (entityHeartbeat.getWorkStatus() == 2) {// 停止录制
                        // Hides both recording bars. The one-time videoStop flag limits the
                        // stopped dialog to its first occurrence.
                        isEvtRecord = false;
                        evtstate.setVisibility(View.GONE);
                        recstate.setVisibility(View.GONE);
                        main_evt.setEnabled(true);
                        full_event.setEnabled(true);
                        if (videoStop) {
                            getDialogContent(getResources().getString(R.string.video_stopped));
                            videoStop = false;
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the command buttons to enabled and closes the progress dialog. onSocketDisconnected
     * also calls it.
     */
    @Override
    public void sendCommandFail() {
        full_pho.setEnabled(true);
        main_evt.setEnabled(true);
        full_event.setEnabled(true);
        full_one_photo.setEnabled(true);
        mProgressDialog.dismiss();
    }

    @Override
    public void timeOutCallBack() {
        // Shares the one-time flag with onSocketDisconnected, so a timeout followed by a
        // disconnect shows not_connect only once.
        if (!isTimeOutCallBack) {
            isTimeOutCallBack = true;
            getOKAlertDialogContent(getString(R.string.not_connect));
        }
    }

    private void getOKAlertDialogContent(String content) {
        // Both flags are passed as false to every notice shown through this helper.
        dialogNotice.showNoticeDialog(content, getResources().getString(R.string.tips), false, false);
    }

    private void getDialogContent(String content) {
        dialogNotice.showNoticeDialogWithOutShow(content, getResources().getString(R.string.tips));
    }

    @Override
    public void onBackPressed() {
        // exitTime starts at 0, so the first press always shows the toast. A press at 10000 ms
        // then one at 11500 ms is 1500 ms apart, which is not over 2000, so the second press
        // exits.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            ToastUtil.showShortMsg(R.string.press_again_exit);
        } else {
            // The 258 command is sent only while connected, and the activity finishes either way.
            if (mSocketManager.isConnected()) {
                EntityStop entityStop = new EntityStop();
                entityStop.setToken(MyApp.token);
                entityStop.setMsg_id(258);
                mSocketManager.sendCommand(EntityParent.sendJsonByte(entityStop));
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving the agreement screen without accepting, including with the back key, ends the
        // process.
        if (requestCode == AGREEMENT_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            this.finish();
            System.exit(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the static toast context at this activity on every resume.
        ToastUtil.mContext = NewMainActivity.this;
        if (mSocketManager.isConnected()) {
            wlan.setText(getResources().getString(R.string.wlan_yes_connected));
            full_wlan.setText(getResources().getString(R.string.wlan_yes_connected));
            // The default of 2 matches neither branch, so without a resolution extra the labels
            // keep their current text.
            int resolution = getIntent().getIntExtra("resolution", 2);
            if (resolution == 0) {
                pixel.setText("1080P REC");
                full_piex.setText("1080P REC");
            } else if (resolution == 1) {
                pixel.setText("720P REC");
                full_piex.setText("720P REC");
            }
            // Restarts the heartbeat on resume and queues one placeholder hide two seconds later.
            mSocketManager.startHeartBeat();
            mainHandler.removeMessages(0x1001);
            mainHandler.sendEmptyMessageDelayed(0x1001, 2000);
        } else {
            onSocketDisconnected();
        }
    }
}
