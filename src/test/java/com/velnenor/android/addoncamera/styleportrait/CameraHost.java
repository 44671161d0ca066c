package com.velnenor.android.addoncamera.styleportrait;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The host's part of a running camera: mounted storage, the surfaces of the window's texture
 * views (a phone's compositor gives them), preview frames, and time passing on the loopers.
 */
final class CameraHost {
    private static final Map<TextureView, TextureView.SurfaceTextureListener> GIVEN =
            new WeakHashMap<TextureView, TextureView.SurfaceTextureListener>();
    private static final Map<TextureView, Long> SIZES = new WeakHashMap<TextureView, Long>();

    private CameraHost() {
    }

    /** The phone of the launcher, with its storage mounted. */
    static void givePhone() {
        Start.givePhone();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the loopers for the given ms of device time, giving surfaces and frames meanwhile. */
    static void run(Activity activity, long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += 20) {
            giveSurfaces(activity.getWindow().getDecorView());
            PhoneCamera.pushFrame();
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void giveSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            TextureView.SurfaceTextureListener listener = texture.getSurfaceTextureListener();
            long size = ((long) texture.getWidth() << 32) | texture.getHeight();
            if (listener != null && texture.getWidth() > 0 && GIVEN.get(texture) != listener) {
                GIVEN.put(texture, listener);
                SIZES.put(texture, size);
                listener.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(),
                        texture.getHeight());
            } else if (listener != null && SIZES.containsKey(texture) && SIZES.get(texture) != size) {
                SIZES.put(texture, size);
                listener.onSurfaceTextureSizeChanged(new SurfaceTexture(0), texture.getWidth(),
                        texture.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                giveSurfaces(group.getChildAt(i));
            }
        }
    }
}
