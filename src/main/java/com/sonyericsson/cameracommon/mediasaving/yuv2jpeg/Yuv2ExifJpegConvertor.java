/*
 * Encodes a bitmap as JPEG at quality 95, then writes orientation, date and GPS tags into it
 * through a temporary file. toRational and toExifOrientation turn the ExifInfo values into tag
 * strings.
 */
package com.sonyericsson.cameracommon.mediasaving.yuv2jpeg;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Encodes pictures as JPEG with their EXIF facts.
 */
public class Yuv2ExifJpegConvertor {
    private static final int QUALITY = 95;

    public static byte[] convertBitmapToExifJpeg(Bitmap bitmap, ExifInfo info) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        byte[] jpeg = out.toByteArray();
        File tmp = null;
        try {
            // ExifInterface edits files by path here, so the JPEG goes through a temporary file
            // that is always deleted in finally.
            tmp = File.createTempFile("exif", ".jpg");
            Files.write(tmp.toPath(), jpeg);
            ExifInterface exif = new ExifInterface(tmp.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(toExifOrientation(
                    info.orientation)));
            // EXIF date form, e.g. "2000:01:02 03:04:05", in the device's default time zone.
            exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat(
                    "yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(info.dateTaken)));
            if (info.location != null) {
                double lat = info.location.getLatitude();
                double lon = info.location.getLongitude();
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(lat));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(lon));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon >= 0 ? "E" : "W");
            }
            exif.saveAttributes();
            return Files.readAllBytes(tmp.toPath());
        } catch (IOException | RuntimeException e) {
            // On any I/O or runtime failure, the plain JPEG without the tags is returned.
            return jpeg;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    /** Degrees as "d/1,m/1,s/1000". */
    private static String toRational(double value) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        int minutes = (int) ((abs - degrees) * 60);
        // Thousandths of a second. For example, 12.3456 gives 12 degrees, fraction 0.3456 × 60 =
        // 20.736, so 20 minutes, and 0.736 × 60000 ≈ 44160, which yields "12/1,20/1,44160/1000".
        int milliSeconds = (int) Math.round(((abs - degrees) * 60 - minutes) * 60000);
        return degrees + "/1," + minutes + "/1," + milliSeconds + "/1000";
    }

    private static int toExifOrientation(int degree) {
        // Any value other than 90, 180 or 270, negative ones included, maps to normal orientation.
        switch (degree) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
