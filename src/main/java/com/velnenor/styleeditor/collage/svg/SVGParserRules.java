package com.velnenor.styleeditor.collage.svg;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class holding the color rules used when parsing an svg file.
 * <p>
 * Each rule maps a grid color to the colors marking its cross and delete icons.
 */
public class SVGParserRules {

    /**
     * The list position is the shared key: the same index links a grid color to its cross and
     * delete colors.
     */
    private static List<Rule> mRules;

    private static class Rule {
        /** The source color for the grid. */
        String mGridColor;
        /** The color for the cross. */
        String mCrossColor;
        /** The color for the delete icon. */
        String mDeleteColor;
        /**
         * Creates a rule object for the parser.
         *
         * @param sourceColor  the current source color of the element
         * @param crossColor   the new color for the cross object
         * @param deleteColor  the new color for the delete object
         */
        public Rule(String sourceColor, String crossColor, String deleteColor) {
            mGridColor = sourceColor;
            mCrossColor = crossColor;
            mDeleteColor = deleteColor;
        }
    }

    static {
        // Colors must be unique within each role, because lookups stop at the first match.
        mRules = new ArrayList<Rule>(6);
        mRules.add(new Rule("#ff0000", "#ee0000", "#dd0000"));
        mRules.add(new Rule("#00ff00", "#00ee00", "#00dd00"));
        mRules.add(new Rule("#0000ff", "#0000ee", "#0000dd"));
        mRules.add(new Rule("#ffff00", "#eeee00", "#dddd00"));
        mRules.add(new Rule("#ff00ff", "#ee00ee", "#dd00dd"));
        mRules.add(new Rule("#00ffff", "#00eeee", "#00dddd"));
    }

    /**
     * Returns the index used in the internal rule list for the provided cross color.
     *
     * @return the index in the rule list, -1 if not found
     */
    public static int getCrossIndex(String crossColor) {
        // Returns -1 when no rule matches, including for null input, since equalsIgnoreCase(null)
        // is false.
        int index = -1;
        for (int i = 0; i < mRules.size(); i++) {
            // Case-insensitive, so "#EE0000" and "#ee0000" give the same index.
            if (mRules.get(i).mCrossColor.equalsIgnoreCase(crossColor)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the index used in the internal rule list for the provided delete color.
     *
     * @return the index in the rule list, -1 if not found
     */
    public static int getDeleteIndex(String deleteColor) {
        int index = -1;
        for (int i = 0; i < mRules.size(); i++) {
            if (mRules.get(i).mDeleteColor.equalsIgnoreCase(deleteColor)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the index used in the internal rule list for the provided grid color.
     *
     * @return the index in the rule list, -1 if not found
     */
    public static int getGridIndex(String gridColor) {
        int index = -1;
        for (int i = 0; i < mRules.size(); i++) {
            if (mRules.get(i).mGridColor.equalsIgnoreCase(gridColor)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
