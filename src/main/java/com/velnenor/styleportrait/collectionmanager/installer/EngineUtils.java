/*
 * Reads face-effect settings from CNG files under the app's files directory and copies them into
 * the FaceEffect instructions of a style pack. fillStyle walks the pack's instructions and, for
 * each one whose category equals FaceEffect's simple name, runs the base, blush and eye-makeup
 * fillers in that order. Each filler loads one file through loadCngSettings, which reads the bytes
 * and hands them to the native engine to produce a 24-slot int array, then copies chosen slots
 * into the effect by FACE_PART index via getValue. The base filler creates missing eye, iris, face
 * and lip objects, while the blush and eye-makeup fillers act only when their sub-object already
 * exists with a resource path. Packs flagged hasAng are left untouched.
 */
package com.velnenor.styleportrait.collectionmanager.installer;

import android.content.Context;
import android.text.TextUtils;

import com.velnenor.styleportrait.collectionmanager.addonpack.StylePack;
import com.velnenor.styleportrait.engine.faces.FaceBeautyJni;
import com.velnenor.styleportrait.engine.parameter.faces.FaceBeautyAdjuster.FACE_PART;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.ColorGroup;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.ColorOption;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.Eye;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.Eye.Iris;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.Face;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.Lip;
import com.velnenor.styleportrait.neo.addonapi.addon.Instruction;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Facade to FaceBeauty Engine, provide convenient static methods.
 *
 */
public class EngineUtils {

    private static final boolean DEBUG = false;
    private static final String  TAG   = EngineUtils.class.getSimpleName();


    /**
     * Fill the face effects of the style with the values from their CNG files
     */
    public static void fillStyle(Context context, StylePack style) {
        // A pack with hasAng set keeps whatever values its instructions already carry; no CNG file
        // is read for it.
        if (style.hasAng) {
            return;
        }

        for (Instruction inst : style.instructions) {
            // Instructions are matched by the category string, and the cast below relies on every
            // instruction with that category being a FaceEffect.
            if (FaceEffect.class.getSimpleName().equals(inst.category)) {
                FaceEffect faceEffect = (FaceEffect)inst;

                // Base CNG
                fillBaseFromCng(context, faceEffect);

                // Blush CNG
                fillBlushFromCng(context, faceEffect);

                // Eye Makeup CNG
                fillEyeMakeupFromCng(context, faceEffect);
            }
        }
    }


    private static void fillBaseFromCng(Context context, FaceEffect faceEffect) {
        if (faceEffect == null) {
            return;
        }

        // A null or empty base path means the effect has no base CNG, so its eye, face and lip
        // values stay as they were.
        if (TextUtils.isEmpty(faceEffect.baseCng)) {
            return;
        }

        // The path is resolved relative to the app's files directory; a missing file gives null
        // and the whole base fill is skipped.
        int[] cng = loadCngSettings(context, faceEffect.baseCng);
        if (cng == null || cng.length == 0) {
            return;
        }

        {
            if (faceEffect.eye == null) {
                faceEffect.eye = new Eye();
            }
            faceEffect.eye.largeEye = getValue(cng, FACE_PART.EYE_ENLARGEMENT_LEVEL);
        }

        {
            // Safe to dereference eye here because the block above created it when it was null.
            if (faceEffect.eye.iris == null) {
                faceEffect.eye.iris = new Iris();
            }
            faceEffect.eye.iris.color = getValue(cng, FACE_PART.EYE_COLOR_COLOR);
            faceEffect.eye.iris.level = getValue(cng, FACE_PART.EYE_COLOR_LEVEL);
        }

        {
            if (faceEffect.face == null) {
                faceEffect.face = new Face();
            }
            faceEffect.face.size = getValue(cng, FACE_PART.SLENDER_FACE_LEVEL);
            faceEffect.face.smoothnessLevel = getValue(cng, FACE_PART.SKIN_SOFT_LEVEL);
            faceEffect.face.brightLevel = getValue(cng, FACE_PART.SKIN_BRIGHT_LEVEL);
            faceEffect.face.suntanLevel = getValue(cng, FACE_PART.SUNTAN_LEVEL);
        }

        {
            if (faceEffect.lip == null) {
                faceEffect.lip = new Lip();
            }
            faceEffect.lip.level = getValue(cng, FACE_PART.LIP_STICK_LEVEL);
            faceEffect.lip.color = getValue(cng, FACE_PART.LIP_STICK_COLOR);
        }
    }

