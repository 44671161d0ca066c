/*
 * Sets up the host side of the editor tests inside a Robolectric process. newProcess clears static
 * singletons and the image cache map by reflection, offers the collection service and registers
 * HostGallery as the MediaStore provider. After that, portrait writes a seeded JPEG into the
 * gallery folder and returns its uri, and install writes the add-on's engine files and PNGs under
 * the app's files directory before inserting a StyleRecord. Tests call newProcess first, then add
 * pictures and styles, start activities and drive them with idleUntil or settle, which pump the
 * main looper while worker threads run; grey and shot read colours back out of views.
 */
package com.velnenor.styleeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.velnenor.android.addoncamera.styleportrait.HostGallery;
import com.velnenor.android.addoncamera.styleportrait.Start;
import com.velnenor.styleeditor.filtershow.cachepreviews.ImageCache;
import com.velnenor.styleeditor.filtershow.cachepreviews.ImageFetcher;
import com.velnenor.styleportrait.engine.RendererManager;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the editor screens: a fresh process, the collection service bound by its
 * action, a portrait in the gallery and styles installed in the collection.
 */
public final class EditorHost {
    /**
     * FACE, FILTER and DECO are instruction objects passed to install; every asset path they name
     * under addon/ is one that install writes, so a new path here also needs a matching file()
     * call there.
     */
    public static final String FACE = "{\"category\":\"FaceEffect\",\"baseCng\":\"addon/base.cng\","
            + "\"overview\":\"addon/face.png\",\"face\":{\"smoothnessLevel\":80,\"brightLevel\":30,"
            + "\"blush\":{\"res\":\"addon/blush.cng\",\"preview\":\"addon/blush.png\","
            + "\"overview\":\"addon/blush.png\",\"level\":60}},\"eye\":{\"largeEye\":40,"
            + "\"eyeMakeup\":{\"res\":\"addon/eye.cng\",\"preview\":\"addon/eye.png\","
            + "\"overview\":\"addon/eye.png\",\"eyeShadowLevel\":50,\"eyeLinerLevel\":50,"
            + "\"eyeLashLevel\":50,\"shadowColorGroup\":{\"colors\":[[255,65280,16711680,8421504],[65535,16776960,16711935,4210752]]}},"
            + "\"iris\":{\"overview\":\"addon/iris.png\",\"level\":50,\"color\":65280}},"
            + "\"lip\":{\"overview\":\"addon/lip.png\",\"level\":50,\"color\":255}}";
    public static final String FILTER = "{\"category\":\"ColorFilter\",\"overview\":\"addon/cf.png\","
            + "\"filters\":[{\"type\":\"1\",\"value\":50}]}";
    public static final String DECO = "{\"category\":\"DecoFrame\",\"type\":\"svg\",\"preview\":\"addon/deco.png\","
            + "\"overview\":\"addon/deco.png\",\"res\":[\"addon/deco.svg\",\"addon/deco.svg\","
            + "\"addon/deco.svg\",\"addon/deco.svg\"]}";
    /**
     * A 40 x 30 document with a red 40 x 4 bar along its top; install stores it as addon/deco.svg,
     * which DECO names for all four of its res entries.
     */
    public static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"30\">"
            + "<rect x=\"0\" y=\"0\" width=\"40\" height=\"4\" fill=\"#ff0000\"/></svg>";

