/*
 * Starts a bare Activity and checks the application class around it. The manifest's application
 * must be StylePortraitApplication, it must hand its context to the editor library, and a
 * style-portrait launch event must reach the GaGtmUtils log.
 */
package com.velnenor.android.addoncamera.styleportrait;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velnenor.styleeditor.PhotoEditorApplication;
import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StylePortraitApplicationTest {

    @Test
    public void applicationSetsUpAnalyticsAndEditorForAnyScreen() {
        // Any activity will do, because the application object exists before the first screen is
        // created.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(activity.getApplication() instanceof StylePortraitApplication);
        assertSame(activity.getApplicationContext(), PhotoEditorApplication.getAppContext());
        AnalyticsHelper.launchStylePortrait(activity);
        // The message must match the whole string exactly, including the trailing "/0".
        assertTrue(ShadowLog.getLogsForTag("GaGtmUtils").stream()
                .anyMatch(l -> l.msg.equals("event app/launch/style portrait/0")));
    }
}
