/*
 * Sets up the shared host for the collage tests and drives CollageLaunchActivity through
 * Robolectric. setUpHost must run before either launcher. createCollage and insert build the two
 * kinds of launch intent, and both end in start, which sets the activity up and drains the main
 * looper. The touch helpers send synthetic MotionEvents straight to a view and idle after each
 * one. They share sDownTime, so every gesture, two-finger ones included, must open with a
 * one-finger ACTION_DOWN.
 */
package com.velnenor.styleeditor.collage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.android.addoncamera.styleportrait.Start;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

/**
 * What the collage tests share: the host (vendor colour, gallery pictures, terms accepted, tasks
 * run in order), the two ways the screen is started, and touches.
 */
class CollageTestHost {

    /**
     * createCollage puts this action and extra on its intent to start the screen the way the
     * picture editor's collage request does; setClass also names the activity, so no intent
     * resolution takes place.
     */
    static final String CREATE_COLLAGE = "com.velnenor.photoeditor.action.CREATE_COLLAGE";
    static final String IMAGE_URI_LIST = "com.velnenor.photoeditor.extra.IMAGE_URI_LIST";

    static void setUpHost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Start.giveHostResources();
        Start.givePhone();
        // commit() writes the flag synchronously, so the terms choice is stored before any
        // activity reads it.
        app.getSharedPreferences("StylePortrait_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("need_show_terms_for_first_use", false).commit();
        // Each AsyncTask's background work runs inline on the thread that executes it, so tasks
        // finish in the order they start and nothing is left pending on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Uri picture(int i) throws Exception {
        return Start.givePicture("p" + i + ".jpg", color(i));
    }

    /** A colour per picture that JPEG keeps recognisable. */
    static int color(int i) {
        // Worked values: i = 0 gives (0, 220, 60), i = 1 gives (50, 180, 90), i = 2 gives (100,
        // 140, 120) and i = 5 gives (250, 20, 210). For i from 0 to 5 every channel stays within
        // 0..255.
        return Color.rgb(50 * i % 256, 220 - 40 * i, 60 + 30 * i);
    }

    /** Started as the picture editor's collage action does, with a list of pictures. */
    static ActivityController<CollageLaunchActivity> createCollage(int pictures) throws Exception {
        // Picture i is written as p<i>.jpg in colour(i), so its place in the list matches the
        // index the tests' colour checks use.
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < pictures; i++) {
            uris.add(picture(i));
        }
        Intent intent = new Intent(CREATE_COLLAGE).putParcelableArrayListExtra(IMAGE_URI_LIST, uris)
                .setClass(RuntimeEnvironment.getApplication(), CollageLaunchActivity.class);
        return start(intent);
    }

    /** Started as the style editor does: ACTION_INSERT with the saved picture. */
    static ActivityController<CollageLaunchActivity> insert(Uri picture, boolean deleteInput) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(picture)
                .putExtra("delete_input_image", deleteInput)
                .setClass(RuntimeEnvironment.getApplication(), CollageLaunchActivity.class);
        return start(intent);
    }

    private static ActivityController<CollageLaunchActivity> start(Intent intent) {
        ActivityController<CollageLaunchActivity> controller =
                Robolectric.buildActivity(CollageLaunchActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every message that falls due, so
     * long-press and tap-timing delays pass without real waiting. Tests call it as
     * CollageTestHost.wait, because a bare wait(...) would resolve to Object's own wait methods.
     */
    static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Hands a picked picture back to whoever asked the album for one. */
    static void pickFromAlbum(Activity activity, Uri picture) {
        // Takes the newest start-for-result request off the shadow's queue, so the activity must
        // already have made one. The result goes back with RESULT_OK and the picture as data.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    /**
     * Down time of the current gesture. touch and touch2 both read it, and only a one-finger
     * ACTION_DOWN sets it.
     */
    private static long sDownTime;

    /** One finger: down, move or up at (x, y) in the view's coordinates. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            sDownTime = now;
        }
        // A single-pointer event with no meta state. Every later event of the gesture carries the
        // same down time, as Android expects.
        MotionEvent event = MotionEvent.obtain(sDownTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Two fingers, at (x0, y0) and (x1, y1). */
    static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Pointer count is 2; meta state and button state are 0; x and y precision are 1; device,
        // edge flags, source and flags are 0. The down time is the one the last touch ACTION_DOWN
        // stored.
        MotionEvent event = MotionEvent.obtain(sDownTime, SystemClock.uptimeMillis(), action, 2,
                props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * A two-finger gesture about (cx, cy): the fingers start r apart on a horizontal line and end
     * scale * r apart, turned by degrees.
     */
    static void twoFingers(View view, float cx, float cy, float r, float scale, float degrees,
            int steps) {
        // Gesture order: the first finger goes down alone, then the second pointer goes down at
        // index 1, encoded in the bits above ACTION_POINTER_INDEX_SHIFT. Then come steps + 1
        // moves, the second pointer up, and the first finger up where it ended.
        touch(view, MotionEvent.ACTION_DOWN, cx - r / 2, cy);
        touch2(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - r / 2, cy, cx + r / 2, cy);
        float lastX0 = cx - r / 2, lastY0 = cy, lastX1 = cx + r / 2, lastY1 = cy;
        for (int i = 0; i <= steps; i++) {
            // Example with r = 180, scale = 2, degrees = 0 and steps = 6: t runs 0, 1/6 … 1 and
            // half grows from 90 to 180, so the fingers go from 180 to 360 apart. The t = 0 move
            // repeats the start position.
            double t = (double) i / steps;
            double a = Math.toRadians(degrees * t);
            float half = (float) (r * (1 + (scale - 1) * t) / 2);
            lastX0 = cx - half * (float) Math.cos(a);
            lastY0 = cy - half * (float) Math.sin(a);
            lastX1 = cx + half * (float) Math.cos(a);
            lastY1 = cy + half * (float) Math.sin(a);
            touch2(view, MotionEvent.ACTION_MOVE, lastX0, lastY0, lastX1, lastY1);
        }
        touch2(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                lastX0, lastY0, lastX1, lastY1);
        touch(view, MotionEvent.ACTION_UP, lastX0, lastY0);
    }
}
