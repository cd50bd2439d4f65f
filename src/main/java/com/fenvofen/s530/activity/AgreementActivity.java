/*
 * Shows the user agreement and privacy prompt and reports the user's choice to the caller through
 * the activity result. The two document names in the prompt text become underlined links that open
 * HtmlActivity on bundled HTML assets. Confirming stores a flag in the shared preferences named
 * after the package and finishes with RESULT_OK. Refusing, or pressing back twice quickly,
 * finishes with RESULT_CANCELED.
 */
package com.fenvofen.s530.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvofen.s530.R;
import com.fenvofen.s530.utils.ToastUtil;

import java.util.Locale;

public class AgreementActivity extends BaseActivity {

    /**
     * Time of the last back press in milliseconds; it is 0 until the first press.
     */
    private long last_press_back_time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so that BaseActivity requests its window transition feature before
        // setContentView, which that request must precede.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.user_agreement_and_privacy_police);
        TextView textDetail = findViewById(R.id.text_detail);
        String text = getString(R.string.user_agreement_and_privacy_police_alert);
        // clickablePart[k] is paired by index with clickableSpans[k]: the agreement link first,
        // then the privacy link.
        String clickablePart[] = new String[]{getString(R.string.user_agreement), getString(R.string.privacy_police)};
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpans[] = new ClickableSpan[]{
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(AgreementActivity.this, HtmlActivity.class);
                        intent.putExtra("url", "file:///android_asset/user_agreement.html");
                        intent.putExtra("title", getResources().getString(R.string.user_agreement));
                        AgreementActivity.this.startActivity(intent);
                    }
                }, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(AgreementActivity.this, HtmlActivity.class);
                intent.putExtra("url", "file:///android_asset/privacy_police.html");
                intent.putExtra("title", getResources().getString(R.string.privacy_police));
                AgreementActivity.this.startActivity(intent);
            }
        }
        };
        for (int k = 0; k < clickablePart.length; k++) {
            String partStr = clickablePart[k];
            // Both strings are lowercased with Locale.ROOT so the match ignores case without
            // locale-specific rules, and only the first occurrence is linked. For example, "Read
            // the User Agreement" matches "user agreement" at 9, giving an end of 9+14=23.
            int startIndex = text.toLowerCase(Locale.ROOT).indexOf(partStr.toLowerCase(Locale.ROOT));
            // A name that is not found in the text gets no underline and no link.
            if (startIndex != -1) {
                int endIndex = startIndex + partStr.length();
                spannableString.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(clickableSpans[k], startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        textDetail.setMovementMethod(LinkMovementMethod.getInstance());
        textDetail.setText(spannableString);
    }

    @Override
    public void onBackPressed() {
        // The first press always shows the toast, because last_press_back_time starts at 0. A
        // second press within 2000 ms finishes with RESULT_CANCELED; for example, presses at t and
        // t+1500 ms close the screen.
        if (System.currentTimeMillis() - last_press_back_time < 2000) {
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        } else {
            last_press_back_time = System.currentTimeMillis();
            ToastUtil.showShortMsg(R.string.press_again_exit);
        }
    }

    public void onPressConfirm(View view) {
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(NewMainActivity.DID_CONFIRM_AGREEMENT_KEY, true);
        // commit writes synchronously and returns false on failure; in that case no result is set
        // and the screen stays open.
        if (editor.commit()) {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    public void onPressRefuse(View view) {
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }
}
