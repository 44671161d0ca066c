/*
 * Builds each camera screen on one base. onCreate sets up the common settings and the message
 * popup and creates the orientation listener. onResume clears any leftover blocking dialog and
 * then, only if canResumeCamera() allows, requests audio focus again, calls the subclass's
 * resumeAll() and arms a three-minute auto-off timer that onPause cancels. Orientation readings go
 * through setDetectedOrientationDegree, which passes portrait/landscape switches to every
 * registered popup and to the view finder. The storage controller and managers are never assigned
 * in this class, and several methods return early when they are null.
 */
package com.sonyericsson.cameracommon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.CommonSettings;
import com.sonyericsson.cameracommon.commonsetting.values.SaveDestination;
import com.sonyericsson.cameracommon.mediasaving.CameraStorageManager;
import com.sonyericsson.cameracommon.mediasaving.DcfPathBuilder;
import com.sonyericsson.cameracommon.mediasaving.SavingTaskManager;
import com.sonyericsson.cameracommon.mediasaving.StorageController;
import com.sonyericsson.cameracommon.mediasaving.location.GeotagManager;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;
import com.sonyericsson.cameracommon.sound.SoundPlayer;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.ParamSharedPrefWrapper;
import com.sonyericsson.cameracommon.utility.RotationUtil;
import com.sonyericsson.cameracommon.viewfinder.ViewFinder;
import com.velnenor.android.addoncamera.styleportrait.utils.TCUtils;
import com.velnenor.styleportrait.collectionmanager.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a camera activity. It owns the parts every camera screen shares (message popup,
 * common settings, storage, saving, geotag, sounds), follows the device orientation, and runs
 * the camera's life cycle: on resume it asks for the terms of use, then hands over to resumeAll()
 * unless something keeps the camera closed. The callOn* methods run the plain Activity life
 * cycle for a screen that shows only an error.
 */
public abstract class BaseActivity extends Activity implements MessagePopup.MessagePopupStateListener {
    /**
     * Used as the log tag when copying a capture result fails.
     */
    private static final String TAG = BaseActivity.class.getSimpleName();
    /** The camera closes after this long without use. */
    private static final long AUTO_OFF_TIMEOUT_MS = 3 * 60 * 1000;

    /**
     * Passed to logLifeCycleIn/Out, which log the constant's name followed by " in" or " out".
     */
    public enum LifeCycleIds {
        ON_CREATE,
        ON_START,
        ON_RESTART,
        ON_NEW_INTENT,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY
    }

    /** How the camera was started. */
    public enum LaunchedBy {
        LAUNCHER,
        CAPTURE_INTENT,
        OTHER
    }

    /**
     * Values returned by getOrientation. They are derived from the orientation sensor, not from
     * the screen's configuration.
     */
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * Created in onCreate only, so it stays null when the screen was started through callOnCreate.
     */
    protected MessagePopup mMessagePopup;
    /**
     * Sends a popup's request to end the app through terminateApplication, so an override of that
     * method also applies here.
     */
    protected final MessagePopup.TerminateListener mTerminateListener =
            new MessagePopup.TerminateListener() {
                @Override
                public void onTerminate() {
                    terminateApplication();
                }
            };
    /**
     * This class never assigns these fields. setDestinationToSave and updateRemain check them for
     * null first, and the getters return them as they are.
     */
    protected StorageController mStorageController;
    protected CameraStorageManager mStorageManager;
    protected SavingTaskManager mSavingTaskManager;
    protected GeotagManager mGeotagManager;
    protected SoundPlayer mSoundPlayer;
    protected CommonSettings mCommonSettings;
    /**
     * A dialog that keeps the camera closed. It is dismissed and cleared at the start of each
     * resume, so canResumeCamera can set a new one.
     */
    protected RotatableDialog mNonCancelableErrorDialog;

