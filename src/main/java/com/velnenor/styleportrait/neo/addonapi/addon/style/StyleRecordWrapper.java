/*
 * Builds partial updates of one style row: put calls collect column values, storing booleans as 1
 * or 0, and commit sends only those columns to the provider for the row whose _id equals the given
 * id.
 */
package com.velnenor.styleportrait.neo.addonapi.addon.style;

import android.content.ContentValues;
import android.content.Context;

public class StyleRecordWrapper {
    
    public static class UpdateWrapper {
        /**
         * Holds only the columns set so far, so commit leaves every other column of the row
         * untouched.
         */
        ContentValues cv = new ContentValues();
        private final Context context;
        private final long where;
        
        public UpdateWrapper(final Context context, final long where) {
            this.context = context;
            this.where  = where;
        }
    
        public UpdateWrapper put(final String key, final int value) {
            cv.put(key, value);
            return this;
        }
        
        public UpdateWrapper put(final String key, final boolean value) {
            cv.put(key, value ? 1 : 0);
            return this;
        }
        
        /**
         * Returns the provider's count of changed rows; calling it again resends the same
         * collected values.
         */
        public long commit() {
            return context.getContentResolver().update(StyleRecord.CONTENT_URI, cv,
                    StyleRecord.ID + "=?", new String[] { String.valueOf(this.where) });
        }
    }
    
    public static UpdateWrapper update(final Context context, final long where) {
        return new UpdateWrapper(context, where);
    }
}
