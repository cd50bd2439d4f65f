/*
 * Shows the dash camera's settings as an ExpandableListView, changes them by sending JSON commands
 * over the shared SocketManager singleton, and refreshes the list from the replies. On creation
 * the activity registers as the socket listener and asks for message 319. Its reply replaces
 * settingData and feeds the adapter. Group and child clicks build entities that carry MyApp.token
 * and a message id. Some of them go through sendStopRecord, which spaces them at least 3000 ms
 * after the last reply to 1799, 321 or 4. result() dispatches each reply by msg_id. A successful
 * setting reply goes to showTips, which asks for 319 again so the list shows the device's new
 * state. mProgressDialog is inherited from BaseActivity and is shown while a command is pending.
 */
package com.fenvofen.s530.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.fenvofen.dvrlib.data.Global;
import com.fenvofen.dvrlib.module.wifi.ResultData;
import com.fenvofen.dvrlib.utils.CacheUtil;
import com.fenvofen.s530.MyApp;
import com.fenvofen.s530.R;
import com.fenvofen.s530.adapter.SetUpAdapter;
import com.fenvofen.s530.dialog.CommomDialog;
import com.fenvofen.s530.entity.EntityFormat;
import com.fenvofen.s530.entity.EntityGetData;
import com.fenvofen.s530.entity.EntityHeartbeats;
import com.fenvofen.s530.entity.EntityLog;
import com.fenvofen.s530.entity.EntityParent;
import com.fenvofen.s530.entity.EntitySetAll;
import com.fenvofen.s530.entity.EntitySetData;
import com.fenvofen.s530.entity.EntityUploadFile;
import com.fenvofen.s530.entity.EntityUploadType;
import com.fenvofen.s530.entity.EntityWifi;
import com.fenvofen.s530.interfac.SocketListener;
import com.fenvofen.s530.listaner.DVRErrorNotice;
import com.fenvofen.s530.utils.CommomPro;
import com.fenvofen.s530.utils.CommonDialogEdit;
import com.fenvofen.s530.utils.CommonUtil;
import com.fenvofen.s530.utils.DownloadManager;
import com.fenvofen.s530.utils.LanguageUtil;
import com.fenvofen.s530.utils.SocketManager;
import com.fenvofen.s530.utils.ToastUtil;

import java.io.File;

import org.json.JSONObject;

public class SetUpActivity extends BaseActivity implements View.OnClickListener, SocketListener {

