package com.velnenor.styleeditor.filtershow;

/**
 * Enum for returning process results.
 */
public enum Result {
    OK,
    ERROR_DRM_PROTECTED,
    ERROR_DECODING,
    /**
     * Also a success, so a check for success must accept both OK values.
     */
    OK_AND_SUPPORTS_LIGHT_CYCLE_360;
}
