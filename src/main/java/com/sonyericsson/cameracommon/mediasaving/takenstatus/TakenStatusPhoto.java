package com.sonyericsson.cameracommon.mediasaving.takenstatus;

/**
 * What only a taken photo has (nothing yet beyond the common status).
 */
public class TakenStatusPhoto {
}
