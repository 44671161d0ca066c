/*
 * Applies the renderer manager's effect to a captured JPEG on a new thread for each request. The
 * task decodes the JPEG, applies white balance, cropping and mirroring as needed, and hands the
 * original to onSaveOriginalPicture on a thread of its own. It then renders into a pixel array and
 * encodes the result. Encoding goes through the hardware JpegEncoder while the static
 * mSupportHardware flag allows it, and through Bitmap.compress otherwise. The preview-frame path
 * only encodes an already effected bitmap on the Handler's thread. release() makes both kinds of
 * task end without calling back.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.picture.supported;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Handler;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.styleportrait.device.PlatformDependencyResolver;
import com.velnenor.android.addoncamera.styleportrait.device.PreviewControl;
import com.velnenor.android.addoncamera.styleportrait.effect.picture.PictureEffectExif;
import com.velnenor.android.addoncamera.styleportrait.effect.picture.PictureEffector;
import com.velnenor.android.addoncamera.styleportrait.glview.GLRendererAccessor;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.ResolutionRatio;
import com.velnenor.android.selfportrait.Optimize;
import com.velnenor.imageprocessor.jpegencoder.JpegEncoder;
import com.velnenor.somccpuaffinity.SomcCpuAffinity;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.nio.ByteBuffer;

@SuppressWarnings("PMD.TooManyMethods")
public class GLPictureEffector implements PictureEffector {
    private final static String TAG = GLPictureEffector.class.getSimpleName();
    private final static boolean DEBUG = false;

    /**
     * Only ever tested for null. Once release() clears it, each task that runs afterwards returns
     * at once with no callback.
     */
    private GLRendererAccessor mGLAccessor = null;
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so preview-frame
     * tasks run on that thread.
     */
    private final Handler mUiThreadWorker = new Handler();

    /**
     * Static, so it is shared by every instance. It turns false when the encoder class cannot be
     * loaded, when an encode gives no image or when an encode throws. This class never sets it
     * back to true.
     */
    private static boolean mSupportHardware = true;

    /**
     * NV21 input for the hardware encoder, sized width * height * 3 / 2. It is read and written
     * only inside the synchronized block in DoOneShotEffectTask.
     */
    private byte[] mYuvBuffer;
    private SomcCpuAffinity mCpuAffinity;

    public GLPictureEffector(final EffectMode effect,
                             final Rect pictureRect,
                             GLRendererAccessor glAccessor) {
        mGLAccessor = glAccessor;
        mCpuAffinity = new SomcCpuAffinity();
        try {
            // Probes whether the encoder class can be loaded. If it cannot, the hardware path is
            // switched off for every instance, not just this one.
            Class.forName("com.velnenor.imageprocessor.jpegencoder.JpegEncoder");
        } catch (ClassNotFoundException e) {
            mSupportHardware = false;
        }
    }

    @Override
    public void release() {
        mGLAccessor = null;
    }

    /**
     * Does the whole one-shot pipeline on its own thread: decode, adjust, save the original,
     * render, encode, then replace the Exif and call back with the effected JPEG.
     */
    private class DoOneShotEffectTask implements Runnable {
        private OnPictureEffectFinishedCallback mCallback;
        private byte[] mJpg;
        private final PictureEffectExif mExif;
        private boolean mMirrored;
        private StateMachineController mStateMachine;
        private int mOrientation;

        DoOneShotEffectTask(final OnPictureEffectFinishedCallback callback,
                final PictureEffectExif exif,
                final byte[] jpg,
                boolean mirrored,
                StateMachineController stateMachineController,
                int orientation) {
            mStateMachine = stateMachineController;
            mJpg = jpg;
            mCallback = callback;
            mMirrored = mirrored;
            mOrientation = orientation;

            // The Exif object is required, because the effected result and any re-encoded original
            // both take their Exif from it.
            if (exif == null) {
                throw new NullPointerException("NullPointerException:Exif data");
            }
            mExif = exif;
        }

        @Override
        public void run() {
            // Any of several conditions ends the task silently, with neither callback fired: after
            // release(), a failed decode, a null renderer manager or a null PreviewControl.
            if (mGLAccessor != null) {
                mCpuAffinity.setCpuAffinityByTid(2);
                System.currentTimeMillis();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bitmap must be mutable. When no crop replaces it, copyPixelsFromBuffer
                // writes the mirrored and rendered pixels straight back into it.
                options.inMutable = true;
                Bitmap orginbmp = BitmapFactory.decodeByteArray(mJpg, 0, mJpg.length, options);
                if (orginbmp != null) {
                    RendererManagerProxy rendererManager =
                        mStateMachine.getRendererManagerProxy();
                    if (rendererManager != null) {
                        // White balance is applied to the bitmap only when the current camera
                        // parameters do not support torch intensity.
                        if (!PlatformDependencyResolver.isTorchIntensitySupported(
                                mStateMachine.getCameraParameters())) {
                            rendererManager.whiteBalance(orginbmp);
                        }
                        PreviewControl previewControl = PreviewControl.getInstance();
                        if (previewControl != null) {
                            Bitmap bmp = orginbmp;
                            // Any ratio other than 16:9 is cropped, with the mirror flag passed
                            // along. A null crop falls back to the full picture. Otherwise the
                            // full decode is recycled, because only the crop is used from here on.
                            if (previewControl.getRatio() != ResolutionRatio.ASPECT_RATIO_169) {
                                bmp = previewControl.getCuttingPicture(orginbmp, mMirrored);
                                if (bmp == null) {
                                    bmp = orginbmp;
                                } else {
                                   orginbmp.recycle();
                                }
                            }
                            // Mirroring, rendering and YUV conversion all work on this copy of
                            // the pixels, which is written back to bmp after each change. The
                            // mirror step must therefore come before the copy below and before
                            // rendering.
                            ByteBuffer pixels = ByteBuffer.allocate(bmp.getByteCount());
                            bmp.copyPixelsToBuffer(pixels);
                            // The buffer is heap-allocated, so array() returns its backing store.
                            // Changes made to buffer are therefore the pixels that later get
                            // copied back.
                            byte[] buffer = pixels.array();
                            if (mMirrored) {
                                Optimize.mirrorBitmap(buffer, bmp.getWidth(), bmp.getHeight());
                                bmp.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
                            }
                            // A mirrored or cropped picture no longer matches the captured JPEG,
                            // so the original is re-encoded from a copy taken at this point. The
                            // copy holds the mirrored, cropped pixels before rendering. It is
                            // needed because bmp is overwritten by the render and recycled while
                            // the save thread may still be encoding.
                            if (mMirrored) {
                                final Bitmap originalBmp = bmp.copy(bmp.getConfig(), false);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyOnSaveOriginalPicture(mCallback,
                                                mExif.replaceExifForStoreSingleEffect(PictureEffector.Logics.bmp2byte(originalBmp)));
                                    }
                                }).start();
                            } else if (previewControl.getRatio() != ResolutionRatio.ASPECT_RATIO_169){
                                final Bitmap originalBmp = bmp.copy(bmp.getConfig(), false);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyOnSaveOriginalPicture(mCallback,
                                                mExif.replaceExifForStoreSingleEffect(PictureEffector.Logics.bmp2byte(originalBmp)));
                                    }
                                }).start();
                            } else {
                                // An uncropped, unmirrored picture is saved as the captured JPEG
                                // bytes, with no re-encoding and no Exif replacement. They are
                                // taken now, as mJpg later holds the effected picture.
                                final byte[] capturedJpg = mJpg;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyOnSaveOriginalPicture(mCallback, capturedJpg);
                                    }
                                }).start();
                            }

                            System.currentTimeMillis();
                            // The renderer's rotation flag is true only when the orientation
                            // argument equals portrait.
                            boolean decoRoate = false;
                            if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                decoRoate = true;
                            }
                            // Renders in place on buffer using the current bitmap size, which may
                            // be the cropped size.
                            rendererManager.startRenderOnPicture(buffer, bmp.getWidth(),
                                    bmp.getHeight(), decoRoate);
                            // Writes the rendered pixels back into the bitmap so that the software
                            // fallback encodes the effected image and not the pre-render one.
                            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
                            byte[] hardwareEncodedJpeg = null;
                            if (mSupportHardware) {
                                // Pictures taken in quick succession run on threads of their
                                // own. They share mYuvBuffer and the encoder one at a time.
                                synchronized (GLPictureEffector.this) {
                                    System.currentTimeMillis();
                                    try {
                                        // For example, 4000x3000 needs 4000 * 3000 * 3 / 2 =
                                        // 18,000,000 bytes: 12,000,000 bytes of luma plus
                                        // 6,000,000 bytes of interleaved chroma at quarter
                                        // resolution, which is the NV21 layout declared to the
                                        // encoder below. The buffer is replaced only when that
                                        // size changes.
                                        if (mYuvBuffer == null) {
                                            mYuvBuffer = new byte[bmp.getWidth()
                                                    * bmp.getHeight() * 3 / 2];
                                        } else {
                                            int bufferSize = bmp.getWidth()
                                                    * bmp.getHeight() * 3 / 2;
                                            if (mYuvBuffer.length != bufferSize) {
                                                mYuvBuffer = new byte[bmp.getWidth()
                                                        *bmp.getHeight()*3/2];
                                            }
                                        }
                                        Optimize.rgb2yuv(buffer, mYuvBuffer, bmp.getWidth(),
                                                bmp.getHeight());
                                        JpegEncoder jpgEncoder = JpegEncoder
                                                .create();
                                        JpegEncoder.Parameters encoderParameter = new JpegEncoder.Parameters(
                                                bmp.getWidth(),
                                                bmp.getHeight(),
                                                ImageFormat.NV21, 100);
                                        JpegEncoder.Result encodeResult = jpgEncoder
                                                .process(
                                                  mYuvBuffer,
                                                  encoderParameter);
                                        // A null image disables the hardware path for all later
                                        // pictures in every instance, and this picture falls
                                        // through to bmp2byte. The YUV buffer is dropped on both
                                        // branches, so the next picture allocates a new one.
                                        if (encodeResult.imageBuffer == null) {
                                            mSupportHardware = false;
                                            mYuvBuffer = null;
                                        }else {
                                            hardwareEncodedJpeg = encodeResult.imageBuffer;
                                            mYuvBuffer = null;
                                        }
                                        jpgEncoder.release();
                                    } catch (Exception e) {
                                        mSupportHardware = false;
                                    }
                                }
                            }
                            // Software fallback, which runs when the hardware path is off or when
                            // this encode failed.
                            if (hardwareEncodedJpeg == null) {
                                System.currentTimeMillis();
                                mJpg = PictureEffector.Logics.bmp2byte(bmp);
                            } else {
                                mJpg = hardwareEncodedJpeg;
                            }
                            byte[] effected = mJpg;
                            // The effected JPEG is given Exif derived from the captured picture
                            // before it is handed back.
                            effected = mExif.replaceExifForStoreSingleEffect(effected);

                            notifyOnPostEffectFinishedCallback(mCallback, effected);

                            // Guarded because the bitmap may already have been recycled.
                            if (!bmp.isRecycled()) {
                                bmp.recycle();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Encodes a bitmap that is already effected and passes it to onPictureEffectFinished. It never
     * calls onSaveOriginalPicture.
     */
    private class DoCreateEffectedJpegFromBitmapTask implements Runnable {
        private OnPictureEffectFinishedCallback mCallback;
        private final Bitmap mEffectedBmp;
        private final PictureEffectExif mExif;

        DoCreateEffectedJpegFromBitmapTask(
                final Bitmap effectedBmp,
                final OnPictureEffectFinishedCallback callback,
                final PictureEffectExif exif) {
            mEffectedBmp = effectedBmp;
            mCallback = callback;

            if (exif == null) {
                throw new NullPointerException("NullPointerException:Exif data");
            }
            mExif = exif;
        }

        @Override
        public void run() {
            if (mGLAccessor != null) {
                 // A null bitmap still produces a callback, with null, so the caller gets an
                 // answer. After release(), however, nothing is called.
                 if (mEffectedBmp == null) {
                    notifyOnPostEffectFinishedCallback(mCallback, null);
                } else {
                    byte[] effected = PictureEffector.Logics.bmp2byte(mEffectedBmp);
                    effected = mExif.replaceExifForStoreSingleEffect(effected);
                    notifyOnPostEffectFinishedCallback(mCallback, effected);
                }
            }
        }
    }

    /**
     * Interface method requestOneShotEffectOnPicture.
     *
     * @param vanillaJpegPicture
     * @param callback
     */
    @Override
    public void requestOneShotEffectOnPicture(
            final byte[] vanillaJpegPicture,
            final OnPictureEffectFinishedCallback callback,
            boolean mirrored,
            StateMachineController stateMachineController,
            int orientation) {
        // Each request gets a new thread, so several captures can be processed at once. Only the
        // hardware encode step takes them one at a time.
        final PictureEffectExif exif = new PictureEffectExif(vanillaJpegPicture);
        final Runnable task = new DoOneShotEffectTask(callback, exif, vanillaJpegPicture,
                mirrored, stateMachineController, orientation);
        new Thread(task).start();
    }

    /**
     * Interface method requestDoCreateTakenPictureFromPreviewFrame.
     *
     * @param vanillaJpegPicture
     * @param callback
     * @param previewImg
     */
    @Override
    public void requestDoCreateTakenPictureFromPreviewFrame(
            final byte[] vanillaJpegPicture,
            final OnPictureEffectFinishedCallback callback,
            final Bitmap previewImg) {
        final PictureEffectExif exif = new PictureEffectExif(vanillaJpegPicture);
        final Runnable task = new DoCreateEffectedJpegFromBitmapTask(previewImg, callback, exif);
        // Runs on the Handler's thread, not on a new one.
        mUiThreadWorker.post(task);
    }

    /**
     * A null callback is skipped, so the task still runs to its end without reporting.
     */
    private void notifyOnSaveOriginalPicture(
            final OnPictureEffectFinishedCallback callback, final byte[] vanillaJpegByteArray) {
        if (callback != null) {
            callback.onSaveOriginalPicture(vanillaJpegByteArray);
        }
    }

    private void notifyOnPostEffectFinishedCallback(
            final OnPictureEffectFinishedCallback callback, final byte[] effectedTakenJpegByteArray) {
        if (callback != null) {
            callback.onPictureEffectFinished(effectedTakenJpegByteArray);
        }
    }

    /**
     * A no-op: effect parameters are not applied by this implementation.
     */
    @Override
    public void setParameters(final EffectMode effectMode, final int[] params) {
    }
}
