/*
 * Stand-in for the SweetDialog library, which no registry here serves: a framework DialogFragment
 * showing a title, a text and an image, with one confirm button that calls the listener.
 */
package io.pcyan.sweetdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class SweetDialog extends DialogFragment {

    public interface OnSweetClickListener {
        void onClick(SweetDialog sweetDialog);
    }

    private CharSequence title, content;
    private int imageRes;
    private boolean autoCancel;
    private OnSweetClickListener confirmListener;

    public static SweetDialog build() {
        return new SweetDialog();
    }

    public SweetDialog setCancelAble(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public SweetDialog autoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public SweetDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public SweetDialog setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public SweetDialog setCustomImage(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public SweetDialog setOnConfirmListener(OnSweetClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    /** May be called from any thread: the fragment manager runs the transaction on the main thread. */
    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(content)
                .setIcon(imageRes)
                .setPositiveButton("OK", null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null) {
                            confirmListener.onClick(SweetDialog.this);
                        }
                        if (autoCancel) {
                            dismiss();
                        }
                    }
                });
    }
}
