package com.velnenor.styleeditor.collage.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper util class for EXIF data in images.
 */
public class ExifUtil {

    private static final boolean DEBUG = false;

    private static final String TAG = ExifUtil.class.getSimpleName();

    // should not be able to create instance.
    private ExifUtil() {
    }

    /**
     * Gets the EXIF orientation from an image.
     * @param context the context
     * @param imageUri the URI to the image
     * @return the EXIF orientation that is as in {@link ExifInterface#getAttribute(String)}
     */
    public static int getOrientation(Context context, Uri imageUri) {
        // A null URI yields UNDEFINED. The media database is asked first and the file bytes only
        // as a fallback.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        if (imageUri != null) {
            orientation = getExifOrientationFromDatabase(context, imageUri);

            if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                orientation = getExifOrientationFromStream(context, imageUri);
            }
        }

        return orientation;
    }

    /**
     * Gets the EXIF orientation from a stream.
     *
     * Only looks for the EXIF orientation tag within the first bytes of the stream.
     *
     * @param context the context
     * @param imageUri the URI to the image
     * @return the EXIF orientation that is as in {@link ExifInterface#getAttribute(String)}
     */
    private static int getExifOrientationFromStream(Context context, Uri imageUri) {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;

        ContentResolver cr = context.getContentResolver();

        if (cr != null) {
            InputStream is = null;
            try {
                is = cr.openInputStream(imageUri);
                if (is != null) {

                    // First read the first bytes to find the markers that have important meta data
                    byte[] buff = new byte[100];
                    boolean intel = false;
                    // read may return fewer bytes or -1; every loop is bounded by length, so a
                    // short or empty stream just finds nothing.
                    int length = is.read(buff, 0, 100);
                    // We have all our data, close the stream
                    is.close();
                    is = null;

                    // Skips the JPEG start marker, APP1 marker and segment length, after which
                    // "Exif" is expected.
                    int index = 6;
                    boolean metaDataFound = false;

                    // Find the Exif marker
                    while (index < length - 4 && !metaDataFound) {
                        if (buff[index] == 'E' && buff[index + 1] == 'x' && buff[index + 2] == 'i'
                                && buff[index + 3] == 'f') {

                            metaDataFound = true;
                        }
                        index++;
                    }

                    // Read the byte order
                    if (metaDataFound) {
                        // index is one past 'E', so +5 lands just after "Exif" and its two padding
                        // bytes, at the TIFF header.
                        index += 5;
                        metaDataFound = false;
                        while (index < length - 2 && !metaDataFound) {
                            // "II" is little-endian byte order and "MM" big-endian; this decides
                            // how the following fields are matched.
                            if (buff[index] == 'I' && buff[index + 1] == 'I') {
                                intel = true;
                                metaDataFound = true;
                            } else if (buff[index] == 'M' && buff[index + 1] == 'M') {
                                intel = false;
                                metaDataFound = true;
                            }
                            index++;
                        }
                    }

                    if (metaDataFound) {
                        // index is one past the byte-order mark, so +3 reaches the 4-byte IFD
                        // offset. An offset of 8 means IFD0 follows the header directly; only its
                        // low byte is checked.
                        index += 3;
                        metaDataFound = false;
                        if (intel) {
                            if (buff[index] == 8) {
                                metaDataFound = true;
                            }
                        } else {
                            if (buff[index + 3] == 8) {
                                metaDataFound = true;
                            }
                        }
                    }

                    // Find the exif orientation tag
                    if (metaDataFound) {
                        metaDataFound = false;
                        // Searches for the orientation entry: tag 0x0112, type SHORT (3), count 1.
                        // The bound keeps index + 9 inside the read bytes.
                        while (index < length - 10 && !metaDataFound) {
                            if (intel) {
                                if (buff[index] == 18 && buff[index + 1] == 1 && buff[index + 2] == 3
                                        && buff[index + 3] == 0 && buff[index + 4] == 1
                                        && buff[index + 5] == 0 && buff[index + 6] == 0
                                        && buff[index + 7] == 0) {

                                    metaDataFound = true;
                                    // In little-endian order the value's low byte is the first
                                    // byte after the 8-byte pattern.
                                    orientation = buff[index + 8];
                                }
                            } else {
                                if (buff[index] == 1 && buff[index + 1] == 18 && buff[index + 2] == 0
                                        && buff[index + 3] == 3 && buff[index + 4] == 0
                                        && buff[index + 5] == 0 && buff[index + 6] == 0
                                        && buff[index + 7] == 1) {
                                    metaDataFound = true;
                                    // In big-endian order the value's low byte is the second one,
                                    // at +9.
                                    orientation = buff[index + 9];
                                }
                            }
                            index++;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // no stream, the orientation stays undefined
            } catch (IOException e) {
                // After a successful read the stream was already closed and set to null, so this
                // only closes on failure during the read.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        return orientation;
    }

    /**
     * Tries to get the orientation from the media database.
     * @param context the context
     * @param imageUri the URI to the image
     * @return the EXIF orientation of the image, or UNDEFINED if it could not be read.
     */
    private static int getExifOrientationFromDatabase(Context context, Uri imageUri) {
        int angle = ExifInterface.ORIENTATION_UNDEFINED;

        // Only MediaStore URIs are queried; others return UNDEFINED and fall back to the stream.
        if (isMediaUri(imageUri)) {
            ContentResolver cr = context.getContentResolver();
            if (cr != null) {
                Cursor c = null;
                try {
                    String[] orientationColumn = {
                            MediaColumns.ORIENTATION
                    };

                    c = context.getContentResolver().query(imageUri, orientationColumn, null, null,
                            null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            // The ORIENTATION column holds degrees, which are converted to an EXIF
                            // constant.
                            angle = c.getInt(0);
                            angle = angleToExifOrientation(angle);
                        }
                    }
                } catch (Exception ex) {
                    // ignore
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }

        return angle;
    }

    /**
     * Every angle other than 90, 180 or 270, including 0, maps to NORMAL. A found row therefore
     * never yields UNDEFINED, and the stream is then not read.
     */
    private static int angleToExifOrientation(int angle) {
        int orientation;

        switch (angle) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                orientation = ExifInterface.ORIENTATION_NORMAL;
                break;
        }

        return orientation;
    }

    private static boolean isMediaUri(Uri imageUri) {
        return MediaStore.AUTHORITY.equals(imageUri.getAuthority());
    }

    /**
     * Gets a matrix that transforms an image to an upright image.
     *
     * @param orientation as in {@link ExifInterface#getAttribute(String)}.
     * @return the matrix that orients the image upright.
     */
    public static Matrix getTransformationMatrix(int orientation) {

       Matrix matrix = new Matrix();
       switch (orientation) {
           // NORMAL, the mirror and transpose orientations and UNDEFINED all return the identity
           // matrix.
           case ExifInterface.ORIENTATION_NORMAL:
               break;
           case ExifInterface.ORIENTATION_ROTATE_90:
               // setRotate turns about the origin, so the rotated image ends up at negative
               // coordinates unless it is translated afterwards.
               matrix.setRotate(90);
               break;
           case ExifInterface.ORIENTATION_ROTATE_180:
               matrix.setRotate(180);
               break;
           case ExifInterface.ORIENTATION_ROTATE_270:
               matrix.setRotate(270);
               break;
           default:
               break;
       }

       return matrix;
    }
}
