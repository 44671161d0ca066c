/*
 * Installs one colour-filter style and a gallery portrait, presses the launcher's Start button,
 * checks that the launcher finishes after starting an ACTION_EDIT intent for FilterShowActivity,
 * then opens that editor with the same intent and waits for its style list to fill.
 */
package com.velnenor.styleeditor;

import static com.velnenor.styleeditor.EditorHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnenor.styleeditor.filtershow.FilterShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The editor's test launcher: its Start opens the style editor on a picture of the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {

    @Test
    public void startOpensTheStyleEditorOnAPicture() throws Exception {
        newProcess();
        install("mono", false, FILTER);
        portrait("666", null);
        // The launcher's first content child is a LinearLayout whose first child is the Start
        // button.
        TestActivity launcher = Robolectric.buildActivity(TestActivity.class).setup().get();
        LinearLayout root = (LinearLayout) ((ViewGroup) launcher.findViewById(android.R.id.content))
                .getChildAt(0);
        Button start = (Button) root.getChildAt(0);
        assertEquals("Start", start.getText().toString());
        start.performClick();
        // Start is expected to finish the launcher, so waiting for isFinishing also means the
        // intent has been sent.
        idleUntil(() -> launcher.isFinishing());
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals(FilterShowActivity.class.getName(), intent.getComponent().getClassName());
        // A null here would mean no declared activity matches the intent.
        assertTrue(app().getPackageManager().resolveActivity(intent, 0) != null);

        FilterShowActivity editor = Robolectric.buildActivity(FilterShowActivity.class, intent)
                .setup().get();
        // The editor loads its list on worker threads; the test waits for three entries although
        // only the style mono was installed.
        idleUntil(() -> ((ViewGroup) editor.findViewById(R.id.listStyles)).getChildCount() == 3);
        assertTrue(editor.findViewById(R.id.faceButton).isEnabled());
    }
}
