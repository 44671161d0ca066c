/*
 * Produces effected JPEGs at the fixed picture size given at construction, through an effect
 * engine held in mPictureFxEngine. A one-shot request first copies the decoded JPEG into the
 * shared PictureBuffer and hands those pixels to the engine on the caller's thread. It then starts
 * a maximum-priority thread, which has the engine draw into a new picture-size bitmap, encodes it
 * at quality 100 and replaces the Exif. The preview path has the engine resize a preview bitmap to
 * picture size instead. The public methods and the render helpers synchronize on this instance, so
 * engine calls do not overlap, and every engine call is skipped while the engine is null.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.picture.supported;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectEngine;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.styleportrait.effect.picture.PictureBuffer;
import com.velnenor.android.addoncamera.styleportrait.effect.picture.PictureEffectExif;
import com.velnenor.android.addoncamera.styleportrait.effect.picture.PictureEffector;

/**
 * Provide a class to handle Effect on the Picture of take this.
 */
public class NativePictureEffector implements PictureEffector {
    private String TAG = NativePictureEffector.class.getSimpleName();
    private EffectEngine mPictureFxEngine = null;

    /**
     * Fixed from pictureRect at construction. The shared buffer request, the pixel copy and every
     * output bitmap use this size.
     */
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;

    private final String INPUT_IMAGE_FORMAT = "RGB888";
    private final String OUTPUT_IMAGE_FORMAT = "RGB888";



    public NativePictureEffector(final EffectMode effect, final Rect pictureRect) {
        mPictureWidth = pictureRect.width();
        mPictureHeight = pictureRect.height();
        prepareEffectPicture(effect);
    }

    /**
     * Lets the engine set up one-shot processing at the picture size, if an engine is present.
     */
    private synchronized void prepareEffectPicture(final EffectMode effect) {
        if (mPictureFxEngine != null) {
            mPictureFxEngine.prepareOneShotEffectPicture(mPictureWidth, mPictureHeight);
        }
    }

    @Override
    public synchronized void release() {
        if (mPictureFxEngine != null) {
            mPictureFxEngine.releaseOneShotEffectPicture();
            mPictureFxEngine.releaseHarrisEffectPicture();
            mPictureFxEngine.finish();
            mPictureFxEngine = null;
        }
    }

    /**
     * Worker thread for a one-shot request. It assumes prepareDoEffectOnPicture has already handed
     * the pixels to the engine.
     */
    private class DoOneShotEffectThread extends Thread {
        private PictureEffector.OnPictureEffectFinishedCallback mCallback;
        private final PictureEffectExif mExif;

        DoOneShotEffectThread(final OnPictureEffectFinishedCallback callback,
                final PictureEffectExif exif) {
            mCallback = callback;
            if (exif == null) {
                throw new NullPointerException("NullPointerException:Exif data");
            }
            mExif = exif;
        }

        @Override
        public void run() {
            byte[] effected = getOneShotEffectedTakenPictureFromVanillaJpegByteArray();
            // A null result is still reported, with null, so the caller always hears back once
            // this thread has started.
            if (effected == null) {
                notifyOnPostEffectFinishedCallback(mCallback, null);
                return;
            }
            effected = mExif.replaceExifForStoreSingleEffect(effected);
            notifyOnPostEffectFinishedCallback(mCallback, effected);
        }
    }

    private class DoCreateTakenPictureFromPreviewFrameThread extends Thread {
        private PictureEffector.OnPictureEffectFinishedCallback mCallback;
        private final Bitmap mImageData;
        private final PictureEffectExif mExif;

        public DoCreateTakenPictureFromPreviewFrameThread(
                final OnPictureEffectFinishedCallback callback,
                final PictureEffectExif exif,
                final Bitmap previewImg) {
            mCallback = callback;
            mImageData = previewImg;
            if (exif == null) {
                throw new NullPointerException("NullPointerException:Exif data");
            }
            mExif = exif;
        }

        /**
         * Resizes the preview bitmap to picture size and reports it, with Exif taken from the
         * captured JPEG.
         */
        @Override
        public void run() {
            byte[] effected = getResizedTakenPictureFromPreviewByteArray(mImageData);
            if (effected == null) {
                notifyOnPostEffectFinishedCallback(mCallback, null);
                return;
            }
            effected = mExif.replaceExifForStoreSingleEffect(effected);
            notifyOnPostEffectFinishedCallback(mCallback, effected);
        }
    }

