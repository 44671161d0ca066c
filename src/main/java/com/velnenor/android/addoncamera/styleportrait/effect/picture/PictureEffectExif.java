/*
 * Rebuilds the header of an effect-processed JPEG from the header of the original capture. The
 * constructor copies the original's bytes before its DQT segment. Each replace method then has
 * ImageInformation walk IFD0, the EXIF sub-IFD and the next IFD to find where the date,
 * custom-rendered, dimension and thumbnail values sit. It patches those values in a copy, draws a
 * new 160x120 thumbnail from the effected image, and splices the result in place of the effected
 * image's own header. When a needed address is missing or the image cannot be decoded, the
 * effected image is returned unchanged.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.format.DateFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class PictureEffectExif {
    /**
     * Upper bound for the power-of-two sample-size search in updateThumbnail; for a size ratio
     * above 128 the loop runs out and leaves the sample size at this value.
     */
    private static final int RESIZE_POWER_MAX = 256;

    /**
     * Multiplier for the high byte of a big-endian segment length: bytes 0x01 0x2C give 1 * 256 +
     * 44 = 300.
     */
    private static final int EXIF_ADDRESS_SIZE = 256;

    /**
     * Keeps the reads in getExifSize, which reach three bytes past the current offset, inside the
     * array.
     */
    private static final int JPEG_MAX_SIZE_SUBTRAC = 3;
    /**
     * Length of the start-of-image marker, so the segment walk begins at byte 2.
     */
    private static final int JPEG_HEADER_SIZE = 2;

    private static final byte DQT = (byte)0xdb;

    /**
     * Original bytes up to, but not including, the DQT segment. They are not written after
     * construction, since each change works on a fresh copy.
     */
    private final byte[] mOriginalExif;

    /**
     * Offset of the marker type byte in a segment
     */
    private static final int EXIF_CATEGORY_INDEX = 1;
    /**
     * Size of a segment marker
     */
    private static final int EXIF_CATEGORY_SIZE = 2;
    /**
     * Offset of the higher 8 bits of the segment length.
     */
    private static final int EXIF_UPPER_SIZE = 2;
    /**
     * Offset of the lower 8 bits of the segment length.
     */
    private static final int EXIF_LOWER_SIZE = 3;
    /**
     * Position of the length field of the EXIF segment
     */
    private static final int EXIF_LENGTH_ADDRESS = 4;
    /**
     * Value written to the custom rendered tag (custom process)
     */
    private static final int EXIF_CUSTOM_PROC = 1;

    /**
     * The value of thumbnail image compression rate
     */
    private static final int EXIF_THUMB_COMP_QUALITY = 100;

    /**
     * Constructor.
     *
     * @param orgImage
     *            Original image data.
     */
    public PictureEffectExif(byte[] orgImage) {
        // The header length is the DQT offset found by the segment walk, and that many leading
        // bytes of the original are copied.
        int exifSize = getExifSize(orgImage);
        mOriginalExif = new byte[exifSize];
        System.arraycopy(orgImage, 0, mOriginalExif, 0, mOriginalExif.length);
    }

    /**
     * Replace the exif thumbnail.
     *
     * @param effected The target image for replace thumbnail.
     * @return The modified byte array.
     */
    public byte[] replaceExifForStoreSingleEffect(byte[] effected) {
        // A null header from the change step makes the replace step return the effected image as
        // it is.
        byte[] newExif = changeExifDataForSingleEffected(effected);
        return replaceExifDataForEffectedImage(newExif, effected);
    }

    /**
     * Replace the exif thumbnail.
     *
     * @param effected The target image for replace thumbnail.
     * @return The modified byte array.
     */
    public byte[] replaceExifForStoreMultiEffect(byte[] effected) {
        // Unlike the single variant, the change step here also rewrites the width, height,
        // original date and digitized date, using the effected image.
        byte[] newExif = changeExifDataForMultiEffected(effected);
        return replaceExifDataForEffectedImage(newExif, effected);
    }

    // ========================================================================
    // private methods
    // ========================================================================

    /**
     * Get the size of the segments before the DQT segment.
     * @param orgImage JPEG image data.
     * @return The offset of the DQT segment.
     */
    private int getExifSize(byte[] orgImage) {
        int exifSize = JPEG_HEADER_SIZE;
        final int maxSize = orgImage.length - JPEG_MAX_SIZE_SUBTRAC;

        // Each pass reads the marker type at offset+1 and the big-endian length at offset+2 and
        // offset+3. The length counts its own two bytes but not the marker, so the next segment
        // starts at offset + 2 + length; at offset 2 with length bytes 0x01 0x00, the next marker
        // is at 2 + 2 + 256 = 260.
        while (exifSize < maxSize) {
            if (orgImage[exifSize + EXIF_CATEGORY_INDEX] != DQT) {
                exifSize += (orgImage[exifSize + EXIF_UPPER_SIZE] & 0xff) * EXIF_ADDRESS_SIZE
                        + EXIF_CATEGORY_SIZE
                        + (orgImage[exifSize + EXIF_LOWER_SIZE] & 0xff);
            } else {
                break;
            }
        }

        return exifSize;
    }

    /**
     * Change the exif thumbnail.
     * @param target Destination of replacement.
     * @return The modified byte array.
     */
    private byte[] changeExifDataForSingleEffected(byte[] target) {
        byte[] modifiedImage = null;
        // Parsing reads the untouched original header while writes go to the copy below, so the
        // addresses found apply to the copy unchanged.
        ImageInformation imageInfo = new ImageInformation(mOriginalExif);

        // Every address and both dimensions must have been found, because zero marks a tag that
        // was not seen.
        if (!imageInfo.isUnAvailableAddress()) {

            modifiedImage = new byte[mOriginalExif.length];
            System.arraycopy(mOriginalExif, 0, modifiedImage, 0, modifiedImage.length);

            /*
             * Change EXIF data.
             */
            CharSequence currentDate = DateFormat.format(
                    "yyyy:MM:dd HH:mm:ss", System.currentTimeMillis());
            // The 19-character timestamp overwrites the existing DateTime value in place; the byte
            // after it is not touched.
            writeAsciiValue(
                    modifiedImage, imageInfo.getDateAddr(), currentDate.toString());
            // Sets the custom-rendered value to 1 in the file's own byte order. The thumbnail
            // ratio below uses the width and height read from the original EXIF, not the effected
            // image's size.
            writeShortValue(
                    imageInfo.getEndian(), modifiedImage, imageInfo.getCustAddr(), EXIF_CUSTOM_PROC);

            /*
             * Create new thumbnail data
             */
            byte[] newThumbnail = updateThumbnail(target, imageInfo);

            /*
             * Change original thumbnail by updated thumbnail
             */
            modifiedImage = updateExifThumbnail(imageInfo.getEndian(),
                    modifiedImage, newThumbnail, imageInfo);
        }

        // Null when addresses were missing or the thumbnail could not be decoded.
        return modifiedImage;
    }

    /**
     * Change the exif thumbnail.
     * @param target Destination of replacement.
     * @return The modified byte array.
     */
    private byte[] changeExifDataForMultiEffected(byte[] target) {
        byte[] modifiedImage = null;
        ImageInformation imageInfo = new ImageInformation(mOriginalExif);

        if (!imageInfo.isUnAvailableAddress()) {

            modifiedImage = new byte[mOriginalExif.length];
            System.arraycopy(mOriginalExif, 0, modifiedImage, 0, modifiedImage.length);

            // With inJustDecodeBounds only outWidth and outHeight are filled, so the effected
            // image's size is learned without allocating its pixels.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(target, 0, target.length, opts);

            // These replace the dimensions parsed from the original, so the rewritten width and
            // height and the thumbnail ratio both follow the effected image.
            imageInfo.setOrigWidth(opts.outWidth);
            imageInfo.setOrigHeight(opts.outHeight);

            // Each dimension is written as four bytes at the entry's value field, in the file's
            // byte order.
            writeLongValue(imageInfo.getEndian(),
                    modifiedImage, imageInfo.getOrigWidthAddr(),
                    imageInfo.getOrigWidth());
            writeLongValue(imageInfo.getEndian(),
                    modifiedImage, imageInfo.getOrigHeightAddr(),
                    imageInfo.getOrigHeight());


            /*
             * Change EXIF data.
             */
            writeAsciiValue(
                    modifiedImage, imageInfo.getDateAddr(), DateFormat.format(
                    "yyyy:MM:dd HH:mm:ss", System.currentTimeMillis()).toString());
            // The original and digitized dates get the same format; each call reads the clock
            // again.
            writeAsciiValue(
                    modifiedImage, imageInfo.getOriDateAddr(), DateFormat.format(
                    "yyyy:MM:dd HH:mm:ss", System.currentTimeMillis()).toString());
            writeAsciiValue(
                    modifiedImage, imageInfo.getDigDateAddr(), DateFormat.format(
                    "yyyy:MM:dd HH:mm:ss", System.currentTimeMillis()).toString());
            writeShortValue(
                    imageInfo.getEndian(), modifiedImage, imageInfo.getCustAddr(), EXIF_CUSTOM_PROC);

            /*
             * Create new thumbnail data
             */
            byte[] newThumbnail = updateThumbnail(target, imageInfo);

            /*
             * Change original thumbnail by updated thumbnail
             */
            modifiedImage = updateExifThumbnail(imageInfo.getEndian(),
                    modifiedImage, newThumbnail, imageInfo);
        }

        return modifiedImage;
    }


    /**
     * Replace the exif data to destination image.
     * @param exif Header of Destination.
     * @param dest Destination of replacement.
     * @return The modified byte array.
     */
    private byte[] replaceExifDataForEffectedImage(byte[] exif, byte[] dest) {
        // The input array itself is returned when there is nothing to splice.
        byte[] updatedEffectedImage = dest;
        int originalExifSize = 0;

        if (exif == null || dest == null) {
            return updatedEffectedImage;
        }

        // The effected image's own header ends at its DQT segment; everything from there on is
        // kept.
        originalExifSize = getExifSize(dest);
        // Example: a 40000-byte new header, a 2000000-byte effected image and a 600-byte old
        // header give 40000 + 2000000 - 600 = 2039400 bytes.
        final int updatedImageSize = exif.length + dest.length - originalExifSize;
        if (updatedImageSize > 0) {
            updatedEffectedImage = new byte[updatedImageSize];
            System.arraycopy(exif, 0, updatedEffectedImage, 0, exif.length);
            System.arraycopy(dest, originalExifSize,
                    updatedEffectedImage, exif.length,
                    dest.length - originalExifSize);
        }
        return updatedEffectedImage;
    }

    /**
     * Create thumbnail data from main image.
     * @param mainImage The source of main image.
     * @return Created thumbnail.
     */
    private byte[] updateThumbnail(byte[] mainImage, ImageInformation imageInfo) {
        byte[] newThumbnail = null;
        int maxRatio = 0;
        int powTimes = 0;
        BitmapFactory.Options options = null;

        // Integer ratios of source size to the 160x120 thumbnail. The larger ratio decides the
        // shrink, so the result fits both ways; 4000x3000 gives 25 and 25, so maxRatio is 25.
        int widthRatio = imageInfo.getOrigWidth()/imageInfo.getThumbWidth();
        int heightRatio = imageInfo.getOrigHeight()/imageInfo.getThumbHeight();

        if (widthRatio > heightRatio) {
            maxRatio = widthRatio;
        } else {
            maxRatio = heightRatio;
        }

        // Finds the largest power of two below maxRatio: for 25 the loop reaches 32, steps back to
        // 16 and stops. A ratio of 1 or less leaves 0, which BitmapFactory treats as a sample size
        // of 1.
        for (powTimes = 1; powTimes < RESIZE_POWER_MAX; powTimes <<= 1) {
            if (powTimes >= maxRatio) {
                powTimes >>= 1;
                break;
            }
        }

        /*
         * Setting options for Bitmap
         */
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inDither = false;
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The decoder shrinks by this power-of-two factor, so 4000x3000 with 16 decodes to about
        // 250x187.
        options.inSampleSize = powTimes;

        Bitmap scaledBitmap = BitmapFactory.decodeByteArray(mainImage, 0, mainImage.length, options);

        /*
         * Scale thumbnail.
         */
        Bitmap target = null;
        if (scaledBitmap != null) {
            Matrix scaleMatrix = new Matrix();
            // The matrix covers the rest of the ratio: 16 / 25 = 0.64 turns 250x187 into roughly
            // 160x120.
            float scale = (float) powTimes / maxRatio;
            scaleMatrix.postScale(scale , scale);
            target = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), scaleMatrix, true);
            scaledBitmap.recycle();

            // Center the image on a black 160x120 thumbnail
            Bitmap croped = Bitmap.createBitmap(imageInfo.getThumbWidth(), imageInfo.getThumbHeight(),
                    Bitmap.Config.RGB_565);
            // Filling black before drawing means any strip the scaled image leaves uncovered, as
            // with a different aspect ratio, stays black.
            croped.eraseColor(Color.BLACK);
            Canvas canvas = new Canvas(croped);
            // The offsets center the scaled image; when it is larger than 160x120 they are
            // negative and crop both sides equally.
            int left = (croped.getWidth() - target.getWidth()) / 2;
            int heightStart = (croped.getHeight() - target.getHeight()) / 2;
            canvas.drawBitmap(target, left, heightStart, new Paint());
            target.recycle();

            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            // Compressed at quality 100; the resulting JPEG bytes become the new thumbnail.
            croped.compress(Bitmap.CompressFormat.JPEG,
                    EXIF_THUMB_COMP_QUALITY, bStream);
            croped.recycle();

            newThumbnail = bStream.toByteArray();
        }
        // Null when the main image could not be decoded.
        return newThumbnail;
    }

    /**
     * Change the exif thumbnail.
     * @param exifData Original exif thumbnail.
     * @param newThumbnail The source of thumbnail.
     * @return The modified byte array.
     */
    private byte[] updateExifThumbnail(ByteOrder endian,
            byte[] exifData, byte[] newThumbnail, ImageInformation imageInfo) {
        byte[] updatedData = null;

        if (newThumbnail != null) {

            int thumbnailStartAddr = imageInfo.getThumbnailAddr();

            // The copied header is cut at the old thumbnail's first byte and the new thumbnail is
            // appended. The result therefore ends with the thumbnail, and header bytes from the
            // old thumbnail's start onward are dropped.
            updatedData = new byte[thumbnailStartAddr + newThumbnail.length];
            System.arraycopy(exifData, 0, updatedData, 0, thumbnailStartAddr);
            System.arraycopy(newThumbnail, 0, updatedData, thumbnailStartAddr, newThumbnail.length);

            // The thumbnail length entry is written in the EXIF byte order.
            writeLongValue(endian,
                    updatedData, imageInfo.getThumbSizeAddr(), newThumbnail.length);

            // The first segment's length field at byte 4 is big-endian, as JPEG segment lengths
            // are, and counts from itself to the end: a 30000-byte result stores 29996.
            writeShortValue(ByteOrder.BIG_ENDIAN,
                    updatedData,
                    EXIF_LENGTH_ADDRESS,
                    updatedData.length - EXIF_LENGTH_ADDRESS);
        }
        return updatedData;
    }

    /**
     * Write ASCII value to buffer.
     * @param buffer The buffer of destination.
     * @param bufferPos The position in the buffer.
     * @param value The value of writting.
     * @return The lenght of writted bytes.
     */
    private int writeAsciiValue(byte[] buffer, int bufferPos, String value) {
        byte[] srcData = value.getBytes(
                Charset.forName("US-ASCII"));
        // Exactly the string's bytes are copied at bufferPos; no terminator is added.
        System.arraycopy(srcData, 0, buffer, bufferPos, srcData.length);
        return srcData.length;
    }

    /**
     * Write 2 bytes value to buffer.
     * @param endian Byte order of value.
     * @param buffer The buffer of destination.
     * @param bufferPos The position in the buffer.
     * @param value The value of writting.
     */
    private void writeShortValue(ByteOrder endian,
            byte[] buffer, int bufferPos, int value) {
        if (endian == ByteOrder.BIG_ENDIAN) {
            // wrap shares the array and starts at bufferPos, so putChar writes the low 16 bits of
            // value straight into buffer in the chosen order: 1 becomes 00 01 big-endian or 01 00
            // little-endian.
            ByteBuffer bf = ByteBuffer.wrap(buffer, bufferPos, 2).order(
                    ByteOrder.BIG_ENDIAN);
            bf.putChar((char) value);
        } else {
            ByteBuffer bf = ByteBuffer.wrap(buffer, bufferPos, 2).order(
                    ByteOrder.LITTLE_ENDIAN);
            bf.putChar((char) value);
        }
    }

    /**
     * Write 4 bytes value to buffer.
     * @param endian Byte order of value.
     * @param buffer The buffer of destination.
     * @param bufferPos The position in the buffer.
     * @param value The value of writting.
     */
    private void writeLongValue(ByteOrder endian,
            byte[] buffer, int bufferPos, int value) {
        // Same scheme as writeShortValue, but four bytes via putInt.
        if (endian == ByteOrder.BIG_ENDIAN) {
            ByteBuffer bf = ByteBuffer.wrap(buffer, bufferPos, 4).order(
                    ByteOrder.BIG_ENDIAN);
            bf.putInt(value);
        } else {
            ByteBuffer bf = ByteBuffer.wrap(buffer, bufferPos, 4).order(
                    ByteOrder.LITTLE_ENDIAN);
            bf.putInt(value);
        }
    }

    // ========================================================================
    // private static classes
    // ========================================================================
    /**
     * Holds the addresses of the EXIF fields which are rewritten
     * for an effected image.
     */
    private static class ImageInformation {

        /**
         * Thumbnail size that updateThumbnail draws into, fixed whatever the original's aspect
         * ratio.
         */
        private static final int THM_WIDTH = 160;
        private static final int THM_HEIGHT = 120;

        /**
         * End of IFD
         */
        private static final int EXIF_TAG_END = 0;
        /**
         * Date and time
         */
        private static final int EXIF_TAG_DATE = 0x0132;
        /**
         * Photo date and time
         */
        private static final int EXIF_TAG_ORI_DATE = 0x9003;
        /**
         * Image digitization date.
         */
        private static final int EXIF_TAG_DIG_DATE = 0x9004;
        /**
         * Custom rendered
         */
        private static final int EXIF_TAG_CUST = 0xa401;
        /**
         * Address information of EXIF sub IFD
         */
        private static final int EXIF_TAG_FID = 0x8769;
        /**
         * Horizontal size of original data
         */
        private static final int EXIF_TAG_X_DIM = 0xa002;
        /**
         * Vertical size of original data
         */
        private static final int EXIF_TAG_Y_DIM = 0xa003;

        /**
         * Address information of thumbnail
         */
        private static final int EXIF_TAG_THM_ADDR = 0x0201;
        /**
         * Size information of thumbnail
         */
        private static final int EXIF_TAG_THM_SIZE = 0x0202;

        /**
         * Byte-order mark of the TIFF header, which starts at byte 12. IFD offsets are relative to
         * that header, so 12 is added to turn an offset into an index into the buffer.
         */
        private static final int EXIF_ENDIAN_INDEX1 = 12;
        private static final int EXIF_ENDIAN_INDEX2 = 13;

        /**
         * IFD0's entry count is read at byte 20 and its first entry starts at byte 22, which
         * places IFD0 at TIFF offset 8.
         */
        private static final int EXIF_HEADER_SIZE = 22;
        /**
         * Each IFD entry is 12 bytes, with the tag at +0 and the four-byte value or offset at +8;
         * 12 bytes past the last entry's start lies the four-byte next-IFD offset.
         */
        private static final int EXIF_TAG_SIZE = 12;
        private static final int EXIF_DATA_INDEX = 8;
        private static final int EXIF_IFD0_NUM = 20;
        /**
         * Added to a sub-IFD offset so that, after the loop adds 12, the scan lands on that IFD's
         * first entry. Offset + 2 + 12 skips the 12 bytes before the TIFF header and the two-byte
         * entry count.
         */
        private static final int EXIF_ADDR_SHIFT = 2;

        private static final int EXIF_LITTLEENDIAN = 73;
        private static final int EXIF_BIGENDIAN = 77;

        /**
         * Every field defaults to 0, which isUnAvailableAddress reads as not found.
         */
        int mOriWidth = 0;
        int mOriHeight = 0;
        int mOriWidthAddr = 0;
        int mOriHeightAddr = 0;
        int mDateAddr = 0;
        int mOriDateAddr = 0;
        int mDigDateAddr = 0;
        int mCustAddr = 0;
        int mThumSizeAddr = 0;
        int mThumbnailAddr = 0;
        byte[] mBuffer;
        ByteOrder mEndian;

        /**
         * Parses the header once. The scan walks IFD0 entry by entry; after ifdNumber entries it
         * jumps to the EXIF sub-IFD and queues the next IFD. A zero tag then moves the scan to
         * that queued IFD or ends it. Every stored address is an absolute index into the buffer.
         */
        public ImageInformation(byte[] src) {
            mBuffer = src;
            mEndian = getExifEndian();
            boolean isWritting = true;
            int offsetIndex = 0;
            int tagNum = 0;
            int ifdNumber = getAddress2Byte(EXIF_IFD0_NUM);
            // The step of 12 moves from entry to entry; the jumps below set i so that this step
            // lands on the next entry.
            for (int i = EXIF_HEADER_SIZE; i < src.length; i += EXIF_TAG_SIZE) {
                // Tags are read as unsigned 16-bit values, so 0xa401 compares as a positive int.
                int pos = getAddress2Byte(i);
                switch (pos) {

                    case EXIF_TAG_DATE:
                        // DateTime holds an offset to its ASCII value; adding 12 converts it to a
                        // buffer index.
                        mDateAddr = (int)getAddress4ByteExifData(i)
                                    + EXIF_ENDIAN_INDEX1;
                        break;

                    case EXIF_TAG_ORI_DATE:
                        mOriDateAddr = (int)getAddress4ByteExifData(i)
                                    + EXIF_ENDIAN_INDEX1;
                        break;

                    case EXIF_TAG_DIG_DATE:
                        mDigDateAddr = (int)getAddress4ByteExifData(i)
                            + EXIF_ENDIAN_INDEX1;
                        break;

                    case EXIF_TAG_CUST:
                        // The custom-rendered value is stored inline, so its address is the
                        // entry's own value field.
                        mCustAddr = i + EXIF_DATA_INDEX;
                        break;

                    case EXIF_TAG_FID:
                        // Remembers where the EXIF sub-IFD begins; the jump happens only once IFD0
                        // has been read.
                        offsetIndex = (int) getAddress4ByteExifData(i)
                            + EXIF_ADDR_SHIFT;
                        break;

                    case EXIF_TAG_X_DIM:
                        // Width and height are read as inline four-byte values, and their field
                        // addresses are kept for rewriting.
                        mOriWidth = (int) getAddress4ByteExifData(i);
                        mOriWidthAddr = i + EXIF_DATA_INDEX;
                        break;

                    case EXIF_TAG_Y_DIM:
                        mOriHeight = (int) getAddress4ByteExifData(i);
                        mOriHeightAddr = i + EXIF_DATA_INDEX;
                        break;

                    case EXIF_TAG_THM_ADDR:
                        // The thumbnail start is an offset and is converted to a buffer index. The
                        // size tag below keeps its field address instead, since that value is
                        // overwritten.
                        mThumbnailAddr = (int) getAddress4ByteExifData(i)
                            + EXIF_ENDIAN_INDEX1;
                        break;

                    case EXIF_TAG_THM_SIZE:
                        mThumSizeAddr = i + EXIF_DATA_INDEX;
                        break;

                    case EXIF_TAG_END:
                        // A zero tag closes the current IFD: the scan moves to a queued IFD lying
                        // further on, otherwise it ends by pushing i to the end.
                        if (offsetIndex > i) {
                            i = offsetIndex;
                        } else {
                            i = src.length;
                        }
                        break;
                    default:
                        break;
                }
                if (isWritting) {
                    // After the last IFD0 entry, i + 12 holds the next-IFD offset. It is saved as
                    // the next stop while the scan jumps into the sub-IFD, and isWritting keeps
                    // this from happening again.
                    if (++tagNum >= ifdNumber) {
                        // Continue with the EXIF sub IFD, then with the next IFD.
                        int nextIfdIndex = (int) getAddress4ByteExifTag(i) + EXIF_ADDR_SHIFT;
                        i = offsetIndex;
                        offsetIndex = nextIfdIndex;
                        isWritting = false;
                    }
                }
            }
        }

        public int getDateAddr() {
            return mDateAddr;
        }

        public int getOriDateAddr() {
            return mOriDateAddr;
        }

        public int getDigDateAddr() {
            return mDigDateAddr;
        }

        public int getCustAddr() {
            return mCustAddr;
        }

        public int getThumbnailAddr() {
            return mThumbnailAddr;
        }

        public int getThumbSizeAddr() {
            return mThumSizeAddr;
        }

        public int getOrigWidth() {
            return mOriWidth;
        }

        public void setOrigWidth(int origWidth) {
            mOriWidth = origWidth;
        }

        public int getOrigHeight() {
            return mOriHeight;
        }

        public void setOrigHeight(int origHeight) {
            mOriHeight = origHeight;
        }

        public int getOrigWidthAddr() {
            return mOriWidthAddr;
        }

        public int getOrigHeightAddr() {
            return mOriHeightAddr;
        }

        public int getThumbWidth() {
            return THM_WIDTH;
        }

        public int getThumbHeight() {
            return THM_HEIGHT;
        }

        public ByteOrder getEndian() {
            return mEndian;
        }

        public boolean isUnAvailableAddress() {
            if (mOriWidth  == 0 || mOriHeight  == 0
                    || mOriWidthAddr == 0 || mOriHeightAddr == 0
                    || mDateAddr == 0 || mOriDateAddr == 0 || mDigDateAddr == 0
                    || mCustAddr == 0 || mThumSizeAddr == 0
                    || mThumbnailAddr == 0) {
                return true;
            } else {
                return false;
            }
        }
        private ByteOrder getExifEndian() {
            if ((mBuffer[EXIF_ENDIAN_INDEX1] == EXIF_BIGENDIAN)
                    && (mBuffer[EXIF_ENDIAN_INDEX2] == EXIF_BIGENDIAN)) {
                return ByteOrder.BIG_ENDIAN;
            } else if ((mBuffer[EXIF_ENDIAN_INDEX1] == EXIF_LITTLEENDIAN)
                    && (mBuffer[EXIF_ENDIAN_INDEX2] == EXIF_LITTLEENDIAN)) {
                return ByteOrder.LITTLE_ENDIAN;
            }
            // Big-endian is also the fallback when the two bytes match neither mark.
            return ByteOrder.BIG_ENDIAN;
        }
        private long getAddress4ByteExifData(int index) {
            return getAddress4Byte(index, EXIF_DATA_INDEX);
        }
        private long getAddress4ByteExifTag(int index) {
            return getAddress4Byte(index, EXIF_TAG_SIZE);
        }
        private long getAddress4Byte(int index, int offset) {
            int value = 0;
            int datIndex = index + offset;

            if (mEndian == ByteOrder.BIG_ENDIAN) {
                value = ByteBuffer.wrap(mBuffer, datIndex, 4).
                    order(ByteOrder.BIG_ENDIAN).getInt();
            } else {
                value = ByteBuffer.wrap(mBuffer, datIndex, 4).
                    order(ByteOrder.LITTLE_ENDIAN).getInt();
            }
            // The signed int is widened, so stored values above 0x7fffffff come back negative.
            return (long) value;
        }
        private int getAddress2Byte(int index) {
            int value = 0;

            if (mEndian == ByteOrder.BIG_ENDIAN) {
                value = ByteBuffer.wrap(mBuffer, index, 2).
                    order(ByteOrder.BIG_ENDIAN).getChar();
            } else {
                value = ByteBuffer.wrap(mBuffer, index, 2).
                    order(ByteOrder.LITTLE_ENDIAN).getChar();
            }
            return value;
        }
    }

}
