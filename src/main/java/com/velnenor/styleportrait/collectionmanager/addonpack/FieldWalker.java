package com.velnenor.styleportrait.collectionmanager.addonpack;

import android.text.TextUtils;

import com.velnenor.styleportrait.neo.addonapi.addon.annotation.IsResourceFile;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * A field walker class. Walk all fields and check if match the annotation.
 */
public abstract class FieldWalker {
    private String mPrefix = null;
    /**
     * Create FieldWalker with given prefix. Only do walk with object
     * which match the prefix.
     * @param prefix the prefix of the checking object.
     */
    public FieldWalker(String prefix) {
        mPrefix = prefix;
    }

    /**
     * Check if annotation match.
     * @see {@link #checkForRes(Field, Object, Object, boolean)}
     * @param field the field to walk.
     * @param obj the object contain the field.
     * @return if match the annotation.
     */
    protected abstract boolean checkAnnotation(Field field, Object obj);
    /**
     * Check the field if is source file
     * @see {@link #checkAnnotation(Field, Object)}
     * @param field the field to walk.
     * @param obj   the object contain the field.
     * @param fieldValue the field value.
     * @param res   if match the annotation.
     */
    protected abstract void checkForRes(Field field, Object obj,
            Object fieldValue, boolean res);
    /**
     * Walk fields in given object and check if fields match the annotation.
     * @param obj the object to walk
     * @param <T> the type of object
     * @throws  IllegalAccessException If field is not accessible.
     */
    public <T> void walk(T obj) throws IllegalAccessException {
        // filter null, primitive.
        if (obj == null || obj.getClass() == null) {
            return;
        }
        // filter primitive type,such as int,float..
        if (obj.getClass().isPrimitive()) {
            return;
        }

        // filter packages we can not deal with.
        Class<?> objClazz = obj.getClass();
        // Objects whose class name doesn't start with the prefix are skipped. With
        // "com.velnenor", a String or other JDK value ends the descent here.
        if (mPrefix != null && !mPrefix.isEmpty() &&
                !objClazz.getName().startsWith(mPrefix)) {
            return;
        }

        // mPrefix is empty, this walker can deal with nothing.
        if (TextUtils.isEmpty(mPrefix)) {
            return;
        }

        // getFields() returns only public fields, inherited ones included, so public fields
        // declared in a superclass are visited too.
        for (Field f : objClazz.getFields()) {
            Object fieldValue = f.get(obj);
            if (fieldValue == null) {
                continue;
            }
            // checkForRes runs for every non-null field, with "ann" saying whether it matched. A
            // matched field is reported but never walked into.
            boolean ann = checkAnnotation(f, obj);
            checkForRes(f, obj, fieldValue, ann);
            if (ann) {
                continue;
            }
            // recursive check.
            String fieldClazzName = fieldValue.getClass().getName();
            if (fieldClazzName.startsWith(mPrefix)) {
                walk(fieldValue);
                continue;
            }
            // it's a list
            if (fieldClazzName.startsWith("[L"+mPrefix)) {
                int arrLen = Array.getLength(fieldValue);
                for (int i = 0; i < arrLen; ++i) {
                    // Null elements are dropped by the null check at the top of walk.
                    walk(Array.get(fieldValue, i));
                }
                continue;
            }
        }
    }

    /**
     * A walker used to walk style pack. Will walk all
     * fields of instance of class {@link StylePack},
     * and do some check.
     */
    public static class ResWalker extends FieldWalker {
        /**
         * Receives every non-null field carrying IsResourceFile, as a single path or an array of
         * paths.
         */
        private Meeter mMeeter = null;
        public interface Meeter {
            void meet(Field f, Object obj, String file);
            void meet(Field f, Object obj, String[] files);
        }

        public ResWalker(Meeter meeter) {
            // Limits the walk to classes whose names start with "com.velnenor".
            super("com.velnenor");
            mMeeter = meeter;
        }

        @Override
        protected boolean checkAnnotation(Field field, Object object) {
            return  field.isAnnotationPresent(IsResourceFile.class);
        }

        @Override
        protected void checkForRes(Field field, Object obj,
                Object fieldValue, boolean res) {
            // Without a Meeter, or for an unannotated field, nothing is reported.
            if (mMeeter == null  || !res) {
                return;
            }
            // An annotated value must be a String or String[]; any other type throws
            // ClassCastException here.
            Class<?> fieldClazz = fieldValue.getClass();
            if (fieldClazz.isArray()) {
                mMeeter.meet(field, obj, (String[])fieldValue);
            } else {
                mMeeter.meet(field, obj, (String)fieldValue);
            }
        }
    }
}
