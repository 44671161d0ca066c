/*
 * Builds fixed lists of Android resource IDs for collage layouts and backgrounds once, in the
 * static initializer at class load, so every getter sees fully filled lists. getResourceIds picks
 * one of twenty layout lists from a picture count of 2 to 6 and two flags: drawable thumbnails or
 * raw template files, and free or grid layouts. The two background getters hand out a list of
 * background thumbnail IDs and a parallel list of background entries stored as strings. Each
 * getter returns the shared static list itself, not a copy, so a caller that changes a returned
 * list changes it for every later caller.
 */
package com.velnenor.styleeditor.collage;

import com.velnenor.styleeditor.R;

import java.util.ArrayList;

/**
 * This class holds references to resources in the application and provides
 * methods to fetch them when selecting collage templates and backgrounds.
 */
public final class CollageConfigurer {
    /**
     * Free-layout thumbnail drawables, one list per picture count. Each list has the same length
     * as the free template list for the same count (4, 5, 4, 3 and 3 entries for counts 2 to 6),
     * so a position picked in one list can index the other.
     */
    private static final ArrayList<Integer> mFreeThumbnail_2 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mFreeThumbnail_3 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mFreeThumbnail_4 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mFreeThumbnail_5 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mFreeThumbnail_6 = new ArrayList<Integer>();
    /**
     * Free-layout template IDs from R.raw, in the same order and with the same lengths as the free
     * thumbnail lists above.
     */
    private static final ArrayList<Integer> mFreeTemplate_2 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mFreeTemplate_3 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mFreeTemplate_4 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mFreeTemplate_5 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mFreeTemplate_6 = new ArrayList<Integer>();
    /**
     * Grid-layout thumbnail drawables; every picture count has exactly five entries.
     */
    private static final ArrayList<Integer> mGridThumbnail_2 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mGridThumbnail_3 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mGridThumbnail_4 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mGridThumbnail_5 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mGridThumbnail_6 = new ArrayList<Integer>();
    /**
     * Grid-layout template IDs from R.raw, five per count, in the same position order as the grid
     * thumbnails.
     */
    private static final ArrayList<Integer> mGridTemplate_2 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mGridTemplate_3 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mGridTemplate_4 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mGridTemplate_5 = new ArrayList<Integer>();
    private static final ArrayList<Integer> mGridTemplate_6 = new ArrayList<Integer>();
    /**
     * Eighteen background thumbnail IDs. Their order matches mBackgrounds entry by entry, so the
     * same index picks a thumbnail and its full background.
     */
    private static final ArrayList<Integer> mBackgroundThumbnails = new ArrayList<Integer>();
    /**
     * Backgrounds are kept as strings rather than Integers because an entry may hold two IDs.
     * Declaring the field final fixes only the reference; the list contents can still be changed.
     */
    private static final ArrayList<String> mBackgrounds = new ArrayList<String>();

