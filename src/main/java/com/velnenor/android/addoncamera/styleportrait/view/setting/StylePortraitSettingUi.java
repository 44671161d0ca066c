/*
 * Builds and drives the style-portrait camera's settings UI on top of the shared SettingUi base: a
 * row of shortcut buttons and a tabbed menu dialog. updateShortcutItems picks a shortcut layout by
 * device type and camera facing. It turns each entry into a setting item whose icon reflects the
 * current preference, and wires every item to mShortcutItemExecutor, which opens, closes or acts
 * when a shortcut is tapped. Menu contents come from ModeSettingItemResolver for the photo and
 * video tabs and from the inherited mCommonItemResolver for the common tab. After a common setting
 * changes, onSettingChanged applies side effects through the activity and then rebuilds the menu
 * items for the selected tab.
 */
package com.velnenor.android.addoncamera.styleportrait.view.setting;

import android.hardware.Camera;

import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingValue;
import com.sonyericsson.cameracommon.commonsetting.values.Geotag;
import com.sonyericsson.cameracommon.setting.controller.SettingDialogStack;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialog.SettingTabs;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.executor.SettingChangerInterface;
import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItemBuilder;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;
import com.sonyericsson.cameracommon.utility.PresetConfigurationResolver;
import com.sonyericsson.cameracommon.utility.ProductConfig;
import com.sonyericsson.cameracommon.viewfinder.setting.SettingExecutorFactory;
import com.sonyericsson.cameracommon.viewfinder.setting.SettingUi;
import com.sonyericsson.cameracommon.viewfinder.setting.SettingUiUtil;
import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.StylePortraitCameraActivity;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterKey;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingSelectability;
import com.velnenor.android.addoncamera.styleportrait.utils.SFManager;
import com.velnenor.android.addoncamera.styleportrait.view.StylePortraitViewFinder;
import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;

/**
 * UI controller of the settings.
 */
public class StylePortraitSettingUi extends SettingUi {

    /** Shortcut items for front camera. */
    private static final Shortcut[] SHORTCUT_ITEMS_FRONT = new Shortcut[] {
            Shortcut.Beam,
            Shortcut.SelfTimer,
            Shortcut.Ratio,
            Shortcut.Facing,
            Shortcut.Menu,
    };

    /** Shortcut items for back camera. */
    private static final Shortcut[] SHORTCUT_ITEMS_BACK = new Shortcut[] {
            Shortcut.Beam,
            Shortcut.VoiceGuide,
            Shortcut.Ratio,
            Shortcut.Facing,
            Shortcut.Menu,
    };

    /** Shortcut items for tablet front camera. */
    private static final Shortcut[] SHORTCUT_ITEMS_TABLET_FRONT = new Shortcut[] {
            Shortcut.Beam,
            Shortcut.VoiceGuide,
            Shortcut.SelfTimer,
            Shortcut.Ratio,
            Shortcut.Facing,
            Shortcut.Menu,
    };

    /** Shortcut items for tablet back camera. */
    private static final Shortcut[] SHORTCUT_ITEMS_TABLET_BACK = new Shortcut[] {
            Shortcut.Beam,
            Shortcut.VoiceGuide,
            Shortcut.SelfTimer,
            Shortcut.Ratio,
            Shortcut.Facing,
            Shortcut.Menu,
    };

    /** Shortcut item's type. */
    private enum Shortcut {
        /**
         * Filler entry: updateShortcutItems puts it in place of any hidden shortcut, isVisible
         * always reports it hidden, and getShortcutIconResource gives it the default id of -1.
         */
        Space,
        SelfTimer,
        Flash,
        Ratio,
        VoiceGuide,
        Facing,
        Menu,
        Beam,
    }

    private static final String TAG = StylePortraitSettingUi.class.getSimpleName();

    /**
     * Handed to the SettingUi constructor as the shared setting keys; onSettingChanged has extra
     * handling for SHUTTER_SOUND, GEO_TAG and SAVE_DESTINATION and only refreshes the menu for the
     * other two.
     */
    private static final CommonSettingKey[] COMMON_ITEMS = {
            CommonSettingKey.GEO_TAG,
            CommonSettingKey.AUTO_UPLOAD,
            CommonSettingKey.VOLUME_KEY,
            CommonSettingKey.SHUTTER_SOUND,
            CommonSettingKey.SAVE_DESTINATION,
            };

    /**
     * Tabs of the menu dialog outside one-shot mode; getVisibleTabs returns this array unless the
     * activity reports isOneShot.
     */
    private static final SettingTabs.Tab[] TABS = new SettingTabs.Tab[] {
            SettingTabs.Tab.Photo,
            SettingTabs.Tab.Common,
    };

