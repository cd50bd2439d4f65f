/*
 * Renders a bundled PDF as a column of images: the asset is copied to a cache file, each page is
 * drawn by PdfRenderer into a screen-wide white bitmap, and each bitmap goes into an ImageView
 * added to the pdf_pages layout. All of this runs on the main thread inside onCreate.
 */
package com.fenvofen.s530.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvofen.s530.R;
import com.fenvofen.s530.utils.LanguageUtil;
import com.fenvofen.s530.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the pages of the asset PDF named by the "fileName" extra under the "title" extra.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ((TextView) findViewById(R.id.center_title_tv)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.set_back).setOnClickListener(v -> finish());
        showPages(getIntent().getStringExtra("fileName"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ToastUtil.mContext = this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase));
    }

    /**
     * PdfRenderer needs a seekable file, so the asset is copied to the cache folder first.
     */
    private void showPages(String fileName) {
        LinearLayout pages = findViewById(R.id.pdf_pages);
        // Using the asset's name means each opening overwrites the same cache file.
        File file = new File(getCacheDir(), fileName);
        try (InputStream in = getAssets().open(fileName); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the copy fails the method returns here and the page list stays empty.
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows one open page at a time, so try-with-resources closes each
                // page before the next opens.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Height keeps the page's aspect ratio at screen width: a 612 x 792 page on a
                    // 1080 px screen gives 1080 * 792 / 612 = 1397 px after integer division.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // PdfRenderer draws only the page's marks onto a transparent new bitmap, so it
                    // is filled white first.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView view = new ImageView(this);
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(bitmap);
                    pages.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