    private static void fillBlushFromCng(Context context, FaceEffect faceEffect) {
        if (faceEffect == null) {
            return;
        }

        // Unlike the base filler, this one never creates the face or blush objects; a style
        // without a blush entry is simply skipped.
        if (faceEffect.face == null
                || faceEffect.face.blush == null) {
            return;
        }

        if (TextUtils.isEmpty(faceEffect.face.blush.res)) {
            return;
        }

        int[] cng = loadCngSettings(context, faceEffect.face.blush.res);
        if (cng == null || cng.length == 0) {
            return;
        }

        faceEffect.face.blush.level = getValue(cng, FACE_PART.BLUSH_LEVEL);
    }

    private static void fillEyeMakeupFromCng(Context context, FaceEffect faceEffect) {
        if (faceEffect == null) {
            return;
        }

        if (faceEffect.eye == null
                || faceEffect.eye.eyeMakeup == null) {
            return;
        }

        if (TextUtils.isEmpty(faceEffect.eye.eyeMakeup.res)) {
            return;
        }

        int[] cng = loadCngSettings(context, faceEffect.eye.eyeMakeup.res);
        if (cng == null || cng.length == 0) {
            return;
        }

        // Levels are written before the colour arrays are checked, so they are set even when the
        // colour containers must first be created.
        faceEffect.eye.eyeMakeup.eyeLinerLevel = getValue(cng, FACE_PART.EYE_LINER_LEVEL);
        faceEffect.eye.eyeMakeup.eyeLashLevel = getValue(cng, FACE_PART.EYE_LASH_LEVEL);
        faceEffect.eye.eyeMakeup.eyeShadowLevel = getValue(cng, FACE_PART.SHADOW_LEVEL);

        // Ensures linerColor.colors has at least one slot; an existing longer array is kept and
        // only its slot 0 is overwritten.
        if (faceEffect.eye.eyeMakeup.linerColor == null) {
            faceEffect.eye.eyeMakeup.linerColor = new ColorOption();
            faceEffect.eye.eyeMakeup.linerColor.colors = new int[1];
        } else if (faceEffect.eye.eyeMakeup.linerColor.colors == null
                || faceEffect.eye.eyeMakeup.linerColor.colors.length < 1) {
            faceEffect.eye.eyeMakeup.linerColor.colors = new int[1];
        }
        faceEffect.eye.eyeMakeup.linerColor.colors[0] = getValue(cng, FACE_PART.EYE_LINER_COLOR);

        if (faceEffect.eye.eyeMakeup.lashColor == null) {
            faceEffect.eye.eyeMakeup.lashColor = new ColorOption();
            faceEffect.eye.eyeMakeup.lashColor.colors = new int[1];
        } else if (faceEffect.eye.eyeMakeup.lashColor.colors == null
                || faceEffect.eye.eyeMakeup.lashColor.colors.length < 1) {
            faceEffect.eye.eyeMakeup.lashColor.colors = new int[1];
        }
        faceEffect.eye.eyeMakeup.lashColor.colors[0] = getValue(cng, FACE_PART.EYE_LASH_COLOR);

        // Each branch repairs the smallest broken piece, e.g. colors as int[2][2] reaches the last
        // branch, which replaces only colors[0] with a new int[3] and keeps colors[1].
        if (faceEffect.eye.eyeMakeup.shadowColorGroup == null) {
            faceEffect.eye.eyeMakeup.shadowColorGroup = new ColorGroup();
            faceEffect.eye.eyeMakeup.shadowColorGroup.colors = new int[1][3];
        } else if (faceEffect.eye.eyeMakeup.shadowColorGroup.colors == null) {
            faceEffect.eye.eyeMakeup.shadowColorGroup.colors = new int[1][3];
        } else if (faceEffect.eye.eyeMakeup.shadowColorGroup.colors.length < 1) {
            faceEffect.eye.eyeMakeup.shadowColorGroup.colors = new int[1][3];
        } else if (faceEffect.eye.eyeMakeup.shadowColorGroup.colors[0] == null
                || faceEffect.eye.eyeMakeup.shadowColorGroup.colors[0].length < 3) {
            faceEffect.eye.eyeMakeup.shadowColorGroup.colors[0] = new int[3];
        }
        faceEffect.eye.eyeMakeup.shadowColorGroup.colors[0][0] = getValue(cng, FACE_PART.SHADOW_COLOR0);
        faceEffect.eye.eyeMakeup.shadowColorGroup.colors[0][1] = getValue(cng, FACE_PART.SHADOW_COLOR1);
        faceEffect.eye.eyeMakeup.shadowColorGroup.colors[0][2] = getValue(cng, FACE_PART.SHADOW_COLOR2);
    }