    private ExpandableListView mListView;
    private LinearLayout set_back;
    private SetUpAdapter mAdapter;
    /**
     * Starts as a fresh EntityGetData in onCreate, so the click handlers can compare against it
     * before any reply arrives. Each 319 reply replaces it.
     */
    private EntityGetData settingData;//获取所有的 配置信息
    /**
     * Set to null in onDestroy, after this activity has been unregistered from the singleton.
     */
    private SocketManager mSocketManager = SocketManager.getInstance();
    private String language = "zh";
    private CommomDialog mDialog;
    /**
     * Holds the downloaded log's path plus a trailing space, or null after a failed download.
     * showLog turns null or a lone space into the no-data text.
     */
    private String msgLog = null;
    /**
     * Copied from each 319 reply, together with the MCU version below.
     */
    private double dvr_soc_version;
    private double dvr_mcu_version;
    private String fileUrl = null;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before findViews so that the reply to the first 319 request, sent
        // from findViews, reaches result().
        mSocketManager.registerSocketResult(this);
        setContentView(R.layout.activity_set_up);
        settingData = new EntityGetData();
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the static context used by ToastUtil at this activity each time it comes to the
        // front.
        ToastUtil.mContext = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LanguageUtil, so resources resolve in the language chosen
        // in group 4.
        super.attachBaseContext(LanguageUtil.attachBaseContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resources are refreshed by hand only below API 24 (Android N).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.updateResources(this);
        }

    }

    private void findViews() {
        mListView = findViewById(R.id.mListView);
        set_back = findViewById(R.id.set_back);
        mAdapter = new SetUpAdapter(this);
        mListView.setAdapter(mAdapter);
        set_back.setOnClickListener(this);

        //获取S530数据信息
        EntityHeartbeats heartbeats = new EntityHeartbeats();
        // Message 319 is only sent while connected. When it is not sent, settingData keeps its
        // empty defaults and the adapter gets no data from this call.
        heartbeats.setMsg_id(319);
        heartbeats.setToken(MyApp.token);
        if (SocketManager.getInstance().isConnected()) {
            mSocketManager.sendCommand(EntitySetAll.sendJsonByte(heartbeats));
        }

        Log.i("xx", "result: ======================================：319发起请求" + EntityParent.entityTurnJson(heartbeats));

        // Returning false lets the list run its default expand and collapse. The connection check
        // at the top means no group action runs while disconnected, including cache clearing,
        // which does not use the socket.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                if (!SocketManager.getInstance().isConnected()){
                    return false;
                }
                if (groupPosition == 5) { // 清理缓存
                    // The dialog's last argument, 1, is passed through to CommomDialog. Nothing is
                    // done unless the user confirms.
                    final CommomDialog commomDialog = new CommomDialog(SetUpActivity.this, R.style.dialog, getResources().getString(R.string.clear_cache_content), 1);
                    commomDialog.setTitle(getResources().getString(R.string.tips));
                    commomDialog.show();
                    commomDialog.setOnCloseListener(new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(boolean confirm) {
                            if (confirm) {
                                commomDialog.dismiss();
                                // The cache is cleared first, then the adapter is notified so
                                // every row is redrawn after the clear.
                                CacheUtil.clearAllCache(SetUpActivity.this);
                                mAdapter.notifyDataSetChanged();

                                // The fenvofen folder under the cache dir is recreated if it is
                                // missing after clearing, so later use of that path finds it.
                                String path = MyApp.INSTANCE.getCacheDir().getAbsolutePath()
                                        + File.separator + "fenvofen";
                                File pathFile = new File(path);
                                if (!pathFile.exists()) {
                                    pathFile.mkdirs();
                                }
                            }
                        }
                    });
                } else if (groupPosition == 8) { // 格式化SD卡
                    if (!SocketManager.getInstance().isConnected()){
                        return false;
                    }
                    final CommomDialog commomDialog = new CommomDialog(SetUpActivity.this, R.style.dialog, getResources().getString(R.string.format_content_tips), 1);
                    commomDialog.setTitle(getResources().getString(R.string.tips));
                    commomDialog.show();
                    commomDialog.setOnCloseListener(new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(boolean confirm) {
                            if (confirm) {
                                commomDialog.dismiss();
                                // The progress dialog cannot be cancelled here. The format
                                // command, message 4, goes through sendStopRecord so it keeps the
                                // 3000 ms spacing, and its reply is handled in case 4 of result().
                                showProgressDialog(false);
                                EntitySetData setData = new EntitySetData();
                                setData.setToken(MyApp.token);
                                setData.setMsg_id(4);
                                sendStopRecord(EntityParent.sendJsonByte(setData));
                            }
                        }
                    });
                } else if (groupPosition == 6) {//设置无线密码
                    if (!SocketManager.getInstance().isConnected()){
                        return false;
                    }
                    // Only asks for message 1557. Its reply opens the edit dialog in result(),
                    // prefilled with the device's ESSID.
                    EntitySetData setWifi = new EntitySetData();
                    setWifi.setToken(MyApp.token);
                    setWifi.setMsg_id(1557);
                    showProgressDialog(true);
                    mSocketManager.sendCommand(EntityParent.sendJsonByte(setWifi));

                } else if (groupPosition == 7) {

                    if (!SocketManager.getInstance().isConnected()){
                        return false;
                    }
                    // Sends message 1849. Its reply starts the log download in result(), which
                    // ends in showLog.
                    EntityLog mEntity = new EntityLog();
                    mEntity.setToken(MyApp.token);
                    mEntity.setMsg_id(1849);
                    mSocketManager.sendCommand(EntityParent.sendJsonByte(mEntity));
                    Log.i("xx", "result: ======================================：发起错误日志 ");
                }

                return false;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                if (groupPosition == 0) {// 循环录制
                    if (!SocketManager.getInstance().isConnected()){
                        return false;
                    }
                    // setRecordTime returns false when the chosen duration is already set, and
                    // nothing is sent in that case.
                    if (!setRecordTime(childPosition)){
                        return false;
                    }

                } else if (groupPosition == 1) {//停车监控
                    if (!SocketManager.getInstance().isConnected()){
                        return false;
                    }
                    EntitySetData data = new EntitySetData();
                    data.setToken(MyApp.token);
                    data.setMsg_id(1824);
                    // Children 0 to 2 map straight to params 0 to 2. For example, tapping child 1
                    // while getPakrMonitorTime() is 1 sends nothing.
                    if (childPosition == 0) {
                        data.setParam(0);
                    } else if (childPosition == 1) {
                        data.setParam(1);
                    } else if (childPosition == 2) {
                        data.setParam(2);
                    }
                    if (data.getParam() == settingData.getPakrMonitorTime()) {
                        return false;
                    }
                    showProgressDialog(true);
                    mSocketManager.sendCommand(EntityParent.sendJsonByte(data));
                } else if (groupPosition == 2) {//视频分辨率
                    if (!SocketManager.getInstance().isConnected()){
                        return false;
                    }
                    if (!setRecordResolution(childPosition)){
                        return false;
                    }


                } else if (groupPosition == 3) {//碰撞检测灵敏度
                    if (!SocketManager.getInstance().isConnected()){
                        return false;
                    }
                    // Type is fixed at 0. The child-to-param mapping below runs in reverse: child
                    // 0 sends 3, child 1 sends 2, child 2 sends 1.
                    EntitySetData data = new EntitySetData();
                    data.setToken(MyApp.token);
                    data.setMsg_id(1800);
                    data.setType(0);
                    if (childPosition == 0) {
                        data.setParam(3);
                    } else if (childPosition == 1) {
                        data.setParam(2);
                    } else if (childPosition == 2) {
                        data.setParam(1);
                    }
                    // Compared with getEvtRecordSensity(). Tapping child 0 while it reads 3 sends
                    // nothing.
                    if (data.getParam() == settingData.getEvtRecordSensity()) {
                        return false;
                    }
                    showProgressDialog(true);
                    mSocketManager.sendCommand(EntityParent.sendJsonByte(data));
                    Log.i("xx", "result: ======================================：停车监控  " + EntityParent.entityTurnJson(data));

                } else if (groupPosition == 4) {//系统语言设置
                    // Language switching needs no connection, because it only changes local
                    // settings and restarts the UI.
                    int currentLanguage = LanguageUtil.getLanguage();
                    // CHINESE matches child 0 and ENGLISH matches child 1. Re-selecting the
                    // current language does nothing.
                    if ((currentLanguage == LanguageUtil.CHINESE && childPosition == 0) || (currentLanguage == LanguageUtil.ENGLISH && childPosition == 1)) {
                        return false;
                    }
                    if (childPosition == 0) {
                        LanguageUtil.setLanguage(LanguageUtil.CHINESE);
                    } else if (childPosition == 1) {
                        LanguageUtil.setLanguage(LanguageUtil.ENGLISH);
                    }
                    Intent intent = new Intent(SetUpActivity.this, NewMainActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the whole back stack, so every
                    // screen is rebuilt with the new locale. The current resolution is passed to
                    // NewMainActivity as the "resolution" extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("resolution", settingData.getResolution());
                    startActivity(intent);
                    finish();

                } else if (groupPosition == 5) { // 清理缓存

                } else if (groupPosition == 6) {//设置无线密码
                    if (!SocketManager.getInstance().isConnected()){
                        return false;
                    }
                    // A child tap in group 6 does the same thing as the group tap: it asks for
                    // message 1557.
                    EntitySetData setWifi = new EntitySetData();
                    setWifi.setToken(MyApp.token);
                    setWifi.setMsg_id(1557);
                    showProgressDialog(true);
                    mSocketManager.sendCommand(EntityParent.sendJsonByte(setWifi));

                } else if (groupPosition == 7) {
                } else if (groupPosition == 8) {
                } else if (groupPosition == 9) {

                } else if (groupPosition == 10) {
                } else if (groupPosition == 11) {
                    // Children 1 and 2 open bundled HTML pages in HtmlActivity, with the matching
                    // title. Any other child in group 11 does nothing.
                    if (childPosition == 1) {
                        Intent intent1 = new Intent(SetUpActivity.this, HtmlActivity.class);
                        intent1.putExtra("url", "file:///android_asset/user_agreement.html");
                        intent1.putExtra("title", getResources().getString(R.string.user_agreement));
                        startActivity(intent1);

                    } else if (childPosition == 2) {
                        Intent intent1 = new Intent(SetUpActivity.this, HtmlActivity.class);
                        intent1.putExtra("url", "file:///android_asset/privacy_police.html");
                        intent1.putExtra("title", getResources().getString(R.string.privacy_police));
                        startActivity(intent1);
                    }

                }
                return false;
            }
        });
    }

    /**
     * Builds message 1799, with param equal to the child index for children 0 to 2. Returns true
     * only when the command was queued through sendStopRecord, behind a progress dialog that
     * cannot be cancelled.
     */
    private boolean setRecordTime(int childPosition) {
        EntitySetData data = new EntitySetData();
        data.setToken(MyApp.token);
        data.setMsg_id(1799);
        if (childPosition == 0) {
            data.setParam(0);
        } else if (childPosition == 1) {
            data.setParam(1);
        } else if (childPosition == 2) {
            data.setParam(2);
        }
        if (data.getParam() == settingData.getDuration()) {
            return false;
        }
        showProgressDialog(false);
        sendStopRecord(EntityParent.sendJsonByte(data));
        return true;
    }

    /**
     * Child 0 sends param 1 and any other child sends 0. For example, child 0 while
     * getResolution() is 1 returns false, and no command or dialog follows.
     */
    private boolean setRecordResolution(int childPosition) {
        EntitySetData data = new EntitySetData();
        data.setToken(MyApp.token);
        data.setMsg_id(321);
        if (childPosition == 0) {
            data.setParam(1);
        } else {
            data.setParam(0);
        }
        if (data.getParam() == settingData.getResolution()) {
            return false;
        }
        showProgressDialog(false);
        sendStopRecord(EntityParent.sendJsonByte(data));
        return true;
    }

    /**
     * Set when the replies to 1799, 321 and 4 arrive. Because it starts at 0, the first spaced
     * command is sent at once.
     */
    private long lastStopRecordTime = 0;
    private final int CLICK_STOP_TIME = 3000;
    private final int STOP_RECORD_CLICK = 0x1001;
    /**
     * Runs on the main looper. A queued command is dropped if the activity is already finishing
     * when the message comes due.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) return false;
            switch (msg.what) {
                case STOP_RECORD_CLICK:
                    mSocketManager.sendCommand((byte[]) msg.obj);
                    break;

            }
            return false;
        }
    });

    /**
     * stopTimeSpace is the time since the last recorded reply minus 3000 ms. When it is zero or
     * negative, the command waits out the rest. For example, a reply 1000 ms ago gives -2000, so
     * the send waits 2000 ms. A reply 5000 ms ago gives +2000, so the delay is 0.
     */
    private void sendStopRecord(byte[] sendData) {
        long stopTimeSpace = (System.currentTimeMillis() - lastStopRecordTime)-CLICK_STOP_TIME;
        Message message = Message.obtain();
        message.what = STOP_RECORD_CLICK;
        message.obj = sendData;
        long delayTime = 0;
        if (stopTimeSpace <= 0) {
            delayTime = Math.abs(stopTimeSpace);
        }
        mainHandler.sendMessageDelayed(message, delayTime);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_back:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // The error notice is dismissed before super.onDestroy.
        DVRErrorNotice.getInstance().dismiss();
        super.onDestroy();
        // Unregistering stops the singleton from calling result() on this activity. The fields are
        // cleared afterwards.
        mSocketManager.unregisterSocketResult(this);
        mListView = null;
        mSocketManager = null;
        mAdapter = null;
    }

    @Override
    public void onSocketConnected() {

    }

    /**
     * Turns the reply bytes into a string, parses it as JSON and switches on msg_id. Ids that are
     * not listed are ignored. Any exception, whether from parsing, a missing key or a cast, is
     * printed and the progress dialog is dismissed.
     */
    @Override
    public void result(ResultData resultData) {
        try {
            String s = EntityParent.byteTurnString(resultData.getBytes());
            JSONObject jsonObject = new JSONObject(s);
            int msg_id = jsonObject.getInt("msg_id");
            switch (msg_id) {
                case 319:                                     //获取所有的信息
                    // The 319 reply closes the progress dialog. That dialog may still be showing
                    // from a setting change, because showTips asks for 319 again on success.
                    mProgressDialog.dismiss();
                    settingData = (EntityGetData) EntityParent.jsonTurnEntity(s);
                    mAdapter.setUpdate(settingData);
                    dvr_soc_version = settingData.getSocVersion();
                    dvr_mcu_version = settingData.getMcuVersion();
                    Log.i("xx", "result: ======================================：返回数据： " + s);

                    break;

                case 1799:
                    EntitySetData entitySetData = (EntitySetData) EntityParent.jsonTurnEntity(s);
                    // Marks the time of this reply, so the next command sent through
                    // sendStopRecord waits until 3000 ms after it.
                    lastStopRecordTime = System.currentTimeMillis();
                    showTips(entitySetData.getRval());

                    break;

                // On success showTips asks for 319 again. Otherwise it dismisses the dialog and
                // shows an error.
                case 1800://灵敏度返回
                    EntitySetData setData1 = (EntitySetData) EntityParent.jsonTurnEntity(s);
                    Log.i("xx", "result: ======================================灵敏度返回：" + s);
                    showTips(setData1.getRval());

                    break;
                case 321:
                    EntitySetData setData = (EntitySetData) EntityParent.jsonTurnEntity(s);
                    lastStopRecordTime = System.currentTimeMillis();
                    showTips(setData.getRval());
                    break;


                // The toast depends only on rval: 0 shows the success text, any other value shows
                // the failure text.
                case 7:
                    Log.i("xx", "result: ======================================：" + s);
                    EntitySetData setData2 = (EntitySetData) EntityParent.jsonTurnEntity(s);
                    if (setData2.getRval() == 0) {
                        ToastUtil.showShortMsg(R.string.system_upload);
                    } else {
                        ToastUtil.showShortMsg(R.string.system_upload_fail);
                    }
                    break;

                case 4://格式化SD卡
                    // setParam("C") is applied to the parsed entity before rval is read. On
                    // success a toast is shown and showTips(0) then asks for 319 again.
                    mProgressDialog.dismiss();
                    EntityFormat entityFormat = (EntityFormat) EntityParent.jsonTurnEntity(s);
                    lastStopRecordTime = System.currentTimeMillis();
                    entityFormat.setParam("C");
                    if (entityFormat.getRval() == 0) {
                        ToastUtil.showShortMsg(R.string.sd_format_cussess);
                        showTips(entityFormat.getRval());
                    } else {
                        ToastUtil.showShortMsg(R.string.sd_format_fail);
                    }
                    break;

                case 1557://获取无线密码
                    mProgressDialog.dismiss();
                    // The ESSID is read straight from the JSON. A missing key throws here and
                    // falls into the catch below.
                    String ESSID = jsonObject.getString("ESSID");
                    final CommonDialogEdit dialog = new CommonDialogEdit(this, ESSID);
                    dialog.show();
                    dialog.setOnCloseListener(new CommonDialogEdit.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm, String password, String ssid) {
                            // On confirm a 1556 command is sent in "ap" mode with the SSID and
                            // password entered in the dialog.
                            if (confirm) {
                                dialog.dismiss();
                                showProgressDialog(true);
                                EntityWifi wifi = new EntityWifi();
                                wifi.setToken(MyApp.token);
                                wifi.setMsg_id(1556);
                                wifi.setWIFI_MODE("ap");
                                wifi.setESSID(ssid);
                                wifi.setPASSWORD(password);
                                mSocketManager.sendCommand(EntityParent.sendJsonByte(wifi));
                            }
                        }
                    });
                    break;
                case 1556://设置完成后返回
                    mProgressDialog.dismiss();
                    EntityWifi wifi = (EntityWifi) EntityParent.jsonTurnEntity(s);
                    // When rval is 0, the system Wi-Fi settings screen is opened so the phone can
                    // reconnect with the new credentials.
                    if (wifi.getRval() == 0) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));// 跳转到系统的网络设置界面
                        ToastUtil.showShortMsg(R.string.password_set_success);
                    } else {
                        ToastUtil.showShortMsg(R.string.set_fail);
                    }
                    Log.i("xx", "result: ======================================：返回数据WIFI： " + s);

                    break;

                case 1824:
                    Log.i("xx", "result: ======================================：停车监控  " + s);
                    // The reply is parsed as EntityGetData, and only its rval is used.
                    EntityGetData getData = (EntityGetData) EntityParent.jsonTurnEntity(s);
                    showTips(getData.getRval());

                    break;
                case 1849:
                    Log.i("xx", "result: ======================================：log " + s);
                    EntityLog log = (EntityLog) EntityParent.jsonTurnEntity(s);
                    // Downloads the file at Global.PATH_LOG. Both the success and failure
                    // callbacks end in showLog.
                    DownloadManager.get().downloadTxt(Global.PATH_LOG, new DownloadManager.OnDownloadTxtListener() {
                        @Override
                        public void onDownloadTxt(String filePath) {
                            msgLog = filePath + " ";
                            showLog();
                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                            msgLog = null;
                            showLog();
                        }
                    });
                    break;
                case 1286:        //上传文件
                    Log.i("xx", "result: ======================================：检测是否能上传： " + s);
                    EntityUploadFile entityUploadFile = (EntityUploadFile) EntityParent.jsonTurnEntity(s);
                    // When rval is 0, the file at fileUrl is sent as fileName to Global.DVR_IP on
                    // port 8787. The CommomPro dialog tracks progress and closes on success or
                    // failure.
                    if (entityUploadFile.getRval() == 0) {
                        mProgressDialog.dismiss();
                        final CommomPro commomPro = new CommomPro(this);
                        commomPro.show();
                        File file = new File(fileUrl);
                        DownloadManager.get().sendFile(fileName, file, Global.DVR_IP, 8787, new DownloadManager.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(File file) {
                                commomPro.dismiss();
                            }

                            @Override
                            public void onDownloading(int progress, long totalSize) {
                                commomPro.setProgress(progress, totalSize);
                            }

                            @Override
                            public void onDownloadFailed(Exception e) {
                                commomPro.dismiss();
                            }
                        });
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtil.showShortMsg(R.string.save_failed);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mProgressDialog.dismiss();
        }

    }

    /**
     * Shows the log the download handed over, or the no-data text when there is none.
     */
    private void showLog() {
        // A null msgLog (download failed) or a lone space (an empty path) both become the no-data
        // text.
        if (msgLog == null || msgLog.equals(" ")) {
            msgLog = getResources().getString(R.string.no_data);
        }
        // Any earlier log dialog is dismissed first, so only one is on screen at a time.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // The dialog's last argument, 2, is passed through to CommomDialog. The close listener
        // dismisses it whatever the user picks.
        mDialog = new CommomDialog(this, R.style.dialog, msgLog, 2);
        mDialog.setTitle(getResources().getString(R.string.tips_log));
        mDialog.show();
        mDialog.setOnCloseListener(new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(boolean confirm) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    public void sendCommandFail() {

    }

    @Override
    public void timeOutCallBack() {

    }

    @Override
    public void onSocketDisconnected() {

    }

    /**
     * Sends message 0x105 with the phone's IP address string and type "TCP", then logs the JSON it
     * sent.
     */
    private void uploadType() { // 先检测是否能上传
        EntityUploadType type = new EntityUploadType();
        type.setMsg_id(0x105);
        type.setParam(CommonUtil.getIpAddressString());
        type.setToken(MyApp.token);
        type.setType("TCP");
        mSocketManager.sendCommand(EntityParent.sendJsonByte(type));
        Log.i("xx", "result: ======================================：检测是否能上传： " + EntityParent.entityTurnJson(type));
    }

    /**
     * An rval of 0 asks for message 319 again and leaves the progress dialog open until that reply
     * dismisses it. Any other value closes the dialog and shows the data-failure toast.
     */
    private void showTips(int rval) {
        Log.i("xx", "result: ======================================：数据返回： " + rval);
        if (rval == 0) {
            EntityHeartbeats heartbeats = new EntityHeartbeats();
            heartbeats.setMsg_id(319);
            heartbeats.setToken(MyApp.token);
            mSocketManager.sendCommand(EntitySetAll.sendJsonByte(heartbeats));

        } else {
            mProgressDialog.dismiss();
            ToastUtil.showShortMsg(R.string.data_get_fail);
        }
    }

    /**
     * 获取当前连接的WIFI SSID
     */
    public String getSSID() {

        // Returns the SSID without its surrounding quotes, for example "\"Cam\"" becomes Cam. An
        // SSID that is not quoted, or is two characters or shorter, gives "".
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();

                if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                    return ssid.substring(1, ssid.length() - 1);
                }
            }
        }

        return "";
    }


    private void showProgressDialog(boolean cancelable) {
        // Only shows the dialog when it exists and is not already showing. The cancelable flag is
        // set again on each show.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
