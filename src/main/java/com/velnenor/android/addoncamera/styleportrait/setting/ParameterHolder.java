package com.velnenor.android.addoncamera.styleportrait.setting;

/**
 * One setting's current value and the values it may take. With no options it is unsupported,
 * with one it is fixed, with more it can be selected.
 */
public class ParameterHolder<T extends ParameterValue> {
    private final ParameterKey mKey;
    private T mValue;
    private T[] mOptions;

    public ParameterHolder(T value) {
        mKey = value.key();
        mValue = value;
    }

    public ParameterKey getKey() {
        return mKey;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }

    @SuppressWarnings("unchecked")
    public void setWithAutoCast(ParameterValue value) {
        mValue = (T) value;
    }

    public ParameterValue[] getOptions() {
        return mOptions;
    }

    public void setOptions(T[] options) {
        mOptions = options;
    }

    public SettingSelectability getSelectability() {
        if (mOptions == null || mOptions.length == 0) {
            return SettingSelectability.UNSUPPORTED;
        }
        return mOptions.length == 1 ? SettingSelectability.FIX : SettingSelectability.SELECTABLE;
    }

    /** The value's name, as kept in the preferences. */
    public String serialize() {
        return mValue == null ? null : mValue.name();
    }

    /** Takes the option of the name; an unknown name changes nothing. */
    public void deserialize(String name) {
        if (mOptions == null) {
            return;
        }
        for (T option : mOptions) {
            if (option.name().equals(name)) {
                mValue = option;
                return;
            }
        }
    }
}