    /**
     * load the CNG as object
     * @return the settings, or null if the file does not exist
     */
    private static int[] loadCngSettings(Context context, String filePath) {
        // Returns null only when the file is absent; callers treat null the same as an empty
        // result and skip filling.
        File file = new File(context.getFilesDir(), filePath);
        if (!file.exists()) {
            return null;
        }

        int[] settings = null;

        // load CNG file
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BufferedInputStream bis = null;

        // Read errors are swallowed, so whatever bytes were read before the failure, possibly
        // none, still go to the decoder below.
        try {
            int ret;
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[1024];
            while ((ret = bis.read(buffer)) != -1){
                os.write(buffer, 0, ret);
            }
        } catch (FileNotFoundException e) {
            // nothing to do
        } catch (Exception e) {
            // nothing to do
        } finally {
            if (bis != null) {
                try { bis.close(); } catch (Exception e) { /* ignore */ }
            }
        }

        // A null or empty decode result throws a RuntimeException, which propagates out of
        // fillStyle to its caller.
        settings = loadCngSettings(os.toByteArray());
        if (settings == null || settings.length == 0) {
            throw new RuntimeException("cng load error: " + filePath);
        }

        return settings;
    }

    /**
     * No bounds check: an index at or beyond the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int getValue(int[] cng, FACE_PART eIdx) {
        return cng[eIdx.toInt()];
    }


    /**
     * Load CngSettings
     * @param cng the src bytes
     * @return a CngSettings
     */
    private static int[] loadCngSettings(byte[] cng) {
        // A fresh engine handle is created for each load and released right after, so no engine
        // state is shared between loads.
        int engine =  FaceBeautyJni.init(0);

        // Twenty-four slots preset to -1; any slot the engine does not write is returned as -1 and
        // copied into the effect as that value.
        int[] style = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

        FaceBeautyJni.loadStyleSettings(engine, cng, style);
        FaceBeautyJni.release(engine);

        return style;
    }


    @SuppressWarnings("unused")
    private static void dumpCng(int[] cng) {
        FACE_PART[] allEnum = new FACE_PART[] {
                FACE_PART.SKIN_SOFT_LEVEL,
                FACE_PART.SKIN_BRIGHT_LEVEL,
                FACE_PART.SUNTAN_LEVEL,
                FACE_PART.SUNTAN_COLOR,
                FACE_PART.EYE_ENLARGEMENT_LEVEL,
                FACE_PART.EYE_COLOR_LEVEL,
                FACE_PART.EYE_COLOR_COLOR,
                FACE_PART.EYE_LINER_LEVEL,
                FACE_PART.EYE_LINER_COLOR,
                FACE_PART.EYE_LASH_LEVEL,
                FACE_PART.EYE_LASH_COLOR,
                FACE_PART.CATCH_LIGHT_LEVEL,
                FACE_PART.LIP_STICK_LEVEL,
                FACE_PART.LIP_STICK_COLOR,
                FACE_PART.SLENDER_FACE_LEVEL,
                FACE_PART.NOSE_HIGHLIGHT_LEVEL,
                FACE_PART.BLUSH_LEVEL,
                FACE_PART.BLUSH_COLOR0,
                FACE_PART.BLUSH_COLOR1,
                FACE_PART.SHADOW_LEVEL,
                FACE_PART.SHADOW_COLOR0,
                FACE_PART.SHADOW_COLOR1,
                FACE_PART.SHADOW_COLOR2,
                FACE_PART.SHADOW_COLOR3,
        };

        for (FACE_PART eIdx : allEnum) {
            int idx = eIdx.toInt();
            int value = cng[idx];
        }
    }
}
