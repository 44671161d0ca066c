/*
 * Wraps one shared RendererManager so callers can prepare the style engine, render preview and
 * picture buffers, fetch frames and run face detection through a single proxy. getInstance builds
 * the proxy once, and every later call returns that same object. Each public method does nothing,
 * or returns null or false, when the manager is absent. The prepareEngine overloads hand the work
 * to a fresh background thread and report completion through the IStyleEngineCB set with
 * setCallBack, while startRenderOnPicture reports renderFinish on the caller's thread. Face
 * results cross the engine boundary as flat int arrays, which doFaceDetect and getFaceDetectResult
 * decode into FaceRect objects.
 */
package com.velnenor.styleportrait.neo.engineapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnenor.styleportrait.engine.RendererManager;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;

/**
 * the RendererManagerProxy is proxy class of runtime library classes
 */
public class RendererManagerProxy {

    private static final String LIB_NAME = "com.velnenor.styleportrait.collectionmanager";
    private static final String PKG_NAME = "com.velnenor.styleportrait.engine";
    private static final String CLS_NAME = "RendererManager";
    private static final String DOT_CLS_NAME = "." + CLS_NAME;

    // for new color engine
    public static final int ENG_FACE = 0;
    public static final int ENG_COLOR = 1;
    public static final int ENG_DECO = 2;
    public static final int ENG_DEFOCUS = 3;

    /**
     * NO_CATCHLIGHT is -1, outside the 0 to 3 range used by the numbered catchlight constants
     * below.
     */
    public static final int NO_CATCHLIGHT = -1;
    public static final int CATCHLIGHT_0 = 0;
    public static final int CATCHLIGHT_1 = 1;
    public static final int CATCHLIGHT_2 = 2;
    public static final int CATCHLIGHT_3 = 3;

    /**
     * Sole instance, created lazily under the class lock in getInstance and never reset, not even
     * by release.
     */
    private static RendererManagerProxy mInstance;
    /**
     * Listener read by the prepareEngine worker threads and by startRenderOnPicture; while it is
     * null, results are simply not reported.
     */
    private IStyleEngineCB mCallback;

    private Context mContext = null;
    /**
     * Engine obtained once in the constructor; every method checks it for null before use.
     */
    RendererManager mRendererManager;

    /**
     * constructor for a renderer manager proxy class object
     *
     * @param context Application context
     */
    private RendererManagerProxy(Context context) {
        mContext = context;
        // The engine is built with the context given to the first getInstance call.
        mRendererManager = RendererManager.getInstance(context);
    }

    /**
     * function to return an instance of this class
     *
     * @param context Application context
     * @return instance of RendererManagerProxy
     */
    public synchronized static RendererManagerProxy getInstance(Context context) {
        // Later calls ignore their context argument and return the proxy built on the first call.
        if (null == mInstance) {
            mInstance = new RendererManagerProxy(context);
        }
        return mInstance;
    }

    public void setCallBack(IStyleEngineCB call) {
        // Replaces any previous listener, so only one is notified at a time.
        mCallback = call;
    }

    public void clearCallBack() {
        mCallback = null;
    }

    /**
     * the prepareForFacePara
     */
    public void prepareForFacePara(Context context, int width, int height) {
        // Runs on the caller's thread, unlike the prepareEngine overloads, which return before the
        // engine work is done.
        if (mRendererManager != null) {
            mRendererManager.prepareForFacePara(context, width, height);
        }
    }

