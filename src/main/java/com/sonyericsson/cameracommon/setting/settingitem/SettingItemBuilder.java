/*
 * Fills a TypedSettingItem step by step through its package-level fields. Any value left unset
 * keeps its default: ids of -1, type 0, not selected, no children, and no executor, so select only
 * marks the entry. commit returns the same instance the builder keeps changing, so calls made
 * after commit still alter that entry.
 */
package com.sonyericsson.cameracommon.setting.settingitem;

import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;

/**
 * Builds a setting entry: build(data).iconId(..).textId(..)...commit().
 */
public class SettingItemBuilder<T> {
    private final TypedSettingItem<T> mItem;

    private SettingItemBuilder(T data) {
        mItem = new TypedSettingItem<T>(data);
    }

    public static <T> SettingItemBuilder<T> build(T data) {
        return new SettingItemBuilder<T>(data);
    }

    public SettingItemBuilder<T> iconId(int iconId) {
        mItem.mIconId = iconId;
        return this;
    }

    public SettingItemBuilder<T> textId(int textId) {
        mItem.mTextId = textId;
        return this;
    }

    public SettingItemBuilder<T> dialogItemType(int type) {
        mItem.mDialogItemType = type;
        return this;
    }

    public SettingItemBuilder<T> selected(boolean selected) {
        mItem.mSelected = selected;
        return this;
    }

    public SettingItemBuilder<T> executor(SettingExecutorInterface<T> executor) {
        mItem.mExecutor = executor;
        return this;
    }

    /** Adds a child entry. */
    public SettingItemBuilder<T> item(SettingItem child) {
        // Children are kept in the order they are added, and the switch entry relies on that
        // order.
        mItem.mChildren.add(child);
        return this;
    }

    public SettingItem commit() {
        return mItem;
    }
}
