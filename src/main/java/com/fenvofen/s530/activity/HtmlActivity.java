/*
 * Shows a title and a web page taken from the "title" and "url" intent extras, using
 * BaseActivity's getContentView, initView and initEvent hooks. Each extra is optional: without a
 * title the layout's text stays, and without a url nothing is loaded.
 */
package com.fenvofen.s530.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvofen.library.view.activity.BaseActivity;
import com.fenvofen.s530.R;
import com.fenvofen.s530.utils.LanguageUtil;
import com.fenvofen.s530.utils.ToastUtil;

public class HtmlActivity extends BaseActivity {
    @Override
    protected int getContentView() {
        return R.layout.activity_html;
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        if (null!=title){
            TextView tvTitle = findViewById(R.id.center_title_tv);
            tvTitle.setText(title);
        }
        String url = getIntent().getStringExtra("url");
        if(url!=null){
            WebView webView = findViewById(R.id.webview);
            // A plain WebViewClient keeps pages and links loading inside this WebView instead of
            // handing them to another app.
            webView.setWebViewClient(new WebViewClient(){
            });
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points ToastUtil's static context at this activity while it is in front.
        ToastUtil.mContext = HtmlActivity.this;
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
    protected void initEvent() {
        // The back button closes the page.
        findViewById(R.id.set_back).setOnClickListener(v -> {
            finish();
        });
    }
}