    /**
     * Runs the auto-off task on the main thread. onDestroy clears everything still pending on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Popups that are told about orientation switches. addOrienationListener keeps duplicates out.
     */
    private final List<MessagePopup> mOrientationPopups = new ArrayList<MessagePopup>();
    /**
     * Every receiver registered by addStorageListener, kept so removeStorageListener can
     * unregister them all.
     */
    private final List<BroadcastReceiver> mStorageReceivers = new ArrayList<BroadcastReceiver>();
    private OrientationEventListener mOrientationListener;
    private ViewFinder mViewFinder;
    /**
     * The last reported degree. It stays 0 until the first sensor reading arrives.
     */
    private int mOrientationDegree = 0;
    /**
     * Starts as landscape, so a first portrait reading counts as a switch and is passed on, while
     * a first landscape reading is not.
     */
    private int mOrientation = ORIENTATION_LANDSCAPE;
    /**
     * Kept in step by the popup's opened/closed callbacks.
     */
    private boolean mIsAlertDialogOpened;
    /**
     * Built on the first pauseAudioPlayback and non-null from then on. That is what makes onResume
     * request focus again and onPause abandon it.
     */
    private AudioFocusRequest mAudioFocusRequest;

    /**
     * Runs when AUTO_OFF_TIMEOUT_MS (180000 ms, three minutes) passes without the timer being
     * re-armed or cancelled.
     */
    private final Runnable mAutoOffTask = new Runnable() {
        @Override
        public void run() {
            terminateApplication();
        }
    };

