/*
 * Builds a custom prompt dialog from the prompt layout, with a title, a text body, a countdown
 * view and one button. The constructors all call init, which inflates the layout and caches its
 * views, so the setters only work after construction. setDialogType picks either the static text
 * or a countdown that dismisses the dialog when it ends. setContent reads the mType state that
 * init sets.
 */
package com.evtatra.wifi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtatra.wifi.R;

public class PromptDialog extends Dialog {

    public static final String TAG = "PromptDialog";

    private TextView mPromptTitle;
    private TextView mPromptContent;
    private CountdownView mPromptCountdown;
    private Button mPromptOk;

    /**
     * Read only by setContent; init sets it to APPLY_AUTH, and no shown method changes it.
     */
    private Type mType;

    public enum Type {
        APPLY_AUTH,
        COUNTDOWN
    }

    public PromptDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public PromptDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public PromptDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout is inflated with a null parent and then set as the whole content view. Every
     * setter below uses the fields cached here.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptLayout = inflater.inflate(R.layout.prompt, null);
        mPromptTitle = (TextView) promptLayout.findViewById(R.id.prompt_title);
        mPromptContent = (TextView) promptLayout.findViewById(R.id.prompt_content);
        mPromptCountdown = (CountdownView) promptLayout.findViewById(R.id.prompt_content_countdown);
        mPromptOk = (Button) promptLayout.findViewById(R.id.prompt_btn);
        mType = Type.APPLY_AUTH;
        this.setContentView(promptLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space, so the dialog's size does not
     * change between the two types.
     */
    public void setDialogType(Type type) {
        switch (type) {
            case APPLY_AUTH:
                mPromptContent.setVisibility(View.VISIBLE);
                mPromptCountdown.setVisibility(View.INVISIBLE);
                mPromptOk.setText(R.string.prompt_ok);
                break;
            case COUNTDOWN:
                mPromptContent.setVisibility(View.INVISIBLE);
                mPromptCountdown.setVisibility(View.VISIBLE);
                mPromptOk.setText(R.string.shutdown_cancel);
                // Passes 5 * 1000 = 5000 and a step of 1000 to the countdown, so the dismiss
                // listener is registered just after the countdown starts.
                mPromptCountdown.start(5 * 1000, 1000);
                //倒计时结束后自动关闭提示框
                mPromptCountdown.setEndListener(new CountdownView.onEndListener() {
                    @Override
                    public void onEnd() {
                        dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Writes into the layout's own title view instead of the window title that Dialog.setTitle
     * would use.
     */
    @Override
    public void setTitle(CharSequence title) {
        mPromptTitle.setText(title);
    }

    public void setContent(String msg) {
        // Any other mType value drops the message silently.
        switch (mType) {
            case APPLY_AUTH:
                mPromptContent.setText(msg);
                break;
            default:
                break;
        }
    }

    public void setOkButtonListener(View.OnClickListener listener) {
        mPromptOk.setOnClickListener(listener);
    }

}
