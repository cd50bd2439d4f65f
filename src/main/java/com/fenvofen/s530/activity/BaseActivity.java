/*
 * Base for the app's activities. On Lollipop and later it turns on content transitions with
 * Explode for both enter and exit. It creates a progress dialog for subclasses, and in onDestroy
 * it dismisses that dialog together with the shared DVRErrorNotice notice.
 */
package com.fenvofen.s530.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.view.Window;

import com.fenvofen.s530.listaner.DVRErrorNotice;
import com.fenvofen.s530.utils.CustomProgressDialog;

/**
 * 父类
 *
 */
public class BaseActivity extends Activity {
    /**
     * Created in onCreate, so subclasses can use it after calling super.onCreate.
     */
    protected CustomProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is set, which is why this step comes ahead
        // of super.onCreate and any setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            window.setEnterTransition(new Explode());
            window.setExitTransition(new Explode());
        }
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
        }
        super.onCreate(savedInstanceState);

    }

    protected void isDoubleClick() {
    }


    @Override
    protected void onDestroy() {
        // dismiss is called whether or not the dialog was ever shown.
        mProgressDialog.dismiss();
        DVRErrorNotice.getInstance().dismiss();
        super.onDestroy();
    }
}
