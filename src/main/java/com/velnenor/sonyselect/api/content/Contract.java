/*
 * Builds content URIs from an authority the caller passes in. A private helper sets the content
 * scheme and that authority, and each public method adds a fixed first segment (list, channel or
 * item) and, for the single-record forms, the id. Neither class can be instantiated.
 */
package com.velnenor.sonyselect.api.content;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The URIs of the Sony Select content, under the authority the provider is declared with.
 */
public final class Contract {

    private Contract() {
    }

    /**
     * Builds the URIs that {@link SonySelectProvider} matches.
     */
    public static final class ContentUri {

        private ContentUri() {
        }

        /**
         * A new builder on every call, so calls share no state and can run on any thread.
         */
        private static Uri.Builder base(String authority) {
            return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority);
        }

        /** content://authority/list */
        public static Uri buildGenericListUri(String authority) {
            return base(authority).appendPath("list").build();
        }

        /** content://authority/channel */
        public static Uri buildGenericChannelUri(String authority) {
            return base(authority).appendPath("channel").build();
        }

        /** content://authority/list/id */
        public static Uri buildListUri(String authority, long id) {
            // Long.toString writes the id in decimal and keeps a minus sign, so an id of -1
            // becomes the segment "-1".
            return base(authority).appendPath("list").appendPath(Long.toString(id)).build();
        }

        /** content://authority/channel/id */
        public static Uri buildChannelUri(String authority, long id) {
            return base(authority).appendPath("channel").appendPath(Long.toString(id)).build();
        }

        /** content://authority/item/id */
        public static Uri buildItemUri(String authority, long id) {
            return base(authority).appendPath("item").appendPath(Long.toString(id)).build();
        }
    }
}
