/*
 * Lets callers show any Dialog as a DialogFragment, so the dialog is tied to the screen's
 * lifecycle. A newInstance overload stores the builder, cancel listener and bottom flag in fields.
 * onCreateDialog then asks the builder for the dialog, onStart moves a bottom dialog into place,
 * and onCancel forwards a user cancel to the listener. The fields are not saved in the arguments
 * Bundle, so after a restore they are null and the fragment dismisses itself.
 */
package com.h916904335.mvh.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A DialogFragment whose dialog is built by the given OnCallDialog. A bottom dialog sits at the
 * bottom of the screen at full width.
 */
public class CommonDialogFragment extends DialogFragment {

    public interface OnCallDialog {
        Dialog getDialog(Context context);
    }

    public interface OnDialogCancelListener {
        void onCancel();
    }

    private OnCallDialog mOnCallDialog;
    private OnDialogCancelListener mCancelListener;
    private boolean isBottom;
    /**
     * Set in onDestroy so that a later dismissAllowingStateLoss through a kept reference does
     * nothing.
     */
    private boolean destroyed;

    public static CommonDialogFragment newInstance(OnCallDialog callDialog, boolean cancelable) {
        return newInstance(callDialog, cancelable, false, null);
    }

    public static CommonDialogFragment newInstance(OnCallDialog callDialog, boolean cancelable,
                                                   OnDialogCancelListener cancelListener) {
        return newInstance(callDialog, cancelable, false, cancelListener);
    }

    public static CommonDialogFragment newInstance(OnCallDialog callDialog, boolean cancelable, boolean isBottom,
                                                   OnDialogCancelListener cancelListener) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        // Controls both the back key and a touch outside; when it is false, onCancel and the
        // listener are never reached by the user.
        fragment.setCancelable(cancelable);
        fragment.mOnCallDialog = callDialog;
        fragment.mCancelListener = cancelListener;
        fragment.isBottom = isBottom;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored by the system without its builder: nothing to show.
        if (mOnCallDialog == null) {
            dismissAllowingStateLoss();
            // Still returns a real Dialog, because onCreateDialog must not return null while the
            // dismiss is pending.
            return super.onCreateDialog(savedInstanceState);
        }
        return mOnCallDialog.getDialog(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Done in onStart because the dialog and its window exist only after onCreateDialog. Only
        // gravity and width change, so a bottom dialog keeps its own height.
        if (isBottom && dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * DialogFragmentHelper keeps the last dialog of each kind; one destroyed with its screen has
     * nothing left to dismiss.
     */
    @Override
    public void dismissAllowingStateLoss() {
        if (!destroyed) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is optional. Only a cancel reaches it; a dismiss from code does not call
        // onCancel.
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }
}
