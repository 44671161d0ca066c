package com.velnenor.styleportrait.neo.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This is helper class to push UA Analytics with GA.<br>
 * To push Analytics to many categories, You can use the nested classes of
 * {@link AnalyticsHelper} to make it.
 */
public final class AnalyticsHelper {

    /**
     * Tag for debugging
     */
    public static final String TAG = AnalyticsHelper.class.getSimpleName();
    /**
     * Label shared by the editor launch event and both events pushed by applyStyleWithCustomize,
     * so all editor events can be grouped under one label.
     */
    private static final String LABEL_STYLE_EDITOR = "style editor";

    /**
     * Defined action name or label name in category of application.
     */
    public static interface CategoryApp {
        /**
         * Category names and action names below are sent as event strings exactly as written.
         * Renaming one splits the reports between the old and the new value.
         */
        public static final String NAME = "app";

        // action
        public static final String EVT_LAUNCH = "launch";
        public static final String EVT_ACTION_AFTER_SHOT = "action after shot";
        public static final String EVT_SHOT_METHOD = "shot method";
        public static final String EVT_DOWNLOAD_STYLE = "download style";
        /**
         * This is a label for the launch action, not an action of its own.
         */
        public static final String LABEL_STYLE_PORTRAIT = "style portrait";
    }

    /**
     * Defined action name or label name in category of style.
     */
    public static interface CategoryStyle {
        /**
         * Its only action is pushed from FavCounter.commitAnalytics, once for each style that is
         * reported as newly fav.
         */
        public static final String NAME = "style";

        // action
        public static final String EVT_SET_FAV = "set realtime";
    }

    /**
     * Defined action name or label name in category of customize style.
     */
    public static interface CategoryCustomizeStyle {
        public static final String NAME = "customize style";

        // action
        public static final String EVT_NOT_CUSTOM_IN_EDITOR = "apply style immediately in editor";
        public static final String EVT_CUSTOM_IN_EDITOR = "customize in editor";
        /**
         * FavCounter also uses this as the label for any style whose name starts with
         * "customname_", so all user-made styles are reported under one name.
         */
        public static final String EVT_USER_CREATE_STYLE = "user create style";

    }

    /**
     * Defined action name or label in category of apply style.
     */
    public static interface CategoryApplyStyle {
        public static final String NAME = "apply style";

        // action
        // label = style name
        public static final String EVT_APPLY_IN_EDITOR = "apply in editor";
        public static final String EVT_APPLY_IN_PORTRAIT = "apply style in style portrait";
    }

    /**
     * Defined action name or label name in category of shot paramters.
     */
    public static interface CategoryShotParams {
        public static final String NAME = "shot parameters";

        // acton
        public static final String EVT_SHOT_RATIO = "shot ratio";
        public static final String EVT_SHOT_ORIENTATION = "shot orientation";
        public static final String EVT_SHOT_DECO = "shot deco";
        public static final String EVT_SHOT_BEAM = "shot beam";
    }

    /**
     * All of interfaces CountXXX only need to implement by target Object(View,
     * Activity, Dialog and so on). So this act group will call
     * them for counting all of values for analytics.
     */
    public static interface CountFavStyle {
        /**
         * Counting status of Fav of all styles
         * 
         * @param counter used to counting attribute "fav" of each item of style
         */
        public void initFavCounter(FavCounter counter);
    }

    /**
     * Use FavCounter to record all of status of style.<br>
     * Only styles that became fav since they were first counted are pushed.
     */
    public static class FavCounter {
        // value is fav or not
        private HashMap<String, Boolean> mFavStatistic = new HashMap<String, Boolean>();
        // initial fav status of each style, recorded on first count
        private HashMap<String, Boolean> mFavInitStat = new HashMap<String, Boolean>();