    // ---- life cycle ----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is added before any content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Settings are built first. getParamSharedPrefWrapper may be overridden to choose which
        // preference file backs them.
        mCommonSettings = new CommonSettings(getParamSharedPrefWrapper());
        mMessagePopup = new MessagePopup(this, mTerminateListener);
        mMessagePopup.setMessagePopupStateListener(this);
        // Registering the screen's own popup gives it the current orientation at once (landscape
        // at this point) and every later switch.
        addOrienationListener(mMessagePopup);
        // The listener is only created here. onResume enables it.
        createOrientationListener();
        // A hook that does nothing by default.
        showAndConfirmDisclaimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sensor readings are taken only between resume and pause.
        enableOrientation();
        // Removes a blocking dialog left from the previous resume before the camera is checked
        // again.
        if (mNonCancelableErrorDialog != null) {
            mNonCancelableErrorDialog.dismiss();
            mNonCancelableErrorDialog = null;
        }
        // When this returns false, resumeAll, the audio focus request and the timer are all
        // skipped, and the camera stays closed until the next resume.
        if (canResumeCamera()) {
            // Focus is asked for again only if it was taken before, because onPause gave it up.
            if (mAudioFocusRequest != null) {
                pauseAudioPlayback();
            }
            resumeAll();
            // The three-minute count restarts from every resume.
            enableAutoOffTimer();
        }
    }

    @Override
    public void onPause() {
        // Cancelling the timer first keeps a paused screen from being finished by it. Giving up
        // audio focus lets other apps resume their sound.
        disableAutoOffTimer();
        disableOrientation();
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && mAudioFocusRequest != null) {
            audio.abandonAudioFocusRequest(mAudioFocusRequest);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMessagePopup != null) {
            // The dialog's dismissal is heard after the screen's parts are gone: nothing hears it.
            mMessagePopup.setStorageDialogStateListener(null);
            mMessagePopup.setMessagePopupStateListener(null);
            mMessagePopup.dismiss();
        }
        // Drops a pending auto-off task so finish() is not called after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs only Activity.onCreate and the orientation listener setup. It skips the full-screen
     * flag, the settings, the popup and the disclaimer, so getMessagePopup and getCommonSettings
     * return null unless something else sets them.
     */
    public void callOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createOrientationListener();
    }

    public void callOnStart() {
        super.onStart();
    }

    public void callOnRestart() {
        super.onRestart();
    }

    public void callOnResume() {
        super.onResume();
    }

    public void callOnPause() {
        super.onPause();
    }

    public void callOnStop() {
        super.onStop();
    }

    public void callOnDestroy() {
        if (mMessagePopup != null) {
            mMessagePopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Logs through CameraLogger.d, for example "ON_RESUME in".
     */
    protected void logLifeCycleIn(String tag, LifeCycleIds id) {
        CameraLogger.d(tag, id + " in");
    }

    protected void logLifeCycleOut(String tag, LifeCycleIds id) {
        CameraLogger.d(tag, id + " out");
    }

    // ---- hooks of the camera screen ----

    /** Opens the camera and starts its parts; runs on each resume the camera may open on. */
    public abstract void resumeAll();

    /** False while something keeps the camera closed. */
    protected boolean canResumeCamera() {
        // Always true here. BaseExtendedActivity overrides it to keep the camera closed during a
        // call or when the device is too hot.
        return true;
    }

    /** Asks the user to accept the terms of use; nothing to ask by default. */
    protected void showAndConfirmDisclaimer() {
    }

    /** The preview size of the open camera, or null. */
    protected Rect getPreviewSize() {
        return null;
    }

    protected ParamSharedPrefWrapper getParamSharedPrefWrapper() {
        // Names the preference file after the package plus "_common". The second argument is
        // passed through unchanged.
        return new ParamSharedPrefWrapper(this, getPackageName() + "_common", "1");
    }

    public boolean isDualStorageAvailable() {
        // Returning true lets setDestinationToSave pick the card. An override returning false
        // always sends files to internal storage.
        return true;
    }

    /** Leaves the camera. */
    public void terminateApplication() {
        // The popup's terminate path, the auto-off timer and a finished capture intent all end
        // here.
        finish();
    }

    public void setViewFinder(ViewFinder viewFinder) {
        // The view finder is told about orientation switches. When it is null, no view finder is
        // notified.
        mViewFinder = viewFinder;
    }

    // ---- the shared parts ----

    public MessagePopup getMessagePopup() {
        return mMessagePopup;
    }

    public CommonSettings getCommonSettings() {
        return mCommonSettings;
    }

    public CameraStorageManager getStorageManager() {
        return mStorageManager;
    }

    public StorageController getStorageController() {
        return mStorageController;
    }

    public SavingTaskManager getSavingTaskManager() {
        return mSavingTaskManager;
    }

    public SoundPlayer getSoundPlayer() {
        return mSoundPlayer;
    }

    public GeotagManager getGeoTagManager() {
        return mGeotagManager;
    }

    public boolean isPreinstalledApp() {
        return TCUtils.isPreinstalledApp(this);
    }

    // ---- orientation ----

    private void createOrientationListener() {
        // Each call replaces the earlier listener. onCreate and callOnCreate each call it once.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degree) {
                // OrientationEventListener reports ORIENTATION_UNKNOWN when the device lies nearly
                // flat. Skipping that keeps the last orientation.
                if (degree == ORIENTATION_UNKNOWN) {
                    return;
                }
                setDetectedOrientationDegree(RotationUtil.getNormalizedRotation(degree));
            }
        };
    }

    /** The device turned to the degree (0, 90, 180, 270 against its natural orientation). */
    protected void setDetectedOrientationDegree(int degree) {
        // The degree is stored on every reading. The orientation is only compared.
        mOrientationDegree = degree;
        // For example, 90 or 270 gives landscape, and 0, 180 or any other value gives portrait.
        int orientation = (degree == 90 || degree == 270) ? ORIENTATION_LANDSCAPE
                : ORIENTATION_PORTRAIT;
        // Listeners hear only a real switch. Going from 90 to 270 stays landscape and notifies no
        // one.
        if (orientation != mOrientation) {
            mOrientation = orientation;
            for (MessagePopup popup : mOrientationPopups) {
                popup.setSensorOrientation(orientation);
            }
            if (mViewFinder != null) {
                mViewFinder.onOrientationChanged(orientation);
            }
        }
    }

    public void addOrienationListener(MessagePopup popup) {
        // contains() compares with equals, so the same popup is never notified twice.
        if (!mOrientationPopups.contains(popup)) {
            mOrientationPopups.add(popup);
        }
        // A newly added popup gets the current orientation right away instead of waiting for the
        // next switch.
        popup.setSensorOrientation(mOrientation);
    }

    public void enableOrientation() {
        // Without a usable sensor the listener is never enabled, and the orientation stays at its
        // last value.
        if (mOrientationListener != null && mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
    }

    public void disableOrientation() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    /** 1 portrait or 2 landscape, as the device is held. */
    public int getOrientation() {
        return mOrientation;
    }

    public int getLastDetectedOrientation() {
        // Returns the same field as getOrientation.
        return mOrientation;
    }

    public int getOrientationDegree() {
        return mOrientationDegree;
    }

    // ---- screen and timers ----

    public void keepScreenOn() {
        // The screen does not sleep while this window flag is set. clearKeepScreenOn removes it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void disableAutoOffTimer() {
        mHandler.removeCallbacks(mAutoOffTask);
    }

    public void enableAutoOffTimer() {
        // Removing the task first leaves at most one pending, so each call restarts the full three
        // minutes.
        mHandler.removeCallbacks(mAutoOffTask);
        mHandler.postDelayed(mAutoOffTask, AUTO_OFF_TIMEOUT_MS);
    }

    /** Nothing here checks the upload setting in the background, so there is nothing to stop. */
    public void cancelCheckAutoUploadSetting() {
    }

    // ---- dialogs ----

    @Override
    public void onPopupOpened() {
        // These popup callbacks keep isAlertDialogOpened() in step with the popup.
        setAlertDialogIsOpened(true);
    }

    @Override
    public void onPopupClosed() {
        setAlertDialogIsOpened(false);
    }

    public void setAlertDialogIsOpened(boolean isOpened) {
        mIsAlertDialogOpened = isOpened;
    }

    public boolean isAlertDialogOpened() {
        return mIsAlertDialogOpened;
    }

    // ---- storage ----

    public boolean isGpsLocationAllowed() {
        return isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkLocationAllowed() {
        return isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Shared by both location checks. A missing LocationManager or an IllegalArgumentException
     * from the lookup counts as not allowed.
     */
    private boolean isProviderEnabled(String provider) {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager != null && manager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Makes the storage the common setting names (the internal one without dual storage) the destination. */
    public void setDestinationToSave() {
        // Without a controller, the destination and the DCF root stay as they were.
        if (mStorageController == null) {
            return;
        }
        // All three conditions must hold. For example, an SDCARD setting with no storage in the
        // external slot still saves to internal storage.
        boolean toCard = isDualStorageAvailable()
                && mCommonSettings.get(CommonSettingKey.SAVE_DESTINATION) == SaveDestination.SDCARD
                && mStorageController.getStorage(StorageController.SLOT_EXTERNAL_CARD) != null;
        mStorageController.setDestination(toCard ? StorageController.SLOT_EXTERNAL_CARD
                : StorageController.SLOT_INTERNAL);
        // The DCF path root follows the chosen storage, and the storage manager is notified only
        // after that.
        DcfPathBuilder.getInstance().setStorageRoot(mStorageController.getCurrentStoragePath());
        if (mStorageManager != null) {
            mStorageManager.notifyDestinationChanged();
        }
    }

    /** The storage manager checks its storage again whenever media are mounted or removed. */
    public void addStorageListener(final CameraStorageManager storageManager) {
        // Each call registers a new receiver bound to the given manager.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                storageManager.requestCheckAll();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: URI as their data, and a filter with no data scheme does
        // not match intents that have data, so without this line the receiver would hear none of
        // them.
        filter.addDataScheme("file");
        registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        mStorageReceivers.add(receiver);
    }

    public void removeStorageListener(CameraStorageManager storageManager) {
        // Unregisters every stored receiver, whichever manager is passed in. Clearing the list
        // keeps a second call from unregistering them again, which would throw
        // IllegalArgumentException.
        for (BroadcastReceiver receiver : mStorageReceivers) {
            unregisterReceiver(receiver);
        }
        mStorageReceivers.clear();
    }

    /** Updates the room left; true when a picture can be saved now. */
    public boolean updateRemain() {
        if (mStorageManager == null) {
            return false;
        }
        // Uses 0 when there is no saving manager. The value is passed to updateRemain together
        // with false.
        long expected = mSavingTaskManager == null ? 0
                : mSavingTaskManager.getExpectedTotalSavedPicturesSize();
        mStorageManager.updateRemain(expected, false);
        // The answer reflects the update just made.
        return mStorageManager.isReady();
    }

    // ---- capture intents ----

    public boolean isOneShotPhoto() {
        Intent intent = getIntent();
        // A one-shot photo means the screen was started with ACTION_IMAGE_CAPTURE.
        return intent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
    }

    public boolean isOneShotVideo() {
        Intent intent = getIntent();
        return intent != null && MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction());
    }

    public boolean isOneShot() {
        return isOneShotPhoto() || isOneShotVideo();
    }

    /** The uri the capturing app asked the result to be written to, or null. */
    public Uri getExtraOutput() {
        Intent intent = getIntent();
        // The URI comes from the EXTRA_OUTPUT extra of the starting intent.
        return intent == null ? null : (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /** Files go to the media store unless a capturing app gave its own output. */
    public boolean shouldAddToMediaStore() {
        // For example, a launcher start gives true, a capture intent without an output gives true,
        // and a capture intent with an output gives false.
        return !isOneShot() || getExtraOutput() == null;
    }

    /**
     * A file was saved; a capturing app gets it as its result: written to the output it gave, or
     * else as the saved content's uri with a small picture in the "data" extra.
     */
    public void onStoreComplete(boolean isSuccess, Uri uri, String mimeType, int orientation) {
        // Outside a capture intent nothing happens here and the screen stays open.
        if (isOneShot()) {
            Uri output = getExtraOutput();
            // The saved content is copied only when an output was given and differs from it. A
            // failed copy turns the result into RESULT_CANCELED.
            if (isSuccess && output != null && !output.equals(uri)) {
                isSuccess = copy(uri, output);
                uri = output;
            }
            if (isSuccess) {
                Intent data = new Intent().setDataAndType(uri, mimeType);
                // The read grant lets the calling app open the returned URI.
                data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A thumbnail goes in the "data" extra only for a photo with no output URI. Videos
                // and photos with an output get none.
                if (output == null && isOneShotPhoto()) {
                    data.putExtra("data", com.sonyericsson.cameracommon.contentsview.ThumbnailUtil
                            .createThumbnail(this, uri, orientation));
                }
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED);
            }
            // A capture intent gets one result, and the screen then closes.
            terminateApplication();
        }
    }

    private boolean copy(Uri from, Uri to) {
        // try-with-resources closes both streams. Any exception is logged and reported as false.
        try (java.io.InputStream in = getContentResolver().openInputStream(from);
                java.io.OutputStream out = getContentResolver().openOutputStream(to)) {
            FileUtils.streamCopy(in, out);
            return true;
        } catch (Exception e) {
            CameraLogger.e(TAG, "Cannot write the result to " + to, e);
            return false;
        }
    }

    // ---- audio ----

    /** Pauses music that plays, so the camera's sounds are heard. */
    public void pauseAudioPlayback() {
        // Without an AudioManager, no focus is requested.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return;
        }
        // One request is reused so that onPause abandons the same request that was granted.
        if (mAudioFocusRequest == null) {
            mAudioFocusRequest = new AudioFocusRequest.Builder(
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                    .build();
        }
        // Transient gain asks other apps to pause briefly. The request is tagged as assistance
        // sonification.
        audio.requestAudioFocus(mAudioFocusRequest);
    }

    /** True while the device is in a call. */
    public boolean isInCall() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return false;
        }
        // MODE_IN_COMMUNICATION covers VoIP calls, so both a phone call and a VoIP call count.
        int mode = audio.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
