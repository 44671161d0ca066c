/*
 * Describes face makeup as a tree: Face, Eye and Lip groups nest Blush, Iris and EyeMakeup
 * settings, and IsResourceFile marks the path fields at each level. Gson writes and reads the
 * whole tree through toString and fromJson, and Blush, EyeMakeup and Iris each have their own
 * fromJson for reading one part alone. Any group missing from the JSON stays null.
 */
package com.velnenor.styleportrait.neo.addonapi.addon;

import com.google.gson.Gson;
import com.velnenor.styleportrait.neo.addonapi.addon.annotation.IsResourceFile;

public class FaceEffect extends Instruction {

    /**
     * A single list of colours, used for the liner and lash colours.
     */
    public static class ColorOption {
        public int[] colors;
    }

    /**
     * A two-dimensional colour table, used for the eye-shadow colour group.
     */
    public static class ColorGroup {
        public int[][] colors;
    }

    public static class Face {
        public static class Blush {
            @IsResourceFile
            public String res;
            @IsResourceFile
            public String preview;
            @IsResourceFile
            public String overview;
            public int level;

            @Override
            public String toString() {
                return new Gson().toJson(this);
            }

            /**
             * Parses a blush object on its own; Blush is not an Instruction, so no category is
             * involved.
             */
            public static Blush fromJson(String json) {
                return new Gson().fromJson(json, Blush.class);
            }
        }
        public int brightLevel;
        public int size;
        public int suntanLevel;
        public int suntanColor;
        public int smoothnessLevel;
        public Blush blush;
    }

    public static class Eye {

        public static class EyeMakeup {
            @IsResourceFile
            public String res;
            @IsResourceFile
            public String preview;
            @IsResourceFile
            public String overview;
            public int index;
            public int eyeShadowLevel;
            public int eyeLinerLevel;
            public int eyeLashLevel;
            /**
             * Gson keeps this initializer when the JSON omits the key, so the default is 100; an
             * explicit 0 in the JSON replaces it.
             */
            public int eyeMakeupLevelCoefficient = 100;
            public ColorGroup shadowColorGroup;
            public ColorOption linerColor;
            public ColorOption lashColor;
            @Override
            public String toString() {
                return new Gson().toJson(this);
            }

            public static EyeMakeup fromJson(String json) {
                return new Gson().fromJson(json, EyeMakeup.class);
            }
        }

        public static class Iris {
            @IsResourceFile
            public String overview;
            public int level;
            public int color;

            @Override
            public String toString() {
                return new Gson().toJson(this);
            }

            public static Iris fromJson(String json) {
                return new Gson().fromJson(json, Iris.class);
            }
        }

        public int largeEye;
        public Iris iris;
        public EyeMakeup eyeMakeup;
    }

    public static class Lip {
        @IsResourceFile
        public String overview;
        public int level;
        public int color;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    @IsResourceFile
    public String baseCng;
    @IsResourceFile
    public String overview;
    public Face face;
    public Eye eye;
    public Lip lip;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Gson runs the no-arg constructor first, so category starts as "FaceEffect" and a category
     * value in the JSON then overwrites it.
     */
    public static FaceEffect fromJson(String json) {
        return new Gson().fromJson(json, FaceEffect.class);
    }
}
