/*
 * Static helpers that copy files and streams, split file names at the last dot, write bitmaps as
 * PNG files, check path containment and delete directory trees recursively. Both copy methods go
 * through streamCopy in 64 KiB chunks. createFileThroughFile opens and closes both of its streams.
 * createFileThroughStream closes only the output it opens and leaves the caller's input open.
 */
package com.velnenor.styleportrait.collectionmanager;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is for file operation.
 */
public class FileUtils {

    /**
     * 65536 bytes, that is 64 KiB per read and write.
     */
    private static final int STREAM_COPY_BUFFER_SIZE = 65536;

    public static void createFileThroughFile(File srcFile, File dstFile)
            throws IOException {
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(
                srcFile));
        BufferedOutputStream output;
        // If the output cannot be opened, the already open input is closed before the exception is
        // rethrown, so it is not left open.
        try {
            output = new BufferedOutputStream(
                    new FileOutputStream(dstFile));
        } catch (IOException e) {
            input.close();
            throw e;
        }
        try {
            streamCopy(input, output);
        } finally {
            input.close();
            output.close();
        }
    }

    public static void createFileThroughStream(InputStream input, File dstFile)
            throws IOException {
        if (dstFile.exists()) {
            dstFile.delete();
        }
        BufferedOutputStream output = new BufferedOutputStream(
                new FileOutputStream(dstFile));
        try {
            streamCopy(input, output);
        } finally {
            output.close();
        }
    }

    public static void streamCopy(InputStream input, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[STREAM_COPY_BUFFER_SIZE];
        // read returns -1 at end of stream, which ends the loop. A read of 0 bytes writes nothing
        // and the loop continues. Neither stream is flushed or closed here; callers own them.
        int bytesRead = input.read(buffer, 0, STREAM_COPY_BUFFER_SIZE);

        for (; bytesRead >= 0; bytesRead = input.read(buffer, 0,
                STREAM_COPY_BUFFER_SIZE)) {
            out.write(buffer, 0, bytesRead);
        }
    }

    public static String getFileNameNoExt(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int dotPos = fileName.lastIndexOf('.');
            // The split is at the last dot, e.g. "photo.tar.gz" gives "photo.tar" and ".hidden"
            // gives "". A name without a dot, or a null or empty name, is returned unchanged.
            if (dotPos > -1 && dotPos < (fileName.length())) {
                return fileName.substring(0, dotPos);
            }
        }
        return fileName;
    }

    public static String getFileNameExt(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int dotPos = fileName.lastIndexOf('.');
            if (dotPos > -1 && dotPos < (fileName.length())) {
                // The extension is returned with its dot, e.g. "photo.tar.gz" gives ".gz". The
                // result is null when there is no dot or the name is null or empty.
                return fileName.substring(dotPos, fileName.length());
            }
        }
        return null;
    }

    /**
     * theParamTheme is used as the file name inside dir. A null or recycled bitmap writes nothing.
     * I/O errors are printed and not thrown, so callers get no signal of failure. PNG is lossless,
     * so the quality value 100 has no effect.
     */
    public static void createPngFileByBitmap(Bitmap bitmap, File dir,
            String theParamTheme) {
        if (bitmap != null && !bitmap.isRecycled()) {
            FileOutputStream fOut = null;
            try {
                File dstSnapshot = new File(dir, theParamTheme);
                fOut = new FileOutputStream(dstSnapshot);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                try {
                    fOut.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Whether file lies inside dir. Comparing canonical paths rejects names such as "../x" or
     * absolute paths. The trailing separator stops a sibling folder like "<dir>X" from matching,
     * and it also rejects a name that resolves to dir itself. An IOException counts as outside.
     */
    public static boolean isInside(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteTree(File root) {
        if (root == null || !root.exists()) {
            return;
        }
        if (root.isFile()) {
            root.delete();
        } else if (root.isDirectory()) {
            // listFiles returns null if the directory cannot be read. In that case, as with an
            // empty directory, only the directory itself is deleted, and that fails silently if it
            // still has contents.
            File[] files = root.listFiles();
            if (files == null || files.length == 0) {
                root.delete();
            } else {
                // Children are removed depth-first before their parent, because File.delete cannot
                // remove a non-empty directory. For example, a/b/c.txt is deleted in the order
                // c.txt, b, a.
                for (int i = 0; i < files.length; i++) {
                    deleteTree(files[i]);
                }
                root.delete();
            }
        }
    }
}
