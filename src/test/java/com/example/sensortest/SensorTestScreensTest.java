/*
 * Robolectric tests drive the sensor test app's screens with a synthetic double tap and check
 * their views, preferences and log files. The screens covered are the selection, test round,
 * calibration, parameter configuration, try-times input, log analysis and log deletion screens.
 * Before each test, phone() resets the detector's static sensor type and parameters, registers a
 * shadow linear-acceleration sensor and empties the log directory, because those statics and files
 * outlive a single test. knock feeds a 110-sample trace straight to a detector, and writeLog
 * writes the same trace as a log file, so live rounds and replayed logs both see one double tap.
 */
package com.example.sensortest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.sensortest.activities.AnalyzeLogActivity;
import com.example.sensortest.activities.CalibrationActivity;
import com.example.sensortest.activities.DeleteLogActivity;
import com.example.sensortest.activities.InputTapTimesActivity;
import com.example.sensortest.activities.MainActivity;
import com.example.sensortest.activities.SelectActivity;
import com.example.sensortest.activities.SensorParameterConfigActivity;
import com.example.sensortest.widgets.WaveFormView;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapConstants;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapGestureDetect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The sensor test screens, each started as from SelectActivity, fed with a recorded double tap. */
@RunWith(RobolectricTestRunner.class)
public class SensorTestScreensTest {
    /** Two knocks on the back cover (linear z, 10 ms apart), with calm before and after. */
    private static final float[] KNOCKS = {5, -1, -2, 1, 5, -1, -2, 1};
    /**
     * Index of the first knock sample: samples 20 to 27 carry KNOCKS and every other sample is a
     * calm 0.1.
     */
    private static final int KNOCK_AT = 20;
    /**
     * The shadow linear-acceleration sensor added in phone(); the tests send events for it and
     * check who listens to it.
     */
    private Sensor mLinear;
    /**
     * Shadow of the application's sensor manager, used to inject sensor events and to inspect
     * registered listeners.
     */
    private ShadowSensorManager mSensors;
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        // These are static fields that persist between tests, so each test starts from these
        // values; configRefusesATimeBeyondAnIntAndCommitsNothing expects XY_OFFSET_MAX to be back
        // at 7 after this call.
        DoubleTapGestureDetect.sSensorType = Sensor.TYPE_LINEAR_ACCELERATION;
        DoubleTapGestureDetect.initParameterInternal(7f, 3f, 0.05f, 6f, 0.27f, 600, 180, 180);
        mSensors = shadowOf((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE));
        mLinear = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        mSensors.addSensor(mLinear);
        // The directory is emptied so the file counts asserted later start from zero; listFiles
        // returns null when the directory does not exist, hence the null check.
        File[] logs = new File(DoubleTapConstants.LOG_FILES_DIR).listFiles();
        for (int i = 0; logs != null && i < logs.length; i++) {
            logs[i].delete();
        }
    }

    /**
     * Gives the z value of sample i, for example z(0) = 0.1, z(20) = 5, z(27) = 1 and z(28) = 0.1.
     */
    private static float z(int i) {
        int k = i - KNOCK_AT;
        return k >= 0 && k < KNOCKS.length ? KNOCKS[k] : 0.1f;
    }

    private static void knock(DoubleTapGestureDetect detector, long t0) {
        // The samples are 10 ms apart, so a knock spans 1090 ms from t0; x and y stay zero
        // throughout.
        for (int i = 0; i < 110; i++) {
            detector.analyzeSensorData(t0 + 10 * i, 0, 0, z(i));
        }
        // Runs whatever the detector posted to the main looper, so views reflect the tap before
        // the caller checks them.
        idle();
    }

    /** A log as MainActivity writes it, the knock labelled SUCCESS (3), the rest INVALID (4). */
    private static File writeLog(String name) throws Exception {
        // Each line is time,label,x,y,z ended by a bare carriage return, with times starting at
        // 1000 ms; sample 20 gives "1200,3,0.0,0.0,5.0".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 110; i++) {
            sb.append(1000 + 10 * i).append(i == KNOCK_AT ? ",3," : ",4,").append("0.0,0.0,").append(z(i)).append('\r');
        }
        File file = new File(DoubleTapConstants.LOG_FILES_DIR, name);
        // The log directory may not exist yet in a fresh run.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), sb.toString().getBytes());
        return file;
    }

    /**
     * Runs every task already due on the paused main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due meanwhile.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls for work done on other threads: up to 500 passes of 20 ms real sleep plus 20 ms looper
     * time, about ten seconds each, then fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * which is an AlertDialog button constant such as BUTTON_POSITIVE; only the most recently
     * shown dialog is clicked.
     */
    private static void clickDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void selectOpensEachTool() {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // Opening the selection screen is expected to set the detector's position file name to the
        // analysis screen's log name prefix.
        assertEquals(AnalyzeLogActivity.getLogNamePrefix(), DoubleTapGestureDetect.sPositionFileName);
        int[] buttons = {R.id.test_sensor, R.id.analyze_log, R.id.sensor_configuration, R.id.input_try_time, R.id.calibration};
        Class<?>[] screens = {MainActivity.class, AnalyzeLogActivity.class, SensorParameterConfigActivity.class,
                InputTapTimesActivity.class, CalibrationActivity.class};
        // buttons and screens are paired by index, and getNextStartedActivity takes the started
        // intents in order, one per click.
        for (int i = 0; i < buttons.length; i++) {
            select.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void testRoundCountsRelabelsAndSavesTheLog() throws Exception {
        // The model appears in the log names the tests use, such as Tester_E6553_0.log.
        ShadowBuild.setModel("E6553");
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the round's own menu (none), not the style collection's that shares its layout
        assertFalse(shadowOf(main).getOptionsMenu().hasVisibleItems());
        SurfaceHolder holder = ((SurfaceView) main.findViewById(R.id.SurfaceView01)).getHolder();
        // Robolectric creates no real surface, so the fake holder's callbacks are told by hand
        // that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) main.findViewById(R.id.SurfaceView01))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        Button start = main.findViewById(R.id.start);
        start.performClick();
        // One second of looper time lets work posted by the click run before the button text and
        // sensor registration are checked.
        idleFor(1000);
        assertEquals("Pause", start.getText().toString());
        assertTrue(mSensors.hasListener(main.mGestureDetect, mLinear));
        // A live sample reaches the wave form through the detector.
        WaveFormView wave = main.findViewById(R.id.wave_form);
        // mY is private, so it is read by reflection to see where the wave form was drawn.
        java.lang.reflect.Field y = WaveFormView.class.getDeclaredField("mY");
        y.setAccessible(true);
        float baseline = y.getFloat(wave);
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mLinear)
                .setValues(new float[] {0, 0, 2}).setTimestamp(1).build());
        // A z of 2 is expected to move the wave form's y by 20 below the baseline value.
        assertEquals(baseline - 20, y.getFloat(wave), 0.01);

        knock(main.mGestureDetect, System.currentTimeMillis());
        ViewGroup markers = main.findViewById(R.id.analysis_container);
        ViewGroup labels = main.findViewById(R.id.identify_container);
        // One detected tap gives one marker labelled Correct: one right, no disturbance, one in
        // total, and 1 of 1 is 100.0%.
        assertEquals(1, markers.getChildCount());
        assertEquals("Correct", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals(": 1", text(main, R.id.rightcount));
        assertEquals(": 0", text(main, R.id.disturbCount));
        assertEquals(" 1", text(main, R.id.totalcount));
        assertEquals("100.0%", text(main, R.id.result));

        // Clicking the marker relabels the tap as a false tap, so the rate falls to 0 of 1;
        // clicking the label then restores Correct and 100.0%.
        markers.getChildAt(0).performClick();
        assertEquals("False tap", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals(": 1", text(main, R.id.wrongwupaicount));
        assertEquals("0.0%", text(main, R.id.result));
        labels.getChildAt(0).performClick();
        assertEquals("Correct", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals("100.0%", text(main, R.id.result));

        // The first click pauses the round and unregisters the detector; the next click asks by
        // dialog, and the positive answer writes the log.
        start.performClick();
        idleFor(100);
        assertEquals("Go on", start.getText().toString());
        assertFalse(mSensors.hasListener(main.mGestureDetect));
        start.performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        File[] logs = new File(DoubleTapConstants.LOG_FILES_DIR).listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        // (?s) lets .* cross the carriage returns, so the match finds a line with label 3 and z
        // 5.0 anywhere in the log: the relabelled tap is saved as SUCCESS.
        assertTrue(log, log.matches("(?s).*\\d+,3,0\\.0,0\\.0,5\\.0\r.*"));

        // A second later a second file is expected in the directory. Backing out with the negative
        // answer is expected to leave only the saved log and finish the screen.
        idleFor(1000);
        assertEquals(2, new File(DoubleTapConstants.LOG_FILES_DIR).list().length);
        main.onBackPressed();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, new File(DoubleTapConstants.LOG_FILES_DIR).list().length);
        assertTrue(main.isFinishing());

        // the next screen's round numbers its log on from the kept one
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Button) next.findViewById(R.id.start)).performClick();
        idleFor(1000);
        // Two files means the new round's log sits beside the kept one rather than replacing it.
        assertEquals(2, new File(DoubleTapConstants.LOG_FILES_DIR).list().length);
    }

    @Test
    public void roundScreenOfAPhoneWithoutAFrontCameraStaysOpen() {
        ShadowBuild.setModel("E6553");
        // Only a back camera is registered, so the screen finds no front camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SurfaceView view = main.findViewById(R.id.SurfaceView01);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceDestroyed(view.getHolder());
        }
        // With no front camera, and its surface created and then destroyed, the screen is expected
        // to stay open rather than finish.
        assertFalse(main.isFinishing());
    }

    @Test
    public void calibrationTakesThreeDoubleTaps() {
        CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        DoubleTapGestureDetect detector = null;
        // The screen registers its detector with the sensor manager; if it registered none,
        // detector stays null and knock throws.
        for (SensorEventListener listener : mSensors.getListeners()) {
            if (listener instanceof DoubleTapGestureDetect) {
                detector = (DoubleTapGestureDetect) listener;
            }
        }
        Button next = calibration.findViewById(R.id.next);
        // The expected notices after the first and second clicks; the third click instead starts
        // MainActivity.
        String[] notices = {"第二次", "完成"};
        for (int round = 0; round < 3; round++) {
            assertFalse(next.isEnabled());
            // Round starts of 10000, 12000 and 14000 ms are 2000 ms apart, so the 1090 ms knocks
            // never overlap.
            knock(detector, 10000 + 2000 * round);
            assertTrue(next.isEnabled());
            next.performClick();
            if (round < 2) {
                assertEquals(notices[round], text(calibration, R.id.adjust_time));
            }
        }
        assertEquals(MainActivity.class.getName(),
                shadowOf(calibration).getNextStartedActivity().getComponent().getClassName());
        assertTrue(calibration.isFinishing());
    }

    @Test
    public void configSavesToPrefsDetectorAndStorage() throws Exception {
        // Values are seeded before the screen opens so that its fields are expected to show them;
        // max_tap_time is stored as a long.
        mContext.getSharedPreferences("sensor_config", 0).edit().putFloat("xy_offset_max", 6.5f)
                .putLong("max_tap_time", 650).commit();
        SensorParameterConfigActivity config = Robolectric.buildActivity(SensorParameterConfigActivity.class).setup().get();
        assertEquals("6.5", text(config, R.id.xy_max));
        assertEquals("650", text(config, R.id.max_tap_time));
        ((EditText) config.findViewById(R.id.xy_max)).setText("8.5");
        // Saving is expected to write the preferences, the detector's statics and a
        // config_sensor.pr file on external storage, one key,value pair per line ended by a
        // carriage return.
        config.findViewById(R.id.sensor_save).performClick();
        assertEquals(8.5f, mContext.getSharedPreferences("sensor_config", 0).getFloat("xy_offset_max", 0), 0);
        assertEquals(8.5f, DoubleTapGestureDetect.XY_OFFSET_MAX, 0);
        assertEquals(650, DoubleTapGestureDetect.MAX_TAP_TIME);
        // The stored file is read only after the screen finishes, so the wait covers work not done
        // on the click.
        waitFor(config::isFinishing);
        String stored = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "config_sensor.pr").toPath()));
        assertTrue(stored, stored.contains("xy_offset_max,8.5\r"));

        // The statics are reset to the phone() defaults, so the 8.5 and 650 asserted next must
        // come from the constructor loading the saved preferences.
        DoubleTapGestureDetect.initParameterInternal(7f, 3f, 0.05f, 6f, 0.27f, 600, 180, 180);
        DoubleTapGestureDetect detector = new DoubleTapGestureDetect(mContext, () -> { });
        assertEquals(8.5f, DoubleTapGestureDetect.XY_OFFSET_MAX, 0);
        assertEquals(650, DoubleTapGestureDetect.MAX_TAP_TIME);
        // The prefs the screen wrote (times as long) load into the detector.
        assertTrue(detector.InitConfigValues());
        assertEquals(650, DoubleTapGestureDetect.MAX_TAP_TIME);
    }

    @Test
    public void configRefusesATimeBeyondAnIntAndCommitsNothing() {
        SensorParameterConfigActivity config = Robolectric.buildActivity(SensorParameterConfigActivity.class).setup().get();
        float stored = mContext.getSharedPreferences("sensor_config", 0).getFloat("xy_offset_max", 0);
        ((EditText) config.findViewById(R.id.xy_max)).setText("8.5");
        ((EditText) config.findViewById(R.id.max_tap_time)).setText("3000000000");
        config.findViewById(R.id.sensor_save).performClick();
        assertEquals("Invalid parameter", ShadowToast.getTextOfLatestToast());
        assertFalse(config.isFinishing());
        // The valid 8.5 typed into the other field is not committed either: the preference keeps
        // its earlier value and XY_OFFSET_MAX keeps the 7 set in phone().
        assertEquals(stored, mContext.getSharedPreferences("sensor_config", 0).getFloat("xy_offset_max", 0), 0);
        assertEquals(7f, DoubleTapGestureDetect.XY_OFFSET_MAX, 0);
    }

    @Test
    public void inputTapTimesSavesTheTryCountOfARecordedLog() throws Exception {
        writeLog("Tester_E6553_0.log");
        InputTapTimesActivity input = Robolectric.buildActivity(InputTapTimesActivity.class).setup().get();
        // Lets the screen fill its file spinner from the log directory before the selection is
        // checked.
        idle();
        Spinner spinner = input.findViewById(R.id.file_select_spinner);
        assertTrue(spinner.getSelectedItem().toString().endsWith(" Tester_E6553_0.log"));
        assertEquals("You selected:Tester_E6553_0.log", text(input, R.id.tv_file_hint));

        input.findViewById(R.id.save_input).performClick();
        assertEquals("Please input try times first!", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        ((EditText) input.findViewById(R.id.edit_times)).setText("5");
        input.findViewById(R.id.save_input).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The try count is stored as a string under the log's file name in the try_times
        // preferences.
        assertEquals("5", mContext.getSharedPreferences("try_times", 0).getString("Tester_E6553_0.log", null));
        assertEquals("Save successful", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isFinishing());
    }

    @Test
    public void analyzeReplaysLogsAndDeletesThem() throws Exception {
        writeLog("Tester_E6553_0.log");
        writeLog("Tester_E6553_1.log");
        // Only the first log has a try count, and the report for it is expected to carry that
        // count of 5.
        mContext.getSharedPreferences("try_times", 0).edit().putString("Tester_E6553_0.log", "5").commit();
        AnalyzeLogActivity analyze = Robolectric.buildActivity(AnalyzeLogActivity.class).setup().get();

        // Replaying the selected log's one knock is expected to give one base success and one new
        // success, with one marker, one label and one user choice.
        analyze.findViewById(R.id.single_analyze).performClick();
        waitFor(() -> analyze.getTitle().toString().startsWith("Analyze complete"));
        assertEquals("Analyze complete(Base success:1 New Success:1", analyze.getTitle().toString());
        ViewGroup labels = analyze.findViewById(R.id.identify_container);
        assertEquals(1, ((ViewGroup) analyze.findViewById(R.id.analysis_container)).getChildCount());
        assertEquals("Correct", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals(1, ((ViewGroup) analyze.findViewById(R.id.user_choice_container)).getChildCount());

        analyze.findViewById(R.id.multi_analyze).performClick();
        File report = new File(Environment.getExternalStorageDirectory(), "DoubleTapReport/Report_Tester_E6553_1.log");
        // Multi analysis writes one Report_ file per log; the wait ends once the last report
        // exists and both logs' successes, 2 in all, are shown.
        waitFor(() -> report.exists() && text(analyze, R.id.analyze_info).contains("New Success count: 2"));
        String first = new String(Files.readAllBytes(new File(report.getParentFile(), "Report_Tester_E6553_0.log").toPath()));
        assertTrue(first, first.contains("Input Try count :5\r") && first.contains("Total Success count :1\r"));
        assertTrue(text(analyze, R.id.analyze_info).contains("Base Success count: 2"));
        waitFor(() -> "Analyze complete".contentEquals(analyze.getTitle()));

        // Deleting the selected file leaves one entry in the spinner.
        analyze.findViewById(R.id.delete_file).performClick();
        assertFalse(new File(DoubleTapConstants.LOG_FILES_DIR, "Tester_E6553_0.log").exists());
        assertEquals(1, ((Spinner) analyze.findViewById(R.id.file_spinner)).getCount());

        analyze.findViewById(R.id.delete_all_files).performClick();
        // Delete-all opens DeleteLogActivity; the intent is replayed into a built activity, whose
        // menu delete and positive answer empty the directory.
        Intent intent = shadowOf(analyze).getNextStartedActivity();
        DeleteLogActivity delete = Robolectric.buildActivity(DeleteLogActivity.class, intent).setup().get();
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new File(DoubleTapConstants.LOG_FILES_DIR).list().length);
        assertTrue(delete.isFinishing());
    }
}
