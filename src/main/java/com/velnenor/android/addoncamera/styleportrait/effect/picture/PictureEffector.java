/*
 * Declares how a captured JPEG is turned into an effected JPEG. Implementations report through
 * OnPictureEffectFinishedCallback: onSaveOriginalPicture carries the unprocessed picture and
 * onPictureEffectFinished carries the result. Logics holds the Bitmap-to-JPEG step that both
 * implementations use.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.picture;

import android.graphics.Bitmap;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachineController;

import java.io.ByteArrayOutputStream;

public interface PictureEffector {
    public static interface OnPictureEffectFinishedCallback {

        /* Supported effects, its original image is stored by this call. */
        void onSaveOriginalPicture(final byte[] vanillaJpegByteArray);

        /* Called with the effected JPEG once the effect has finished. */
        void onPictureEffectFinished(final byte[] effectedTakenJpegByteArray);
    }

    void requestOneShotEffectOnPicture(
            final byte[] vanillaJpegPicture,
            final OnPictureEffectFinishedCallback callback,
            boolean mirrored,
            StateMachineController stateMachineController,
            int orientation);


    void requestDoCreateTakenPictureFromPreviewFrame(
            final byte[] vanillaJpegPicture,
            final OnPictureEffectFinishedCallback callback,
            final Bitmap previewImg);

    void setParameters(EffectMode effectMode, int[] params);

    void release();

    public static class Logics {
        /**
         * Encodes at quality 100, the highest JPEG setting, into a growable in-memory stream and
         * returns its bytes. The bitmap itself is neither changed nor recycled here.
         */
        public static byte[] bmp2byte(Bitmap bmp) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return stream.toByteArray();
        }
    }
}
