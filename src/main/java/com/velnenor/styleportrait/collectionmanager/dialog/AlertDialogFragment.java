/*
 * Shows a two-button alert dialog whose icon is an image file under the app's private files
 * directory. newInstance puts the icon name, title, message and button labels into the argument
 * Bundle, keeps the two click listeners in fields, and marks the instance as retained.
 * onCreateDialog reads the texts back from the arguments, loads the icon through getIconDrawable
 * and builds the AlertDialog. onDestroyView detaches the old dialog's dismiss message when the
 * view is torn down.
 */
package com.velnenor.styleportrait.collectionmanager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Set from the arguments in onCreateDialog; getIconDrawable needs mIcon, so it only works
     * after those assignments.
     */
    private String mIcon;
    private String mTitle;
    private String mMessage;
    private String mNegativeBtnText;
    private String mPositiveBtnText;

    /**
     * Create a new instance of AlertDialogFragment,
     * providing icon, texts and button listeners.
     */
    public static AlertDialogFragment newInstance(String icon, String title, String message,
                                                   String negativeBtnText, String positiveBtnText,
                                                   DialogInterface.OnClickListener negativeButton,
                                                   DialogInterface.OnClickListener positiveButton) {
        AlertDialogFragment dlg = new AlertDialogFragment();
        Bundle args = new Bundle();
        dlg.setArguments(args);

        args.putString("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("negativeBtnText", negativeBtnText);
        args.putString("positiveBtnText", positiveBtnText);

        // Listeners live only in fields, not in the arguments, so the instance is kept across
        // the activity's re-creation.
        dlg.mNegativeButton = negativeButton;
        dlg.mPositiveButton = positiveButton;
        dlg.setRetainInstance(true);

        return dlg;
    }

    private DialogInterface.OnClickListener mNegativeButton;
    private DialogInterface.OnClickListener mPositiveButton;

    /**
     * Create the alert dialog from the arguments.
     * @param savedInstanceState
     * @return The alert dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects the fragment to have been made by newInstance, because the arguments Bundle is
        // read here without a null check.
        Bundle b = getArguments();
        mIcon = b.getString("icon");
        mTitle= b.getString("title");
        mMessage= b.getString("message");
        mNegativeBtnText= b.getString("negativeBtnText");
        mPositiveBtnText= b.getString("positiveBtnText");

        // The icon must be loaded after mIcon is assigned above, since getIconDrawable resolves
        // its path from that field.
        Drawable iconDrawable = getIconDrawable();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(iconDrawable)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setNegativeButton(mNegativeBtnText, mNegativeButton)
                .setPositiveButton(mPositiveBtnText, mPositiveButton);
        return builder.create();
    }

    /**
     * The kept instance's dialog goes with the old view, and its late dismiss notice would
     * otherwise remove the fragment that shows the new dialog.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private Drawable getIconDrawable() {
        Context context = getActivity().getApplicationContext();
        // mIcon is a path relative to the files directory; for example "icons/a.png" resolves to
        // <filesDir>/icons/a.png.
        File iconFile = new File(context.getFilesDir(), mIcon);
        Uri uri = Uri.fromFile(iconFile);
        InputStream inputStream = null;
        try {
            // If the file does not exist, the exception is only logged and inputStream stays null.
            inputStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The file URI string serves as the drawable's source name.
        Drawable drawable = Drawable.createFromStream(inputStream, uri.toString());
        // The stream is closed only if it was actually opened, and a failed close is only logged.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }
}
