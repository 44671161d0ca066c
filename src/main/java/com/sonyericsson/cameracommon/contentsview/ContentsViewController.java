/*
 * Shows the latest saved picture as a clickable thumbnail in a container, with an optional early
 * thumbnail layered above it and a progress spinner on top. A capture takes an id from
 * createContentFrame, may show an early view through setEarlyThumbnailView and
 * startInsertAnimation, and ends with addContent. addContent drops the early view, hides the
 * spinner and shows the decoded image. reload fills the thumbnail from the media store instead,
 * and a click hands the latest uri to the listener.
 */
package com.sonyericsson.cameracommon.contentsview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The thumbnail of the latest saved content in a corner of the view finder. A capture reserves a
 * frame (a request id); the early thumbnail shows while the file is saved, and the saved content
 * replaces it. A click on the thumbnail opens the content.
 */
public class ContentsViewController {
    private final Activity mActivity;
    private final ViewGroup mContainer;
    private final ImageView mThumbnail;
    private final ProgressBar mProgress;
    private final FrameLayout mEarlyContainer;
    private View.OnClickListener mClickListener;
    /**
     * Both create methods return this counter and then advance it, e.g. 0, then 1, then 2.
     */
    private int mNextRequestId = 0;
    /**
     * Null until addContent or reload sets a uri; clicks are dropped while it is null.
     */
    private Uri mLatestUri;
    private boolean mClickEnabled = true;

    public ContentsViewController(Activity activity, ViewGroup container,
            View.OnClickListener clickListener) {
        mActivity = activity;
        mContainer = container;
        mClickListener = clickListener;
        mThumbnail = new ImageView(activity);
        mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mThumbnail.setVisibility(View.INVISIBLE);
        mThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uri goes into the clicked view's tag, so the listener can read which content
                // to open with getTag.
                if (mClickEnabled && mClickListener != null && mLatestUri != null) {
                    v.setTag(mLatestUri);
                    mClickListener.onClick(v);
                }
            }
        });
        mEarlyContainer = new FrameLayout(activity);
        mProgress = new ProgressBar(activity);
        mProgress.setVisibility(View.GONE);
        // Add order sets drawing order: the thumbnail at the bottom, the early thumbnail over it,
        // and the centred spinner above both.
        container.addView(mThumbnail, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(mEarlyContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(mProgress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public Uri getLatestUri() {
        return mLatestUri;
    }

    /** Reserves a frame for a capture that shows nothing until its content is known. */
    public synchronized int createClearContentFrame() {
        // synchronized, so captures started from different threads never get the same id.
        return mNextRequestId++;
    }

    /** Reserves a frame for a capture. */
    public synchronized int createContentFrame() {
        return mNextRequestId++;
    }

    /** The content of the request is saved: it becomes the thumbnail. */
    public void addContent(int requestId, Uri uri) {
        mLatestUri = uri;
        removeEarlyThumbnailView();
        mProgress.setVisibility(View.GONE);
        // Decodes on the calling thread with orientation 0. If decoding yields null, the previous
        // image stays, but the view is still made visible.
        Bitmap bitmap = loadThumbnail(uri);
        if (bitmap != null) {
            mThumbnail.setImageBitmap(bitmap);
        }
        mThumbnail.setVisibility(View.VISIBLE);
    }

    private Bitmap loadThumbnail(Uri uri) {
        return ThumbnailUtil.createThumbnail(mActivity, uri, 0);
    }

    /** Stops the animations and the progress of pending frames. */
    public void pause() {
        // Passing false also removes the early thumbnail, so a pending capture leaves no early
        // view behind.
        stopAnimation(false);
        mProgress.setVisibility(View.GONE);
    }

    /** Shows the latest image of the media store again. */
    public void reload() {
        Uri latest = null;
        // Asks only for the id column, newest DATE_TAKEN first, so the first row is the latest
        // picture; appending its id to the content uri gives that picture's uri.
        try (android.database.Cursor c = mActivity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            if (c != null && c.moveToFirst()) {
                latest = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(c.getLong(0)));
            }
        } catch (RuntimeException e) {
            // A failed query is handled like an empty store: the thumbnail is cleared and hidden.
            latest = null;
        }
        mLatestUri = latest;
        if (latest == null) {
            mThumbnail.setImageDrawable(null);
            mThumbnail.setVisibility(View.INVISIBLE);
        } else {
            // -1 is passed because this picture belongs to no reserved frame.
            addContent(-1, latest);
        }
    }

    public void disableClick() {
        mClickEnabled = false;
    }

    public void enableClick() {
        mClickEnabled = true;
    }

    public void hideThumbnail() {
        mThumbnail.setVisibility(View.INVISIBLE);
    }

    public void show() {
        mContainer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mContainer.setVisibility(View.INVISIBLE);
    }

    public void setEarlyThumbnailView(View view) {
        // Clearing first keeps at most one early view in the container.
        removeEarlyThumbnailView();
        if (view != null) {
            mEarlyContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void removeEarlyThumbnailView() {
        mEarlyContainer.removeAllViews();
    }

    /** The early thumbnail of the request slides in. */
    public void startInsertAnimation(int requestId) {
        mEarlyContainer.setVisibility(View.VISIBLE);
        // Starting from transparent and animating alpha to 1 fades the early thumbnail in.
        mEarlyContainer.setAlpha(0f);
        mEarlyContainer.animate().alpha(1f).start();
    }

    /** The request is being saved. */
    public void showProgress(int requestId) {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void stopAnimation(boolean keepVisible) {
        mContainer.clearAnimation();
        mEarlyContainer.animate().cancel();
        // Restores full opacity after cancelling, since a fade stopped midway would leave the
        // container partly transparent for the next capture.
        mEarlyContainer.setAlpha(1f);
        if (!keepVisible) {
            removeEarlyThumbnailView();
        }
    }

    public void startAnimation(Animation animation) {
        mContainer.startAnimation(animation);
    }
}
