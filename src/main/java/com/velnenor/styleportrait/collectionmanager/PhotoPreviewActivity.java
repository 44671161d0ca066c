/*
 * Previews the image given as the intent's data URI before handing it to the style editor.
 * initView reads the URI and a style id extra and installs a custom action bar with cancel and
 * next buttons. It then decodes the bitmap within 720x1280 limits and runs face detection on the
 * bitmap's raw pixels. If decoding fails it shows a toast and finishes; if no face is found it
 * shows a non-cancelable alert whose OK finishes; otherwise it shows the image. Next forwards the
 * same URI and style id to an edit activity named by package and class, then closes this one.
 */
package com.velnenor.styleportrait.collectionmanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.velnenor.styleportrait.engine.faces.FaceRect;
import com.velnenor.styleportrait.engine.faces.NativeFaceEngine;

import java.nio.ByteBuffer;

/***
 * Deal with the event of opening pictures.
 */
public class PhotoPreviewActivity extends Activity {

    private Uri mUri = null;

    private static final String TAG = PhotoPreviewActivity.class.getSimpleName();

    private static final Boolean DEBUG = false;

    private Bitmap mBitmap;

    private BitmapUtils mBitmapUtil;

    private static final int MAX_WIDTH = 720;

    private static final int MAX_HEIGHT = 1280;

    private static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";

    private ByteBuffer mByteBuffer;

    private static final String PACKAGE_NAME = "com.velnenor.android.addoncamera.styleportrait";

    private static final String CLASS_NAME = "com.velnenor.styleeditor.style.StyleCreateActivity";

    public static final String STYLE_ID = "style_id";

    /**
     * -1 stands for no style id in the intent, and it is forwarded unchanged in that case.
     */
    private long styleId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // Runs after initView, even when initView has already called finish, because finish does
        // not end onCreate.
        int type = Utils.getLayoutType(this);
        if (type == Utils.LAYOUT_TYPE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else if (type == Utils.LAYOUT_TYPE_SW800DP
                || type == Utils.LAYOUT_TYPE_SW800DP_LAND) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if (DEBUG)
            Log.i(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns true only when the URI authority exactly equals the external storage documents
     * authority. uri must be non-null.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return EXTERNAL_STORAGE_DOCUMENTS.equals(uri.getAuthority());
    }

    private void initView() {
        mUri = getIntent().getData();
        styleId = getIntent().getLongExtra(STYLE_ID, -1);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View customActionBarView = inflater
                .inflate(R.layout.actionbar_button, null);
        customActionBarView.findViewById(R.id.actionbar_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        customActionBarView.findViewById(R.id.actionbar_next)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The explicit package and class name target a single activity. The same
                        // URI and style id this screen received are passed on.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setClassName(PACKAGE_NAME, CLASS_NAME);
                        intent.setData(mUri);
                        intent.putExtra(STYLE_ID, styleId);
                        startActivity(intent);
                        finish();
                    }
                });

        // Show the custom action bar view and hide the normal Home icon and
        // title.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customActionBarView);

        this.mBitmapUtil = new BitmapUtils(this);
        // MAX_WIDTH and MAX_HEIGHT are passed as limits to BitmapUtils; a null result is treated
        // as a failed open.
        mBitmap = mBitmapUtil.getBitmap(mUri, MAX_WIDTH, MAX_HEIGHT);

        if (mBitmap == null) {
            Toast.makeText(getApplicationContext(),
                    R.string.style_collection_toast_open_image_fail_txt,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // getByteCount gives the pixel data size. For a 720x1280 ARGB_8888 bitmap that is
            // 720*1280*4 = 3,686,400 bytes. ByteBuffer.allocate gives a heap buffer, so array()
            // below exposes the copied pixels.
            int byteCnt = mBitmap.getByteCount();
            mByteBuffer = ByteBuffer.allocate(byteCnt);
            mBitmap.copyPixelsToBuffer(mByteBuffer);

            NativeFaceEngine faceDetect = new NativeFaceEngine(this);
            FaceRect[] faceNumber = faceDetect.doFaceDetect(mByteBuffer.array(),
                    mBitmap.getWidth(), mBitmap.getHeight(), null);

            // A null or empty result both count as no face found.
            if (faceNumber == null || faceNumber.length <= 0) {
                // show dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog is not cancelable, so only OK closes it, and OK finishes the
                // activity.
                builder.setCancelable(false);
                builder.setMessage(R.string.style_collection_no_face_detect_txt)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).show();
            } else {
                final ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(mBitmap);
                // The content view is set only in this branch, so the failure paths never show the
                // image.
                setContentView(imageView);
            }
        }
    }
}
