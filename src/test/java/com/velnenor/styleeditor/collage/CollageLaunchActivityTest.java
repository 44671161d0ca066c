package com.velnenor.styleeditor.collage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.android.addoncamera.styleportrait.Start;
import com.velnenor.styleeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageLaunchActivityTest {

    private Context mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Start.giveHostResources();
        mApp.getSharedPreferences("StylePortrait_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("need_show_terms_for_first_use", false).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private CollageLaunchActivity launch(int pictures) throws Exception {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < pictures; i++) {
            uris.add(Start.givePicture("p" + i + ".jpg", Color.rgb(40 * i, 200 - 30 * i, 90)));
        }
        Intent intent = new Intent("com.velnenor.photoeditor.action.CREATE_COLLAGE")
                .setClass(mApp, CollageLaunchActivity.class)
                .putParcelableArrayListExtra("com.velnenor.photoeditor.extra.IMAGE_URI_LIST", uris);
        CollageLaunchActivity activity = Robolectric.buildActivity(CollageLaunchActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + (v.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void explore() throws Exception {
        CollageLaunchActivity a = launch(3);
        dump(a.findViewById(R.id.placeholder), "");
        System.out.println(a.getPicBitmaps());
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/collage.png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }
}
