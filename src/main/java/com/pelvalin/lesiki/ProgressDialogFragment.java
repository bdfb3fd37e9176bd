/*
 * Shows an indeterminate progress dialog with a Cancel button and a message that is passed in
 * through fragment arguments. Pressing Cancel sends INTENT_CANCEL through the local broadcast
 * manager and then dismisses the dialog. Whatever started the work can listen for that broadcast
 * to stop it.
 */
package com.pelvalin.lesiki;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

public class ProgressDialogFragment extends DialogFragment {
    private static final String MESSAGE = "MESSAGE";
    /**
     * The package name is joined with no separator, giving "com.pelvalin.lesikiCANCEL";
     * receivers must match this constant.
     */
    public static final String INTENT_CANCEL = ProgressDialogFragment.class.getPackage().getName() + "CANCEL";
    private ProgressDialog progressDialog;

    /**
     * The message goes into the arguments bundle rather than a field, so it is still there when
     * the framework recreates the fragment and calls onCreateDialog again.
     */
    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getArguments().getString(MESSAGE));
        progressDialog.setIndeterminate(true);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(INTENT_CANCEL));
                dismiss();
            }
        });
        // With cancelable set to false, back presses and outside touches do not close the dialog.
        // A user who wants to quit must use the Cancel button, which is the only path that sends
        // the cancel broadcast.
        setCancelable(false);
        return progressDialog;
    }

}
