package com.sonyericsson.android.addoncamera.artfilter.effect;

import android.content.Context;
import android.graphics.Rect;

import com.velnenor.android.addoncamera.styleportrait.effect.adjuster.EffectAdjuster;
import com.velnenor.android.addoncamera.styleportrait.effect.adjuster.supported.FaceBeautyEffectAdjuster;
import com.velnenor.android.addoncamera.styleportrait.effect.adjuster.supported.NoEffectAdjuster;
import com.velnenor.android.addoncamera.styleportrait.effect.picture.PictureEffector;
import com.velnenor.android.addoncamera.styleportrait.effect.picture.supported.GLPictureEffector;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.OnRenderingRequestedCallback;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.PreviewEffector;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.RenderingMethod;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.RingFrameDataBuffer;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.supported.GLPreviewEffector;
import com.velnenor.android.addoncamera.styleportrait.glview.GLRendererAccessor;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;

/**
 * This class collects the effectors and the EffectAdjuster and the logic that creates them.
 */
public final class EffectLogicPack {
    /**
     * The four effectors are public final fields and are also returned by the getters. Both give
     * the same instances.
     */
    public final PreviewEffector mLargePreviewEffector;

    /**
     * Always null when built through createEffectLogicPack, which is the only caller of the
     * private constructor.
     */
    public final PreviewEffector mSmallPreviewEffector;

    public final PictureEffector mPictureEffector;

    public final EffectAdjuster mEffectAdjuster;

    /**
     * Constructor.
     * @param largePreviewEffector Preview effect logic.
     * @param smallPreviewEffector (Nullable) Video preview effect logic.
     * @param pictureEffector Picture effect.
     * @param effectAdjuster Preview effect.
     */
    private EffectLogicPack(final PreviewEffector largePreviewEffector,
            final PreviewEffector smallPreviewEffector, final PictureEffector pictureEffector,
            final EffectAdjuster effectAdjuster) {
        super();
        mLargePreviewEffector = largePreviewEffector;
        mSmallPreviewEffector = smallPreviewEffector;
        mPictureEffector = pictureEffector;
        mEffectAdjuster = effectAdjuster;
    }

    /**
     * Release this class.
     */
    public void release() {
        // The adjuster holds references to both effectors, set in createEffectLogicPack, and is
        // released before them. The small preview effector is always null, so it is not released
        // here.
        mEffectAdjuster.release();
        mPictureEffector.release();
        mLargePreviewEffector.release();
    }

    /**
     * Get an instance of PreviewEffector.
     * @return PreviewEffector.
     */
    public PreviewEffector getLargePreviewEffector() {
        return mLargePreviewEffector;
    }

    /**
     * Get an instance of Video Preview Effector. this is for Video recording.
     * @return Video Preview Effector.
     */
    public PreviewEffector getSmallPreviewEffector() {
        return mSmallPreviewEffector;
    }

    /**
     * Get an instance of PictureEffector.
     * @return PictureEffector.
     */
    public PictureEffector getPictureEffector() {
        return mPictureEffector;
    }

    /**
     * Get an instance of EffectAdjuster.
     * @return EffectAdjuster.
     */
    public EffectAdjuster getEffectAdjuster() {
        return mEffectAdjuster;
    }

