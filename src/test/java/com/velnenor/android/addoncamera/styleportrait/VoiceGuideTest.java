/*
 * Robolectric tests of the voice guide on the back camera feed face rectangles through the static
 * PhoneCamera.sFace and click through the guide's next, mode and start views. A ShadowMediaPlayer
 * create listener keeps every MediaPlayer shadow in mPlayers, so prompts() can name the raw clips
 * played so far. The guide's engine is reached by reflection to read its target frame, face count
 * and started flag. launchBack switches the camera with shortcut 3 and relaunches, and each test
 * starts from that second activity.
 */
package com.velnenor.android.addoncamera.styleportrait;

import static com.velnenor.android.addoncamera.styleportrait.CameraUi.field;
import static com.velnenor.android.addoncamera.styleportrait.CameraUi.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine.CaptureState;
import com.velnenor.android.addoncamera.styleportrait.view.VoiceGuideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The voice guide of the back camera. */
@RunWith(RobolectricTestRunner.class)
public class VoiceGuideTest {
    /**
     * Shortcut index passed to CameraUi.tapShortcut to open the guide; launchBack uses index 3 for
     * the camera switch.
     */
    private static final int VOICE_GUIDE = 1;
    private ActivityController<StylePortraitCameraActivity> mController;
    /**
     * Filled in creation order by the create listener; JUnit builds a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() {
        CameraHost.givePhone();
        PhoneCamera.sLastOpened = null;
        // The test starts with no face reported; a test sets one only when someone should appear.
        PhoneCamera.sFace = null;
        // The phone plays each sound in 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                mPlayers.add(shadow);
            }
        });
    }

    @After
    public void tearDown() {
        // Cleared again so a face set by one test never reaches the next.
        PhoneCamera.sFace = null;
        if (mController != null && !mController.get().isDestroyed()) {
            mController.pause().stop().destroy();
        }
    }

    /** The camera screen on the back camera (switched to in an earlier run). */
    private StylePortraitCameraActivity launchBack() throws Exception {
        mController = CameraUi.launch(StylePortraitCameraActivity.class, Intent.ACTION_MAIN);
        CameraUi.tapShortcut(mController.get(), 3);
        // The first activity is destroyed here and mController is reassigned to the second launch,
        // so tearDown only handles that one.
        mController.pause().stop().destroy();
        mController = CameraUi.launch(StylePortraitCameraActivity.class, Intent.ACTION_MAIN);
        return mController.get();
    }

    /** The raw prompts played so far. */
    private Set<String> prompts() {
        // A TreeSet sorts the names and drops repeats, so a clip played twice counts once and
        // failure messages list clips in a stable order.
        Set<String> played = new TreeSet<String>();
        for (ShadowMediaPlayer player : mPlayers) {
            // Skips players with no resource source (id 0) and players still in PREPARED; a player
            // in any other state counts as played.
            if (player.getSourceResId() != 0 && player.getState() != ShadowMediaPlayer.State.PREPARED) {
                played.add(RuntimeEnvironment.getApplication().getResources()
                        .getResourceEntryName(player.getSourceResId()));
            }
        }
        return played;
    }

    /**
     * Two reflective hops: the guide's mVoiceGuideEngine field, then that object's mEngine.
     */
    private static Object engine(VoiceGuideView guide) throws Exception {
        return field(field(guide, "mVoiceGuideEngine"), "mEngine");
    }

