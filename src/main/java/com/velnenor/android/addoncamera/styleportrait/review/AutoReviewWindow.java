/*
 * Shows a just-saved picture, or a video's first frame, over the view finder after open(). hide()
 * removes it, triggered by a tap on the window, the auto-close timer or either menu button. open()
 * decodes the content before touching any state, so a failed open leaves the window as it was.
 * hide() clears the image and tells the review listener once per open. The edit button hands the
 * content to an outside editor; the delete button removes it through the content resolver and
 * reports the result to the content listener.
 */
package com.velnenor.android.addoncamera.styleportrait.review;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.commonsetting.CommonSettings;
import com.sonyericsson.cameracommon.mediasaving.updator.ContentResolverUtilListener;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;

import java.io.InputStream;

/**
 * Shows a picture just taken over the view finder, for a set time or until closed, with buttons
 * to edit or delete it.
 */
public class AutoReviewWindow extends FrameLayout implements OnSelectedReviewMenuButtonListener {
    /**
     * Decoding is subsampled by powers of two only while the longer side would stay at least this
     * many pixels.
     */
    private static final int MAX_SIZE = 1024;

    private MessagePopup mMessagePopup;
    private CommonSettings mCommonSettings;
    private ImageView mPicture;
    private ReviewMenuButton mEdit;
    private ReviewMenuButton mDelete;
    private Activity mActivity;
    private Uri mUri;
    private String mMimeType;
    private ReviewWindowListener mReviewListener;
    private ContentResolverUtilListener mContentListener;
    /**
     * A value of zero or less never schedules the auto close, so the window then stays until it is
     * hidden.
     */
    private int mDuration = -1;
    private boolean mIsOpened;

    private final Runnable mAutoClose = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public AutoReviewWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPicture = (ImageView) findViewById(R.id.auto_review_picture_image);
        mEdit = (ReviewMenuButton) findViewById(R.id.auto_review_edit);
        mDelete = (ReviewMenuButton) findViewById(R.id.auto_review_delete);
        mEdit.setOnSelectedListener(this);
        mDelete.setOnSelectedListener(this);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        setVisibility(View.GONE);
    }

    public void setup(MessagePopup messagePopup, CommonSettings commonSettings) {
        mMessagePopup = messagePopup;
        mCommonSettings = commonSettings;
    }

    /** How long the window stays, in ms; -1 until closed by the user. */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setOrientation(int orientation) {
        if (mPicture != null) {
            // Orientation 1 turns the image a quarter turn counter-clockwise; any other value
            // shows it upright.
            mPicture.setRotation(orientation == 1 ? -90f : 0f);
        }
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    /** Shows the content of the uri; false when it cannot be read. */
    public boolean open(Activity activity, Uri uri, String mimeType, Rect rect, int unused,
            int orientation, boolean isOneShot, ReviewWindowListener reviewListener,
            ContentResolverUtilListener contentListener) {
        // A mime type starting with video/ takes a frame from the video; any other type, or none,
        // is decoded as an image.
        Bitmap bitmap = mimeType != null && mimeType.startsWith("video/")
                ? loadVideoFrame(activity, uri, rect) : load(activity, uri, rect);
        if (bitmap == null) {
            return false;
        }
        // State is kept only after the content has decoded, so the buttons act on the content now
        // shown.
        mActivity = activity;
        mUri = uri;
        mMimeType = mimeType;
        mReviewListener = reviewListener;
        mContentListener = contentListener;
        mPicture.setImageBitmap(bitmap);
        mPicture.setRotation(orientation);
        // Edit needs an app that answers ACTION_EDIT for the uri and type. Both buttons are hidden
        // for a one-shot capture.
        mEdit.setVisibility(isEditorAvailable(activity, uri, mimeType) && !isOneShot
                ? View.VISIBLE : View.GONE);
        mDelete.setVisibility(isOneShot ? View.GONE : View.VISIBLE);
        setVisibility(View.VISIBLE);
        bringToFront();
        mIsOpened = true;
        // Drops a timer left by an earlier open, so it cannot close this content early.
        removeCallbacks(mAutoClose);
        if (mDuration > 0) {
            postDelayed(mAutoClose, mDuration);
        }
        if (mReviewListener != null) {
            mReviewListener.onReviewWindowOpen();
        }
        return true;
    }

    /**
     * The first frame of a video; one whose frames cannot be decoded (yet) shows as a dark frame
     * of its shape.
     */
    private static Bitmap loadVideoFrame(Context context, Uri uri, Rect rect) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                return frame;
            }
        } catch (RuntimeException e) {
            // No frame to show.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing held.
            }
        }
        // The placeholder is an eighth of the rect per side but at least 1 pixel. So 1920x1080
        // gives 240x135, and an empty rect gives 1x1.
        return Bitmap.createBitmap(Math.max(1, rect.width() / 8), Math.max(1, rect.height() / 8),
                Bitmap.Config.RGB_565);
    }

    private static Bitmap load(Context context, Uri uri, Rect rect) {
        int sample = 1;
        // The rect, not the stored image, sets the sample. With 4000x3000, 4000/2 is 2000, so the
        // sample goes to 2; then 4000/4 is 1000, below 1024, so decoding uses 2.
        int longer = Math.max(rect.width(), rect.height());
        while (longer / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A null stream, or any exception while opening or decoding, gives null, which open()
            // reports as false.
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    public void hide() {
        removeCallbacks(mAutoClose);
        setVisibility(View.GONE);
        // Repeated hides only re-hide the view. The image is cleared and the listener told only
        // for the first hide after an open.
        if (mIsOpened) {
            mIsOpened = false;
            if (mPicture != null) {
                mPicture.setImageDrawable(null);
            }
            if (mReviewListener != null) {
                mReviewListener.onReviewWindowClose();
            }
        }
    }

    @Override
    public void onSelected(ReviewMenuButton button) {
        onSelected(button, null);
    }

    @Override
    public void onSelected(ReviewMenuButton button, RotatableDialog dialog) {
        if (button == mEdit) {
            // The launch result is ignored: the window closes whether or not an editor started.
            launchEditor(mActivity, mUri, mMimeType);
            hide();
        } else if (button == mDelete) {
            boolean deleted = false;
            try {
                // Counts as deleted only when the resolver removed at least one row. A
                // RuntimeException counts as not deleted.
                deleted = mActivity.getContentResolver().delete(mUri, null, null) > 0;
            } catch (RuntimeException e) {
                deleted = false;
            }
            Uri uri = mUri;
            hide();
            if (mContentListener != null) {
                mContentListener.onDeleted(deleted, uri);
            }
        }
    }

    private static Intent editIntent(Uri uri, String mimeType) {
        // Grants the editor read and write access to the uri, so it can open and save the content.
        return new Intent(Intent.ACTION_EDIT).setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** True when an app can edit the content. */
    public static boolean isEditorAvailable(Context context, Uri uri, String mimeType) {
        return uri != null
                && !context.getPackageManager().queryIntentActivities(
                        editIntent(uri, mimeType), 0).isEmpty();
    }

    /** Opens the content in an editor; false when none can take it. */
    public static boolean launchEditor(Activity activity, Uri uri, String mimeType) {
        // A null activity or uri returns false at once. Of startActivity's failures, only
        // ActivityNotFoundException becomes false; others reach the caller.
        if (activity == null || uri == null) {
            return false;
        }
        try {
            activity.startActivity(editIntent(uri, mimeType));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