    /**
     * Create an instance of EffectLogicPack. The small preview effector is not created.
     * @param effect Effect to use.
     * @param largePreviewSourceSize A preview size of source to use.
     * @param smallPreviewSourceSize Video preview size of source (not used).
     * @param inputRingBuffer Input ring buffer.
     * @param largePreviewRenderer A renderer for large preview.
     * @param smallPreviewRenderer A renderer for small preview (not used).
     * @param largePreviewImageFormatConvertor A format convertor for large preview.
     * @param smallPreviewImageFormatConvertor A format convertor for small preview (not used).
     * @param largePreviewRenderRequestedCallback A callback will be called when large preview will
     * render a frame.
     * @param smallPreviewRenderRequestedCallback A callback for small preview (not used).
     * @param pictureSize Picture frame size.
     * @param effectRenderer Effect renderer for this logic.
     * @param sharedPref Shared Preference for this logic.
     * @param context Activity context to get String.
     * @return EffectLogicPack.
     */
    public static final EffectLogicPack createEffectLogicPack(final EffectMode effect,
            final Rect largePreviewSourceSize, final Rect smallPreviewSourceSize,
            final RingFrameDataBuffer inputRingBuffer,
            final RenderingMethod largePreviewRenderer,
            final RenderingMethod smallPreviewRenderer,
            final ImageFormatConvertor largePreviewImageFormatConvertor,
            final ImageFormatConvertor smallPreviewImageFormatConvertor,
            final OnRenderingRequestedCallback largePreviewRenderRequestedCallback,
            final OnRenderingRequestedCallback smallPreviewRenderRequestedCallback,
            final Rect pictureSize, final GLRendererAccessor effectRenderer,
            final SettingPreferenceManager sharedPref, final Context context) {

        // false is passed as isUseCpuEngine. GLPreviewEffector receives only the effect, source
        // size, renderer and callback.
        final PreviewEffector largePreviewEffector = createPreviewEffector(effect,
                largePreviewSourceSize, inputRingBuffer,
                largePreviewRenderer, effectRenderer, largePreviewImageFormatConvertor,
                largePreviewRenderRequestedCallback, false);

        // The small preview is never created. getSmallPreviewEffector() always returns null, and
        // the adjuster receives null as its second effector.
        final PreviewEffector smallPreviewEffector = null;

        // The preview effector is built first. For an unsupported effect, createPreviewEffector
        // throws IllegalArgumentException before this call is reached.
        final PictureEffector pictureEffector = createPictureEffector(effect,
                pictureSize, effectRenderer);

        final EffectAdjuster effectAdjuster = createEffectAdjuster(effect, sharedPref, context);
        effectAdjuster.setPreviewEffector(largePreviewEffector, smallPreviewEffector);
        effectAdjuster.setPictureEffector(pictureEffector);
        // setDefault runs only after both setters, so the adjuster already holds all effectors
        // when its defaults are applied.
        effectAdjuster.setDefault();

        return new EffectLogicPack(largePreviewEffector, smallPreviewEffector, pictureEffector,
                effectAdjuster);
    }

    /**
     * Create PreviewEffector.
     * @param effect Effect to use.
     * @param previewSourceSize a preview size for image.
     * @param inputRingBuffer Input ring buffer.
     * @param renderDataInferface Render Data Inferface for this logic.
     * @param glRenderer OpenGL Renderer.
     * @param imgConvertor an image convertor for this.
     * @param renderingRequestedCallback a callback when will render a frame.
     * @param isUseCpuEngine a flag to use CPU.
     * @return PreviewEffector.
     */
    private static final PreviewEffector createPreviewEffector(
            final EffectMode effect,
            final Rect previewSourceSize,
            final RingFrameDataBuffer inputRingBuffer,
            final RenderingMethod renderDataInferface,
            final GLRendererAccessor glRenderer,
            final ImageFormatConvertor imgConvertor,
            final OnRenderingRequestedCallback renderingRequestedCallback,
            final boolean isUseCpuEngine) {

        // NOEFFECT and FACEBEAUTY share one GL implementation and differ only in the effect value
        // passed through.
        switch (effect) {

            case NOEFFECT:
            case FACEBEAUTY:
                return new GLPreviewEffector(effect, previewSourceSize,
                        renderDataInferface, renderingRequestedCallback);

            default:
                throw new IllegalArgumentException("Not supported EffectMode.");

        }
    }

    /**
     * Create a picture effector.
     * @param effect Effect to use.
     * @param pictureSourceSize a picture size for source
     * @param effectRenderer Effect renderer for source.
     * @return a picture effector.
     */
    private static final PictureEffector createPictureEffector(
            final EffectMode effect,
            final Rect pictureSourceSize,
            final GLRendererAccessor effectRenderer) {

        switch (effect) {

            case NOEFFECT:
            case FACEBEAUTY:
                return new GLPictureEffector(effect, pictureSourceSize,
                        effectRenderer);
            default:
                throw new IllegalArgumentException("Not supported EffectMode.");
        }
    }

    /**
     * Create an instance of EffectAdjuster.
     * @param effect Effect to use.
     * @param sharedPref Shared Preference for this logic.
     * @param context Activity context to get String.
     * @return EffectAdjuster.
     */
    private static final EffectAdjuster createEffectAdjuster(
            final EffectMode effect,
            final SettingPreferenceManager sharedPref,
            final Context context) {

        final EffectAdjuster item;

        switch (effect) {

            case NOEFFECT:

                item = new NoEffectAdjuster(sharedPref, context);

                break;

            case FACEBEAUTY:

                item = new FaceBeautyEffectAdjuster(sharedPref, context);

                break;

            default:
                // This throws RuntimeException, not IllegalArgumentException. Through
                // createEffectLogicPack, an unsupported effect already fails earlier in
                // createPreviewEffector, so this branch is hit only if that order changes.
                throw new RuntimeException("Non-supported Fx adjuster is created ! [FX="
                        + effect.toString() + "]");

        }

        return item;
    }

}
