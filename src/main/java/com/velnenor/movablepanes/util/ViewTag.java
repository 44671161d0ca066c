package com.velnenor.movablepanes.util;

/**
 * A class providing ways to uniquely identifying views through sequential numbers.
 * This is useful when tagging views, and need to make sure the tags doesn't
 * interfere with each other.
 */
public class ViewTag {

    // The initial value is arbitrary; it only needs to not collide with other tags.
    private static int TAG_COUNTER = -5330432;

    /**
     * Create a tag that is unique within this application.
     * @return The new unique tag.
     */
    public static int createNextTag() {
        // Returns the counter, then increments it, so tags are consecutive starting from the
        // initial value.
        return TAG_COUNTER++;
    }
}