    @Test
    public void singleModeGuidesToTheFramingAndTakesThePhoto() throws Exception {
        StylePortraitCameraActivity a = launchBack();
        // Records every state the state machine reports, so the CAPTURE check below can see states
        // that have already passed.
        final List<CaptureState> states = new ArrayList<CaptureState>();
        ((StateMachine) field(a, "mStateMachine")).addOnStateChangedListener(
                new StateMachine.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(CaptureState state, Object... objects) {
                        states.add(state);
                    }
                });
        CameraUi.tapShortcut(a, VOICE_GUIDE);
        VoiceGuideView guide = (VoiceGuideView) field(a.getViewFinder(), "mVoiceGuideView");
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Next, then the single-person mode, then start.
        a.findViewById(R.id.next).performClick();
        a.findViewById(R.id.modeSelfView).performClick();
        a.findViewById(R.id.start).performClick();
        // Nobody in front of the camera yet; the framing guide shows where to stand.
        CameraHost.run(a, 1000);
        // The casts fail unless the background holds a BitmapDrawable, and the bitmap must not be
        // null.
        assertNotNull(((BitmapDrawable) ((ImageView) guide.findViewById(R.id.background))
                .getDrawable()).getBitmap());
        // Someone stands left of the guide's frame, then in it.
        PhoneCamera.sFace = new float[] {0.05f, 0.3f, 0.25f, 0.7f};
        CameraHost.run(a, 1000);
        // Reporting a face exactly on the engine's target bounds puts the person inside the frame.
        Object engine = engine(guide);
        PhoneCamera.sFace = new float[] {(Float) field(engine, "mTargetLeft"),
                (Float) field(engine, "mTargetTop"), (Float) field(engine, "mTargetRight"),
                (Float) field(engine, "mTargetBottom")};
        CameraHost.run(a, 1000);

        // Only membership is checked, not order; the played set is the failure message.
        assertTrue(prompts().toString(), prompts().containsAll(java.util.Arrays.asList(
                "select", "ok", "flip", "notfindyou", "find", "left", "fix", "nice")));
        assertEquals(View.INVISIBLE, guide.getVisibility());
        // Passes if any recorded state's name contains CAPTURE.
        assertTrue(states.toString(), states.toString().contains("CAPTURE"));
    }

    @Test
    public void aClipThatCannotBePreparedIsLeftOutOfTheGuide() throws Exception {
        // Registers an IOException for the ok clip's resource URI, so preparing that clip fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.ok),
                new IOException("broken clip"));
        StylePortraitCameraActivity a = launchBack();
        CameraUi.tapShortcut(a, VOICE_GUIDE);
        a.findViewById(R.id.next).performClick();
        a.findViewById(R.id.modeSelfView).performClick();
        a.findViewById(R.id.start).performClick();
        CameraHost.run(a, 500);
        // The guide still reaches its first prompt even though one of its clips fails to prepare.
        assertTrue(prompts().toString(), prompts().contains("select"));
    }

    @Test
    public void pairModesStartTheEngineAndBackLeavesTheGuide() throws Exception {
        StylePortraitCameraActivity a = launchBack();
        CameraUi.tapShortcut(a, VOICE_GUIDE);
        VoiceGuideView guide = (VoiceGuideView) field(a.getViewFinder(), "mVoiceGuideView");
        a.findViewById(R.id.next).performClick();
        a.findViewById(R.id.modePairView).performClick();
        a.findViewById(R.id.start).performClick();
        CameraHost.run(a, 500);
        Object engine = engine(guide);
        // Pair mode sets the face count to 2 and a target frame 0.6 wide, within 0.01.
        assertEquals(2, field(engine, "mFaceCount"));
        assertEquals(0.6f, (Float) field(engine, "mTargetRight") - (Float) field(engine,
                "mTargetLeft"), 0.01f);

        // Back key down and up, as a real press sends them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        CameraHost.run(a, 300);
        assertEquals(View.INVISIBLE, guide.getVisibility());
        // The guide closes and its engine stops, but the activity stays open in standby.
        assertFalse((Boolean) field(engine, "mIsStarted"));
        assertFalse(a.isFinishing());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, state(a));

        // Again, the mode list straight away; the close pair stands nearer together.
        CameraUi.tapShortcut(a, VOICE_GUIDE);
        a.findViewById(R.id.modeClosePairView).performClick();
        a.findViewById(R.id.start).performClick();
        CameraHost.run(a, 500);
        // Uses the engine fetched earlier, so this also shows the guide keeps the same engine and
        // only changes its target: the close pair's frame is 0.3 wide.
        assertEquals(2, field(engine, "mFaceCount"));
        assertEquals(0.3f, (Float) field(engine, "mTargetRight") - (Float) field(engine,
                "mTargetLeft"), 0.01f);
    }
}
