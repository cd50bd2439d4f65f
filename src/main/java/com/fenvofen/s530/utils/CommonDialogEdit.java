/*
 * Dialog for editing an SSID and password: an SSID field filled from the constructor value, plus
 * new-password and confirm-password fields. Views are looked up in onCreate, after the content
 * view is set. Cancel reports false with the current texts and dismisses. Submit validates and, on
 * success, reports true but leaves dismissing to the listener, which receives the dialog for that
 * purpose.
 */
package com.fenvofen.s530.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvofen.s530.R;

public class CommonDialogEdit extends Dialog implements View.OnClickListener {

    /**
     * The newPassword argument is filled from the confirm field, which equals the first field
     * whenever confirm is true.
     */
    public interface OnCloseListener {
        /**
         * @param confirm 是否确认
         * @param newPassword 新的密码
         * @param newSsid 新的ssid
         */
        void onClick(Dialog dialog, boolean confirm, String newPassword, String newSsid);
    }

    private OnCloseListener listener;
    private String ssid;
    private TextView cancel;
    private TextView submit;
    private TextView title;
    private EditText newPassword;
    private EditText submitPassword;
    private EditText newSSID;
    private Context context;

    public void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }

    public CommonDialogEdit(Context context, String ssid) {
        super(context);
        // Kept for initView, which runs at first show through onCreate.
        this.ssid = ssid;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        // Outside touches are ignored, so the buttons or back are the only ways out.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        cancel = findViewById(R.id.cancel);
        submit = findViewById(R.id.submit);
        title = findViewById(R.id.title);
        newPassword = findViewById(R.id.newPassword);
        submitPassword = findViewById(R.id.submitPassword);
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        newSSID = findViewById(R.id.newSSID);
        // A null ssid leaves the field empty.
        newSSID.setText(ssid);
    }

    @Override
    public void onClick(View v) {
        // Only cancel and submit carry this listener; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel passes the current texts unvalidated, so a listener must check confirm
                // before using them.
                if (listener != null)
                    listener.onClick(CommonDialogEdit.this, false,
                            submitPassword.getText().toString(),
                            newSSID.getText().toString());
                dismiss();
                break;
            case R.id.submit:
                // Checks run in order and stop at the first failure with a long toast: SSID
                // non-empty, SSID at least 4 characters, both passwords non-empty, both at least 8
                // characters, then both equal.
                if(TextUtils.isEmpty(newSSID.getText().toString())){
                    Toast.makeText(context,
                            context.getResources().getString(R.string.ssid_null), Toast.LENGTH_LONG).show();
                    return;
                }
                // Length counts characters: "abc" fails and "abcd" passes.
                if(newSSID.getText().toString().length() < 4){
                    Toast.makeText(context,
                            context.getResources().getString(R.string.ssid_length_4), Toast.LENGTH_LONG).show();
                    return;
                }
                // The empty check comes first, so an empty field shows password_null, not
                // password_length_8.
                if( TextUtils.isEmpty(newPassword.getText().toString()) ||
                        TextUtils.isEmpty(submitPassword.getText().toString())){
                    Toast.makeText(context,
                            context.getResources().getString(R.string.password_null), Toast.LENGTH_LONG).show();
                    return;
                }
                if(newPassword.getText().toString().length() < 8 || submitPassword.getText().toString().length() < 8){
                    Toast.makeText(context,
                            context.getResources().getString(R.string.password_length_8), Toast.LENGTH_LONG).show();
                    return;
                }
                // Compared exactly: case-sensitive and without trimming.
                if (!newPassword.getText().toString().equals(submitPassword.getText().toString())){
                    Toast.makeText(context,
                            context.getResources().getString(R.string.two_password), Toast.LENGTH_LONG).show();
                    return;
                }
                // There is no dismiss on success, so the dialog stays open until the listener
                // closes it.
                if (listener != null)
                    listener.onClick(CommonDialogEdit.this, true,
                            submitPassword.getText().toString(),
                            newSSID.getText().toString());
                break;
        }
    }

}