    /**
     * In one-shot mode only the Common tab is offered, and the Menu shortcut then fills the dialog
     * from the common resolver instead of the photo items.
     */
    private static final SettingTabs.Tab[] TABS_ONSHOT = new SettingTabs.Tab[] {
            SettingTabs.Tab.Common,
    };

    private final StylePortraitCameraActivity mActivity;

    /**
     * Produces the photo, video, flash, self-timer, aspect-ratio and beam adapters; it is asked
     * again every time a list is needed, so lists follow the preference at call time.
     */
    private final ModeSettingItemResolver mItemResolver;

    private final SettingPreferenceManager mPreference;

    private final SettingUiUtil mUtil;

    private final StylePortraitViewFinder mViewFinder;

    /**
     * Constructs {@link StylePortraitSettingUi}.
     *
     * @param activity the activity.
     * @param dialogStack the dialog stack.
     * @param preference the setting preference manager.
     * @param settingChanger the setting changer.
     * @param viewFinder the viewfinder.
     */
    public StylePortraitSettingUi(StylePortraitCameraActivity activity, SettingDialogStack dialogStack,
            SettingPreferenceManager preference, SettingChangerInterface<ParameterValue> settingChanger,
            StylePortraitViewFinder viewFinder) {
        // Java requires the super call first; COMMON_ITEMS becomes the set of shared keys the base
        // class works with.
        super(activity, dialogStack, COMMON_ITEMS);

        mActivity = activity;
        mViewFinder = viewFinder;
        mPreference = preference;

        // Built from the activity, this UI and settingChanger, and used only to construct
        // mItemResolver.
        SettingExecutorFactory<ParameterKey, ParameterValue> executorFactory = new SettingExecutorFactory<ParameterKey, ParameterValue>(
                mActivity, this, settingChanger);

        mItemResolver = new ModeSettingItemResolver(mActivity, preference, executorFactory);

        // mUtil is built with Shortcut.Menu and later does the work of
        // openSaveDestinationSettingDialog.
        mUtil = new SettingUiUtil(this, Shortcut.Menu);
    }

    /**
     * Applies the setting to UI.
     */
    @Override
    public void setup() {
        super.setup();
        // Shortcuts are rebuilt after the base setup so their visibility and icons match the
        // preference when setup runs.
        updateShortcutItems();
    }

    @Override
    public void onTabSelected(SettingTabs.Tab tab) {
        super.onTabSelected(tab);
        // Passes true because the list is shown for a newly chosen tab, whereas onSettingChanged
        // passes false to refresh the current tab in place.
        updateMenuItems(true);
    }

    @Override
    public void onSettingChanged(CommonSettingValue value) {
        switch (value.getCommonSettingKey()) {
        // Stores the new shutter sound choice, then plays the sound resolved from the resulting
        // enabled flag once, so the user hears the effect of the change right away.
        case SHUTTER_SOUND:
            mActivity.setShutterSound();
            boolean shutterOn = PresetConfigurationResolver.isShutterSoundEnabled(mActivity);
            String path = PresetConfigurationResolver.getShutterSoundFilePath(shutterOn);
            mActivity.getSoundPlayer().playShutterSound(path);
            break;
        case GEO_TAG:
            // Geotag changes go to the activity's geotag manager along with this UI and a new
            // GeotagDialogListener bound to the activity.
            mActivity.getGeoTagManager().setGeotag((Geotag) value, mActivity, this,
                    new GeotagDialogListener(mActivity));
            break;
        case SAVE_DESTINATION:
            // After the new destination is stored, all storage is rechecked and the
            // SAVE_DESTINATION item is made selectable only when the toggled storage reports
            // ready.
            mActivity.setDestinationToSave();
            mActivity.getStorageManager().requestCheckAll();
            mActivity.getCommonSettings().setSelectability(CommonSettingKey.SAVE_DESTINATION,
                    mActivity.getStorageManager().isToggledStorageReady());
            break;
        default:
            break;
        }
        // Runs for every key, including those without special handling, so the menu list shows the
        // new values.
        updateMenuItems(false);
    }

