/*
 * A nickname-editing dialog with a text field, a close icon and a submit button. Submit passes the
 * trimmed text to the registered OnSubmitListener, then hides the keyboard and dismisses the
 * dialog. If no listener is set, submit just closes the dialog. focusInput is separate from show
 * and is left to the caller, who calls it once the dialog is visible.
 */
package com.velbedex.jinri.module.login.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.common.iconfont.IconFont;
import com.velbedex.jinri.system.Application;

/**
 * 修改昵称Dialog类
 */
public class NickEditDialog extends Dialog {

    private Context context;
    private IconFont closeButton;
    private Button submitButton;
    private EditText nickEditText;
    private OnSubmitListener listener;

    public interface OnSubmitListener {
        void onSubmit(String nick);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * constructor for dialog
     *
     * @param context    Activity
     * @param themeResId dialog style resource id
     */
    public NickEditDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The layout and click handlers are set up in the constructor, so the views exist before
        // any setter or focusInput call.
        initView(context);
    }

    protected void initView(Context ctx) {
        this.context = ctx;
        setContentView(R.layout.dialog_general_modify_profile);
        closeButton = (IconFont) findViewById(R.id.close);
        nickEditText = (EditText) findViewById(R.id.user_nick);
        submitButton = (Button) findViewById(R.id.btn_submit);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is trimmed but not checked. For example, "  Amy " arrives as "Amy",
                    // and blank input arrives as "".
                    listener.onSubmit(nickEditText.getText().toString().trim());
                }
                // The keyboard is hidden while the field still has its window token, before
                // dismiss.
                hideKeyboard();
                dismiss();
            }
        });

    }

    /**
     * Makes the field focusable in touch mode, requests focus and asks the Application to show the
     * keyboard for it.
     */
    public void focusInput() {
        if (nickEditText != null) {
            nickEditText.setFocusable(true);
            nickEditText.setFocusableInTouchMode(true);
            nickEditText.requestFocus();
            Application.getInstance().showKeyboard(nickEditText);
        }
    }

    private void hideKeyboard() {
        if (nickEditText != null) {
            Application.getInstance().hideKeyboard(nickEditText.getWindowToken());
        }
    }
}