    /**
     * Interface method requestOneShotEffectOnPicture.
     *
     * @param vanillaJpegPicture
     * @param callback
     */
    @Override
    public synchronized void requestOneShotEffectOnPicture(
        final byte[] vanillaJpegPicture,
        final OnPictureEffectFinishedCallback callback,
        boolean mirrored,
        StateMachineController stateMachineController,
        int orientation) {

        // The mirror flag, the state machine and the orientation are ignored here. If the shared
        // buffer cannot be locked, no thread starts and no callback is ever made.
        final boolean success = prepareDoEffectOnPicture(vanillaJpegPicture);
        if (success) {
            final PictureEffectExif exif = new PictureEffectExif(vanillaJpegPicture);
            final Thread thread = new DoOneShotEffectThread(callback, exif);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    /**
     * Interface method requestDoCreateTakenPictureFromPreviewFrame.
     *
     * @param vanillaJpegPicture
     * @param callback
     * @param previewImg
     */
    @Override
    public synchronized void requestDoCreateTakenPictureFromPreviewFrame(
            final byte[] vanillaJpegPicture,
            final OnPictureEffectFinishedCallback callback,
            final Bitmap previewImg) {
        // Unlike the one-shot path, there is no preparation step, and the thread is always
        // started.
        final PictureEffectExif exif = new PictureEffectExif(vanillaJpegPicture);
        final Thread thread = new DoCreateTakenPictureFromPreviewFrameThread(
                callback, exif, previewImg);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * A null callback is skipped.
     */
    private void notifyOnPostEffectFinishedCallback(
            final OnPictureEffectFinishedCallback callback,
            final byte[] effectedJpegByteArray) {
        if (callback != null) {
            callback.onPictureEffectFinished(effectedJpegByteArray);
        }
    }

    /**
     * Fills the shared PictureBuffer with the decoded pixels and passes them to the engine. It
     * returns false only when the lock gives no buffer.
     */
    private boolean prepareDoEffectOnPicture(final byte[] vanillaJpegPicture) {
        final Bitmap vanillaBmp = BitmapFactory.decodeByteArray(
                vanillaJpegPicture, 0, vanillaJpegPicture.length);
        int[] vanillaPixel = null;
        // Requests one int per pixel; for example, 1920x1080 asks for 2,073,600 ints. Rows are
        // copied with mPictureWidth as the stride.
        vanillaPixel = PictureBuffer.getInstance().lock(mPictureWidth * mPictureHeight);
        if (vanillaPixel != null) {
            // A failed decode still returns true, with the buffer left unfilled.
            if (vanillaBmp != null) {
                vanillaBmp.getPixels(
                        vanillaPixel, 0, mPictureWidth, 0, 0, mPictureWidth, mPictureHeight);
                vanillaBmp.recycle();
            }
            PictureBuffer.getInstance().unlock();
            if (mPictureFxEngine != null) {
                mPictureFxEngine.setOneShotEffectPictureElement(
                        vanillaPixel, vanillaPixel.length);
            }
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the outer instance, so the worker thread waits while a request,
     * setParameters or release() holds the lock.
     */
    private synchronized byte[] getOneShotEffectedTakenPictureFromVanillaJpegByteArray() {
        final Bitmap effectedBmp = Bitmap.createBitmap(
                mPictureWidth, mPictureHeight, Bitmap.Config.ARGB_8888);
        if (mPictureFxEngine != null) {
            mPictureFxEngine.doOneShotEffectPicture(effectedBmp);
        }
        final byte[] retBytes;
        // With no engine, the newly created, untouched bitmap is what gets encoded.
        retBytes = Logics.bmp2byte(effectedBmp);
        effectedBmp.recycle();
        return retBytes;
    }

    /**
     * The engine scales previewImg into a bitmap of the picture size, which is then encoded at
     * quality 100.
     */
    private synchronized byte[] getResizedTakenPictureFromPreviewByteArray(
            final Bitmap previewImg) {
        final Bitmap effectedBmp = Bitmap.createBitmap(
                mPictureWidth, mPictureHeight, Bitmap.Config.ARGB_8888);
        if (mPictureFxEngine != null) {
            mPictureFxEngine.doResizeToPictureSize(effectedBmp, previewImg);
        }
        final byte[] retBytes;
        retBytes = Logics.bmp2byte(effectedBmp);
        effectedBmp.recycle();
        return retBytes;
    }

    @Override
    public synchronized void setParameters(final EffectMode effectMode, final int[] params) {
        if (mPictureFxEngine != null) {
            // The effect mode's toString() value is passed as the parameter name, with params
            // passed through unchanged.
            mPictureFxEngine.setEffectParam(effectMode.toString(), params);
        }
    }
}
