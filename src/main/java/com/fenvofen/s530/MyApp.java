/*
 * Sets up the application: it publishes itself and its context through static fields, installs
 * LeakCanary and tracks activity lifecycles. A start counter begins the SocketManager heartbeat
 * when the first activity becomes visible and stops it when none is visible. The most recently
 * resumed activity is held weakly for goHome. The process is killed when the last activity is
 * destroyed. The manufacturer checks compare Build.MANUFACTURER without regard to case.
 */
package com.fenvofen.s530;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.fenvofen.s530.activity.NewMainActivity;
import com.fenvofen.s530.utils.LanguageUtil;
import com.fenvofen.s530.utils.SocketManager;
import com.fenvofen.s530.utils.ThreadPoolManager;
import com.squareup.leakcanary.LeakCanary;

import java.lang.ref.WeakReference;

public class MyApp extends MultiDexApplication {

    /**
     * Read once, when the application object is constructed.
     */
    private String manufacturer = Build.MANUFACTURER;

    public boolean needBackHome = false;

    @Override
    public void onCreate() {
        super.onCreate();
        setTheme(R.style.NewAppTheme);
        // INSTANCE and context are null until this onCreate has run.
        context = getApplicationContext();
        INSTANCE = this;
        initLeakCanary();
        LanguageUtil.mContext = this;
        initCallBack();
    }

    public boolean isMIUI(){
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }


    public  boolean isEMUI(){
        if("HUAWEI".equalsIgnoreCase(manufacturer)){
            return true;
        }
        return false;
    }

    public boolean isOPPO(){
        if("OPPO".equalsIgnoreCase(manufacturer)){
            return true;
        }
        return false;
    }

    public boolean isVIVO(){
        if("vivo".equalsIgnoreCase(manufacturer)){
            return true;
        }
        return false;
    }

    /**
     * Opens NewMainActivity from the last resumed activity and finishes that activity. It does
     * nothing when no activity is remembered, for example after the app has gone to the
     * background.
     */
    public void goHome(){
        if (getLastActivity() != null) {
            Intent intent = new Intent(getLastActivity(), NewMainActivity.class);
            getLastActivity().startActivity(intent);
            getLastActivity().finish();
        }
    }
    /**
     * A weak reference, so the application does not keep a destroyed activity from being
     * collected.
     */
    private WeakReference<Activity> lastActivity;
    public Activity getLastActivity() {
        return lastActivity == null ? null : lastActivity.get();
    }

    private void initCallBack() {
        /**
         * 添加Activity启动监听回调
         */
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // activityCount rises on each start and falls on each stop. activityLiveCount rises
            // on each create and falls on each destroy.
            public int activityCount = 0;
            public int activityLiveCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityLiveCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                // Only the change from 0 to 1 starts the heartbeat. When A opens B, B starts
                // before A stops, so the count goes 1→2→1 and the heartbeat is not restarted.
                if (activityCount == 1) {
                    //说明程序开始运行 切入前台了
                    SocketManager.getInstance().startHeartBeat();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Replaced on every resume, so it always names the most recently resumed activity.
                lastActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                if (activityCount == 0) {
                    //说明程序切入后台了
                    SocketManager.getInstance().stopHeartBeat();
                    // Cleared so that goHome does nothing while the app is in the background.
                    lastActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityLiveCount--;
                // When the last activity is destroyed, other than for a configuration change, the
                // thread pool is shut down and the process is killed, so nothing runs after this.
                if (activityLiveCount == 0 && !activity.isChangingConfigurations()) {
                    ThreadPoolManager.getInstance().shoutDownTask(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    System.gc();
                }
            }
        });
    }

    /**
     * leakCanary
     */
    private void initLeakCanary() {
        // Inside LeakCanary's analyzer process, install is skipped; the rest of onCreate still
        // runs there.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);
    }

    public static MyApp INSTANCE;
    public static int token;
    public static Context context;
    public static boolean isPlayer;
}
