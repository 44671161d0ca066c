package com.sonyericsson.android.addoncamera.artfilter.effect;

import com.sonyericsson.cameracommon.utility.CameraLogger;

/**
 * GLEffectEngine. Its rendering methods currently do nothing.
 *
 */
public class GLEffectEngine {
    /**
     * OK.
     */
    private static final int GLFX_OK = 0;

    /**
     * Processing.
     */
    private static final int GLFX_DOPROCESS = 1;

    /**
     * Canceled.
     */
    private static final int GLFX_CANCELED  = 2;

    /**
     * Suspended.
     */
    private static final int GLFX_SUSPENDED = 8;

    /**
     * General error.
     */
    private static final int GLFX_ERROR_GENERAL_ERROR = 0x80000000;

    /**
     * Error parameter.
     */
    private static final int GLFX_ERROR_PARAM         = 0x80000001;

    /**
     * Error status.
     */
    private static final int GLFX_ERROR_STATE         = 0x80000002;

    /**
     * Error memory alloc.
     */
    private static final int GLFX_ERROR_MALLOC        = 0x80000004;

    /**
     * Error IO.
     */
    private static final int GLFX_ERROR_IO            = 0x80000008;

    /**
     * Error unsupported.
     */
    private static final int GLFX_ERROR_UNSUPPORTED   = 0x80000010;

    /**
     * Error not found.
     */
    private static final int GLFX_ERROR_NOTFOUND      = 0x80000020;

    /**
     * Internal error.
     */
    private static final int GLFX_ERROR_INTERRNAL     = 0x80000040;

    /**
     * Unknown error.
     */
    private static final int GLFX_ERROR_UNKNOWN       = 0xC0000000;

    /**
     * Handler to effect engine.
     */
    @SuppressWarnings("unused")
    private int mEffectEngineHandler;

    /**
     * Throw a exception according to error code from effect Engine.
     * @param errorCode error code.
     */
    static void throwExceptionAccordingTo(final int errorCode) {
        // Only 0, 1, 2 and 8 return quietly. Every other value is logged and then thrown. Values 3
        // to 7 also fall into the default branch.
        switch (errorCode) {

        case GLEffectEngine.GLFX_OK:
            // None
            return;

        case GLEffectEngine.GLFX_DOPROCESS:
            // None
            return;

        case GLEffectEngine.GLFX_CANCELED:
            // None
            return;

        case GLEffectEngine.GLFX_SUSPENDED:
            // None
            return;

        // The error codes have the top bit set, so as Java ints they are negative. For example,
        // 0x80000001 is -2147483647 and 0xC0000000 is -1073741824.
        case GLEffectEngine.GLFX_ERROR_GENERAL_ERROR:

            CameraLogger.e("TraceLog", "GLFX_ERROR_GENERAL_ERROR");
            break;

        case GLEffectEngine.GLFX_ERROR_PARAM:

            CameraLogger.e("TraceLog", "GLFX_ERROR_PARAM");
            break;

        case GLEffectEngine.GLFX_ERROR_STATE:

            CameraLogger.e("TraceLog", "GLFX_ERROR_STATE");
            break;

        case GLEffectEngine.GLFX_ERROR_MALLOC:

            CameraLogger.e("TraceLog", "GLFX_ERROR_MALLOC");
            break;

        case GLEffectEngine.GLFX_ERROR_IO:

            CameraLogger.e("TraceLog", "GLFX_ERROR_IO");
            break;

        case GLEffectEngine.GLFX_ERROR_UNSUPPORTED:

            CameraLogger.e("TraceLog", "GLFX_ERROR_UNSUPPORTED");
            break;

        case GLEffectEngine.GLFX_ERROR_NOTFOUND:

            CameraLogger.e("TraceLog", "GLFX_ERROR_NOTFOUND");
            break;

        case GLEffectEngine.GLFX_ERROR_INTERRNAL:

            CameraLogger.e("TraceLog", "GLFX_ERROR_INTERRNAL");
            break;

        case GLEffectEngine.GLFX_ERROR_UNKNOWN:

            CameraLogger.e("TraceLog", "GLFX_ERROR_UNKNOWN");
            break;

        // Any value matching no constant ends up here. This includes a combination such as
        // 0x80000003, which contains both the PARAM and STATE bits.
        default:

            CameraLogger.e("TraceLog", "NativeEffectEngine:UNEXPECTED");
            break;

        }

        // Every logged branch breaks to here. The message holds the decimal int, for example
        // "ErrorCode:-2147483647" for GLFX_ERROR_PARAM.
        throw new RuntimeException("ErrorCode:" + errorCode);
    }

    /**
     * Does nothing.
     * @param maxInputWidth Max input width.
     * @param maxInputHeight Max input height.
     */
    public final void prepare(
            final int maxInputWidth,
            final int maxInputHeight) {
    }

    /**
     * Does nothing.
     * @param effect effect
     */
    public final void setEffect(final String effect) {
    }

    /**
     * Does nothing.
     */
    public final void rendering() {
    }

    /**
     * Does nothing.
     */
    public final void finishRendering() {
    }

    /**
     * Does nothing.
     * @param effect effect
     * @param params params
     */
    public final void setParameter(
            final String effect,
            final int[] params) {
    }

    /**
     * Does nothing.
     * @param textureId textureId
     * @param width width
     * @param height height
     */
    public final void setInputTexture(
            final int textureId, final int width, final int height) {
    }

    /**
     * Does nothing.
     * @param mvpMatrix mvpMatrix
     */
    public final void setTransformMatrix(final float[] mvpMatrix) {
    }

    /**
     * Does nothing.
     */
    public final void release() {
    }

}
