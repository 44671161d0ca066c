/*
 * Runtime-retained field marker for instruction fields that hold resource file paths, readable by
 * reflection; needGenerateThumbnail defaults to false and is set to true on DecoFrame.res.
 */
package com.velnenor.styleportrait.neo.addonapi.addon.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IsResourceFile {
    boolean needGenerateThumbnail() default false;
}
