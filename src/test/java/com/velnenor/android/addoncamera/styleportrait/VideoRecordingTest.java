/*
 * Robolectric tests drive the camera activity through touches on its record and shutter buttons,
 * then check the state machine's state, the record button's activated flag, the recording-time
 * text and the files written under the DCIM directory. setUp installs a phone through CameraHost,
 * clears the static PhoneCamera.sLastOpened, pauses the choreographer and registers a 1080p
 * profile for camera 0, and tearDown destroys whatever activity a test left alive. One test drives
 * VideoWriter on its own and polls the main looper for its listener's callback. Another test
 * reports removed storage in the middle of a recording and expects the storage-error state with no
 * writer left.
 */
package com.velnenor.android.addoncamera.styleportrait;

import static com.velnenor.android.addoncamera.styleportrait.CameraUi.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.mediasaving.DcfPathBuilder;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine.CaptureState;
import com.velnenor.android.addoncamera.styleportrait.review.AutoReviewWindow;
import com.velnenor.cameracommon.media.videowriter.VideoWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Video recording from the camera screen's record button. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {
    /**
     * The activity that tearDown destroys; a test that launches a throwaway activity destroys it
     * itself and never stores it here.
     */
    private ActivityController<? extends Activity> mController;

    @Before
    public void setUp() {
        CameraHost.givePhone();
        // Resetting the static keeps a value from an earlier test out of this one.
        PhoneCamera.sLastOpened = null;
        // Frames are drawn as time passes (the recording time redraws every 100 ms).
        ShadowChoreographer.setPaused(true);
        // The phone records 1080p video (the profile of its back camera).
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_1080P, 2, 2, 30,
                        17000000, 1920, 1080, 3, 96000, 48000, 1));
    }

    @After
    public void tearDown() {
        // Skipped when no test stored a controller or the activity is already destroyed, so the
        // lifecycle is only walked down once.
        if (mController != null && !mController.get().isDestroyed()) {
            mController.pause().stop().destroy();
        }
    }

    /**
     * Sends a DOWN then an UP touch at (1, 1) in the button's coordinates, stamping each with the
     * current uptime and recycling it after dispatch, then calls CameraHost.run for 300 so the
     * tap's work can play out before the caller checks anything.
     */
    private static void press(Activity activity, int buttonId) throws Exception {
        View button = activity.findViewById(buttonId);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(t, t, action, 1f, 1f, 0);
            button.dispatchTouchEvent(event);
            event.recycle();
        }
        CameraHost.run(activity, 300);
    }

    private static File[] videos() {
        File[] files = new File(DcfPathBuilder.getInstance().getDcimDirectory(), "100ANDRO")
                .listFiles();
        // File.listFiles returns null when the folder does not exist yet, so callers get an empty
        // array and can simply count zero videos.
        return files == null ? new File[0] : files;
    }

    @Test
    public void recordButtonRecordsAVideoThatIsStored() throws Exception {
        mController = CameraUi.launch(StylePortraitCameraActivity.class, Intent.ACTION_MAIN);
        Activity a = mController.get();
        // The first press on the sub button starts a recording.
        press(a, R.id.sub_button);
        assertEquals(CaptureState.STATE_VIDEO_RECORDING, state(a));
        // The record button's art reads Stop while it records.
        assertTrue(a.findViewById(R.id.sub_button).isActivated());
        TextView time = a.findViewById(R.id.recording_time);
        // The recording time is the wall clock's: small steps until it shows its first second.
        for (long end = System.currentTimeMillis() + 5000;
                !"00:01".equals(time.getText().toString()) && System.currentTimeMillis() < end; ) {
            CameraHost.run(a, 20);
        }
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("00:01", time.getText().toString());

        // The shutter takes a picture of the recording, which goes on.
        press(a, R.id.main_button);
        CameraHost.run(a, 1000);
        assertEquals(CaptureState.STATE_VIDEO_RECORDING, state(a));
        // The still goes to its own folder under DCIM, apart from the videos' 100ANDRO folder, so
        // the video count below is not changed by it.
        File[] shots = new File(DcfPathBuilder.getInstance().getDcimDirectory(),
                "XPERIA/BEAUTYSHOT").listFiles();
        assertEquals(1, shots.length);
        // A non-null decode shows the file is a readable image, not just a non-empty file.
        assertTrue(BitmapFactory.decodeFile(shots[0].getPath()) != null);

        // The second press stops the recording, and the run of 1000 gives the writer time to
        // finish before the files are counted.
        press(a, R.id.sub_button);
        CameraHost.run(a, 1000);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, state(a));
        assertFalse(a.findViewById(R.id.sub_button).isActivated());
        File[] videos = videos();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        assertTrue(videos[0].length() > 0);
    }

    /**
     * Records a short clip: start, run 500, stop, then run 1000 so the stop completes before the
     * caller checks.
     */
    private static void record(Activity a) throws Exception {
        press(a, R.id.sub_button);
        CameraHost.run(a, 500);
        press(a, R.id.sub_button);
        CameraHost.run(a, 1000);
    }

    @Test
    public void videoReviewFollowsTheRecordingWhenSet() throws Exception {
        // A first activity is launched and destroyed before the preference is written; its
        // controller is not kept because it is already gone.
        CameraUi.launch(StylePortraitCameraActivity.class, Intent.ACTION_MAIN)
                .pause().stop().destroy();
        // Video auto review as an earlier run of the front camera kept it (no menu tab sets it).
        RuntimeEnvironment.getApplication().getSharedPreferences(
                StylePortraitCameraActivity.SHARED_PREFERENCE_NAME, 0).edit()
                .putString("FRONT-VIDEO_AUTO_REVIEW", "ON").commit();
        mController = CameraUi.launch(StylePortraitCameraActivity.class, Intent.ACTION_MAIN);
        Activity a = mController.get();
        record(a);
        // The review window is read by reflection from the view finder's mAutoReview field.
        AutoReviewWindow review = (AutoReviewWindow) CameraUi.field(
                ((StylePortraitCameraActivity) a).getViewFinder(), "mAutoReview");
        assertTrue(review.isOpened());
        // While the review is open the state machine is in the UI-component state; the click on
        // the review brings it back to standby.
        assertEquals(CaptureState.STATE_PHOTO_UI_COMPONENT_DISPLAYING, state(a));
        review.performClick();
        CameraHost.run(a, 500);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, state(a));
    }

    @Test
    public void captureOnlyVideoReturnsTheVideoToItsCaller() throws Exception {
        // Launched with ACTION_VIDEO_CAPTURE, so after the clip the activity finishes and hands
        // the file back in its result intent.
        mController = CameraUi.launch(StylePortraitCameraActivityForCaptureOnlyVideo.class,
                MediaStore.ACTION_VIDEO_CAPTURE);
        Activity a = mController.get();
        record(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("video/mp4", result.getType());
        assertTrue(new File(result.getData().getPath()).length() > 0);
    }

    @Test
    public void theWriterEndsARecordingAtItsDurationLimit() throws Exception {
        // Index 0 records that onFinished was called and index 1 its result; an array lets the
        // anonymous listener write into it.
        final boolean[] finished = new boolean[2];
        VideoWriter writer = new VideoWriter(new VideoWriter.VideoWriterListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(boolean result) {
                finished[0] = true;
                finished[1] = result;
            }
        });
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "limit.mp4");
        writer.start(file.getPath(), 90, null, true, CamcorderProfile.get(
                CamcorderProfile.QUALITY_1080P), null, 300, 100L << 20);
        // At most 100 rounds of 20 ms, about two seconds of real time, idling the main looper each
        // round so callbacks posted to it run.
        for (int i = 0; i < 100 && !finished[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Both values must hold: the writer stopped by itself and reported success.
        assertTrue(finished[0] && finished[1]);
        assertTrue(file.length() > 0);
    }

    @Test
    public void removedStorageStopsTheRecording() throws Exception {
        mController = CameraUi.launch(StylePortraitCameraActivity.class, Intent.ACTION_MAIN);
        Activity a = mController.get();
        press(a, R.id.sub_button);
        CameraHost.run(a, 500);
        // Storage is marked removed before the eject broadcast, so whatever receives the broadcast
        // sees the removed state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        CameraHost.run(a, 1000);
        assertEquals(CaptureState.STATE_PHOTO_STORAGE_ERROR, state(a));
        // The state machine's mVideoWriter is read by reflection; null shows the writer was
        // released when the recording stopped.
        assertNull(CameraUi.field(CameraUi.field(a, "mStateMachine"), "mVideoWriter"));
    }
}