    private EditorHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new app process: no engine, fetcher or cache left from another test; the service bound by its action. */
    public static void newProcess() throws Exception {
        // Nulling the static instances makes the next use build fresh objects instead of ones left
        // by an earlier test; a renamed field makes getDeclaredField throw and the test fail here.
        for (Class<?> c : new Class<?>[] {RendererManager.class, RendererManagerProxy.class}) {
            set(c, "mInstance", null);
        }
        set(ImageFetcher.class, "sInstance", null);
        // The static cache map is cleared in place, so the same map object stays in use.
        Field caches = ImageCache.class.getDeclaredField("sCaches");
        caches.setAccessible(true);
        ((HashMap<?, ?>) caches.get(null)).clear();
        // Registering HostGallery under MediaStore.AUTHORITY routes media content queries, such as
        // those on the uris portrait returns, to it.
        Start.offerCollectionService();
        Robolectric.setupContentProvider(HostGallery.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a static field, so the target object passed to Field.set is null.
     */
    private static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A portrait taken by the camera: a skin-toned face with grain in the middle of a blue scene. */
    public static Uri portrait(String name, String description) throws Exception {
        // The face is an ellipse centred at (80, 60) with radii 35 and 30; pixel (115, 60) gives
        // dx = 1, dy = 0 and is skin. The seed 1 gives the same grain, from -20 to 20, on every
        // run, and all channels stay within 20..210.
        int w = 160, h = 120;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        java.util.Random grain = new java.util.Random(1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x - w / 2) / 35.0, dy = (y - h / 2) / 30.0;
                int g = grain.nextInt(41) - 20;
                bitmap.setPixel(x, y, dx * dx + dy * dy <= 1
                        ? android.graphics.Color.rgb(190 + g, 130 + g, 100 + g)
                        : android.graphics.Color.rgb(40 + g, 80 + g, 160 + g));
            }
        }
        // The file is written before describe and uriOf, so the gallery entry points at an
        // existing JPEG.
        File dir = HostGallery.dir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        HostGallery.describe(name, description);
        return HostGallery.uriOf(name);
    }

    /** Installs a style of the add-on "addon" with its images and engine files. */
    public static long install(String name, boolean editable, String... instructions) throws Exception {
        // Files.write truncates, so a repeated install overwrites these files with the same bytes.
        file("addon/base.cng", "CNG 60 20".getBytes());
        file("addon/blush.cng", "CNG 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 40".getBytes());
        file("addon/eye.cng", "CNG 0 0 0 0 0 0 0 30".getBytes());
        file("addon/deco.svg", SVG.getBytes());
        // Each PNG gets a different solid colour by adding 0x2A1B0C per step: face is 0xFF2A1B0C,
        // blush 0xFF543618.
        int color = 0xFF000000;
        for (String png : new String[] {"face", "blush", "eye", "iris", "lip", "cf", "deco", name}) {
            color += 0x2A1B0C;
            file("addon/" + png + ".png", png(color));
        }
        // pkg "addon" matches the folder the assets are written to, and preview names the PNG made
        // for this style in the loop above.
        StyleRecord sr = new StyleRecord(app(), -1);
        sr.pkg = "addon";
        sr.name = name;
        sr.title = name;
        sr.version = "2.1";
        sr.preview = "addon/" + name + ".png";
        sr.editable = editable;
        sr.deleteable = editable;
        // The instructions are joined into one JSON array: install("mono", false, FILTER) gives
        // {"instructions":[FILTER]}. The returned id is the last segment of the inserted row's
        // uri; a non-numeric segment throws NumberFormatException.
        sr.object = "{\"instructions\":[" + String.join(",", instructions) + "]}";
        return Long.parseLong(sr.insert(app()).getLastPathSegment());
    }

    /**
     * An 8 x 8 PNG of one colour, compressed losslessly.
     */
    private static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Paths are relative to the app's files directory; parent folders are created so paths like
     * addon/x.png can be written.
     */
    private static void file(String path, byte[] bytes) throws Exception {
        File f = new File(app().getFilesDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }

    /** Lets the worker threads run and their results come back, until done holds (or 20 s pass). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The do-while pumps and checks at least once even if the deadline has passed. The 10 ms
        // sleep lets background threads post results that the next idle() delivers; after 20000 ms
        // an AssertionError fails the test.
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Lets all started work settle for a while. */
    public static void settle() throws InterruptedException {
        // With no condition to wait on, this runs 30 pump-and-sleep rounds, about 300 ms plus the
        // time idle() takes.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Whether a colour is grey: its red and blue about equal. */
    public static boolean grey(int c) {
        // Compares the red byte (bits 16 to 23) with the blue byte and ignores green: 0xFF807F78
        // gives |128 - 120| = 8 < 12, so grey. The portrait's skin (190 vs 100) and background (40
        // vs 160) are not grey.
        return Math.abs(((c >> 16) & 0xff) - (c & 0xff)) < 12;
    }

    /** What the view shows, drawn at its size. */
    public static Bitmap shot(View view) {
        // Math.max keeps each side at least 1 pixel, because createBitmap throws for a view not
        // yet laid out at 0 x 0.
        Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }
}
