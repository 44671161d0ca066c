/*
 * Shows the camera's dialogs and toasts and keeps one dialog at a time in mDialog. Each show
 * method first builds a dialog through create, which dismisses the current dialog, applies the
 * stored sensor orientation and wraps the dismiss listener. It then adds buttons and passes the
 * dialog to show. The state listener hears of every dialog opening and closing, and the storage
 * listener hears only of storage error dialogs. Toasts go straight to RotatableToast and are not
 * tracked.
 */
package com.sonyericsson.cameracommon.messagepopup;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.mediasaving.StorageController.StorageDialogStateListener;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;
import com.sonyericsson.cameracommon.rotatableview.RotatableToast;

/**
 * Shows the camera's message dialogs and toasts, turned to the current sensor orientation. It
 * tells its state listener when a dialog opens and closes.
 */
public class MessagePopup {

    /** Leaves the application; used by the error popups that end the camera. */
    public interface TerminateListener {
        void onTerminate();
    }

    /** Hears of message dialogs opening and closing. */
    public interface MessagePopupStateListener {
        void onPopupOpened();

        void onPopupClosed();
    }

    private final Activity mActivity;
    private final TerminateListener mTerminateListener;
    private MessagePopupStateListener mStateListener;
    private StorageDialogStateListener mStorageDialogStateListener;
    /**
     * The dialog currently held; it is set back to null when that same dialog is dismissed.
     */
    private RotatableDialog mDialog;
    private int mOrientation = 2;

    public MessagePopup(Activity activity, TerminateListener terminateListener) {
        mActivity = activity;
        mTerminateListener = terminateListener;
    }

    public void setMessagePopupStateListener(MessagePopupStateListener listener) {
        mStateListener = listener;
    }

    public void setStorageDialogStateListener(StorageDialogStateListener listener) {
        mStorageDialogStateListener = listener;
    }

    public void setSensorOrientation(int orientation) {
        // Kept for dialogs created later and also pushed to the dialog now shown.
        mOrientation = orientation;
        if (mDialog != null) {
            mDialog.setSensorOrientation(orientation);
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private RotatableDialog create(int titleId, int messageId, boolean cancelable,
            final DialogInterface.OnDismissListener dismissListener) {
        // Only one dialog is kept, so any current one is dismissed before the new one is made.
        dismiss();
        final RotatableDialog dialog = new RotatableDialog(mActivity);
        // An id of 0 means no title or no message.
        if (titleId != 0) {
            dialog.setTitle(titleId);
        }
        if (messageId != 0) {
            dialog.setMessage(mActivity.getString(messageId));
        }
        dialog.setCancelable(cancelable);
        dialog.setSensorOrientation(mOrientation);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The old dialog's dismissal can arrive after a newer dialog has replaced it; the
                // check keeps that late call from clearing the newer one.
                if (mDialog == dialog) {
                    mDialog = null;
                }
                // The state listener hears first, then the caller's own dismiss listener runs.
                if (mStateListener != null) {
                    mStateListener.onPopupClosed();
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(d);
                }
            }
        });
        mDialog = dialog;
        return dialog;
    }

    private RotatableDialog show(RotatableDialog dialog) {
        // On a finishing activity nothing is shown and the open listener is not told, but the
        // dialog is still returned and held as current.
        if (mActivity.isFinishing()) {
            return dialog;
        }
        dialog.show();
        if (mStateListener != null) {
            mStateListener.onPopupOpened();
        }
        return dialog;
    }

    private final DialogInterface.OnClickListener mTerminateOnClick =
            new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Without a terminate listener, OK does nothing more.
            if (mTerminateListener != null) {
                mTerminateListener.onTerminate();
            }
        }
    };

    /** An error with one button; its listeners decide how the camera ends. */
    public RotatableDialog showErrorOkExit(int titleId, boolean cancelable, int messageId,
            int okId, DialogInterface.OnClickListener okListener,
            DialogInterface.OnDismissListener dismissListener,
            DialogInterface.OnKeyListener keyListener) {
        RotatableDialog dialog = create(titleId, messageId, cancelable, dismissListener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(okId), okListener);
        dialog.setOnKeyListener(keyListener);
        return show(dialog);
    }

    /** An error the user cannot close; it stays until the cause ends or the camera is left. */
    public RotatableDialog showErrorUncancelable(int messageId, int titleId, boolean hasTitle) {
        // When hasTitle is false, 0 is passed so no title is set; the dialog is never cancelable.
        RotatableDialog dialog = create(hasTitle ? titleId : 0, messageId, false, null);
        return show(dialog);
    }

    /** A message with an OK button. */
    public RotatableDialog showOk(int messageId, int titleId, boolean cancelable, int okId,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnDismissListener dismissListener) {
        RotatableDialog dialog = create(titleId, messageId, cancelable, dismissListener);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(okId), okListener);
        return show(dialog);
    }

    /** The terms of use, with accept and decline buttons. */
    public RotatableDialog showDisclaimer(Activity activity,
            DialogInterface.OnClickListener acceptListener,
            DialogInterface.OnClickListener declineListener,
            DialogInterface.OnDismissListener dismissListener) {
        RotatableDialog dialog = create(R.string.cam_strings_term_of_use_title_txt,
                R.string.cam_strings_term_of_use_txt, false, dismissListener);
        // Button labels come from the activity passed in, not the one held.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                activity.getString(R.string.cam_strings_term_of_use_accept_txt), acceptListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.cam_strings_term_of_use_decline_txt), declineListener);
        return show(dialog);
    }

    /** The camera device failed; OK leaves the camera. */
    public RotatableDialog showDeviceErrorMessage() {
        // Not cancelable, so the only way out is OK, which calls the terminate listener.
        RotatableDialog dialog = create(R.string.cam_strings_error_dialog_title_txt,
                R.string.cam_strings_error_device_not_available_txt, false, null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mActivity.getString(R.string.cam_strings_ok_txt), mTerminateOnClick);
        return show(dialog);
    }

    /** A device policy disables the camera; OK leaves the camera. */
    public RotatableDialog showCameraDisabledMessage() {
        // Shows the same dialog as showDeviceErrorMessage.
        return showDeviceErrorMessage();
    }

    /** Zoom is not available with this camera. */
    public void showZoomHelpMessage(boolean isZoomSupported) {
        // The help text when zoom is supported, else the not-supported text, always shown briefly
        // at the bottom.
        showRotatableToastMessage(isZoomSupported ? R.string.cam_strings_zoom_help_txt
                : R.string.cam_strings_zoom_not_supported_txt, Toast.LENGTH_SHORT,
                RotatableToast.ToastPosition.BOTTOM);
    }

    public void showRotatableToastMessage(int messageId, int duration,
            RotatableToast.ToastPosition position) {
        RotatableToast.show(mActivity, messageId, duration, position);
    }

    /** A storage problem; the storage dialog listener hears of it opening and closing. */
    public RotatableDialog showStorageError(int messageId) {
        RotatableDialog dialog = create(R.string.cam_strings_error_memory_title_txt, messageId,
                true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // In create's wrapper this runs after the state listener's onPopupClosed.
                        if (mStorageDialogStateListener != null) {
                            mStorageDialogStateListener.onCloseStorageDialog();
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mActivity.getString(R.string.cam_strings_ok_txt),
                (DialogInterface.OnClickListener) null);
        // Told before show is called, so it hears of the opening whether or not show goes ahead.
        if (mStorageDialogStateListener != null) {
            mStorageDialogStateListener.onOpenStorageDialog();
        }
        return show(dialog);
    }
}
