/*
 * Defines the keys an effect adjuster UI can tune and a map that holds one value per key. The
 * typed put overloads limit which value types can go in, and each is stored as an Object. The
 * generic get casts a value back to whatever type the caller assigns it to. A key must therefore
 * be read with the same type it was written with.
 */
package com.sonyericsson.android.addoncamera.artfilter.effect;

import android.graphics.PointF;

import com.sonyericsson.cameracommon.settings.ParameterKey;
import com.velnenor.styleportrait.neo.addonapi.addon.Instruction;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Define parameters which Effect User Interface needs when tuning an effect.
 */
public class EffectParameterDefinition {

    /**
     * Keys of effect parameters.
     */
    public enum EffectParameterKey implements ParameterKey{
        FISHEYE_RATIO,
        KALEIDOSCOPE_HORIZONTAL_CENTER,
        KALEIDOSCOPE_VERTICAL_CENTER,
        KALEIDOSCOPE_RADUIS,
        KALEIDOSCOPE_ANGLE,
        MINIATURE_CENTER,
        MINIATURE_WINDOW_SIZE,
        MINIATURE_DEPTH,
        MINIATURE_COLOR,
        NOSTALGY_COLOR,
        NOSTALGY_EV,
        SELECTCOLOR_SELECTPOINT,
        SELECTCOLOR_RED,
        SELECTCOLOR_GREEN,
        SELECTCOLOR_BLUE,
        SELECTCOLOR_RANGE,
        VIVID_STRENGTH,
        HUESATURATION_HUE,
        HUESATURATION_ALPHA,
        BRIGHTNESSCONTRAST_BRIGHTNESS,
        BRIGHTNESSCONTRAST_CONTRAST,
        MIRROR_DIRECTION,
        COLORFILTER_SEPIAN,
        MOSAIC_PATTERN,
        MOSAIC_SIZE,
        AFTERIMAGE_SKIP_FRAME,
        OLDFILM_TYPE,
        MOTION_DETECT_PARTICLE_TYPE,
        COMIC_INTENSITY,
        COMIC_COLOR_STRENGTH,
        COMIC_LINE_TYPE,
        HARRIS_FRAME_DELAY,
        NOSTALGY_RADIUS,
        NOSTALGY_TONE_CURVE_STRENGTH,
        NOSTALGY_TONE_MAPPING_STRENGTH,
        NOSTALGY_CROSSPROCESSING,
        FACEBEAUTY_STYLE_SELECTED,
        FACEBEAUTY_STYLE_COLLECTION,
        FACEBEAUTY_STYLE_SOFTSKIN_LEVEL,
        FACEBEAUTY_STYLE_ENGINE_SEQUENCE,
        FACEBEAUTY_ITEM_STATUS,
        FACEBEAUTY_START_COLLECTION_MANAGER,
        FACEBEAUTY_STYLE_DECO_IS_ON,
        FACEBEAUTY_STYLE_STYLE_OBJ;
    }

    /**
     * Hold a value of Effect Parameter.
     */
    public static class EffectParameterMap {
        /**
         * LinkedHashMap keeps keys in first-insertion order, so keySet() iterates in the order
         * values were first put, and putting an existing key again replaces its value without
         * moving it.
         */
        private Map<EffectParameterKey, Object> mMap
            = new LinkedHashMap<EffectParameterKey, Object>();

        public boolean isEmpty() {
            return mMap.isEmpty();
        }

        public Set<EffectParameterKey> keySet() {
            // Returns the backing map's live key view, so removing a key through it also removes
            // that entry from this map.
            return mMap.keySet();
        }

        public void put(EffectParameterKey key, float value) {
            // The float is boxed to Float, so put(FISHEYE_RATIO, 1.5f) must be read back as Float
            // or float; assigning it to Integer throws ClassCastException.
            mMap.put(key, Float.valueOf(value));
        }

        public void put(EffectParameterKey key, int value) {
            // Overloads are chosen at compile time, so put(key, 1) stores an Integer while
            // put(key, 1f) stores a Float.
            mMap.put(key, Integer.valueOf(value));
        }

        public void put(EffectParameterKey key, String value) {
            mMap.put(key, value);
        }

        public void put(EffectParameterKey key, PointF value) {
            mMap.put(key, value);
        }

        public void put(EffectParameterKey key, boolean value) {
            mMap.put(key, value);
        }

        /**
         * The caller's list reference is stored, so later changes to that list show through get.
         */
        public void put(EffectParameterKey key, List<StyleRecord> value) {
            mMap.put(key, value);
        }

        public void put(EffectParameterKey key, Map<String, List<Instruction>> value) {
            mMap.put(key, value);
        }

        public void put(EffectParameterKey key, Style value) {
            mMap.put(key, value);
        }

        /**
         * Returns null for a key that was never put. The result is typed as the caller expects,
         * which must be the stored type.
         */
        @SuppressWarnings("unchecked")
        public <T> T get(EffectParameterKey key) {
            // The cast is erased, so a type mismatch only fails where the result is assigned; a
            // missing key assigned to a primitive throws NullPointerException on unboxing.
            return (T) mMap.get(key);
        }
    }

}
