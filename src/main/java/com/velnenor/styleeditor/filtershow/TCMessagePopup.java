/*
 * Builds and shows two kinds of non-cancelable alert dialogs from a Context: a configurable error
 * dialog and a terms-of-use dialog whose accept button is enabled only while its checkbox is
 * ticked. The latest dialog of each kind is held in a field so destoryAll() can dismiss both.
 * Showing a new terms dialog first dismisses the previous one, while a new error dialog just
 * replaces the stored reference.
 */
package com.velnenor.styleeditor.filtershow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnenor.android.addoncamera.styleportrait.R;

/**
 * Shows error dialogs and the terms of use disclaimer dialog.
 */
public class TCMessagePopup {

    private Context mContext;
    /**
     * Sentinel for the int arguments of showErrorDialog: passing it for the title, message,
     * positive or negative button id leaves that part out of the dialog.
     */
    public static final int NO_RESOURCE_ID = -1;
    private AlertDialog mTCDialog = null;
    private AlertDialog mErrDialog = null;

    public TCMessagePopup(Context context) {
        mContext = context;
    }

    /** Show a dialog to the user. */
    public AlertDialog showErrorDialog(int titleID, boolean needAlertIcon,
            int messageID, int buttonID, DialogInterface.OnClickListener onOkClickListener,
        int cancelButtonID, DialogInterface.OnClickListener onCancelClickListener,
                DialogInterface.OnDismissListener onDismissListener,
                DialogInterface.OnKeyListener onKeyListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        if (NO_RESOURCE_ID != titleID) {
            builder.setTitle(titleID);
        }
        if (NO_RESOURCE_ID != buttonID) {
            builder.setPositiveButton(buttonID, onOkClickListener);
        }
        if (NO_RESOURCE_ID != cancelButtonID) {
            builder.setNegativeButton(cancelButtonID, onCancelClickListener);
        }
        if (NO_RESOURCE_ID != messageID) {
            builder.setMessage(messageID);
        }
        if (needAlertIcon) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        // With cancelable false, back presses and outside taps do not close the dialog, so the
        // buttons, the key listener or code must dismiss it.
        builder.setOnDismissListener(onDismissListener).setOnKeyListener(
                onKeyListener).setCancelable(false);

        // The field is overwritten, so destoryAll() reaches only the most recently shown error
        // dialog.
        mErrDialog = builder.create();
        mErrDialog.show();

        return mErrDialog;
    }

    /**
     * Show disclaimer dialog.
     */
    public AlertDialog showDisclaimer(DialogInterface.OnClickListener onOkClickListener,
                               DialogInterface.OnClickListener onCancelClickListener) {
        AlertDialog dialog = null;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (layoutInflater != null) {
            // Keeps at most one terms dialog on screen across repeated calls.
            if (mTCDialog != null) {
                mTCDialog.dismiss();
            }

            View content = layoutInflater.inflate(R.layout.disclaimer_content, null);

            CheckBox tcCheckBox = (CheckBox) content.findViewById(R.id.check_box);
            TextView tcLinkV = (TextView) content.findViewById(R.id.terms_link);
            String tcBodyTxt = mContext.getResources().getString(
                    R.string.cam_strings_term_of_use_consent_txt);

            // The consent text is parsed as HTML; the LinkMovementMethod set below makes its links
            // respond to taps.
            tcLinkV.setText(Html.fromHtml(tcBodyTxt));
            // The listener reads mTCDialog when the box changes, so it acts on whatever dialog the
            // field then holds, which is the one created below.
            tcCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mTCDialog != null) {
                        if (isChecked) {
                            setPositiveButtonEnabled(mTCDialog, true);
                        } else {
                            setPositiveButtonEnabled(mTCDialog, false);
                        }
                    }
                }
            });
            tcLinkV.setMovementMethod(LinkMovementMethod.getInstance());

            int leftRightPadding = mContext.getResources().
                    getDimensionPixelSize(R.dimen.terms_conditions_dlg_padding_lr);
            int topPadding = mContext.getResources().
                    getDimensionPixelSize(R.dimen.terms_conditions_dlg_padding_top);
            int bottomPadding = mContext.getResources().
                    getDimensionPixelSize(R.dimen.terms_conditions_dlg_padding_bottom);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            builder.setTitle(R.string.cam_strings_term_of_use_title_txt);
            builder.setPositiveButton(R.string.cam_strings_term_of_use_accept_txt,
                    onOkClickListener);
            builder.setNegativeButton(R.string.cam_strings_term_of_use_decline_txt,
                    onCancelClickListener);

            builder.setCancelable(false);

            mTCDialog = builder.create();
            // The custom content goes in after create() and before show(), with the same padding
            // on left and right.
            mTCDialog.setView(content, leftRightPadding, topPadding, leftRightPadding,
                    bottomPadding);
            mTCDialog.show();

            // Dialog buttons exist only after show(); if the box is already unchecked,
            // setChecked(false) fires no listener, so the explicit call below is what starts
            // accept disabled.
            tcCheckBox.setChecked(false);
            if (mTCDialog != null) {
                setPositiveButtonEnabled(mTCDialog, false);
            }
            // The method returns null only when LayoutInflater.from gave null.
            dialog = mTCDialog;
        }

        return dialog;
    }

    /**
     * The null checks cover a missing dialog and a dialog whose positive button has not been
     * created yet.
     */
    private void setPositiveButtonEnabled(AlertDialog dlg, boolean enabled) {
        if (null != dlg) {
            Button addButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
            if (null != addButton) {
                addButton.setEnabled(enabled);
            }
        }
    }

    /**
     * Dismisses all dialogs.
     */
    public void destoryAll() {
        // Both fields are cleared after dismissal, so a repeated call does nothing and the next
        // showDisclaimer has no old dialog to dismiss.
        if (null != mTCDialog) {
            mTCDialog.dismiss();
            mTCDialog = null;
        }
        if (null != mErrDialog) {
            mErrDialog.dismiss();
            mErrDialog = null;
        }
    }

}
