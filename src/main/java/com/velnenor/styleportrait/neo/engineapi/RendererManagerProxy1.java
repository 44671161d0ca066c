/*
 * Wraps a renderer engine that lives in a separate installed package and reaches it only through
 * reflection. The singleton constructor checks that the library package has the same signature as
 * this app, builds a package context that includes its code, loads the RendererManager class from
 * that context's class loader and gets the engine's instance from its getInstance method. Each
 * public operation then looks up the matching remote method by name and parameter types and
 * invokes it on that instance, printing any caught reflection failure and returning false, null or
 * nothing. If the package or class cannot be reached, the remote object stays null and every
 * operation does nothing. Both prepareEngine forms run on a new thread and report through the
 * callback set by setCallBack, so the callback must be set before the call to be notified.
 */
package com.velnenor.styleportrait.neo.engineapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RendererManagerProxy1 {
    /**
     * Package whose code and class loader host the engine; the signature check and the package
     * context both use it.
     */
    private static final String LIB_NAME = "com.velnenor.styleportrait.collectionmanager";
    /**
     * The loaded class name is this prefix joined with DOT_CLS_NAME, so the remote class must sit
     * in this Java package inside the LIB_NAME package.
     */
    private static final String PKG_NAME = "com.velnenor.styleportrait.engine";
    private static final String CLS_NAME = "RendererManager";
    private static final String DOT_CLS_NAME = ".RendererManager";

    // Catchlight types passed to prepareEngine
    public static final int NO_CATCHLIGHT = -1;
    public static final int CATCHLIGHT_0 = 0;
    public static final int CATCHLIGHT_1 = 1;
    public static final int CATCHLIGHT_2 = 2;
    public static final int CATCHLIGHT_3 = 3;

    // Engine data types
    public static final int ENG_FACE = 0;
    public static final int ENG_COLOR = 1;
    public static final int ENG_DECO = 2;

    /**
     * Face adjustment identifiers; the codes run 0 to 23 in declaration order, so each code also
     * equals the constant's ordinal.
     */
    public static enum FACE_PART {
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

        private FACE_PART(int value) {
            this.mValue = value;
        }

        /**
         * Gives the plain int code, for callers that pass an int face type such as
         * setFaceParameter's faceType.
         */
        public int toInt() {
            return mValue;
        }
    }

    /**
     * Created once by getInstance and never cleared in this class, so every later caller shares
     * the first instance and its remote state.
     */
    private static RendererManagerProxy1 mInstance;
    /**
     * Read on the worker thread started by prepareEngine after the remote call returns.
     */
    private IStyleEngineCB mCallback;
    /**
     * Stays null when the library package is absent or signed differently; the two fields below
     * are then never filled.
     */
    private Context mRemoteContext = null;
    private Class<?> mRemoteRendererManagerClass = null;
    /**
     * The engine instance every proxy method invokes on; a null here turns each method into a
     * no-op.
     */
    private Object mRemoteRendererManagerObject = null;

    private RendererManagerProxy1(Context context) {
        try {
            // Only a library signed with the same certificate as this app is loaded; any other
            // result leaves mRemoteContext null.
            if (context.getPackageManager().checkSignatures(context.getPackageName(), LIB_NAME)
                    == PackageManager.SIGNATURE_MATCH) {
                // CONTEXT_INCLUDE_CODE is required for the context's class loader to load the
                // library's classes; createPackageContext throws NameNotFoundException when the
                // package is not installed.
                mRemoteContext = context.createPackageContext(LIB_NAME,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The class must be loaded before the instance is requested, because
        // getRemoteRendererManagerInstance reads mRemoteRendererManagerClass.
        if (mRemoteContext != null) {
            mRemoteRendererManagerClass = getRemoteRendererManagerClass();
            mRemoteRendererManagerObject = getRemoteRendererManagerInstance();
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one proxy; the context is used only
     * on the first call and ignored afterwards.
     */
    public static synchronized RendererManagerProxy1 getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RendererManagerProxy1(context);
        }

        return mInstance;
    }

    private Class<?> getRemoteRendererManagerClass() {
        Class<?> rendererManagerClass = null;

        try {
            ClassLoader cl = mRemoteContext.getClassLoader();
            // Resolves the name through the library's class loader, not this app's, so the class
            // comes from the library package.
            rendererManagerClass = cl.loadClass(PKG_NAME + DOT_CLS_NAME);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return rendererManagerClass;
    }

    /**
     * Returns null when the class failed to load or when any caught reflection error occurs.
     */
    private Object getRemoteRendererManagerInstance() {
        Object managerInstance = null;

        if (mRemoteRendererManagerClass != null) {
            try {
                Method m = mRemoteRendererManagerClass.getMethod("getInstance", Context.class);
                // mRemoteRendererManagerObject is still null at this point, so the call works only
                // if the remote getInstance is static; the library's own context is passed, not
                // the caller's.
                managerInstance = m.invoke(mRemoteRendererManagerObject, mRemoteContext);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return managerInstance;
    }

    /**
     * Replaces any earlier callback; null disables notification from prepareEngine.
     */
    public void setCallBack(IStyleEngineCB callBack) {
        this.mCallback = callBack;
    }

    /**
     * Starts engine preparation in the background and returns at once; nothing happens and no
     * callback fires when the engine was not loaded.
     */
    public void prepareEngine(final Context context, final int width, final int height, final String styleName,
            final int catchlight, final int dataType) {
        if (mRemoteRendererManagerObject != null) {
            // A new thread is started on every call, so overlapping calls can prepare the engine
            // concurrently.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getDeclaredMethod finds only methods declared on RendererManager itself,
                        // so the remote signature must match these six parameter types exactly.
                        Method method = mRemoteRendererManagerClass.getDeclaredMethod(
                                "prepareEngine", new Class<?>[]{Context.class, int.class,
                                        int.class, String.class, int.class, int.class});
                        method.invoke(mRemoteRendererManagerObject, context, width, height,
                                styleName, catchlight, dataType);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    // Runs after the try block, so the callback receives true even when one of the
                    // caught reflection exceptions was printed.
                    if (mCallback != null) {
                        mCallback.callBack(true);
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * Same flow as the six-argument form, but also hands the engine a styleJson string between
     * styleName and catchlight.
     */
    public void prepareEngine(final Context context, final int width, final int height, final String styleName,
            final String styleJson, final int catchlight, final int dataType) {
        if (mRemoteRendererManagerObject != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRemoteRendererManagerClass.getClassLoader();
                        Method method = mRemoteRendererManagerClass.getDeclaredMethod(
                                "prepareEngine", new Class<?>[]{Context.class, int.class,
                                        int.class, String.class, String.class, int.class, int.class});
                        method.invoke(mRemoteRendererManagerObject, context, width, height,
                                styleName, styleJson, catchlight, dataType);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    if (mCallback != null) {
                        mCallback.callBack(true);
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * Returns true only when the remote call returns without a caught exception; false when the
     * engine is absent or the call failed.
     */
    public boolean startRenderOnPreview(byte[] pixels, int width, int height) {
        boolean result = false;
        if (mRemoteRendererManagerObject != null) {
            try {
                Method method = mRemoteRendererManagerClass.getDeclaredMethod(
                        "startRenderOnPreview", new Class<?>[]{byte[].class, int.class, int.class});
                method.invoke(mRemoteRendererManagerObject, pixels, width, height);
                // Reached only after invoke returns normally, which is what separates the true and
                // false results.
                result = true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Like startRenderOnPreview, plus a dataType argument; the result follows the same rule, true
     * only after a normal return.
     */
    public boolean startRenderOnPreviewEx(byte[] pixels, int width, int height, int dataType) {
        boolean result = false;
        if (mRemoteRendererManagerObject != null) {
            try {
                Method method = mRemoteRendererManagerClass.getDeclaredMethod(
                        "startRenderOnPreviewEx", new Class<?>[]{byte[].class, int.class, int.class,
                                int.class});
                method.invoke(mRemoteRendererManagerObject, pixels, width, height, dataType);
                result = true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The rotate flag is passed through as a boolean; the result is true only when the remote call
     * returns without a caught exception.
     */
    public boolean startRenderOnPicture(byte[] pixels, int width, int height, boolean rotate) {
        boolean result = false;
        if (mRemoteRendererManagerObject != null) {
            try {
                Method method = mRemoteRendererManagerClass.getDeclaredMethod(
                        "startRenderOnPicture", new Class<?>[]{byte[].class, int.class, int.class,
                                boolean.class});
                method.invoke(mRemoteRendererManagerObject, pixels, width, height, rotate);
                result = true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Takes an int rotation instead of the boolean rotate flag; true only when the remote call
     * returns without a caught exception.
     */
    public boolean startRenderOnPictureEx(byte[] pixels, int width, int height, int dataType,
            int rotation) {
        boolean result = false;
        if (mRemoteRendererManagerObject != null) {
            try {
                Method method = mRemoteRendererManagerClass.getDeclaredMethod(
                        "startRenderOnPictureEx", new Class<?>[]{byte[].class, int.class,
                                int.class, int.class, int.class});
                method.invoke(mRemoteRendererManagerObject, pixels, width, height, dataType,
                        rotation);
                result = true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns whatever Bitmap the engine produces for the requested size, or null when the engine
     * is absent or the call fails.
     */
    public Bitmap getFrame(int width, int height) {
        Bitmap bm = null;
        if (mRemoteRendererManagerObject != null) {
            try {
                Method method = mRemoteRendererManagerClass.getDeclaredMethod("getFrame",
                        new Class<?>[]{int.class, int.class});
                bm = (Bitmap)method.invoke(mRemoteRendererManagerObject, width, height);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return bm;
    }

    /**
     * The sizeIndex is passed straight through; the result is null when the engine is absent or
     * the call fails.
     */
    public Bitmap getFrameSnapshot(int sizeIndex) {
        Bitmap snapshot = null;
        if (mRemoteRendererManagerObject != null) {
            try {
                Method method = mRemoteRendererManagerClass.getDeclaredMethod("getFrameSnapshot",
                        new Class<?>[]{int.class});
                snapshot = (Bitmap)method.invoke(mRemoteRendererManagerObject, sizeIndex);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return snapshot;
    }

    /**
     * Calls the engine's release but keeps the proxy and remote references, so later calls still
     * reach the same engine object.
     */
    public void release() {
        if (mRemoteRendererManagerObject != null) {
            try {
                Method method = mRemoteRendererManagerClass.getDeclaredMethod("release",
                        new Class<?>[]{});
                method.invoke(mRemoteRendererManagerObject);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when the engine is absent and when no faces come back, never an empty
     * array.
     */
    public FaceRect[] doFaceDetect(byte[] pixels, int width, int height, FaceRect[] lastRect) {
        if (mRemoteRendererManagerObject == null) {
            return null;
        }

        // Each face is passed as five ints: left, top, right, bottom, index
        int[] newRect = null;
        if (lastRect != null) {
            // Flattens the previous faces so the engine can read them; for two faces the array
            // holds ten ints, and a null lastRect is passed on as null.
            newRect = new int[lastRect.length * 5];
            for (int i = 0; i < lastRect.length; i++) {
                newRect[i * 5 + 0] = lastRect[i].left;
                newRect[i * 5 + 1] = lastRect[i].top;
                newRect[i * 5 + 2] = lastRect[i].right;
                newRect[i * 5 + 3] = lastRect[i].bottom;
                newRect[i * 5 + 4] = lastRect[i].index;
            }
        }

        try {
            Method method = mRemoteRendererManagerClass.getDeclaredMethod("doFaceDetect",
                    new Class<?>[]{byte[].class, int.class, int.class, int[].class});
            // The engine returns faces as the same five-int groups that were sent in.
            int[] faceInfo = (int[])method
                    .invoke(mRemoteRendererManagerObject, pixels, width, height, newRect);

            // Integer division drops any incomplete group; an array of 11 ints gives two faces and
            // the last int is ignored.
            int num = (faceInfo == null) ? 0 : (faceInfo.length / 5);
            // Zero faces gives null, so callers must check for null before reading the result.
            FaceRect[] faces = (num == 0) ? null : new FaceRect[num];
            for (int i = 0; i < num; i++) {
                faces[i] = new FaceRect();
                faces[i].left = faceInfo[i * 5 + 0];
                faces[i].top = faceInfo[i * 5 + 1];
                faces[i].right = faceInfo[i * 5 + 2];
                faces[i].bottom = faceInfo[i * 5 + 3];
                faces[i].index = faceInfo[i * 5 + 4];
            }

            return faces;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The filter is sent as its string form; the rgb buffer and the dimensions are passed through
     * without any check here.
     */
    public void renderColorFilter(ColorFilter colorFilter, byte[] rgb, int width, int height) {
        if (mRemoteRendererManagerObject != null) {
            // Runs before the try block, so a null colorFilter throws NullPointerException when
            // the engine is loaded.
            String clrFilter = colorFilter.toString();
            try {
                Method method = mRemoteRendererManagerClass.getDeclaredMethod(
                        "renderColorFilter", new Class<?>[]{String.class, byte[].class, int.class,
                                int.class});
                method.invoke(mRemoteRendererManagerObject, clrFilter, rgb, width, height);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * faceType is a plain int, such as a FACE_PART code from toInt; the value's range is not
     * checked here.
     */
    public void setFaceParameter(int faceType, int value) {
        if (mRemoteRendererManagerObject != null) {
            try {
                Method method = mRemoteRendererManagerClass.getDeclaredMethod("setFaceParameter",
                        new Class<?>[]{int.class, int.class});
                method.invoke(mRemoteRendererManagerObject, faceType, value);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the Bitmap to the engine and returns nothing, so any result must come through the
     * Bitmap itself.
     */
    public void whiteBalance(Bitmap src) {
        if (mRemoteRendererManagerObject != null) {
            try {
                Method method = mRemoteRendererManagerClass.getDeclaredMethod("whiteBalance",
                        new Class<?>[]{Bitmap.class});
                method.invoke(mRemoteRendererManagerObject, src);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One face rectangle plus an index; doFaceDetect packs and unpacks these fields in the order
     * left, top, right, bottom, index.
     */
    public static class FaceRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int index;

        public FaceRect() {
        }

        public FaceRect(FaceRect r) {
            this.left = r.left;
            this.top = r.top;
            this.right = r.right;
            this.bottom = r.bottom;
            this.index = r.index;
        }

        /**
         * Right minus left; for left 10 and right 50 this gives 40, and the result is negative if
         * right is less than left.
         */
        public final int width() {
            return this.right - this.left;
        }

        public final int height() {
            return this.bottom - this.top;
        }

        /**
         * Compares only the four edges and ignores index, so the same box with a different index
         * still counts as the same; a null argument gives false.
         */
        public boolean same(FaceRect r) {
            return r != null
                    && (this.left == r.left
                            && this.right == r.right
                            && this.top == r.top
                            && this.bottom == r.bottom);
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("left=");
            sb.append(this.left);
            sb.append(", ");
            sb.append("top=");
            sb.append(this.top);
            sb.append(", ");
            sb.append("right=");
            sb.append(this.right);
            sb.append(", ");
            sb.append("bottom=");
            sb.append(this.bottom);
            return sb.toString();
        }
    }
}
