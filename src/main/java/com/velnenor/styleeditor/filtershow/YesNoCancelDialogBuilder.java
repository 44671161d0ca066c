/*
 * A dialog builder whose constructor sets the message from a string resource and attaches
 * listeners for the three buttons and for cancellation, all routed through one null-checked
 * helper; callers then create or show it as with any AlertDialog.Builder.
 */
package com.velnenor.styleeditor.filtershow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks a yes/no/cancel question. Each button runs its runnable, if there is one, and closes the
 * dialog; cancelling the dialog counts as the cancel button.
 */
public class YesNoCancelDialogBuilder extends AlertDialog.Builder {

    public YesNoCancelDialogBuilder(Context context, final Runnable yes, final Runnable no,
            final Runnable cancel, int messageId) {
        super(context);
        setMessage(messageId);
        setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                run(yes);
            }
        });
        setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                run(no);
            }
        });
        // Cancel sits on the neutral button, so yes and no keep the positive and negative slots.
        setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                run(cancel);
            }
        });
        // Back press, or a touch outside while the dialog is cancelable, fires this listener
        // instead of a button click, so the cancel action runs once for either path.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                run(cancel);
            }
        });
    }

    /**
     * Any of the three actions may be null; the matching choice then only closes the dialog.
     */
    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
