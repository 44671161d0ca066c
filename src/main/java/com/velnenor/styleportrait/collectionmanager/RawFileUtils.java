/*
 * Copies a raw resource, looked up by name in the app's own package, to a file, or reads it whole
 * into a byte array. The public copy method resolves the name to an id and passes it to the
 * private id overload. That overload opens the resource and hands a buffered stream to the
 * inherited stream-to-file overload. getRaw reads the resource in chunks and joins them into one
 * array.
 */
package com.velnenor.styleportrait.collectionmanager;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 *
 * The RawFileUtils extends the FileUtils for raw resources.
 *
 */
public class RawFileUtils extends FileUtils {

    /**
     * Context whose resources and package name are used for every lookup; a null context makes
     * each method throw.
     */
    private Context mTargetContext = null;

    /**
     * Constructor method of RawFileUtils.
     * @param targetContext the context
     */
    public RawFileUtils(Context targetContext) {
        mTargetContext = targetContext;
    }

    /**
     * Creates a file from the raw resource with the given name.
     * @param rawName the raw file name
     * @param outputFile the outputFile
     * @return true if the file was created
     */
    public boolean createFileThroughStream(String rawName, File outputFile) {
        boolean ret = false;

        if (rawName == null || rawName.isEmpty()) {
            return ret;
        }

        if (outputFile == null) {
            return ret;
        }

        // Raw resources are registered without their extension, so the name is stripped by
        // getFileNameNoExt before lookup.
        String rawNameWithoutExt = getFileNameNoExt(rawName);
        Resources r = mTargetContext.getResources();
        int rawId = r.getIdentifier(rawNameWithoutExt, "raw", mTargetContext.getPackageName());

        // getIdentifier returns 0 when no raw resource has that name, which leaves the result
        // false.
        if (rawId != 0) {
            try {
                createFileThroughStream(rawId, outputFile);
                // Reached only if the copy did not throw; an IOException is printed and false is
                // returned.
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;

    }

    /**
     * Implementation of getRaw().
     * @param resDescriptor the raw file name
     * @return the byte array indicate the raw resource
     */
    public byte[] getRaw(String resDescriptor) {
        Resources r =  mTargetContext.getResources();
        // Unlike the copy method, the name is passed as is, so a name that still has an extension
        // finds nothing and null is returned.
        int rawId = r.getIdentifier(resDescriptor, "raw", mTargetContext.getPackageName());
        if (rawId == 0) {
            return null;
        }
        return getRawByte(mTargetContext, rawId);
    }

    private void createFileThroughStream(int resourceId, File file) throws IOException {
        InputStream inputStream = null;
        BufferedInputStream bufferInputStream = null;

        // Each flag marks a stream that is open and not yet closed. The flags are cleared after
        // the normal closes so the finally block closes only what an exception left open, and the
        // exception still propagates.
        boolean cleanBufferInputStream = false;
        boolean cleanInputStream = false;

        try {
            Resources res = mTargetContext.getResources();
            inputStream = res.openRawResource(resourceId);
            cleanInputStream = true;
            bufferInputStream = new BufferedInputStream(inputStream);
            cleanBufferInputStream = true;

            createFileThroughStream(bufferInputStream, file);
            bufferInputStream.close();
            cleanBufferInputStream = false;
            bufferInputStream = null;
            inputStream.close();
            cleanInputStream = false;
            inputStream = null;
        } finally {
            if (cleanBufferInputStream) {
                bufferInputStream.close();
            }
            if (cleanInputStream) {
                inputStream.close();
            }
        }
    }

    private byte[] getRawByte(Context ctx, int rawId) {
        ArrayList<byte[]> buffer = new ArrayList<byte[]>();
        InputStream inputStream = ctx.getResources().openRawResource(rawId);
        BufferedInputStream bufferInputStream = new BufferedInputStream(inputStream);
        // Each read fills this 1 MiB scratch array, and exactly pos bytes are copied into a new
        // chunk. For example, reads of 1048576 and 300 bytes give a 1048876-byte result.
        byte[] temp = new byte[1024 * 1024];
        try {
            int pos = bufferInputStream.read(temp);
            while (true) {
                if (pos == -1) {
                    break;
                }
                byte[] realBuffer = new byte[pos];
                System.arraycopy(temp, 0, realBuffer, 0, pos);
                buffer.add(realBuffer);
                pos = bufferInputStream.read(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferInputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int totalLength = 0;
        // A single chunk is returned without copying. An empty resource gives no chunks and falls
        // to the loop below, which returns a zero-length array.
        if (buffer.size() == 1) {
            return buffer.get(0);
        } else {
            for (int i = 0; i < buffer.size(); i++) {
                totalLength += buffer.get(i).length;
            }

            byte[] rawResult = new byte[totalLength];

            int cp = 0;
            for (int i = 0; i < buffer.size(); i++) {
                System.arraycopy(buffer.get(i), 0, rawResult, cp, buffer.get(i).length);
                cp += buffer.get(i).length;
            }
            return rawResult;
        }
    }
}
