/*
 * Stand-in for the maker's base library (com.prisario.base.activity): its dialog root class.
 */
package com.prisario.base.activity;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Root of every dialog of the app (centred dialogs and bottom sheets). It keeps the host
 * activity in {@link #activity} while attached.
 */
public class BDialogFragment extends DialogFragment {
    public BActivity activity;
    private DialogInterface.OnDismissListener onDismissListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BActivity) {
            activity = (BActivity) context;
        }
    }

    /** Sets a listener told after the dialog has been dismissed (null for none). */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
