/*
 * Turns an add-on's colour filter list into adjusters and passes their engine ids to the native
 * filter library. parseStyle builds one adjuster per recognised filter, then calls initialize and
 * setAdjusters. setAdjusters fills mEngines in the same order as the adjusters. The preview and
 * picture methods hand that id array to SomcFiltersEngine.nativeColorFilgerApply, with FLAG_YUV
 * for preview and FLAG_RGB for still pictures. setAdjusters must run before either apply method,
 * because both read mEngines.length.
 */
package com.velnenor.styleportrait.engine.colorfilter;

import com.velnenor.styleportrait.engine.AbstractEngine;
import com.velnenor.styleportrait.engine.RenderLog;
import com.velnenor.styleportrait.engine.faces.FaceRect;
import com.velnenor.styleportrait.engine.parameter.AbstractAdjuster;
import com.velnenor.styleportrait.engine.parameter.filter.BlackAndWhiteAdjuster;
import com.velnenor.styleportrait.engine.parameter.filter.CurveAdjuster;
import com.velnenor.styleportrait.engine.parameter.filter.HighContrastAdjuster;
import com.velnenor.styleportrait.engine.parameter.filter.HighSaturationAdjuster;
import com.velnenor.styleportrait.engine.parameter.filter.LowContrastAdjuster;
import com.velnenor.styleportrait.engine.parameter.filter.LowHueAdjuster;
import com.velnenor.styleportrait.engine.parameter.filter.SharpnessAdjuster;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;

public class ColorFilterEngine extends AbstractEngine {

    /**
     * Engine ids parallel to mAdjusters: slot i holds getEngineId() of adjuster i, or 0 where that
     * adjuster is null, since a new int array starts zeroed.
     */
    private int[] mEngines;

    /**
     * Set only through initialize; parseStyle fills it from the width and height it is given.
     */
    private InitParaSet mInitParaSet;

    /**
     * Frame size handed to initialize; the constructor does not set mStrength, so it stays 0
     * unless assigned later.
     */
    public static class InitParaSet {

        public int mWidth;

        public int mHeight;

        public int mStrength;

        public InitParaSet(int width, int height) {
            this.mWidth = width;
            this.mHeight = height;
        }
    }

    @Override
    public void initialize(Object enginePara, int dataType) {
        // Any other type throws, and so does null, because instanceof is false for null.
        if (enginePara instanceof InitParaSet) {
            mInitParaSet = (InitParaSet)enginePara;
        } else {
            throw new RuntimeException("Cannot init engine by the parameter" +
                    "for ColorFilterEngine");
        }
    }

    @Override
    public void finish() {

    }

    @Override
    public boolean isShareInputBuffer() {
        return true;
    }

    @Override
    public boolean doEffectOnPreview(byte[] input, int width, int height) {
        // The loop reads mEngines.length, so setAdjusters must have been called first.
        for ( int i = 0 ; i < mEngines.length ; i++) {
            RenderLog.i("RendererManager", " colorfilterEngine doEffectOnPreview: item ["+ i +"] = " + mEngines[i]);
        }
        // FLAG_YUV (0) marks the buffer as preview data; the native boolean result is not checked,
        // and the method returns false either way.
        SomcFiltersEngine.nativeColorFilgerApply(input, width, height, mEngines, SomcFiltersEngine.FLAG_YUV);
        return false;
    }

    @Override
    public boolean doOneShotEffectPicture(byte[] input, int width,
            int height, FaceRect[] faceRects, boolean enablePortrait) {

        RenderLog.i("RendererManager", " colorfilterEngine doOneShotEffectPicture enter");
        for ( int i = 0 ; i < mEngines.length ; i++) {
            RenderLog.i("RendererManager", "colorfilterEngine doOneShotEffectPicture: item ["+ i +"] = " + mEngines[i]);
        }

        // Same id array as preview, but FLAG_RGB (1) marks the buffer as a still picture.
        SomcFiltersEngine.nativeColorFilgerApply(input, width, height, mEngines, SomcFiltersEngine.FLAG_RGB);

        RenderLog.i("RendererManager", " colorfilterEngine doOneShotEffectPicture success");
        return false;
    }

    @Override
    public String getOutputFormat() {
        return "YVU420_SEMIPLANAR";
    }

    @Override
    public void setAdjusters(AbstractAdjuster[] Adjusters) {
        // Keeps the caller's array reference; mEngines is reallocated to the same length, so ids
        // from an earlier call are dropped.
        mAdjusters = Adjusters;
        mEngines = new int[mAdjusters.length];
        setColorFilterEnginesArray();
    }

    @Override
    public AbstractAdjuster[] getAdjusters() {
        return mAdjusters;
    }

    /**
     * Fills mEngines in place by index; for example, adjusters [black-and-white, null, sharpness]
     * give [its id, 0, its id].
     */
    private int[] setColorFilterEnginesArray(){
        for ( int i = 0 ; i < mAdjusters.length ; i++) {
            if (mAdjusters[i] != null){
                mEngines[i] = mAdjusters[i].getEngineId();
            }
        }
        return mEngines;
    }

