/*
 * Wraps an AlertDialog, with its texts set in the constructor or through setTitle before showing.
 * Each show builds a new AlertDialog into the field, so dismiss, isShowing and
 * setCanceledOnTouchOutside act on the last one shown. The last two need a show first, as the
 * field is null until then.
 */
package com.landalia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * A confirm dialog (title, text, ok and cancel, where ok runs the listener), or a loading dialog.
 */
public class NormalDialog {
    private Context context;
    private String title, content, ok, cancel;
    private AlertDialog dialog;
    private OnButtonOkListener onButtonOkListener;

    /**
     * All texts stay null; the loading dialog uses only the title.
     */
    public NormalDialog(Context context) {
        this.context = context;
    }

    public NormalDialog(Context context, String title, String content, String ok, String cancel) {
        this(context);
        this.title = title;
        this.content = content;
        this.ok = ok;
        this.cancel = cancel;
    }

    public void setOnButtonOkListener(OnButtonOkListener onButtonOkListener) {
        this.onButtonOkListener = onButtonOkListener;
    }

    public void setTitle(int id) {
        // Changes only the text used by the next show, not a dialog already on screen.
        title = context.getString(id);
    }

    public void showDialog() {
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onButtonOkListener != null) {
                            onButtonOkListener.onClick();
                        }
                    }
                })
                .setNegativeButton(cancel, null).show();
    }

    public void showLoadingDialog() {
        // With no buttons, this dialog stays until dismiss or a cancel such as back.
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(new ProgressBar(context)).show();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public boolean isShowing() {
        // Returns false before the first show instead of failing on the null field.
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnButtonOkListener {
        void onClick();
    }
}
