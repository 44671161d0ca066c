/*
 * Holds six fixed color rules, each with a grid, cross and delete color. The three lookups compare
 * a color string case-insensitively against one field of each rule and return the index of the
 * first match, or -1. A cross, grid and delete color that share an index belong to the same rule.
 * For example, getCrossIndex("#EE0000") gives 0 and getGridIndex("#0000FF") gives 2. A null input
 * matches nothing, because String.equalsIgnoreCase(null) is false.
 */
package com.velnenor.styleportrait.engine.deco.svg;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the color rules used to classify the items in the frames.
 */
public class SVGParserRules {

    private static List<Rule> mRules = new ArrayList<>(6);
    static {
        // Within each rule the three colors are the same hue at full, slightly lower and lower
        // intensity.
        mRules.add(new Rule("#ff0000", "#ee0000", "#dd0000"));
        mRules.add(new Rule("#00ff00", "#00ee00", "#00dd00"));
        mRules.add(new Rule("#0000ff", "#0000ee", "#0000dd"));
        mRules.add(new Rule("#ffff00", "#eeee00", "#dddd00"));
        mRules.add(new Rule("#ff00ff", "#ee00ee", "#dd00dd"));
        mRules.add(new Rule("#00ffff", "#00eeee", "#00dddd"));
    }

    /**
     * Returns the index of the rule whose cross color matches, or -1
     */
    public static int getCrossIndex(String src) {
        int result = -1;
        for (int i = 0; i < mRules.size(); i++) {
            Rule v = mRules.get(i);
            if (v.mCrossColor.equalsIgnoreCase(src)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the index of the rule whose delete color matches, or -1
     */
    public static int getDeleteIndex(String src) {
        int result = -1;
        for (int i = 0; i < mRules.size(); i++) {
            Rule v = mRules.get(i);
            if (v.mDeleteColor.equalsIgnoreCase(src)) {
                result = i;
                break;
            }
        }
        return result;
    }

    public static int getGridIndex(String src) {
        int result = -1;
        for (int i = 0; i < mRules.size(); i++) {
            Rule v = mRules.get(i);
            if (v.mGridColor.equalsIgnoreCase(src)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * RGB-Level map rule
     */
    private static class Rule {
        String mGridColor;
        String mCrossColor;
        String mDeleteColor;
        public Rule(String gridColor, String crossColor, String deleteColor) {
            mGridColor = gridColor;
            mCrossColor = crossColor;
            mDeleteColor = deleteColor;
        }
    }
}
