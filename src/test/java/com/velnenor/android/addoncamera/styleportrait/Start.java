package com.velnenor.android.addoncamera.styleportrait;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

import com.velnenor.uniformnatureinfo.standin.WeatherServiceStandIn;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts one screen as Android would and shows it:
 * {@code mvn -q test -Dtest=Start -Dactivity=<class>} (default: the manifest's launcher activity).
 * It does the host's part only: a phone's front and back camera and its sensors, the launch intent,
 * the loopers, the weather service stand-in, the vendor resources, the camera and album apps, a picture
 * given with {@code -Dpicture} (face or plain: one with or without a face) (and an action with
 * {@code -Daction=<action>}); then it prints the visible view tree and saves a
 * screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity",
                "com.velnenor.android.addoncamera.styleportrait.StylePortraitCameraActivity");
        CameraHost.givePhone();
        WeatherServiceStandIn weather = WeatherServiceStandIn.start(RuntimeEnvironment.getApplication());
        giveHostResources();
        offerCollectionService();
        if (System.getProperty("addon") != null) {
            CameraHost.giveSampleAddon(RuntimeEnvironment.getApplication());
        }
        String action = System.getProperty("action", Intent.ACTION_MAIN);
        Intent intent = new Intent(action).setClassName(RuntimeEnvironment.getApplication(), name);
        if (Intent.ACTION_MAIN.equals(action)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        String picture = System.getProperty("picture");
        if ("face".equals(picture) || "plain".equals(picture)) {
            intent.setData(picture("launcher", "face".equals(picture)));
        } else if (picture != null) {
            intent.setData(givePicture("start.jpg", Color.rgb(200, 120, 60)));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        giveScreen(intent);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets work started on other threads (loads, tasks) come back to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        CameraHost.run(activity, 3000);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        print(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        File png = new File("target/screens/" + cls.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png.getAbsolutePath());
        weather.stop();
    }

    /**
     * A phone's screen for the activity: one that the manifest locks to landscape shows on a
     * 1280x720 landscape screen, as a phone turns it; any other on the host's default screen.
     */
    public static void giveScreen(Intent intent) throws Exception {
        switch (RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi");
                break;
            default:
                break;
        }
    }

    /** What a phone has: a back and a front camera, an accelerometer and linear acceleration. */
    public static void givePhone() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        givePictureApps();
    }

    /** The phone's camera and album apps, which take or pick a picture for another app. */
    public static void givePictureApps() {
        app("com.sonyericsson.android.camera", "Camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        IntentFilter pick;
        try {
            pick = new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        app("com.sonyericsson.album", "Album", pick);
    }

    private static void app(String pkg, String label, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(activity);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /**
     * A 1000x1500 picture in the gallery: a skin-toned face in the middle on blue, or plain blue. The
     * face's halves are skin-toned whether the host keeps pixels as R,G,B,A (a phone), B,G,R,A
     * (Robolectric's native graphics) or A,R,G,B (its legacy graphics).
     */
    public static Uri picture(String name, boolean face) {
        Bitmap bitmap = Bitmap.createBitmap(1000, 1500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        if (face) {
            int[] skin = new int[220 * 660];
            java.util.Arrays.fill(skin, Color.rgb(224, 172, 140));
            bitmap.setPixels(skin, 0, 220, 280, 420, 220, 660);
            java.util.Arrays.fill(skin, Color.rgb(140, 172, 224));
            bitmap.setPixels(skin, 0, 220, 500, 420, 220, 660);
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return Uri.fromFile(file);
    }

    /**
     * The resources a phone's system adds to every app besides the framework's: a vendor package
     * with id 0x02 whose colour 0x02060003 is the system's highlight colour
     * (src/test/host/vendor-res.apk).
     */
    public static void giveHostResources() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        AssetManager.class.getMethod("addAssetPath", String.class)
                .invoke(assets, new File("src/test/host/vendor-res.apk").getAbsolutePath());
    }

    /** Android binds the app's collection service, found by its action in the manifest, to whoever asks. */
    public static void offerCollectionService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.velnenor.styleportrait.collectionmanager.service"
                + ".CollectionManagerService").setPackage(app.getPackageName());
        android.content.pm.ServiceInfo si = app.getPackageManager().resolveService(intent, 0).serviceInfo;
        Class<? extends android.app.Service> cls;
        try {
            cls = Class.forName(si.name).asSubclass(android.app.Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(si.packageName, si.name),
                Robolectric.buildService(cls, intent).create().get().onBind(intent));
    }

    private static Object sGalleryApp;

    /**
     * A picture in the gallery, as the camera would have taken it: a 640x480 JPEG that the
     * gallery provider serves (see {@link HostGallery}).
     */
    public static Uri givePicture(String name, int color) throws Exception {
        if (sGalleryApp != RuntimeEnvironment.getApplication()) {
            Robolectric.setupContentProvider(HostGallery.class, HostGallery.AUTHORITY);
            sGalleryApp = RuntimeEnvironment.getApplication();
        }
        File dir = HostGallery.dir();
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return HostGallery.uriOf(name);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (android.content.res.Resources.NotFoundException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