    /**
     * the resetEngine
     */
    public void resetEngine(final Context context, final int width, final int height,
            final String styleName,
            final int catchlight,
            final int dataType) {
        if (mRendererManager != null) {
            // Prepares on a new thread without notifying the callback, so the caller gets no
            // signal when this preparation completes.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    mRendererManager.prepareEngine(context, width, height, styleName, catchlight,
                            dataType);
                }
            });
            t.start();
        }
    }

    /**
     * the prepareEngine
     */
    public void prepareEngine(final Context context, final int width, final int height,
            final String styleName,
            final int catchlight,
            final int dataType) {
        if (mRendererManager != null) {
            // Each call starts its own thread and returns at once, so overlapping calls are not
            // ordered against each other.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    mRendererManager.prepareEngine(context, width, height, styleName, catchlight,
                            dataType);
                    // Copying the field into a local means a clearCallBack between the null check
                    // and the call cannot cause a null dereference; the callback runs on this
                    // worker thread and always reports true.
                    IStyleEngineCB callback = mCallback;
                    if (callback != null) {
                        callback.callBack(true);
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Like the styleJson overload below, but completion is reported through the three-argument
     * callBack, which echoes index and styleName so the listener can match the result to its
     * request.
     */
    public void prepareEngine(final Context context, final int width, final int height,
            final String styleName,
            final String styleJson,
            final int catchlight,
            final int dataType,
            final String index) {
        if (mRendererManager != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    mRendererManager.prepareEngine(context, width, height, styleName, styleJson,
                            catchlight, dataType);
                    IStyleEngineCB callback = mCallback;
                    if (callback != null) {
                        callback.callBack(true, index, styleName);
                    }
                }
            });
            t.start();
        }
    }

    /**
     * the prepareEngine
     */
    public void prepareEngine(final Context context, final int width, final int height,
            final String styleName,
            final String styleJson,
            final int catchlight,
            final int dataType) {
        // Also passes styleJson to the engine; completion is reported through callBack(true), as
        // in the plain overload.
        if (mRendererManager != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    mRendererManager.prepareEngine(context, width, height, styleName, styleJson,
                            catchlight, dataType);
                    IStyleEngineCB callback = mCallback;
                    if (callback != null) {
                        callback.callBack(true);
                    }
                }
            });
            t.start();
        }
    }

    /**
     * the startRenderOnPreview
     */
    public boolean startRenderOnPreview(byte[] fullRgbaBuffer, int dataLen, int decoDataLen) {
        if (mRendererManager != null) {
            // The engine call's outcome is not checked; this method returns false in every case,
            // as do the other four render methods that return boolean.
            mRendererManager.startRenderOnPreview(fullRgbaBuffer, dataLen, decoDataLen);
        }
        return false;
    }

    public boolean startRenderOnPreviewEx(byte[] fullRgbaBuffer, int dataLen, int decoDataLen,
            int engine_id) {
        if (mRendererManager != null) {
            mRendererManager.startRenderOnPreviewEx(fullRgbaBuffer, dataLen, decoDataLen, engine_id);
        }
        return false;
    }

    public void startRenderOnMinPreview(byte[] rgbaBuffer, int srcWidth, int srcHeight) {
        if (mRendererManager != null) {
            // Reuses the engine's picture renderer with decoRotate false and, unlike
            // startRenderOnPicture, does not fire renderFinish.
            mRendererManager.startRenderOnPicture(rgbaBuffer, srcWidth, srcHeight, false);
        }
    }

    /**
     * the startRenderOnPictureForFace
     */
    public boolean startRenderOnPictureForFace(byte[] rgbaBuffer, int dataLen, int decoDataLen) {
        if (mRendererManager != null) {
            mRendererManager.startRenderOnPictureForFace(rgbaBuffer, dataLen, decoDataLen);
        }
        return false;
    }

    /**
     * the startRenderOnPicture
     */
    public boolean startRenderOnPicture(byte[] rgbaBuffer, int srcWidth, int srcHeight,
            boolean decoRotate) {
        if (mRendererManager != null) {
            mRendererManager.startRenderOnPicture(rgbaBuffer, srcWidth, srcHeight, decoRotate);
            // renderFinish is called synchronously on the caller's thread, and only after the
            // engine render has returned.
            if (mCallback != null) {
                mCallback.renderFinish();
            }
        }
        return false;
    }

    /**
     * the startRenderOnPictureEx
     */
    public boolean startRenderOnPictureEx(byte[] rgbaBuffer, int srcWidth, int srcHeight,
            int engine_id, int for_result) {
        if (mRendererManager != null) {
            // engine_id is forwarded unchanged, and the final engine argument is fixed to false.
            mRendererManager.startRenderOnPictureEx(rgbaBuffer, srcWidth, srcHeight, engine_id,
                    false);
        }
        return false;
    }

    /**
     * the getFrame
     */
    public Bitmap getFrame(int leftPadding, int topPadding) {
        if (mRendererManager != null) {
            // Null comes back when the engine is absent, so callers must handle a missing frame.
            return mRendererManager.getFrame(leftPadding, topPadding);
        } else {
            return null;
        }
    }

    /**
     * the getFrameSnapshot
     */
    public Bitmap getFrameSnapshot(int areaWidth) {
        if (mRendererManager != null) {
            // areaWidth goes to the engine unchanged; null comes back when the engine is absent.
            return mRendererManager.getFrameSnapshot(areaWidth);
        } else {
            return null;
        }
    }

    /**
     * the release
     */
    public void release() {
        if (mRendererManager != null) {
            // Only mContext is cleared; mRendererManager and the singleton stay set, so a later
            // getInstance returns this same proxy, still holding the released engine.
            mContext = null;
            mRendererManager.release();
        }
    }

    /**
     * Face rectangle as four edges plus index and roll, matching the six ints per face that the
     * engine returns.
     */
    public static class FaceRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int index;
        public int roll;

        public FaceRect() {
        }

        /**
         * Copies all six fields; rect must be non-null.
         */
        public FaceRect(FaceRect rect) {
            this.left = rect.left;
            this.top = rect.top;
            this.right = rect.right;
            this.bottom = rect.bottom;
            this.index = rect.index;
            this.roll = rect.roll;
        }

        /**
         * Width and height are edge differences, so inverted edges give negative sizes; for
         * example, left 10 and right 4 give a width of -6.
         */
        public final int width() {
            return right - left;
        }

        public final int height() {
            return bottom - top;
        }

        public boolean same(FaceRect r) {
            if (null != r) {
                // Compares only the four edges, so two faces with equal bounds but a different
                // index or roll count as the same.
                return (left == r.left) && (right == r.right) && (top == r.top)
                        && (bottom == r.bottom);
            }
            return false;
        }

        @Override
        public String toString() {
            // Prints only the four edges; index and roll are left out.
            StringBuffer sb = new StringBuffer();
            sb.append("left=");
            sb.append(left);
            sb.append(", ");
            sb.append("top=");
            sb.append(top);
            sb.append(", ");
            sb.append("right=");
            sb.append(right);
            sb.append(", ");
            sb.append("bottom=");
            sb.append(bottom);
            return sb.toString();
        }
    }

    /**
     * Runs detection on an RGBA buffer, passing earlier faces to the engine, and returns null
     * rather than an empty array when nothing is found or the engine is absent.
     */
    public FaceRect[] doFaceDetect(byte[] rgba, int width, int height, FaceRect[] face) {
        int[] oldFaceRects = null;
        int[] faceRects = null;
        int faceNum = 0;
        FaceRect[] faceRect = null;
        if (mRendererManager != null) {
            if (face != null) {
                // Packs prior faces as five ints each (left, top, right, bottom, index), and roll
                // is not sent; two faces give a 10-int array, with the second face starting at
                // offset 5.
                oldFaceRects = new int[face.length * 5];
                for (int i = 0; i < face.length; i++) {
                    oldFaceRects[i * 5 + 0] = face[i].left;
                    oldFaceRects[i * 5 + 1] = face[i].top;
                    oldFaceRects[i * 5 + 2] = face[i].right;
                    oldFaceRects[i * 5 + 3] = face[i].bottom;
                    oldFaceRects[i * 5 + 4] = face[i].index;

                }
            }
            mRendererManager.doFaceDetect(rgba, width, height, oldFaceRects);
            faceRects = mRendererManager.doFaceDetect(rgba, width, height, oldFaceRects);
            if (faceRects == null) {
                faceNum = 0;
            } else {
                // The engine returns six ints per face, and integer division drops any incomplete
                // tail; for example, 13 ints give 2 faces and the 13th int is ignored.
                faceNum = faceRects.length / 6;
            }
            // faceRect stays null when the count is zero, so the loop below is skipped and null is
            // returned.
            if (faceNum != 0) {
                faceRect = new FaceRect[faceNum];
            }
            for (int i = 0; i < faceNum; i++) {
                faceRect[i] = new FaceRect();
                faceRect[i].left = faceRects[i * 6 + 0];
                faceRect[i].top = faceRects[i * 6 + 1];
                faceRect[i].right = faceRects[i * 6 + 2];
                faceRect[i].bottom = faceRects[i * 6 + 3];
                faceRect[i].index = faceRects[i * 6 + 4];
                faceRect[i].roll = faceRects[i * 6 + 5];
            }
        }
        return faceRect;
    }

    /**
     * the renderColorFilter
     */
    public void renderColorFilter(ColorFilter colorFilter, byte[] rgbaBuffer, int width,
            int height) {
        if (mRendererManager != null) {
            // The filter is sent in its string form, so colorFilter must be non-null whenever the
            // engine exists.
            String clrFilter = colorFilter.toString();
            mRendererManager.renderColorFilter(clrFilter, rgbaBuffer, width, height);
        }
    }

    /**
     * Face-adjustment parameter ids numbered 0 to 23 in declaration order; toInt gives the id.
     */
    public enum FACE_PART {
        SKIN_SOFT_LEVEL(0),
        SKIN_BRIGHT_LEVEL(1),
        SUNTAN_LEVEL(2),
        SUNTAN_COLOR(3),
        EYE_ENLARGEMENT_LEVEL(4),
        EYE_COLOR_LEVEL(5),
        EYE_COLOR_COLOR(6),
        EYE_LINER_LEVEL(7),
        EYE_LINER_COLOR(8),
        EYE_LASH_LEVEL(9),
        EYE_LASH_COLOR(10),
        CATCH_LIGHT_LEVEL(11),
        LIP_STICK_LEVEL(12),
        LIP_STICK_COLOR(13),
        SLENDER_FACE_LEVEL(14),
        NOSE_HIGHLIGHT_LEVEL(15),
        BLUSH_LEVEL(16),
        BLUSH_COLOR0(17),
        BLUSH_COLOR1(18),
        SHADOW_LEVEL(19),
        SHADOW_COLOR0(20),
        SHADOW_COLOR1(21),
        SHADOW_COLOR2(22),
        SHADOW_COLOR3(23);

        private final int mValue;

        FACE_PART(int v) {
            mValue = v;
        }

        public int toInt() {
            return mValue;
        }
    }

    /**
     * Takes a raw int id, such as a FACE_PART.toInt() value, and forwards it with value to the
     * engine unchecked.
     */
    public void setFaceParameter(int part, int value) {
        if (mRendererManager != null) {
            mRendererManager.setFaceParameter(part, value);
        }
    }

    /**
     * Hands the bitmap to the engine and returns nothing.
     */
    public void whiteBalance(Bitmap bitmap) {
        if (mRendererManager != null) {
            mRendererManager.whiteBalance(bitmap);
        }
    }

    /**
     * Decodes the engine's stored face result without running detection, using the same
     * six-ints-per-face layout and null-when-empty rule as doFaceDetect.
     */
    public FaceRect[] getFaceDetectResult() {
        FaceRect[] faceRect = null;
        if (mRendererManager != null) {
            int[] faceResult = mRendererManager.getFaceDetectResult();
            int faceNum = 0;
            if (faceResult == null) {
                faceNum = 0;
            } else {
                faceNum = faceResult.length / 6;
            }
            if (faceNum != 0) {
                faceRect = new FaceRect[faceNum];
            }
            for (int i = 0; i < faceNum; i++) {
                faceRect[i] = new FaceRect();
                faceRect[i].left = faceResult[i * 6 + 0];
                faceRect[i].top = faceResult[i * 6 + 1];
                faceRect[i].right = faceResult[i * 6 + 2];
                faceRect[i].bottom = faceResult[i * 6 + 3];
                faceRect[i].index = faceResult[i * 6 + 4];
                faceRect[i].roll = faceResult[i * 6 + 5];
            }
        }
        return faceRect;
    }
}
