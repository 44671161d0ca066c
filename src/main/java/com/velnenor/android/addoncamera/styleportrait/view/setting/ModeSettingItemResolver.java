/*
 * Turns the current setting preference into SettingAdapter lists that feed the setting dialogs.
 * The generate methods decide which parameters appear for photo, video, beam, flash, self timer
 * and aspect ratio. getSettingItem builds one parent row per key, and getValueItems fills its
 * children with one row per option, marking the current value. The two getItemType overloads pick
 * the dialog row type for keys and for values. Every call reads
 * mPreferences.getCurrentPreference() again, so the items reflect the preference at call time and
 * the resolver keeps no item state between calls.
 */
package com.velnenor.android.addoncamera.styleportrait.view.setting;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItemBuilder;
import com.sonyericsson.cameracommon.utility.ProductConfig;
import com.sonyericsson.cameracommon.viewfinder.setting.SettingExecutorFactory;
import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterHolder;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterKey;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreference;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingSelectability;
import com.velnenor.android.addoncamera.styleportrait.utils.HardwareCapability;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the setting items shown for each mode.
 */
public class ModeSettingItemResolver {

    private static final String SETTING_KEY_MICROPHONE = "setting-key-microphone";
    private final Context mContext;
    private final SettingPreferenceManager mPreferences;
    private final SettingExecutorFactory<ParameterKey, ParameterValue> mExecutorFactory;
    /**
     * Created once and passed to every open-dialog executor this resolver makes, so all parameter
     * dialogs share one factory.
     */
    private final SettingDialogItemFactory mDialogItemFactory;
    private final SensorManager mSensorManager;

    /**
     * Constructor.
     *
     * @param context The context of an application.
     * @param preferences The setting parameter container.
     * @param factory The factory to get an executor of each settings.
     */
    ModeSettingItemResolver(Context context, SettingPreferenceManager preferences,
            SettingExecutorFactory<ParameterKey, ParameterValue> factory) {
        mContext = context;
        mPreferences = preferences;
        mExecutorFactory = factory;
        mDialogItemFactory = new SettingDialogItemFactory();
        // The result may be null; the photo filter checks for that before asking for a sensor.
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Generate setting items for photo mode.
     *
     * @return The setting adapter for photo mode.
     */
    public SettingAdapter generatePhotoSettingItems() {
        SettingAdapter adapters = new SettingAdapter(mContext);
        SettingPreference pref = mPreferences.getCurrentPreference();
        // The order of this array is the order of the rows in the photo settings list.
        ParameterHolder<?>[] params = new ParameterHolder<?>[] {
                pref.selfTimer,
                pref.resolution,
                pref.photoAutoReview,
                pref.doubleTap
        };

        // Read once per call and used only in the double tap test below.
        int mode = mContext.getResources().getInteger(R.integer.screen_mode);
        for (ParameterHolder<?> param : params) {
            // A holder is shown only if it is selectable and no rule hides it. Double tap is
            // hidden when the camera ID is 0, when screen_mode is not 0, or when a sensor manager
            // exists but has no linear-acceleration sensor. With a null sensor manager, only the
            // screen_mode test can hide it. A parameter keyed ASPECT_RATIO or SELF_TIMER is hidden
            // on a tablet or when the camera ID is 1.
            if (param.getSelectability() == SettingSelectability.SELECTABLE
                    &&!(CameraDeviceHandler.getInstance().getCameraId() == 0
                             && param.getKey() == Parameters.DOUBLE_TAP)
                    &&!((mSensorManager != null
                             && mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) == null
                             || mode != 0)
                             && param.getKey() == Parameters.DOUBLE_TAP)
                    &&!(CameraDeviceHandler.getInstance().getCameraId() == 1
                             && param.getKey() == Parameters.ASPECT_RATIO)
                    &&!(ProductConfig.isTablet(mContext)
                             && param.getKey() == Parameters.ASPECT_RATIO)
                    &&!(CameraDeviceHandler.getInstance().getCameraId() == 1
                             && param.getKey() == Parameters.SELF_TIMER)
                    &&!(ProductConfig.isTablet(mContext)
                             && param.getKey() == Parameters.SELF_TIMER)) {
                // The item is built from the key of the held value, param.get().key(), not from
                // param.getKey() used in the filter above.
                adapters.add(getSettingItem(param.get().key()));
            }
        }
        return adapters;
    }

    /**
     * Generate setting items for self timer.
     *
     * @return The setting adapter for self timer.
     */
    public SettingAdapter generateSelfTimerItems() {
        SettingAdapter adapters = new SettingAdapter(mContext);
        // Only the option rows are added, with no parent row, so the dialog lists the values
        // directly.
        List<SettingItem> items = getValueItems(Parameters.SELF_TIMER);
        for (SettingItem item : items) {
            adapters.add(item);
        }
        return adapters;
    }

