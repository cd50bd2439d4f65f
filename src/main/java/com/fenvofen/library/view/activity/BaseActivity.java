/*
 * Gives activities a common startup in which the layout is set first and initialization waits on
 * runtime permissions. A subclass supplies the layout id, an optional permission list and
 * initView/initEvent. onCreate sets the content view, then asks for every listed permission not
 * yet granted. The result callback runs init only when every result is granted and otherwise
 * passes the denied names to uncheckGrantResults. Results for any other request code go to
 * otherRequestPermissionsResult.
 */
package com.fenvofen.library.view.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code for the permissions from getNeedRequestPermission; onRequestPermissionsResult
     * routes results by comparing against it.
     */
    protected final int PERMISSIONS_REQUEST_CODE = 0x1001;

    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract void initEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Runs after setContentView, so the views exist by the time init reaches initView.
        requestPermissions();
    }

    /**
     * The default null means no permissions are needed, and requestPermissions then calls init
     * straight away.
     */
    protected String[] getNeedRequestPermission() {
        return null;
    }

    private void requestPermissions() {
        String[] permissions = getNeedRequestPermission();
        // A null or empty array skips the request and falls through to init.
        if (permissions != null && permissions.length != 0) {
            List<String> notGranted = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    notGranted.add(permission);
                }
            }
            ActivityCompat.requestPermissions(this, notGranted.toArray(new String[notGranted.size()]), PERMISSIONS_REQUEST_CODE);
            // Returns without calling init; in this case init runs only from checkGrantResults
            // once the result arrives with every permission granted.
            return;
        }
        init();
    }

    /**
     * For extra requests made by subclasses. A code other than PERMISSIONS_REQUEST_CODE delivers
     * its results to otherRequestPermissionsResult. An empty array asks for nothing.
     */
    protected void checkAndRequestPermissions(String[] permissions, int requestCode) {
        if (permissions.length > 0) {
            List<String> notGranted = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    notGranted.add(permission);
                }
            }
            ActivityCompat.requestPermissions(this, notGranted.toArray(new String[notGranted.size()]), requestCode);
        }
    }

    /**
     * initView runs before initEvent, so event setup can use the views already found.
     */
    protected void init() {
        initView();
        initEvent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSIONS_REQUEST_CODE == requestCode) {
            checkGrantResults(permissions, grantResults);
        } else {
            otherRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void otherRequestPermissionsResult(int requestCode,
                                                 String[] permissions, int[] grantResults) {

    }

    /**
     * permissions[i] and grantResults[i] are matched by index. For example, {CAMERA, LOCATION}
     * with results {GRANTED, DENIED} gives [LOCATION], so init is not called.
     */
    private void checkGrantResults(String[] permissions, int[] grantResults) {
        List<String> unCheckPermission = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                unCheckPermission.add(permissions[i]);
            }
        }
        if (unCheckPermission.isEmpty()) {
            init();
        } else {
            uncheckGrantResults(unCheckPermission);
        }
    }

    /**
     * The default does nothing, so when any permission is denied the activity stays without
     * initView/initEvent unless this is overridden.
     */
    protected void uncheckGrantResults(List<String> unCheckPermission) {

    }
}