    /**
     * Rebuilds the menu list for the selected tab and does nothing when no tab is selected. For
     * Common it also refreshes the sub-dialog items of the key that a setting dialog is currently
     * showing, if there is one. firstTab is passed through unchanged.
     */
    public void updateMenuItems(boolean firstTab) {
        if(getSelectedTab() == null) {
            return;
        }
        switch (getSelectedTab()) {
        case Photo:
            updateMenuItems(mItemResolver.generatePhotoSettingItems(),firstTab);
            break;
        case Video:
            updateMenuItems(mItemResolver.generateVideoSettingItems(),firstTab);
            break;
        case Common:
            updateMenuItems(mCommonItemResolver.generateItemAdapter(), firstTab);
            CommonSettingKey targetKey = findCommonSettingKeyShownBySettingDialog();
            if (targetKey != null) {
                updateSettingItems(mCommonItemResolver.generateItemAdapter(targetKey));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Opens the save destination setting dialog and selects.
     */
    public void openSaveDestinationSettingDialog() {
        // Opens the menu dialog on the Common tab with SAVE_DESTINATION selected, using the same
        // tabs and maximum item count the Menu shortcut uses.
        mUtil.openMenuDialogAndSelectItem(mCommonItemResolver.generateItemAdapter(),
                CommonSettingKey.SAVE_DESTINATION, getVisibleTabs(), SettingTabs.Tab.Common,
                menuDialogMaxItemCount());
    }

    /**
     * Applies the shortcut items' status to UI.
     */
    public void updateShortcutItems() {
        SettingAdapter adapter = new SettingAdapter(mActivity);
        Shortcut[] shortItems;
        // Example: a phone using the back camera gets Beam, VoiceGuide, Ratio, Facing, Menu, while
        // a tablet gets six entries with both VoiceGuide and SelfTimer whichever camera is active.
        if (ProductConfig.isTablet(mActivity)) {
            shortItems = mViewFinder.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK ?
                    SHORTCUT_ITEMS_TABLET_BACK : SHORTCUT_ITEMS_TABLET_FRONT;
        } else {
            shortItems = mViewFinder.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK ?
                    SHORTCUT_ITEMS_BACK : SHORTCUT_ITEMS_FRONT;
        }
        // The adapter keeps the array's order and length, so a phone always gets five shortcut
        // items whatever their visibility.
        for (Shortcut item : shortItems) {
            if (isVisible(item)) {
                adapter.add(SettingItemBuilder.build(item)
                        .iconId(getShortcutIconResource(item))
                        .dialogItemType(SettingDialogItemFactory.SHORTCUT)
                        .executor(mShortcutItemExecutor)
                        .commit());
            } else {
                // Hidden items keep their slot as an empty space
                adapter.add(SettingItemBuilder.build(Shortcut.Space)
                        .iconId(getShortcutIconResource(Shortcut.Space))
                        .dialogItemType(SettingDialogItemFactory.SHORTCUT)
                        .executor(mShortcutItemExecutor)
                        .commit());
            }
        }
        // The finished adapter goes to the base class overload that shows the shortcut row.
        updateShortcutItems(adapter);
    }

    /**
     * Shortcut item executor.
     */
    private final SettingExecutorInterface<Shortcut> mShortcutItemExecutor =
        new SettingExecutorInterface<Shortcut>() {
        // Dialog shortcuts toggle: a second tap on a shortcut whose dialog is open closes all
        // dialogs instead of reopening. Facing and VoiceGuide act at once instead of opening a
        // list.
        @Override
        public void onExecute(TypedSettingItem<Shortcut> item) {
            Shortcut tag = item.getData();
            switch (tag) {
            // An empty adapter means there is nothing to choose, so no dialog opens and the tap
            // has no effect.
            case Flash:
                if (mDialogStack.isOpened(tag)) {
                    mDialogStack.closeDialogs();
                } else {
                    SettingAdapter adapter = mItemResolver.generateFlashItems();
                    if (!adapter.isEmpty()) {
                        openShortcutDialog(adapter,
                                R.string.cam_strings_flash_torch_txt, tag);
                    }
                }
                break;
            case SelfTimer:
                if (mDialogStack.isOpened(tag)) {
                    mDialogStack.closeDialogs();
                } else {
                    SettingAdapter adapter = mItemResolver.generateSelfTimerItems();
                    if (!adapter.isEmpty()) {
                        openShortcutDialog(adapter,
                                R.string.cam_strings_self_timer_txt, tag);
                    }
                }
                break;
            case Ratio:
                if (mDialogStack.isOpened(tag)) {
                    mDialogStack.closeDialogs();
                } else {
                    SettingAdapter adapter = mItemResolver.generateAspectRatioItems();
                    if (!adapter.isEmpty()) {
                        openShortcutDialog(adapter,
                                R.string.cam_strings_captureframeshape_txt,
                                tag);
                    }
                }
                break;
            case Facing:
                // Both the base class dialogs and any stacked dialog are closed and the shortcut
                // highlight cleared before the camera switch, so no dialog built for the old
                // camera stays on screen.
                closeDialogs(false);
                if (mDialogStack.isDialogOpened()) {
                    mDialogStack.closeDialogs();
                }
                mDialogStack.clearShortcutSelected();
                mViewFinder.onToggledCameraSwitch();
                break;
            case Menu:
                if (mDialogStack.isOpened(tag)) {
                    mDialogStack.closeDialogs();
                } else {
                    // getVisibleTabs()[0] is Common in one-shot mode and Photo otherwise, so the
                    // first tab matches the adapter passed here; both tab arrays are non-empty.
                    if (mActivity.isOneShot()) {
                        openMenuDialog(mCommonItemResolver.generateItemAdapter(),
                                getVisibleTabs(), getVisibleTabs()[0], tag,
                                menuDialogMaxItemCount());
                    } else {
                        openMenuDialog(mItemResolver.generatePhotoSettingItems(),
                                getVisibleTabs(), getVisibleTabs()[0], tag,
                                menuDialogMaxItemCount());
                    }
                }
                break;
            case Beam:
                if (mDialogStack.isOpened(tag)) {
                    mDialogStack.closeDialogs();
                } else {
                    // Same toggle pattern as Flash, SelfTimer and Ratio, using the beam items and
                    // their title string.
                    SettingAdapter adapter = mItemResolver.generateBeamItems();
                    if (!adapter.isEmpty()) {
                        openShortcutDialog(adapter,
                                R.string.cam_strings_magic_beam_txt, tag);
                    }
                }
                break;
            case VoiceGuide:
                // The analytics helper is called with the application context first; then dialogs
                // are closed the same way as for Facing before the voice guide is shown.
                AnalyticsHelper.VoiceGuide.launchVoiceGuide(mActivity.getApplicationContext());
                closeDialogs(false);
                if (mDialogStack.isDialogOpened()) {
                    mDialogStack.closeDialogs();
                }
                mDialogStack.clearShortcutSelected();
                mActivity.showVoiceGuide();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Determines whether the item is visible on the screen.
     *
     * @param item the item.
     * @return true if the item is visible.
     */
    private boolean isVisible(Shortcut item) {
        // SelfTimer, Flash and Ratio are visible only when their parameter is SELECTABLE in the
        // current preference. VoiceGuide needs the back camera and device support; Facing follows
        // the preference's facing flag. Menu and Beam reach the final return and are always
        // visible.
        switch (item) {
        case SelfTimer:
            return mPreference.getCurrentPreference().getSelectability(
                    Parameters.SELF_TIMER) == SettingSelectability.SELECTABLE; 
        case Flash:
            return mPreference.getCurrentPreference().getSelectability(
                    Parameters.FLASH) == SettingSelectability.SELECTABLE;
        case VoiceGuide:
            return mViewFinder.getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK &&
                    SFManager.isVoiceGuideSupported(mActivity);
        case Ratio:
            return mPreference.getCurrentPreference().getSelectability(
                    Parameters.ASPECT_RATIO) == SettingSelectability.SELECTABLE; 
        case Facing:
            return mPreference.getCurrentPreference().facing.get().bool();
        case Space:
            return false;
        default:
        	break;
        }
        return true;
    }

    /**
     * Gets visible tabs.
     *
     * @return the visible tabs.
     */
    private SettingTabs.Tab[] getVisibleTabs() {
        return mActivity.isOneShot() ? TABS_ONSHOT : TABS;
    }

    /**
     * Gets the icon resource to be shown on the shortcut dialog.
     *
     * @param item the item.
     * @return the resource ID to be shown.
     */
    private int getShortcutIconResource(Shortcut item) {
        // Flash, SelfTimer and Ratio take the icon of the current preference value, so the
        // shortcut shows the active choice; the other entries use fixed drawables.
        int id;
        switch (item) {
        case Flash:
            id = mPreference.getCurrentPreference().get(Parameters.FLASH).iconId();
            break;
        case SelfTimer:
            id = mPreference.getCurrentPreference().get(Parameters.SELF_TIMER).iconId();
            break;
        case VoiceGuide:
            id = R.drawable.ic_cam_voice_icn_landscape;
            break;
        case Ratio:
            id = mPreference.getCurrentPreference().get(Parameters.ASPECT_RATIO).iconId();
            break;
        case Facing:
            id = R.drawable.cam_main_front_toggle_icn;
            break;
        case Menu:
            id = R.drawable.cam_option_menu_icn;
            break;
        case Beam:
            // A beam value of -1 means the beam is off
            id = (mPreference.getCurrentPreference().beam.get().value() == -1) ?
                    R.drawable.ic_cam_beam_off_icn_landscape : R.drawable.ic_cam_beam_icn_landscape;
            break;
        default:
            // Space and any value without a case here get -1.
            id = -1;
            break;
        }
        return id;
    }

    /**
     * Finds the maximum item count by referring all of the menu dialog item list.
     *
     * @return the maximum item count.
     */
    private int menuDialogMaxItemCount() {
		// Counts all three lists, not only the visible tabs, so the menu dialog is sized the same
		// on every tab; e.g. common 5, photo 8 and video 3 give 8.
		int countCommon = mCommonItemResolver.generateItemAdapter()
				.getCount();
		int countPhoto = mItemResolver.generatePhotoSettingItems().getCount();
		int countVideo = mItemResolver.generateVideoSettingItems().getCount();
		return Math.max(Math.max(countCommon, countPhoto), countVideo);
    }
}