    static {

        // The static block runs once, when the class is initialized and before any static method
        // returns, so no getter can hand out a half-filled list.
        mFreeThumbnail_2.add(R.drawable.collage_free_2_1);
        mFreeThumbnail_2.add(R.drawable.collage_free_2_2);
        mFreeThumbnail_2.add(R.drawable.collage_free_2_3);
        mFreeThumbnail_2.add(R.drawable.collage_free_2_4);

        mFreeThumbnail_3.add(R.drawable.collage_free_3_1);
        mFreeThumbnail_3.add(R.drawable.collage_free_3_2);
        mFreeThumbnail_3.add(R.drawable.collage_free_3_3);
        mFreeThumbnail_3.add(R.drawable.collage_free_3_4);
        mFreeThumbnail_3.add(R.drawable.collage_free_3_5);

        mFreeThumbnail_4.add(R.drawable.collage_free_4_1);
        mFreeThumbnail_4.add(R.drawable.collage_free_4_2);
        mFreeThumbnail_4.add(R.drawable.collage_free_4_3);
        mFreeThumbnail_4.add(R.drawable.collage_free_4_4);

        mFreeThumbnail_5.add(R.drawable.collage_free_5_1);
        mFreeThumbnail_5.add(R.drawable.collage_free_5_2);
        mFreeThumbnail_5.add(R.drawable.collage_free_5_3);

        mFreeThumbnail_6.add(R.drawable.collage_free_6_1);
        mFreeThumbnail_6.add(R.drawable.collage_free_6_2);
        mFreeThumbnail_6.add(R.drawable.collage_free_6_3);

        // Template lists hold R.raw IDs, not drawables. Getting a template back therefore means
        // reading a raw resource, not decoding an image.
        mFreeTemplate_2.add(R.raw.collage_free_2_1);
        mFreeTemplate_2.add(R.raw.collage_free_2_2);
        mFreeTemplate_2.add(R.raw.collage_free_2_3);
        mFreeTemplate_2.add(R.raw.collage_free_2_4);

        mFreeTemplate_3.add(R.raw.collage_free_3_1);
        mFreeTemplate_3.add(R.raw.collage_free_3_2);
        mFreeTemplate_3.add(R.raw.collage_free_3_3);
        mFreeTemplate_3.add(R.raw.collage_free_3_4);
        mFreeTemplate_3.add(R.raw.collage_free_3_5);

        mFreeTemplate_4.add(R.raw.collage_free_4_1);
        mFreeTemplate_4.add(R.raw.collage_free_4_2);
        mFreeTemplate_4.add(R.raw.collage_free_4_3);
        mFreeTemplate_4.add(R.raw.collage_free_4_4);

        mFreeTemplate_5.add(R.raw.collage_free_5_1);
        mFreeTemplate_5.add(R.raw.collage_free_5_2);
        mFreeTemplate_5.add(R.raw.collage_free_5_3);

        mFreeTemplate_6.add(R.raw.collage_free_6_1);
        mFreeTemplate_6.add(R.raw.collage_free_6_2);
        mFreeTemplate_6.add(R.raw.collage_free_6_3);

        // Every grid count gets five thumbnails, unlike the free lists, whose sizes differ by
        // count.
        mGridThumbnail_2.add(R.drawable.cam_collage_grid_2pic_1_icon);
        mGridThumbnail_2.add(R.drawable.cam_collage_grid_2pic_2_icon);
        mGridThumbnail_2.add(R.drawable.cam_collage_grid_2pic_3_icon);
        mGridThumbnail_2.add(R.drawable.cam_collage_grid_2pic_4_icon);
        mGridThumbnail_2.add(R.drawable.cam_collage_grid_2pic_5_icon);

        mGridThumbnail_3.add(R.drawable.cam_collage_grid_3pic_1_icon);
        mGridThumbnail_3.add(R.drawable.cam_collage_grid_3pic_2_icon);
        mGridThumbnail_3.add(R.drawable.cam_collage_grid_3pic_3_icon);
        mGridThumbnail_3.add(R.drawable.cam_collage_grid_3pic_4_icon);
        mGridThumbnail_3.add(R.drawable.cam_collage_grid_3pic_5_icon);

        mGridThumbnail_4.add(R.drawable.cam_collage_grid_4pic_1_icon);
        mGridThumbnail_4.add(R.drawable.cam_collage_grid_4pic_2_icon);
        mGridThumbnail_4.add(R.drawable.cam_collage_grid_4pic_3_icon);
        mGridThumbnail_4.add(R.drawable.cam_collage_grid_4pic_4_icon);
        mGridThumbnail_4.add(R.drawable.cam_collage_grid_4pic_5_icon);

        mGridThumbnail_5.add(R.drawable.cam_collage_grid_5pic_1_icon);
        mGridThumbnail_5.add(R.drawable.cam_collage_grid_5pic_2_icon);
        mGridThumbnail_5.add(R.drawable.cam_collage_grid_5pic_3_icon);
        mGridThumbnail_5.add(R.drawable.cam_collage_grid_5pic_4_icon);
        mGridThumbnail_5.add(R.drawable.cam_collage_grid_5pic_5_icon);

        mGridThumbnail_6.add(R.drawable.cam_collage_grid_6pic_1_icon);
        mGridThumbnail_6.add(R.drawable.cam_collage_grid_6pic_2_icon);
        mGridThumbnail_6.add(R.drawable.cam_collage_grid_6pic_3_icon);
        mGridThumbnail_6.add(R.drawable.cam_collage_grid_6pic_4_icon);
        mGridThumbnail_6.add(R.drawable.cam_collage_grid_6pic_5_icon);

        mGridTemplate_2.add(R.raw.grid_2_1);
        mGridTemplate_2.add(R.raw.grid_2_2);
        mGridTemplate_2.add(R.raw.grid_2_3);
        mGridTemplate_2.add(R.raw.grid_2_4);
        mGridTemplate_2.add(R.raw.grid_2_5);

        mGridTemplate_3.add(R.raw.grid_3_1);
        mGridTemplate_3.add(R.raw.grid_3_2);
        mGridTemplate_3.add(R.raw.grid_3_3);
        mGridTemplate_3.add(R.raw.grid_3_4);
        mGridTemplate_3.add(R.raw.grid_3_5);

        mGridTemplate_4.add(R.raw.grid_4_1);
        mGridTemplate_4.add(R.raw.grid_4_2);
        mGridTemplate_4.add(R.raw.grid_4_3);
        mGridTemplate_4.add(R.raw.grid_4_4);
        mGridTemplate_4.add(R.raw.grid_4_5);

        mGridTemplate_5.add(R.raw.grid_5_1);
        mGridTemplate_5.add(R.raw.grid_5_2);
        mGridTemplate_5.add(R.raw.grid_5_3);
        mGridTemplate_5.add(R.raw.grid_5_4);
        mGridTemplate_5.add(R.raw.grid_5_5);

        mGridTemplate_6.add(R.raw.grid_6_1);
        mGridTemplate_6.add(R.raw.grid_6_2);
        mGridTemplate_6.add(R.raw.grid_6_3);
        mGridTemplate_6.add(R.raw.grid_6_4);
        mGridTemplate_6.add(R.raw.grid_6_5);

        // The numbering skips some values (6, 7, 14, 18, 20). Position, not the number in the
        // name, links each thumbnail to its mBackgrounds entry: index 5 holds number 8 in both
        // lists.
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_1_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_2_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_3_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_4_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_5_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_8_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_9_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_10_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_11_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_12_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_13_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_15_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_16_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_17_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_19_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_21_icon);
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_22_icon);
        // The last thumbnail sits at index 17, paired with the final mBackgrounds entry added at
        // the end of this block.
        mBackgroundThumbnails.add(R.drawable.cam_collage_background_white_icon);

        /* Some backgrounds combine two resource IDs, separated by a comma */
        mBackgrounds.add(String.valueOf(R.drawable.cam_collage_full_background_1_icon));
        // A single-ID entry is the decimal text of one int with no comma. A consumer has to parse
        // it back with Integer.parseInt before using it as a resource ID.
        mBackgrounds.add(String.valueOf(R.drawable.cam_collage_full_background_2_icon));
        // int + "," + int is string concatenation, because the int on the left is joined to a
        // String. If the two IDs were 100 and 200, the stored entry would read "100,200". A
        // consumer should split on the comma and expect one or two parts.
        mBackgrounds.add(R.drawable.cam_collage_full_background_3_icon + ","
                + R.drawable.cam_collage_full_background_land_3_icon);
        mBackgrounds.add(R.drawable.cam_collage_full_background_4_icon + ","
                + R.drawable.cam_collage_full_background_land_4_icon);
        mBackgrounds.add(String.valueOf(R.drawable.cam_collage_full_background_5_icon));
        mBackgrounds.add(R.drawable.cam_collage_full_background_8_icon + ","
                + R.drawable.cam_collage_full_background_land_8_icon);
        mBackgrounds.add(R.drawable.cam_collage_full_background_9_icon + ","
                + R.drawable.cam_collage_full_background_land_9_icon);
        mBackgrounds.add(R.drawable.cam_collage_full_background_10_icon + ","
                + R.drawable.cam_collage_full_background_land_10_icon);
        mBackgrounds.add(R.drawable.cam_collage_full_background_11_icon + ","
                + R.drawable.cam_collage_full_background_land_11_icon);
        mBackgrounds.add(R.drawable.cam_collage_full_background_12_icon + ","
                + R.drawable.cam_collage_full_background_land_12_icon);
        // From here on, single-ID entries take the index positions 10 to 16, matching thumbnails
        // 13 to 22 in order.
        mBackgrounds.add(String.valueOf(R.drawable.cam_collage_full_background_13_icon));
        mBackgrounds.add(String.valueOf(R.drawable.cam_collage_full_background_15_icon));
        mBackgrounds.add(String.valueOf(R.drawable.cam_collage_full_background_16_icon));
        mBackgrounds.add(String.valueOf(R.drawable.cam_collage_full_background_17_icon));
        mBackgrounds.add(String.valueOf(R.drawable.cam_collage_full_background_19_icon));
        mBackgrounds.add(String.valueOf(R.drawable.cam_collage_full_background_21_icon));
        mBackgrounds.add(String.valueOf(R.drawable.cam_collage_full_background_22_icon));
        // The final entry, index 17, pairs two default background drawables in the same comma
        // form. It lines up with the last entry of mBackgroundThumbnails.
        mBackgrounds.add(R.drawable.collage_default_background_p + ","
                + R.drawable.collage_default_background_l);
    }

    /**
     * Provide the resource IDs according to the given parameters
     * @param isThumbnail True to get drawable IDs
     * @param isFree True if the free template is requested
     * @param picNumber The number of pictures to fetch the IDs for
     * @return {@link ArrayList} containing the requested IDs, or null for an unsupported picture count
     */
    public static ArrayList<Integer> getResourceIds(boolean isThumbnail, boolean isFree, int picNumber) {
        // Starting at null means any picNumber outside 2 to 6, including 0 or a negative number,
        // falls through the default branch and returns null. Callers must check for null before
        // iterating.
        ArrayList<Integer> resources = null;
        // Each case runs the same four-way test on the two flags. The final else covers only
        // isThumbnail false and isFree false, the grid template list. For example, (true, false,
        // 4) reaches the second branch and returns mGridThumbnail_4, with five entries.
        switch (picNumber) {
            case 2:
                // Thumbnail and free: drawable previews of the free layouts for two pictures.
                if (isThumbnail && isFree) {
                    resources = mFreeThumbnail_2;
                } else if (isThumbnail && !isFree) {
                    resources = mGridThumbnail_2;
                } else if (!isThumbnail && isFree) {
                    // Not a thumbnail but free, so the raw template list with the same length as
                    // mFreeThumbnail_2 is chosen.
                    resources = mFreeTemplate_2;
                } else {
                    resources = mGridTemplate_2;
                }
                // Without break, control would fall into case 3 and overwrite the selection with
                // the three-picture list.
                break;
            case 3:
                if (isThumbnail && isFree) {
                    resources = mFreeThumbnail_3;
                } else if (isThumbnail && !isFree) {
                    resources = mGridThumbnail_3;
                } else if (!isThumbnail && isFree) {
                    resources = mFreeTemplate_3;
                } else {
                    resources = mGridTemplate_3;
                }
                break;
            case 4:
                if (isThumbnail && isFree) {
                    resources = mFreeThumbnail_4;
                } else if (isThumbnail && !isFree) {
                    resources = mGridThumbnail_4;
                } else if (!isThumbnail && isFree) {
                    resources = mFreeTemplate_4;
                } else {
                    resources = mGridTemplate_4;
                }
                break;
            // Counts 5 and 6 follow the same pattern. The free lists here have only three entries,
            // so an index taken from a grid list (up to 4) is out of range for them.
            case 5:
                if (isThumbnail && isFree) {
                    resources = mFreeThumbnail_5;
                } else if (isThumbnail && !isFree) {
                    resources = mGridThumbnail_5;
                } else if (!isThumbnail && isFree) {
                    resources = mFreeTemplate_5;
                } else {
                    resources = mGridTemplate_5;
                }
                break;
            case 6:
                if (isThumbnail && isFree) {
                    resources = mFreeThumbnail_6;
                } else if (isThumbnail && !isFree) {
                    resources = mGridThumbnail_6;
                } else if (!isThumbnail && isFree) {
                    resources = mFreeTemplate_6;
                } else {
                    resources = mGridTemplate_6;
                }
                break;
            // No list exists for other counts, so resources stays null.
            default:
                break;
        }
        // The returned reference is the static list itself. Adding or removing elements through it
        // changes the result of every later call with the same arguments.
        return resources;
    }

    /**
     * Provide resource IDs related to the background thumbnails
     * @return {@link ArrayList} containing the requested IDs
     */
    public static ArrayList<Integer> getBackgroundThumbnailIds() {
        // Returns the shared static list, 18 entries, with no copy and no null case.
        return mBackgroundThumbnails;
    }

    /**
     * Provide stringified resource IDs related to the background resources
     * @return {@link ArrayList} containing the requested IDs
     */
    public static ArrayList<String> getBackgrounds() {
        // Each string holds one ID or two comma-joined IDs. Index i here belongs with index i of
        // getBackgroundThumbnailIds.
        return mBackgrounds;
    }
}