        /**
         * Call to count number of style to be InFav/NotFav
         * 
         * @param style be count style
         * @param isFav current Fav status. On the first count of a style the
         *            opposite status is stored as its initial status.
         */
        public void countFavStyle(String style, boolean isFav) {
            // Last write wins. Only the latest status of each style is kept, so counting the same
            // style many times pushes at most one event for it.
            mFavStatistic.put(style, isFav);

            // Only the first count of a style sets its initial status. Later counts never change
            // it.
            if (mFavInitStat.containsKey(style) == false) {
                // The opposite of the first status is stored. Example: a first count ("A", true)
                // stores initial false, so A is pushed. Counting ("B", false) and then ("B", true)
                // stores initial true, so B is not pushed.
                mFavInitStat.put(style, !isFav);
            }
        }

        /**
         * Precondition: inStyle was counted. countFavStyle fills both maps together; an uncounted
         * key would throw a NullPointerException when unboxed.
         */
        private boolean isInitWithFav(String inStyle) {
            return mFavInitStat.get(inStyle).booleanValue();
        }

        /**
         * A null or empty name maps to a fixed placeholder. Every name beginning with
         * "customname_" collapses to the user-create-style label, so many custom styles count as
         * one.
         */
        private String getStyleName(String styleName) {
            if (TextUtils.isEmpty(styleName)) {
                styleName = "broken style name";
            } else if (styleName.startsWith("customname_")) {
                // rename the name of customized style as user create style
                styleName = CategoryCustomizeStyle.EVT_USER_CREATE_STYLE;
            }
            return styleName;
        }

        /**
         * Only push fav value++ if style changed (last saved is Non-fav)
         * 
         * @param context
         */
        public void commitAnalytics(Context context) {
            // Pushes one event for each style that is fav now and whose recorded initial status is
            // not fav. The maps are never cleared, so a second call pushes the same events again.
            for (Map.Entry<String, Boolean> iter : mFavStatistic.entrySet()) {
                if (iter.getValue().booleanValue() && !isInitWithFav(iter.getKey())) {
                    String styleName = iter.getKey();
                    TagManagerHelper.pushEvent(context, CategoryStyle.NAME,
                            CategoryStyle.EVT_SET_FAV, getStyleName(styleName), 0);
                }
            }
        }
    }

    /**
     * Volce guide
     */
    public static class VoiceGuide {

        public static final String CATEGORY_NAME = "voice guide";
        public static final String EVT_LAUNCH = "launch voice guide";
        public static final String EVT_SHOT_TYPE = "shot type";

        /**
         * Pushed with no label. Like every event in this class, the value is 0.
         */
        public static void launchVoiceGuide(Context context) {
            TagManagerHelper.pushEvent(context, CATEGORY_NAME, EVT_LAUNCH, null, 0L);
        }

        /**
         * Codes 0 to 3 map to "none", "single", "pair" and "close pair". Any other code is
         * reported as "unknow".
         */
        public static void voiceGuideType(Context context, int voiceGuide) {
            String strGuide = "unknow";
            switch (voiceGuide) {
                case 0:
                    strGuide = "none";
                    break;
                case 1:
                    strGuide = "single";
                    break;
                case 2:
                    strGuide = "pair";
                    break;
                case 3:
                    strGuide = "close pair";
                    break;

                default:
                    strGuide = "unknow";
                    break;
            }
            TagManagerHelper.pushEvent(context, CATEGORY_NAME, EVT_SHOT_TYPE, strGuide, 0);
        }

    }

    /**
     * Push statistics when style edit is launched.
     */
    public static void launchStyleEditor(Context context) {
        TagManagerHelper.pushEvent(context, CategoryApp.NAME,
                CategoryApp.EVT_LAUNCH, LABEL_STYLE_EDITOR, 0);
    }

    /**
     * Uses the same launch action as launchStyleEditor; only the label tells the two apart.
     */
    public static void launchStylePortrait(Context context) {
        TagManagerHelper.pushEvent(context, CategoryApp.NAME,
                CategoryApp.EVT_LAUNCH, CategoryApp.LABEL_STYLE_PORTRAIT, 0);
    }