    /**
     * Returns false only when the add-on has no filter list. Any other outcome returns true,
     * including when a curve filter without values is skipped.
     */
    public boolean parseStyle(ColorFilter colorFilter, int width, int height) {
        RenderLog.d("RendererManager", "start analyze colorFilter");
        // A null list returns false and leaves the current adjusters and size untouched.
        if (colorFilter.filters == null) {
            RenderLog.d("RendererManager", "no colorFilter.");
        } else {
            InitParaSet colorParaSet = new InitParaSet(width, height);
            // Sized to the whole filter list so index i always matches filter i, even when a slot
            // stays null.
            AbstractAdjuster Adjusters[] = new AbstractAdjuster[colorFilter.filters.length];
            RenderLog.d("RendererManager",
                    "has " + colorFilter.filters.length + " kinds of color filter(s)");
            for (int i = 0; i < colorFilter.filters.length; i++) {
                ColorFilter.Filter eachFilter = colorFilter.filters[i];
                String filterType = eachFilter.type;
                RenderLog.d("RendererManager", "color filter No." + i);
                // Comparing from the literal side means a null type does not throw; it falls
                // through to the error branch.
                if ("1".equals(filterType)) {
                    BlackAndWhiteAdjuster adjuster = new BlackAndWhiteAdjuster();
                    BlackAndWhiteAdjuster.AdjusterValues values =
                            new BlackAndWhiteAdjuster.AdjusterValues(eachFilter.value);
                    adjuster.setParameter(values);
                    // Every branch follows the same order: build the values, setParameter,
                    // applyParameters, then store the adjuster at index i.
                    adjuster.applyParameters();
                    Adjusters[i] = adjuster;
                    RenderLog.d("RendererManager", "color filter BLACK_AND_WHITE_ADJUSTER");
                } else if ("2".equals(filterType)) {
                    HighContrastAdjuster adjuster = new HighContrastAdjuster();
                    HighContrastAdjuster.AdjusterValues values =
                            new HighContrastAdjuster.AdjusterValues(eachFilter.value);
                    adjuster.setParameter(values);
                    adjuster.applyParameters();
                    Adjusters[i] = adjuster;
                    RenderLog.d("RendererManager", "color filter HIGH_CONTRAST_ADJUSTER");
                } else if ("3".equals(filterType)) {
                    HighSaturationAdjuster adjuster = new HighSaturationAdjuster();
                    HighSaturationAdjuster.AdjusterValues values =
                            new HighSaturationAdjuster.AdjusterValues(eachFilter.value);
                    adjuster.setParameter(values);
                    adjuster.applyParameters();
                    Adjusters[i] = adjuster;
                    RenderLog.d("RendererManager", "color filter HIGH_SATURATION_ADJUSTER");
                } else if ("4".equals(filterType)) {
                    LowContrastAdjuster adjuster = new LowContrastAdjuster();
                    LowContrastAdjuster.AdjusterValues values =
                            new LowContrastAdjuster.AdjusterValues(eachFilter.value);
                    adjuster.setParameter(values);
                    adjuster.applyParameters();
                    Adjusters[i] = adjuster;
                    RenderLog.d("RendererManager", "color filter LOW_CONTRAST_ADJUSTER");
                } else if ("6".equals(filterType)) { // send addon SHARPNESS filter type as "6"
                    SharpnessAdjuster adjuster = new SharpnessAdjuster();
                    SharpnessAdjuster.AdjusterValues values =
                            new SharpnessAdjuster.AdjusterValues(eachFilter.value);
                    adjuster.setParameter(values);
                    adjuster.applyParameters();
                    Adjusters[i] = adjuster;
                    RenderLog.d("RendererManager", "color filter SHARPNESS_ADJUSTER");
                } else if ("5".equals(filterType)) { // send addon LOW_HUE filter type as "5"
                    LowHueAdjuster adjuster = new LowHueAdjuster();
                    LowHueAdjuster.AdjusterValues values =
                            new LowHueAdjuster.AdjusterValues(eachFilter.value);
                    adjuster.setParameter(values);
                    adjuster.applyParameters();
                    Adjusters[i] = adjuster;
                    RenderLog.d("RendererManager", "color filter LOW_HUE_ADJUSTER");
                } else if ("7".equals(filterType)) { // send addon CURVE filter type as "7"
                    // Only null is checked here; a present curveValue must have at least four
                    // entries, used in order as the four curve arguments.
                    if (eachFilter.curveValue == null) {
                        RenderLog.d("RendererManager", "bad curve adjuster, ignore");
                        // Leaves this slot null, like an unknown type, and goes on with the
                        // next filter.
                        continue;
                    } else {
                        CurveAdjuster adjuster = new CurveAdjuster();
                        CurveAdjuster.AdjusterValues values =
                                new CurveAdjuster.AdjusterValues(eachFilter.curveValue[0],
                                        eachFilter.curveValue[1],
                                        eachFilter.curveValue[2],
                                        eachFilter.curveValue[3]);
                        adjuster.setParameter(values);
                        adjuster.applyParameters();
                        Adjusters[i] = adjuster;
                        RenderLog.d("RendererManager", "color filter CURVE_ADJUSTER");
                    }
                } else {
                    // An unknown type leaves the slot null, so its engine id becomes 0 after
                    // setAdjusters.
                    RenderLog.e("RendererManager", "color filter No."
                            + i + " has wrong data, please check the addon");
                }
            }
            // Runs only after the loop has filled every slot, so setAdjusters sees the final
            // array; the data type passed is 0.
            initialize(colorParaSet, 0);
            setAdjusters(Adjusters);
            // True even when every slot ended up null, because only a missing list returns false.
            return true;
        }
        return false;
    }
}
