/*
 * Checks that the master clear broadcast empties the camera's settings preferences. It fills that
 * file and a second one, sends the broadcast, then runs the main looper so the receiver handles it
 * before the asserts. The second file keeps its terms flag.
 */
package com.velnenor.android.addoncamera.styleportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MasterResetReceiverTest {

    @Test
    public void masterResetBroadcastClearsTheCameraSettings() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(
                StylePortraitCameraActivity.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("MAIN-SELF_TIMER", "LONG").putString("LAST_CAPTURING_MODE", "MAIN")
                .commit();
        SharedPreferences other = context.getSharedPreferences("StylePortrait_sp",
                Context.MODE_PRIVATE);
        other.edit().putBoolean("need_show_terms_for_first_use", false).commit();

        context.sendBroadcast(new Intent("android.intent.action.MASTER_CLEAR_NOTIFICATION"));
        // The broadcast is delivered on the main looper, so it has to idle before the preferences
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(prefs.getAll().isEmpty());
        // The terms flag in the other file is left in place.
        assertEquals(1, other.getAll().size());
    }
}