    /**
     * Generate setting items for aspect ratio.
     *
     * @return The setting adapter for aspect ratio.
     */
    public SettingAdapter generateAspectRatioItems() {
        SettingAdapter adapters = new SettingAdapter(mContext);
        List<SettingItem> items = getValueItems(Parameters.ASPECT_RATIO);
        for (SettingItem item : items) {
            adapters.add(item);
        }
        return adapters;
    }

    /**
     * Generate setting items for beam.
     *
     * @return The setting adapter for beam.
     */
    public SettingAdapter generateBeamItems() {
        SettingAdapter adapters = new SettingAdapter(mContext);
        SettingPreference pref = mPreferences.getCurrentPreference();

        // When supported, the torch intensity row always comes before the beam row.
        if (HardwareCapability.TORCH_INTENSITY_SUPPORTED) {
            adapters.add(getSettingItem(Parameters.TORCH_INTENSITY));
        }

        adapters.add(getSettingItem(Parameters.BEAM));

        return adapters;
    }

    /**
     * Generate setting items for flash.
     *
     * @return The setting adapter for flash.
     */
    public SettingAdapter generateFlashItems() {
        SettingAdapter adapters = new SettingAdapter(mContext);
        List<SettingItem> items = getValueItems(Parameters.FLASH);
        for (SettingItem item : items) {
            adapters.add(item);
        }
        return adapters;
    }

    /**
     * Generate setting items for video setting.
     *
     * @return The setting adapter for video setting.
     */
    public SettingAdapter generateVideoSettingItems() {
        SettingAdapter adapters = new SettingAdapter(mContext);
        SettingPreference pref = mPreferences.getCurrentPreference();
        ParameterHolder<?>[] params = new ParameterHolder<?>[] {
                pref.videoAutoReview,
                pref.microPhone
        };
        for (ParameterHolder<?> param : params) {
            // Unlike the photo list, selectability is the only filter here.
            if (param.getSelectability() == SettingSelectability.SELECTABLE) {
                adapters.add(getSettingItem(param.get().key()));
            }
        }
        return adapters;
    }

    private SettingItem getSettingItem(ParameterKey key) {
        final int itemType = getItemType(key);
        // The parent row's executor opens a value-select dialog for the key. Its children are
        // attached in the order that options(key) returns them.
        SettingItemBuilder<ParameterKey> builder = SettingItemBuilder
                .build(key)
                .textId(key.textId())
                .dialogItemType(itemType)
                .executor(
                        mExecutorFactory.getOpenValueSelectDialogExecutor(key, mDialogItemFactory));
        List<SettingItem> items = getValueItems(key);
        for (SettingItem child : items) {
            builder.item(child);
        }
        return builder.commit();
    }

    private List<SettingItem> getValueItems(ParameterKey key) {
        List<SettingItem> items = new ArrayList<SettingItem>();
        ParameterValue[] opts = mPreferences.getCurrentPreference().options(key);
        // With no options the list is empty: the parent row gets no children and the generate
        // methods return an empty adapter.
        if (opts == null) {
            return items;
        }
        // The current value is used only to mark which option row starts selected.
        ParameterValue val = mPreferences.getCurrentPreference().get(key);
        for (ParameterValue opt : opts) {
            // Selection is a reference comparison, so only the option that is the same object as
            // the current value is marked. The row type comes from the option, but the change
            // executor's type comes from the key. For MICROPHONE, each option row is TEXT_VALUE
            // while its executor is made for SWITCH.
            items.add(SettingItemBuilder
                    .build(opt)
                    .iconId(opt.iconId())
                    .textId(opt.textId())
                    .dialogItemType(getItemType(opt))
                    .selected(opt == val)
                    .executor(mExecutorFactory.getChangeValueExecutor(getItemType(key)))
                    .commit());
        }
        return items;
    }

    // Dialog item type of the setting item for a key.
    private int getItemType(ParameterKey key) {
        // MENU is the fallback for any key that is not a Parameters constant and for constants
        // with no case below.
        int itemType = SettingDialogItemFactory.MENU;
        if (key instanceof Parameters) {
            switch ((Parameters)key) {
                // TORCH_INTENSITY and BEAM return at once; MICROPHONE and DOUBLE_TAP share SWITCH
                // through fall-through.
                case TORCH_INTENSITY:
                    return SettingDialogItemFactory.SWITCH_WITH_VALUE;
                case BEAM:
                    return SettingDialogItemFactory.VALUE_ROW;
                case MICROPHONE:
                case DOUBLE_TAP:
                    itemType = SettingDialogItemFactory.SWITCH;
                    break;
                default:
                    break;
            }
        }

        return itemType;
    }

    // Dialog item type of the setting item for a value.
    private int getItemType(ParameterValue value) {
        // The switch uses the option's own key, so all options of one parameter get the same row
        // type.
        switch (value.key()) {
            case FLASH:
            case ASPECT_RATIO:
            case SELF_TIMER:
                return SettingDialogItemFactory.ICON_VALUE;
            case BEAM:
                return SettingDialogItemFactory.SHORTCUT;
        }

        // Any key without a case above, MICROPHONE for example, shows its options as plain text
        // rows.
        return SettingDialogItemFactory.TEXT_VALUE;
    }
}
