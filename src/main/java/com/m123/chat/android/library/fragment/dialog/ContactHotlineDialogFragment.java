/*
 * Shows a fixed title-and-message alert on how to contact the hotline, with a single OK button.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;

/**
 * Shows how to reach the customer-care hotline (opened from the about screen).
 */
public class ContactHotlineDialogFragment extends DialogFragment {

    public static ContactHotlineDialogFragment newInstance() {
        return new ContactHotlineDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has a null listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.contactHotlineTitle)
                .setMessage(R.string.contactHotlineText)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
