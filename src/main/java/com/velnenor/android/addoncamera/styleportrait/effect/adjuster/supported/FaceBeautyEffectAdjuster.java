/*
 * Keeps the face-beauty style parameters in the inherited renderer map and pushes them to the
 * preview effectors. setDefault loads favorite styles from StyleRecord, builds one instruction
 * sequence per style, settles the selected style name (falling back to SoftSkin) and reads the
 * soft-skin level and item status from preferences. setParameter merges values sent by the GUI,
 * and getEffectParameters hands them back in a new map. release writes the selection and level
 * back to preferences. setDefault must run before getEffectParameters or release, because both
 * unbox the soft-skin level and would throw NullPointerException if it were missing.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.adjuster.supported;

import static com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey.*;

import android.content.Context;
import android.database.Cursor;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.velnenor.android.addoncamera.styleportrait.effect.adjuster.EffectAdjuster;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect;
import com.velnenor.styleportrait.neo.addonapi.addon.Instruction;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameter manager class for the "FACEBEAUTY" effect, parameter adjust and inquire.
 */
public class FaceBeautyEffectAdjuster extends EffectAdjuster {
    /**
     * setDefault selects this name when the stored selection matches none of the queried styles,
     * even if SoftSkin is not among them.
     */
    public static final String SOFT_SKIN_STYLE_NAME = "SoftSkin";

    // Style selection parameters for query.
    private static final String STYLE_FAVORITE_SELECTION = "favorite<>0";
    /**
     * The selection has no "?" placeholders, so there are no arguments to bind.
     */
    private static final String[] STYLE_FAVORITE_SELECTION_ARGS = null;


    /**
     * @param sharedPreference Shared Preference
     * @param context Context
     */
    public FaceBeautyEffectAdjuster(final SettingPreferenceManager sharedPreference, final Context context) {
        super(EffectMode.FACEBEAUTY, sharedPreference, context);
    }

    @Override
    public EffectParameterMap getEffectParameters() {
        EffectParameterMap parameter = new EffectParameterMap();

        parameter.put(FACEBEAUTY_STYLE_ENGINE_SEQUENCE, (Map) mRendererParameters.get(FACEBEAUTY_STYLE_ENGINE_SEQUENCE));
        parameter.put(FACEBEAUTY_STYLE_COLLECTION, (List) mRendererParameters.get(FACEBEAUTY_STYLE_COLLECTION));
        parameter.put(FACEBEAUTY_STYLE_SELECTED, (String) mRendererParameters.get(FACEBEAUTY_STYLE_SELECTED));
        // Unboxing throws NullPointerException if no level has been stored yet.
        parameter.put(FACEBEAUTY_STYLE_SOFTSKIN_LEVEL, ((Integer) mRendererParameters.get(FACEBEAUTY_STYLE_SOFTSKIN_LEVEL)).intValue());
        parameter.put(FACEBEAUTY_ITEM_STATUS, (String) mRendererParameters.get(FACEBEAUTY_ITEM_STATUS));

        // The deco flag and the style object are optional, so they are copied only when present
        // and are never put as null.
        if (mRendererParameters.get(FACEBEAUTY_STYLE_DECO_IS_ON) != null) {
            parameter.put(FACEBEAUTY_STYLE_DECO_IS_ON, ((Boolean) mRendererParameters.get(FACEBEAUTY_STYLE_DECO_IS_ON)).booleanValue());
        }
        if (mRendererParameters.get(FACEBEAUTY_STYLE_STYLE_OBJ) != null) {
            parameter.put(FACEBEAUTY_STYLE_STYLE_OBJ, (Style) mRendererParameters.get(FACEBEAUTY_STYLE_STYLE_OBJ));
        }
        
        return parameter;
    }

