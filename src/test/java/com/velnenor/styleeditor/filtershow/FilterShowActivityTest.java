package com.velnenor.styleeditor.filtershow;

import static com.velnenor.styleeditor.EditorHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.filtershow.imageshow.ImagePreviewItem;
import com.velnenor.styleeditor.filtershow.imageshow.ImageShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The style editor as Android starts it, on a portrait in the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterShowActivityTest {

    private FilterShowActivity activity;

    @Before
    public void setUp() throws Exception {
        newProcess();
        install("sweet", false, FACE, FILTER);
        install("mono", false, FILTER);
        install("framed", false, DECO);
        app().getSharedPreferences("StylePortrait_sp", 0).edit()
                .putBoolean("need_show_terms_for_first_use", false).commit();
    }

    private FilterShowActivity start(Uri uri) throws Exception {
        Intent intent = new Intent(Intent.ACTION_EDIT, uri)
                .setClassName(app(), FilterShowActivity.class.getName());
        activity = Robolectric.buildActivity(FilterShowActivity.class, intent).setup().get();
        idleUntil(() -> list().getChildCount() == 5);
        settle();
        return activity;
    }

    private LinearLayout list() {
        return (LinearLayout) activity.findViewById(R.id.listStyles);
    }

    private int centre() {
        ImageShow show = (ImageShow) activity.findViewById(R.id.imageShow);
        Bitmap b = shot(show);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void loadsThePhotoListsTheStylesAndRendersTheChosenOne() throws Exception {
        start(portrait("p.jpg", null));
        assertTrue(activity.findViewById(R.id.faceButton).isEnabled());
        String[] titles = {"None", "sweet", "mono", "framed"};
        for (int i = 0; i < titles.length; i++) {
            ImagePreviewItem item = (ImagePreviewItem) list().getChildAt(i + 1);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.style_item_txt)).getText());
            assertNotNull(item.getImageView().getDrawable());
        }
        int before = centre();
        ImageShow show = (ImageShow) activity.findViewById(R.id.imageShow);
        list().getChildAt(3).performClick();
        idleUntil(() -> show.hasModifications() && centre() != before);
        int grey = centre();
        assertEquals((grey >> 16) & 0xff, grey & 0xff, 12);

        list().getChildAt(1).performClick();
        idleUntil(() -> !show.hasModifications() && centre() == before);
    }
}