    /**
     * 1. Counting to apply style/customize style
     * 2. Tag it was style-customized All above will be sampling for normal
     * status of style if user don't customized when apply-style.
     * 
     * @param context get Context for Analytis.
     * @param isCustomized if user entered the Customize-Style then apply it.
     */
    public static void applyStyleWithCustomize(Context context, boolean isCustomized) {

        // Always pushes two events. The customize-style action depends on isCustomized; the
        // apply-style event that follows is the same either way.
        TagManagerHelper.pushEvent(context, CategoryCustomizeStyle.NAME,
                isCustomized ? CategoryCustomizeStyle.EVT_CUSTOM_IN_EDITOR
                        : CategoryCustomizeStyle.EVT_NOT_CUSTOM_IN_EDITOR, LABEL_STYLE_EDITOR, 0);
        TagManagerHelper.pushEvent(context, CategoryApplyStyle.NAME, CategoryApplyStyle.EVT_APPLY_IN_EDITOR,
                LABEL_STYLE_EDITOR, 0);
    }

    /**
     * Push statistics of the action the user took after a shot.
     */
    public static void actionAfterShot(Context context, String action) {
        TagManagerHelper.pushEvent(context, CategoryApp.NAME, CategoryApp.EVT_ACTION_AFTER_SHOT,
                action, 0);
    }

    /**
     * Push statistics of shot Ratio of shot.
     */
    public static void ratioOfShot(Context context, String ratio) {
        TagManagerHelper.pushEvent(context, CategoryShotParams.NAME,
                CategoryShotParams.EVT_SHOT_RATIO, ratio, 0);
    }

    /**
     * Push statistics of shot Orientation of shot.
     */
    public static void orientationOfShot(Context context, boolean isPortrait) {
        TagManagerHelper.pushEvent(context, CategoryShotParams.NAME,
                CategoryShotParams.EVT_SHOT_ORIENTATION, isPortrait ? "portrait" : "landscape", 0);
    }

    /**
     * Push statistics of whether used the Template-Deco of shot.
     */
    public static void decoOfShot(Context context, boolean isUsed) {
        // The labels "used" and "none" are shared with magicBeamOfShot; only the action differs.
        TagManagerHelper.pushEvent(context, CategoryShotParams.NAME,
                CategoryShotParams.EVT_SHOT_DECO, isUsed ? "used" : "none", 0);
    }

    /**
     * Push statistics whether used the Template-Beam of shot.
     */
    public static void magicBeamOfShot(Context context, boolean isUsed) {
        TagManagerHelper.pushEvent(context, CategoryShotParams.NAME,
                CategoryShotParams.EVT_SHOT_BEAM, isUsed ? "used" : "none", 0);
    }

    /**
     * Push statistics for style.
     * 
     * @param style modify style leading to the call
     */
    public static void applyStyleInPortrait(Context context, String style) {
        // The style name is sent unchanged as the label, without the placeholder or custom-name
        // mapping that FavCounter applies.
        TagManagerHelper.pushEvent(context, CategoryApplyStyle.NAME,
                CategoryApplyStyle.EVT_APPLY_IN_PORTRAIT, style, 0);
    }

    /**
     * Count number of shot method
     * 
     * @param context
     * @param shotMethod
     */
    public static void countShotMethod(Context context, String shotMethod) {
        TagManagerHelper.pushEvent(context, CategoryApp.NAME,
                CategoryApp.EVT_SHOT_METHOD, shotMethod, 0);
    }

    public static void countDownloadStyle(Context context, String packageName) {
        // The package name itself becomes the event label.
        TagManagerHelper.pushEvent(context, CategoryApp.NAME,
                CategoryApp.EVT_DOWNLOAD_STYLE, packageName, 0);
    }

    public static void countUserCreateStyle(Context context) {
        // Pushed without a label, so the events can be counted but not told apart.
        TagManagerHelper.pushEvent(context, CategoryCustomizeStyle.NAME,
                CategoryCustomizeStyle.EVT_USER_CREATE_STYLE, null, 0);
    }

}
