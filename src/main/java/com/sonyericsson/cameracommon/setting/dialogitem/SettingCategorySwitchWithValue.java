/*
 * Binds a switch and a four-step seek bar to one setting item whose children are the choices, and
 * keeps the selected child in step with both controls. Seek bar progress p maps to child index 3 -
 * p, so progress 3 picks child 0 and progress 0 picks child 3, while turning the switch off picks
 * child 4. The constructor reads the currently selected child to set the controls and only then
 * attaches the listeners. Both listeners select through setSelectItem, which clears the other
 * children at once and posts the chosen child's select() to a handler.
 */
package com.sonyericsson.cameracommon.setting.dialogitem;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * A SeekBarSwitch setting category item in setting dialog.
 *
 * Two authorities when changing : one is seekbar; another is
 * switch;
 * seekbar changes, the child item matching the selected value is selected;
 * switch changes, such as open, seekbar use the value that user set last time;
 * switch changes, such as close, seekbar reset value to "0";
 */

public class SettingCategorySwitchWithValue extends SettingDialogItem {
    private static final String TAG = SettingCategorySwitchWithValue.class
            .getSimpleName();
    /**
     * Message code for a deferred child selection, whose arg1 carries the child index.
     */
    private static final int MSG_SELECT = 100;
    /**
     * These four values serve both as seek bar progress steps and as child indices, read in
     * reverse of each other.
     */
    private static final int INTENSITY_0 = 0;
    private static final int INTENSITY_1 = 1;
    private static final int INTENSITY_2 = 2;
    private static final int INTENSITY_3 = 3;

    private static class ViewHolder {
        ViewGroup mContainer;
        Switch mSwitch;
        SeekBar mSeekBar;
        View mDivider;
    }

    private final ViewHolder mHolder;

    /**
     * Switch listener: turning on re-selects the child that matches the current progress, and
     * turning off parks the selection on child 4.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (isChecked) {
                if (mHolder!=null&&mHolder.mSeekBar!=null) {
                    mHolder.mSeekBar.setEnabled(true);
                    // Turning off resets progress to 0, so after an off-then-on cycle this is 0
                    // and child 3 is selected.
                    int position = mHolder.mSeekBar.getProgress();
                    // All children are cleared before the new choice is posted.
                    for (SettingItem item : getItem().getChildren()) {
                        item.setSelected(false);
                    }
                    switch (position) {
                        case INTENSITY_0:
                            setSelectItem(INTENSITY_3);
                            break;
                        case INTENSITY_1:
                            setSelectItem(INTENSITY_2);
                            break;
                        case INTENSITY_2:
                            setSelectItem(INTENSITY_1);
                            break;
                        case INTENSITY_3:
                            setSelectItem(INTENSITY_0);
                            break;

                        default:
                            break;
                    }

                }
            }
            else {
                if (mHolder!=null&&mHolder.mSeekBar!=null) {
                    // A progress change made from code reports fromUser as false, so the seek bar
                    // listener does not also select a child here.
                    mHolder.mSeekBar.setProgress(0);
                    mHolder.mSeekBar.setEnabled(false);
                    for (SettingItem item : getItem().getChildren()) {
                        item.setSelected(false);
                    }
                    // Child 4 is the choice used while switched off; the constructor maps it back
                    // to an unchecked switch with a disabled seek bar.
                    setSelectItem(4);
                }
            }

        }

    };
    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Only user drags select a child; progress set from code is ignored here.
            if (fromUser) {
                switch (progress) {

                    case INTENSITY_0:
                        // The child index is 3 minus progress, e.g. progress 1 selects child 2.
                        setSelectItem(INTENSITY_3 - INTENSITY_0);
                        break;
                    case INTENSITY_1:
                        setSelectItem(INTENSITY_3 - INTENSITY_1);
                        break;
                    case INTENSITY_2:
                        setSelectItem(INTENSITY_3 - INTENSITY_2);
                        break;
                    case INTENSITY_3:
                        setSelectItem(INTENSITY_3 - INTENSITY_3);
                        break;
                    default:
                        break;
                }

            }

        }
    };

    public SettingCategorySwitchWithValue(Context context, SettingItem item) {
        super(item);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mHolder = new ViewHolder();
        mHolder.mContainer = (ViewGroup)inflater.inflate(
                R.layout.setting_item_seekbar_switch, null);
        mHolder.mSeekBar = (SeekBar)mHolder.mContainer.findViewById(R.id.item_value);
        mHolder.mSwitch = (Switch)mHolder.mContainer.findViewById(R.id.item_switch);
        mHolder.mDivider = mHolder.mContainer.findViewById(R.id.setting_divider);
        // Each selected child overwrites the control state, so if several are selected the highest
        // index wins. An index above 4 leaves the controls in their inflated default state.
        for (int i = 0; i < getItem().getChildren().size(); i++) {
            if (getItem().getChildren().get(i).isSelected()) {
                Log.d(TAG, "Front SettingCategorySwitchWithValue init select [" + i + "] : "
                        + getItem().getChildren().get(i).isSelected());
                switch (i) {
                    // Child 0 is the strongest setting and sits at full progress, 3.
                    case INTENSITY_0:
                        mHolder.mSwitch.setChecked(true);
                        mHolder.mSeekBar.setProgress(INTENSITY_3);
                        mHolder.mSeekBar.setEnabled(true);
                        break;
                    case INTENSITY_1:
                        mHolder.mSwitch.setChecked(true);
                        mHolder.mSeekBar.setProgress(INTENSITY_2);
                        mHolder.mSeekBar.setEnabled(true);
                        break;
                    case INTENSITY_2:
                        mHolder.mSwitch.setChecked(true);
                        mHolder.mSeekBar.setProgress(INTENSITY_1);
                        mHolder.mSeekBar.setEnabled(true);
                        break;
                    case INTENSITY_3:
                        mHolder.mSwitch.setChecked(true);
                        mHolder.mSeekBar.setProgress(INTENSITY_0);
                        mHolder.mSeekBar.setEnabled(true);
                        break;

                    case 4:
                        mHolder.mSwitch.setChecked(false);
                        mHolder.mSeekBar.setProgress(INTENSITY_0);
                        mHolder.mSeekBar.setEnabled(false);
                        break;
                    default:
                        break;
                }
            }
        }

        // Listeners are attached after the initial state is set, so the setChecked and setProgress
        // calls above do not re-select any child.
        mHolder.mSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mHolder.mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

    }

    @Override
    public View getView() {
        return mHolder.mContainer;
    }

    @Override
    public void update(ViewGroup parentView, SettingAdapter.ItemLayoutParams params) {
        // Applies the adapter's layout parameters to the item background and its horizontal
        // divider.
        changeDrawableState(params)
                .dividerHorizontal(mHolder.mDivider)
                .apply();
    }

    /**
     * A Handler built without a looper argument binds to the looper of the thread that creates
     * this item, so select() runs on a later pass of that loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_SELECT) {
                int p = msg.arg1;
                getItem().getChildren().get(p).select();
            }
        }
    };

    /**
     * A position outside the child range clears every child and posts nothing, leaving no child
     * selected.
     */
    private void setSelectItem(int position) {
        for (int i = 0; i < getItem().getChildren().size(); i++) {
            if (i == position) {
                // The select is posted rather than called directly, so it runs only after this
                // loop has finished clearing every other child.
                Message msg = mHandler.obtainMessage(MSG_SELECT);
                msg.arg1 = i;
                mHandler.sendMessage(msg);
            }
            else {
                getItem().getChildren().get(i).setSelected(false);
            }
        }
    }
}
