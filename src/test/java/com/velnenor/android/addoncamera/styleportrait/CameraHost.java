/*
 * Static test helper that supplies what a phone's host gives the style camera under Robolectric:
 * mounted storage, an installed sample add-on, a favourite style, texture surfaces, preview frames
 * and passing time. giveSurfaces walks the window's view tree and hands each laid-out TextureView
 * a SurfaceTexture through its listener, and later reports size changes. run repeats that each
 * step, together with a preview frame from PhoneCamera and 20 ms of looper time. Both weak maps,
 * keyed by view, are shared across calls, so a view gets its surface once per listener, and an
 * entry goes away with its view.
 */
package com.velnenor.android.addoncamera.styleportrait;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's part of a running camera: mounted storage, the surfaces of the window's texture
 * views (a phone's compositor gives them), preview frames, and time passing on the loopers.
 */
final class CameraHost {
    /**
     * The listener each view was last given a surface for; setting a different listener on the
     * view later gets it a fresh surface.
     */
    private static final Map<TextureView, TextureView.SurfaceTextureListener> GIVEN =
            new WeakHashMap<TextureView, TextureView.SurfaceTextureListener>();
    /**
     * The size last reported for each view, width in the high 32 bits and height in the low ones;
     * 1080 by 1920 packs to (1080 << 32) | 1920.
     */
    private static final Map<TextureView, Long> SIZES = new WeakHashMap<TextureView, Long>();

    private CameraHost() {
    }

    /** The phone of the launcher, with its storage mounted. */
    static void givePhone() {
        Start.givePhone();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The sample style add-on (target/test-addon.apk) is on the phone, installed at boot. */
    static void giveSampleAddon(Context context) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.velnenor.styleportrait.addon.sample";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.sourceDir = new File("target/test-addon.apk").getAbsolutePath();
        pi.applicationInfo.publicSourceDir = pi.applicationInfo.sourceDir;
        shadowOf(context.getPackageManager()).installPackage(pi);
        // The boot broadcast lets boot receivers see the installed package, and idling the main
        // looper delivers it before the method returns.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A style the user installed and marked as favourite, its preview an empty file. */
    static void giveFavouriteStyle(Context context, String name, String title, String object)
            throws java.io.IOException {
        StyleRecord style = new StyleRecord(context, -1);
        style.pkg = "test.styles";
        style.name = name;
        style.title = title;
        style.version = "2.1";
        style.preview = "test.styles/" + name + ".png";
        style.object = object;
        style.favorite = true;
        File preview = new File(context.getFilesDir(), style.preview);
        preview.getParentFile().mkdirs();
        // An empty file is enough to make the preview path exist.
        java.nio.file.Files.write(preview.toPath(), new byte[0]);
        // A null result from insert is treated as the record not being stored.
        if (style.insert(context) == null) {
            throw new IllegalStateException("style not inserted: " + name);
        }
    }

    /** Runs the loopers for the given ms of device time, giving surfaces and frames meanwhile. */
    static void run(Activity activity, long millis) throws InterruptedException {
        // Steps of 20 ms from 0 through millis inclusive: run(activity, 100) makes 6 steps and
        // advances the looper by 120 ms.
        for (long t = 0; t <= millis; t += 20) {
            giveSurfaces(activity.getWindow().getDecorView());
            PhoneCamera.pushFrame();
            // The short real sleep gives background threads time to act on the frame before the
            // looper moves on.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The view holds the surface it was given, as getSurfaceTexture() then tells. */
    private static void attach(TextureView texture, SurfaceTexture surface) {
        try {
            // mSurface is private to TextureView, so it is set by reflection for getSurfaceTexture
            // to return.
            java.lang.reflect.Field field = TextureView.class.getDeclaredField("mSurface");
            field.setAccessible(true);
            field.set(texture, surface);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void giveSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            TextureView.SurfaceTextureListener listener = texture.getSurfaceTextureListener();
            long size = ((long) texture.getWidth() << 32) | texture.getHeight();
            // A surface is given only once the view has a listener and a nonzero width, and again
            // when a different listener replaces the one recorded.
            if (listener != null && texture.getWidth() > 0 && GIVEN.get(texture) != listener) {
                GIVEN.put(texture, listener);
                SIZES.put(texture, size);
                SurfaceTexture surface = new SurfaceTexture(0);
                attach(texture, surface);
                listener.onSurfaceTextureAvailable(surface, texture.getWidth(),
                        texture.getHeight());
            } else if (listener != null && SIZES.containsKey(texture) && SIZES.get(texture) != size) {
                SIZES.put(texture, size);
                listener.onSurfaceTextureSizeChanged(new SurfaceTexture(0), texture.getWidth(),
                        texture.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses depth-first into every child, so texture views nested anywhere under the
            // decor view are reached.
            for (int i = 0; i < group.getChildCount(); i++) {
                giveSurfaces(group.getChildAt(i));
            }
        }
    }
}