    @Override
    public void setDefault() {
        // Favorites come back ordered by favorite descending, then by display_order.
        Cursor cur = StyleRecord.query(mContext, null, STYLE_FAVORITE_SELECTION, STYLE_FAVORITE_SELECTION_ARGS, "favorite desc, display_order");
        Map<String, List<Instruction>> sequenceMap = new HashMap<String, List<Instruction>>();
        List<StyleRecord> styles = new ArrayList<StyleRecord>();
        // An empty cursor makes moveToFirst false, which leaves both the style collection and the
        // sequence map empty.
        if (cur != null && cur.moveToFirst()) {
            do {
                StyleRecord sr = new StyleRecord(cur);
                styles.add(sr);
                // Every record joins the collection, but only records whose JSON yields a Style
                // get a sequence. Since the map is keyed by name, a repeated name keeps the last
                // record's sequence.
                Style portraitStyle = Style.fromJson(sr.object);
                if(portraitStyle != null){
                    sequenceMap.put(sr.name, getEffectSequence(portraitStyle));
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        String selectedStyleName = mParamSP.getParamSharedPrefWrapper().getParamFromSP(FACEBEAUTY_STYLE_SELECTED.name(), "");
        boolean exist = false;
        // The selection check compares names exactly. For example, a stored "X" with favorites
        // named only "A" and "B" becomes SoftSkin.
        for (int i = 0; i < styles.size(); i++) {
            if(styles.get(i).name.equals(selectedStyleName)){
                exist = true;
            }
        }
        if(!exist){
            selectedStyleName = SOFT_SKIN_STYLE_NAME;
        }
        // Writing the resolved name back keeps preferences from holding a style that is no longer
        // a favorite.
        mParamSP.getParamSharedPrefWrapper().setParamToSP(FACEBEAUTY_STYLE_SELECTED.name(),selectedStyleName);
        mRendererParameters.put(FACEBEAUTY_STYLE_ENGINE_SEQUENCE, sequenceMap);
        mRendererParameters.put(FACEBEAUTY_STYLE_COLLECTION, styles);
        mRendererParameters.put(FACEBEAUTY_STYLE_SELECTED, selectedStyleName);
        // The level defaults to 1 and the item status to "style_items_expended" when nothing is
        // stored.
        mRendererParameters.put(FACEBEAUTY_STYLE_SOFTSKIN_LEVEL, mParamSP.getParamSharedPrefWrapper().getParamFromSP(FACEBEAUTY_STYLE_SOFTSKIN_LEVEL.name(), 1));
        mRendererParameters.put(FACEBEAUTY_ITEM_STATUS, mParamSP.getParamSharedPrefWrapper().getParamFromSP(FACEBEAUTY_ITEM_STATUS.name(), "style_items_expended"));
        // The map is now non-empty, so applyParameters passes these values to the large preview
        // effector if one is registered.
        applyParameters();
    }

    /**
     * Collects the face effect and color filter instructions of a style.
     * @param portraitStyle Style to read the instructions from.
     * @return Supported instructions in their original order.
     */
    private List<Instruction> getEffectSequence(Style portraitStyle) {
        // Instructions with no category are skipped. The category is compared with the simple
        // class names of FaceEffect and ColorFilter, and any other category is dropped, so
        // [FaceEffect, other, ColorFilter] gives [FaceEffect, ColorFilter]. Each cast relies on
        // the category naming the instruction's real class.
        List<Instruction> seq = new ArrayList<Instruction>();
        for (Instruction i : portraitStyle.instructions) {
            //Check if this instruction has a category
            if (i.category != null) {
                String category = i.category;
                //Keep only supported categories
                if (category.equals(FaceEffect.class.getSimpleName())) {
                    FaceEffect faceEffect = (FaceEffect) i;
                    seq.add(faceEffect);
                } else if (category.equals(ColorFilter.class.getSimpleName())) {
                    ColorFilter colorFilter = (ColorFilter) i;
                    seq.add(colorFilter);
                }
            }
        }
        return seq;
    }


    @Override
    public void setParameter(final EffectParameterMap parameters) {
        // Only keys present in the incoming map change. Other held values stay, and keys outside
        // these cases fall through the switch unchanged.
        for (EffectParameterKey key: parameters.keySet()) {
            switch (key) {
            case FACEBEAUTY_STYLE_SELECTED:
                mRendererParameters.put(key, (String)parameters.get(key));
                break;
            case FACEBEAUTY_STYLE_COLLECTION:
                mRendererParameters.put(key, (List<StyleRecord>)parameters.get(key));
                break;
            case FACEBEAUTY_STYLE_ENGINE_SEQUENCE:
                mRendererParameters.put(key, (Map<String, List<Instruction>>)parameters.get(key));
                break;
            case FACEBEAUTY_STYLE_STYLE_OBJ:
                mRendererParameters.put(key, (Style)parameters.get(key));
                break;
            case FACEBEAUTY_STYLE_SOFTSKIN_LEVEL:
                // A null level in the incoming map throws here on unboxing.
                mRendererParameters.put(key, ((Integer)parameters.get(key)).intValue());
                break;
            case FACEBEAUTY_ITEM_STATUS:
                mRendererParameters.put(key, (String)parameters.get(key));
                String status = (String)mRendererParameters.get(FACEBEAUTY_ITEM_STATUS);
                // Only the collapsed status is saved right away. Any other status is kept in
                // memory only, so setDefault later reads the last saved status or the expanded
                // default.
                if ("style_items_collapsed".equals(status)) {
                        mParamSP.getParamSharedPrefWrapper()
                                .setParamToSP(FACEBEAUTY_ITEM_STATUS.name(), (String) mRendererParameters.get(FACEBEAUTY_ITEM_STATUS));
                }
                break;
            case FACEBEAUTY_STYLE_DECO_IS_ON:
                mRendererParameters.put(key, ((Boolean)parameters.get(key)).booleanValue());
                break;
            }
        }
        // Parameters are reapplied after every call, even when no key matched.
        applyParameters();
    }

    @Override
    public void release() {
        // The selection and level must be saved before super.release sets mParamSP to null. The
        // item status is not written here.
        mParamSP.getParamSharedPrefWrapper().setParamToSP(
                FACEBEAUTY_STYLE_SELECTED.name(),
                (String) mRendererParameters.get(FACEBEAUTY_STYLE_SELECTED));
        mParamSP.getParamSharedPrefWrapper().setParamToSP(
                FACEBEAUTY_STYLE_SOFTSKIN_LEVEL.name(),
                ((Integer) mRendererParameters.get(FACEBEAUTY_STYLE_SOFTSKIN_LEVEL)).intValue());
        super.release();
    }

}
