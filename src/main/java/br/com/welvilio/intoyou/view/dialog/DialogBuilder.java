/*
 * Wraps one Dialog built from dialog_builder. The constructor finds the message, the content frame
 * and both buttons once; each setter fills and shows its part and returns this for chaining; show
 * and dismiss pass through to the Dialog. Callers set the parts and then call show, and any part
 * never set stays as the layout defines it.
 */
package br.com.welvilio.intoyou.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.welvilio.intoyou.R;

/**
 * Chainable dialog laid out by dialog_builder: a message, a content view and up to two buttons.
 * The buttons do not close the dialog; their listeners call dismiss() when they are done.
 */
public class DialogBuilder {

    private Dialog dialog;
    private TextView messageView;
    private FrameLayout contentLayout;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * The view last given to setView or setLayout; null until one of them is called.
     */
    private View contentView;

    public DialogBuilder(Context context) {
        dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Dialog rejects
        // window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_builder);

        messageView = (TextView) dialog.findViewById(R.id.tvDialogMessage);
        contentLayout = (FrameLayout) dialog.findViewById(R.id.vgDialogContent);
        positiveButton = (Button) dialog.findViewById(R.id.btnDialogPositive);
        negativeButton = (Button) dialog.findViewById(R.id.btnDialogNegative);
    }

    public DialogBuilder setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogBuilder setMessage(int messageId) {
        // Resolves the string with the dialog's own context.
        return setMessage(dialog.getContext().getString(messageId));
    }

    /**
     * Inflates the layout below the message; getContentView() returns it.
     */
    public DialogBuilder setLayout(int layoutId) {
        // Inflated with contentLayout as the parent but not attached, so the FrameLayout's layout
        // params apply; setView then attaches it.
        return setView(LayoutInflater.from(dialog.getContext()).inflate(layoutId, contentLayout, false));
    }

    public DialogBuilder setView(View view) {
        // Removing the old views first keeps a single content view, so a second call replaces the
        // first.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        contentView = view;
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Readies the dialog for typed input: the soft keyboard opens with it and the layout resizes.
     */
    public DialogBuilder enableKeyboard() {
        // The keyboard shows when the window takes focus, and the window resizes above it so the
        // content stays visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return this;
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
