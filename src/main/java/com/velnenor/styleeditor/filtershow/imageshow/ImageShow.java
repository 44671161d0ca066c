/*
 * A view that draws the loader's large bitmap, or a filtered copy of it, fitted and centred in its
 * bounds, optionally with white frames over the detected faces and with a long-press look at the
 * unfiltered photo. Rendering and saving share one static single-thread daemon executor, so they
 * run in the order asked and a save waits behind pending renders. Each render takes a number from
 * mRenderCount, and only the newest result is shown. The loader supplies both the bitmap and the
 * imageLoaded trigger, so setImageLoader comes before anything can be drawn.
 */
package com.velnenor.styleeditor.filtershow.imageshow;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.filtershow.FilterShowActivity;
import com.velnenor.styleeditor.filtershow.cache.ImageLoader;
import com.velnenor.styleeditor.filtershow.presets.ImagePreset;
import com.velnenor.styleportrait.neo.engineapi.IStyleEngineCB;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows the loaded photo with its preset applied. The preset runs on a worker thread, one run
 * after the other; when a run asked for by setImagePreset ends, the activity is told through
 * {@link IStyleEngineCB#callBack(boolean)} with false. A long press shows the photo without its
 * filters.
 */
public class ImageShow extends View implements ImageLoader.Listener {

    private static final String TAG = ImageShow.class.getSimpleName();
    private static final int JPEG_QUALITY = 90;
    private static final int FACE_FRAME_WIDTH = 3;

    /**
     * Static, so every ImageShow in the process queues on this one daemon thread.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "ImageShow");
                    t.setDaemon(true);
                    return t;
                }
            });

    /**
     * A face found on the photo, in photo pixels.
     */
    public static class FaceRectItem {
        private final Rect mRect;
        private final int mIndex;

        /**
         * Coordinates stay in large-bitmap pixels; onDraw scales them with the same factor and
         * offset as the photo.
         */
        public FaceRectItem(RendererManagerProxy.FaceRect face) {
            mRect = new Rect(face.left, face.top, face.right, face.bottom);
            mIndex = face.index;
        }

        public Rect getRect() {
            return mRect;
        }

        public int getIndex() {
            return mIndex;
        }
    }

    /**
     * Where the photo was last drawn, in view pixels; recomputed on each onDraw and left empty
     * when nothing was drawn.
     */
    protected Rect mImageBounds = new Rect();
    /**
     * Set by a long press and cleared on the next up or cancel, so the unfiltered photo shows only
     * while the finger stays down.
     */
    protected boolean mTouchShowOriginal = false;
    protected Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<FaceRectItem> mFaceRects = new ArrayList<FaceRectItem>();
    private GestureDetector mGestureDetector;
    private ImageLoader mImageLoader;
    private ImagePreset mImagePreset;
    /**
     * Latest accepted render result; null until the first render ends, so until then onDraw shows
     * the unfiltered photo.
     */
    private Bitmap mFilteredImage;
    /**
     * Counts render requests on the main thread; a result is accepted only if no newer request
     * started meanwhile.
     */
    private int mRenderCount = 0;
    private boolean mShowStyle = true;
    private boolean mStyleEnabled = false;
    private boolean mShowFaces = false;

    public ImageShow(Context context) {
        super(context);
        setupGestureDetector(context);
    }

    public ImageShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestureDetector(context);
    }

    public void setupGestureDetector(Context context) {
        mGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true from onDown lets the detector follow the rest of the
                        // gesture and report a long press.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        mTouchShowOriginal = true;
                        invalidate();
                    }
                });
    }

    public void setImageLoader(ImageLoader loader) {
        mImageLoader = loader;
        if (loader != null) {
            // Registering makes imageLoaded start a render as soon as the loader finishes.
            loader.addListener(this);
        }
    }

    @Override
    public void imageLoaded() {
        // A finished load does not tell the activity; only a preset change does.
        render(false);
    }

    public ImagePreset getImagePreset() {
        return mImagePreset;
    }

    public void setImagePreset(ImagePreset preset) {
        mImagePreset = preset;
        // If the photo is not loaded yet, nothing is queued and the activity is not told; the
        // render then comes from imageLoaded, with tellActivity false.
        render(true);
    }

    /**
     * Shows the photo with its filters (true) or without them (false).
     */
    public void setStyleVisibility(boolean visible) {
        mShowStyle = visible;
        invalidate();
    }

    /**
     * Styles are enabled when faces were found; only then are the faces marked.
     */
    public void enableStyle(boolean enable) {
        mStyleEnabled = enable;
        if (!enable) {
            // Disabling also hides frames already shown; enabling alone shows none until detect is
            // called.
            mShowFaces = false;
        }
        invalidate();
    }

    public void setAllFaceRectItem(ArrayList<RendererManagerProxy.FaceRect> faces) {
        // Rebuilt from scratch, and a null list just empties it; frames appear only after detect.
        mFaceRects.clear();
        if (faces != null) {
            for (RendererManagerProxy.FaceRect face : faces) {
                mFaceRects.add(new FaceRectItem(face));
            }
        }
    }

    public ArrayList<FaceRectItem> getAllFaceRects() {
        return mFaceRects;
    }

    /**
     * Marks the found faces on the photo until it is next touched.
     */
    public void detect() {
        // Frames show only when styles are enabled and at least one face is known; otherwise any
        // frames already shown are hidden.
        mShowFaces = mStyleEnabled && !mFaceRects.isEmpty();
        invalidate();
    }

    public boolean hasModifications() {
        return mImagePreset != null && mImagePreset.hasModifications();
    }

    public boolean showTitle() {
        return false;
    }

    /**
     * With no loader, onDraw draws nothing and render queues nothing.
     */
    public void clear() {
        mImageLoader = null;
        mFilteredImage = null;
        mFaceRects.clear();
    }

    private void render(final boolean tellActivity) {
        // The bitmap and preset are captured on the main thread, so later changes do not affect a
        // run already queued.
        final Bitmap original = mImageLoader == null ? null : mImageLoader.getOriginalBitmapLarge();
        final ImagePreset preset = mImagePreset;
        if (original == null || preset == null) {
            return;
        }
        // Example: two presets set quickly get counts 1 and 2; if run 1 finishes last, its post
        // sees mRenderCount 2 and is ignored.
        final int count = ++mRenderCount;
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                // The preset works on a fresh mutable copy, so the loader's large bitmap stays
                // unfiltered for the long-press view and for later renders.
                final Bitmap result = preset.apply(original.copy(Bitmap.Config.ARGB_8888, true),
                        true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, where mRenderCount is also written, so the
                        // comparison needs no lock.
                        if (count == mRenderCount) {
                            mFilteredImage = result;
                            invalidate();
                        }
                    }
                });
                // The activity is told from the worker thread, possibly before the posted result
                // is shown, and even when that result was superseded.
                if (tellActivity && getContext() instanceof IStyleEngineCB) {
                    ((IStyleEngineCB) getContext()).callBack(false);
                }
            }
        });
    }

    /**
     * Renders the photo with the preset and stores it as a new picture in the gallery, with
     * description as its description; then hands its Uri (null when it could not be stored) to
     * the activity on the main thread.
     */
    public void saveImage(final String description, final FilterShowActivity activity) {
        // Captured on the caller's thread; the save then queues behind any pending renders on the
        // same worker.
        final Bitmap original = mImageLoader == null ? null : mImageLoader.getOriginalBitmapLarge();
        final ImagePreset preset = mImagePreset;
        final Context context = getContext().getApplicationContext();
        final String bucket = getContext().getString(R.string.edited_photo_bucket_name);
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                Uri uri = null;
                // Without a loaded photo nothing is written and the activity receives null.
                if (original != null) {
                    Bitmap result = original.copy(Bitmap.Config.ARGB_8888, true);
                    // Unlike render, a null preset here saves the unfiltered copy.
                    if (preset != null) {
                        result = preset.apply(result, true);
                    }
                    uri = insertImage(context, result, description, bucket);
                }
                final Uri saved = uri;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.onSaveImageComplete(saved);
                    }
                });
            }
        });
    }

    private static Uri insertImage(Context context, Bitmap bitmap, String description,
            String bucket) {
        long now = System.currentTimeMillis();
        // The name carries the local time down to the second; Locale.US keeps the digits ASCII.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date(now)) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.TITLE, name);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        values.put(MediaStore.Images.ImageColumns.WIDTH, bitmap.getWidth());
        values.put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.getHeight());
        // RELATIVE_PATH places the file in a folder named by the bucket string under Pictures;
        // this column exists from API level 29.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + "/" + bucket);
        // An empty description is left out, so the saved photo has no DESCRIPTION and ImageLoader
        // will load it as it stands.
        if (!TextUtils.isEmpty(description)) {
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        OutputStream out = null;
        try {
            // insert creates the media row first; the pixels are then written through the stream
            // the resolver opens for that row.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                out = resolver.openOutputStream(uri);
                // A null stream, or a compress that reports failure, becomes an exception so the
                // same clean-up path runs.
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                    throw new IOException("cannot write " + uri);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "saving failed: " + e);
            if (uri != null) {
                // The inserted row is deleted so a failed save leaves no empty entry, and null is
                // returned.
                resolver.delete(uri, null, null);
            }
            uri = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return uri;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch hides the face frames.
        if (mShowFaces) {
            mShowFaces = false;
            invalidate();
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mTouchShowOriginal) {
            mTouchShowOriginal = false;
            invalidate();
        }
        // Returning true claims the whole gesture, so the up or cancel that ends the long-press
        // view arrives here.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The unfiltered large bitmap is used during a long press, while styles are hidden, or
        // before the first render result arrives.
        Bitmap original = mImageLoader == null ? null : mImageLoader.getOriginalBitmapLarge();
        Bitmap image = original;
        if (!mTouchShowOriginal && mShowStyle && mFilteredImage != null) {
            image = mFilteredImage;
        }
        if (image == null) {
            mImageBounds.setEmpty();
            return;
        }
        // Example: a 4000x3000 photo in a 1080x1920 view gives scale min(0.27, 0.64) = 0.27, so it
        // is drawn 1080x810 with left 0 and top 555.
        float scale = Math.min((float) getWidth() / image.getWidth(),
                (float) getHeight() / image.getHeight());
        int w = Math.round(image.getWidth() * scale);
        int h = Math.round(image.getHeight() * scale);
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        mImageBounds.set(left, top, left + w, top + h);
        canvas.drawBitmap(image, null, mImageBounds, mPaint);
        if (mShowFaces) {
            Paint framePaint = new Paint();
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(FACE_FRAME_WIDTH);
            for (FaceRectItem face : mFaceRects) {
                Rect r = face.getRect();
                // In the example above, a face at (1000,500)-(1400,900) in photo pixels is framed
                // at (270,690)-(378,798) in the view.
                canvas.drawRect(new RectF(left + r.left * scale, top + r.top * scale,
                        left + r.right * scale, top + r.bottom * scale), framePaint);
            }
        }
        // showTitle returns false here, so the preset name is drawn only when it is overridden to
        // return true.
        if (showTitle() && mImagePreset != null) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            // The text size is a twentieth of the drawn photo's height plus one pixel, placed 10
            // pixels in from its top-left corner.
            textPaint.setTextSize(mImageBounds.height() / 20f + 1);
            canvas.drawText(mImagePreset.getName(), left + 10, top + textPaint.getTextSize() + 10,
                    textPaint);
        }
    }
}
