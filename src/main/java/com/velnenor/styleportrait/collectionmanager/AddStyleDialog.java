/*
 * Lets the user pick an image source, camera or album, and on confirm posts a choose-image-source
 * event on the shared bus that carries the choice. createChooseView inflates the chooser and fills
 * its icons and labels from the installed apps, looked up through getApplicationIcon and
 * getApplicationName. Its two click listeners write the selection into the action field and swap
 * the highlight colours. The positive button reads action, posts the event with actPara set to it
 * and dismisses the dialog, while the negative button only dismisses.
 */
package com.velnenor.styleportrait.collectionmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.styleportrait.collectionmanager.utils.BusUtils;

public class AddStyleDialog extends DialogFragment {

    public static final String TAG = "AddStyleDialog";

    private static final String PACKAGE_NAME_CAMERA = "com.sonyericsson.android.camera";

    private static final String PACKAGE_NAME_ALBUM = "com.sonyericsson.album";

    /**
     * Selected source: 0 for camera, 1 for album. It starts at 1, so album is preselected, which
     * matches the blue album background set when the view is built.
     */
    private int action = 1;

    private AddStyleCallback mCallback;

    /**
     * Plain factory with no arguments; a callback, if needed, is attached afterwards through
     * setCallback.
     */
    static AddStyleDialog newInstance() {
        return new AddStyleDialog();
    }

    /**
     * Set callback.
     */
    public void setCallback(AddStyleCallback cb) {
        mCallback = cb;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.style_collection_add_new_style_txt)
                .setPositiveButton(R.string.style_collection_new_confirm_dialog_btn_ok_txt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both branches post the same event type with actPara equal to
                                // action, so subscribers tell camera from album by that value. The
                                // dialog is dismissed in every case.
                                if (action == 0) {
                                    BusUtils.Event event = new BusUtils.Event(
                                            BusUtils.Event.EVT_ACT_ON_CHOOSE_IMAGE_SOURCE);
                                    event.actPara = action;
                                    BusUtils.getBus().post(event);

                                } else if (action == 1) {
                                    BusUtils.Event event = new BusUtils.Event(
                                            BusUtils.Event.EVT_ACT_ON_CHOOSE_IMAGE_SOURCE);
                                    event.actPara = action;
                                    BusUtils.getBus().post(event);
                                }
                                dismiss();
                            }
                        }
                )
                .setNegativeButton(R.string.style_collection_delete_confirm_dialog_btn_cancel_txt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .setView(createChooseView()).create();
    }

    private View createChooseView() {
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.add_new_style_choose, null);
        final View camera = view.findViewById(R.id.camera);
        final View album = view.findViewById(R.id.album);
        // Album is highlighted up front so the visible selection agrees with action's initial
        // value of 1.
        album.setBackgroundColor(getResources().getColor(R.color.blue));
        ImageView camera_icon = (ImageView) view.findViewById(R.id.camera_icon);
        ImageView album_icon = (ImageView) view.findViewById(R.id.album_icon);
        // Each lookup returns null when the package is not installed; the icon is then left as the
        // layout provides it.
        Drawable mCamera = getApplicationIcon(PACKAGE_NAME_CAMERA);
        Drawable mAlbum = getApplicationIcon(PACKAGE_NAME_ALBUM);
        if (camera_icon != null && mCamera != null) {
            camera_icon.setImageDrawable(getApplicationIcon(PACKAGE_NAME_CAMERA));
        }
        if (album_icon != null && mAlbum != null) {
            album_icon.setImageDrawable(getApplicationIcon(PACKAGE_NAME_ALBUM));
        }
        TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);
        TextView tv_album = (TextView) view.findViewById(R.id.tv_album);
        if (tv_camera != null) {
            // A missing package yields an empty name, so the label shows blank text.
            tv_camera.setText(getApplicationName(PACKAGE_NAME_CAMERA));
        }
        if (tv_album != null) {
            tv_album.setText(getApplicationName(PACKAGE_NAME_ALBUM));
        }
        // The highlight and action must change together, because the OK button reads only action
        // and not the background colours.
        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                action = 0;
                camera.setBackgroundColor(getResources().getColor(R.color.blue));
                album.setBackgroundColor(getResources()
                        .getColor(R.color.background_transparent));

            }
        });
        album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                action = 1;
                album.setBackgroundColor(getResources().getColor(R.color.blue));
                camera.setBackgroundColor(getResources().
                        getColor(R.color.background_transparent));

            }
        });
        return view;
    }

    /** Returns the app name for a package name, or "" if it is not installed. */
    public CharSequence getApplicationName(String pkgName) {
        // Starts empty so a NameNotFoundException returns "" as the label. getActivity() must be
        // non-null, which holds while the dialog is being built in onCreateDialog.
        CharSequence name = "";
        try {
            PackageManager pkgManager = getActivity().getPackageManager();
            ApplicationInfo info = pkgManager.getApplicationInfo(pkgName, 0);
            name = pkgManager.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            return name;
        }
        return name;
    }

    /** Returns the app icon for a package name, or null if it is not installed. */
    public Drawable getApplicationIcon(String pkgName) {
        // Starts null so a NameNotFoundException returns no icon; callers check for null before
        // setting it.
        Drawable icon = null;
        try {
            PackageManager pkgManager = getActivity().getPackageManager();
            ApplicationInfo info = pkgManager.getApplicationInfo(pkgName, 0);
            icon = pkgManager.getApplicationIcon(info);
        } catch (PackageManager.NameNotFoundException e) {
            return icon;
        }
        return icon;
    }

    /** The interface of taking photo called. */
    public interface AddStyleCallback {

        /** New photo taken callback. */
        public void onPhotoAdded();

        /** Open image callback. */
        public void onImageAdded();
    }

}
