package com.velnenor.styleportrait.collectionmanager.addonpack;

import android.text.TextUtils;

import com.velnenor.styleportrait.neo.addonapi.addon.annotation.IsResourceFile;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * A walker walk through all fields to check if field is a resource file.
 */
public class ResourceFilesWalker {
    /**
     * A interface with call #mMeeter when walk to a possible resource file.
     */
    public interface Meeter {
        void meet(Field f, Object obj, String file);
        void meet(Field f, Object obj, String[] files);
    }
    private Meeter mMeeter = null;
    private String mPrefix = null;
    public ResourceFilesWalker(String prefix, Meeter meeter) {
        mPrefix = prefix;
        mMeeter = meeter;
    }

    /**
     * Walk fields in given object and pass every field annotated as
     * resource file to the #Meeter.
     * @param obj object to walk
     * @param <T> type of object
     * @throws  IllegalAccessException If field is not accessible.
     *
     */
    public <T> void walk(T obj) throws IllegalAccessException {
        // filter null, primitive.
        if (obj == null || mMeeter == null) {
            return;
        }
        // filter primitive type,such as int,float..
        Class<?> objClazz = obj.getClass();
        if (objClazz == null || objClazz.isPrimitive()) {
            return;
        }
        // filter packages we can not deal with.
        if (mPrefix != null && !mPrefix.isEmpty() &&
                !objClazz.getName().startsWith(mPrefix)) {
            return;
        }


        for (Field f : objClazz.getFields()) {
            Object fieldValue = f.get(obj);
            if (fieldValue == null) {
                continue;
            }
            boolean ann = f.isAnnotationPresent(IsResourceFile.class);
            Class<?> fieldClazz = fieldValue.getClass();
            // Annotated values go to the Meeter as String[] or String and are not walked into; any
            // other type throws ClassCastException.
            if (ann) {
                if (fieldClazz.isArray()) {
                    mMeeter.meet(f, obj, (String[])fieldValue);
                } else {
                    mMeeter.meet(f, obj, (String)fieldValue);
                }
                continue;
            }
            // mPrefix is empty, this walker can deal with nothing.
            if (TextUtils.isEmpty(mPrefix)) {
                return;
            }

            // recursive check.
            if (fieldClazz.getName().startsWith(mPrefix)) {
                walk(fieldValue);
                continue;
            }
            // it's a list
            if (fieldClazz.getName().startsWith("[L"+mPrefix)) {
                int arrLen = Array.getLength(fieldValue);
                for (int i = 0; i < arrLen; ++i) {
                    walk(Array.get(fieldValue, i));
                }
                continue;
            }
        }
    }
}
