/*
 * Holds one save request: the common status, a request id, an optional extra output uri, the date
 * taken and the callbacks to run when saving ends. getFilePath decides where the file goes, and
 * createContentValues turns that file and the status into a media store row.
 * SavingTaskManager.register calls both, and notifyResult walks the callback list.
 */
package com.sonyericsson.cameracommon.mediasaving.takenstatus;

import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.sonyericsson.cameracommon.mediasaving.StoreDataResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A request to save one taken picture or video: its status, its file, and who hears of the end.
 */
public abstract class SavingRequest {

    /** Hears that a request has been saved (or has failed). */
    public interface StoreDataCallback {
        void onStoreComplete(StoreDataResult result);
    }

    public final TakenStatusCommon common;
    private final List<StoreDataCallback> mCallbacks = new ArrayList<StoreDataCallback>();
    /**
     * -1 until setRequestId is called.
     */
    private int mRequestId = -1;
    private Uri mExtraOutput;
    private long mDateTaken;

    protected SavingRequest(TakenStatusCommon common) {
        this.common = common;
        // Starts as the status's date; setDateTaken can override it, and both the media store row
        // and ExifInfo use this value.
        mDateTaken = common.dateTaken;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public void addCallback(StoreDataCallback callback) {
        mCallbacks.add(callback);
    }

    public List<StoreDataCallback> getCallbacks() {
        return mCallbacks;
    }

    public void setExtraOutput(Uri uri) {
        mExtraOutput = uri;
    }

    public Uri getExtraOutput() {
        return mExtraOutput;
    }

    public long getDateTaken() {
        return mDateTaken;
    }

    public void setDateTaken(long dateTaken) {
        mDateTaken = dateTaken;
    }

    /**
     * The file to write: the extra output when it is a file, else the directory and file name of
     * the status.
     */
    public String getFilePath() {
        if (mExtraOutput != null && "file".equals(mExtraOutput.getScheme())) {
            return mExtraOutput.getPath();
        }
        // dirName may already be a whole file path: "/x/IMG_1.jpg" with extension ".jpg" is
        // returned as is.
        if (common.dirName != null && common.dirName.endsWith(common.extension)) {
            return common.dirName;
        }
        // Otherwise the two parts are joined: dirName "/x" plus fileName "IMG_1" and ".jpg" gives
        // "/x/IMG_1.jpg".
        return new File(common.dirName == null ? "" : common.dirName,
                common.fileName + common.extension).getPath();
    }

    /** The media store row of the saved file; the description is stored as the image's. */
    public ContentValues createContentValues(String description) {
        ContentValues values = new ContentValues();
        File file = new File(getFilePath());
        String title = file.getName();
        int dot = title.lastIndexOf('.');
        // The title drops the last extension: "IMG_1.jpg" becomes "IMG_1". A name whose only dot
        // is at index 0, such as ".jpg", is kept whole.
        values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? title.substring(0, dot) : title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, common.mimeType);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, mDateTaken);
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // Read from disk at this moment, so the file must already be written; File.length gives 0
        // for a missing file.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.WIDTH, common.width);
        values.put(MediaStore.MediaColumns.HEIGHT, common.height);
        values.put(MediaStore.MediaColumns.ORIENTATION, common.orientation);
        if (description != null) {
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        }
        Location location = common.location;
        // Without a location, no latitude or longitude columns are set.
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        return values;
    }
}
