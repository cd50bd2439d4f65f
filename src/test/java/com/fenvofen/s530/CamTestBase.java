package com.fenvofen.s530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.fenvofen.s530.activity.NewMainActivity;
import com.fenvofen.s530.listaner.DVRErrorNotice;
import com.fenvofen.s530.utils.SocketManager;
import com.fenvofen.s530.utils.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DashCam;
import standin.Phone;

/**
 * Starts the dash cam stand-in and the app as Android starts it (MyApp, then the launcher from the
 * manifest) on a phone whose Wi-Fi is connected. The app's singletons outlive a test in
 * Robolectric's sandbox, so they are reset after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CamTestBase {

    protected DashCam cam;
    protected Application app;
    protected ActivityController<NewMainActivity> mainController;
    /** The controller of the activity that follow started last. */
    protected ActivityController<?> followed;

    @Before
    public void startCam() throws Exception {
        // A notice that the last test's closing posted, and Robolectric dropped, leaves its guard set.
        for (Field f : SocketManager.class.getDeclaredFields()) {
            if (f.getName().endsWith("Running")) {
                f.setAccessible(true);
                f.set(SocketManager.getInstance(), false);
            }
        }
        cam = new DashCam().start();
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
    }

    @After
    public void resetApp() throws Exception {
        cam.stop();
        SocketManager sm = SocketManager.getInstance();
        sm.stopHeartBeat();
        ((List<?>) field(sm, "mSocketResultList").get(sm)).clear();
        SocketChannel client = (SocketChannel) field(sm, "client").get(sm);
        field(sm, "client").set(sm, null);
        if (client != null) {
            client.close();
        }
        DVRErrorNotice notice = DVRErrorNotice.getInstance();
        notice.dismiss();
        field(notice, "eventRecordCallBackList").set(notice, null);
        field(ToastUtil.class, "mToast").set(null, null);
        ToastUtil.mContext = null;
        Glide.tearDown();
        MyApp.token = 0;
    }

    protected static Field field(Object target, String name) throws Exception {
        Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** One frame read off a command connection: a 24-byte header ending in the hex length, then JSON. */
    protected static String readFrame(DataInputStream in) throws IOException {
        byte[] head = new byte[24];
        in.readFully(head);
        byte[] body = new byte[Integer.parseInt(new String(head, 16, 8, StandardCharsets.US_ASCII), 16)];
        in.readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Marks the user agreement as accepted, as a returning user has it. */
    protected void acceptAgreement() {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(NewMainActivity.DID_CONFIRM_AGREEMENT_KEY, true).commit();
    }

    /** The launcher activity from the manifest, created, started and resumed. */
    protected NewMainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(NewMainActivity.class.getName(), launch.getComponent().getClassName());
        mainController = Robolectric.buildActivity(NewMainActivity.class, launch).setup();
        return mainController.get();
    }

    /** Launches and waits until the app holds a session with the cam. */
    protected NewMainActivity launchConnected() {
        acceptAgreement();
        NewMainActivity main = launch();
        waitFor(() -> MyApp.token != 0 && SocketManager.getInstance().isConnected());
        return main;
    }

    /** Runs the main looper, with its clock following real time, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            pass(50);
        }
    }

    protected static void pass(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the app asked for last, as Android would, and checks its class. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        followed = controller;
        return controller.get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The path the video view's player has, or null while it is idle. */
    protected static String playing(View videoView) {
        return (String) ofPlayer(videoView, "path");
    }

    /** The surface holder the video view's player was given, or null. */
    protected static Object display(View videoView) {
        return ofPlayer(videoView, "display");
    }

    private static Object ofPlayer(View videoView, String name) {
        try {
            Object player = field(videoView, "mMediaPlayer").get(videoView);
            return player == null ? null : field(player, name).get(player);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Creates (or destroys) the video view's surface, as the phone's window does; returns its holder. */
    protected static SurfaceHolder surface(View videoView, boolean created) {
        SurfaceView view = (SurfaceView) ((ViewGroup) videoView).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) callback.surfaceCreated(view.getHolder());
            else callback.surfaceDestroyed(view.getHolder());
        }
        return view.getHolder();
    }

    protected String text(int resId) {
        return app.getString(resId);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
