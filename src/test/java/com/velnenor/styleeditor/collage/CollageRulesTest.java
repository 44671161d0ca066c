/*
 * Checks the collage rules directly, without starting activities: which template ids
 * CollageConfigurer lists for each picture count, what SVGParser builds from grid and free
 * templates, where SVGHandler.doPath stops, how both SVG frame parsers read a group's shadow
 * radius, and how RotationGestureDetector with RotationGestureListener snaps a BackgroundLayer's
 * angle. The rotation test builds two-finger MotionEvents by hand through rotate and event.
 */
package com.velnenor.styleeditor.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.free.model.BackgroundLayer;
import com.velnenor.styleeditor.collage.free.model.RotationGestureListener;
import com.velnenor.styleeditor.collage.svg.SVGFrameHandler;
import com.velnenor.styleeditor.collage.svg.SVGHandler;
import com.velnenor.styleeditor.collage.svg.SVGParser;
import com.velnenor.styleeditor.collage.utils.RotationGestureDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class CollageRulesTest {

    /**
     * Every picture count from 2 to 6 has five grid and three to five free templates, and each
     * template holds one pane per picture, with its plus and delete icons on the pane.
     */
    @Test
    public void templatesArePickedByPictureCount() {
        // Templates are parsed into a 600 x 800 space; each grid pane's parent size must fit
        // inside it and touch at least one side, so the fit keeps the template's shape.
        SVGParser parser = SVGParser.getInstance(RuntimeEnvironment.getApplication(), 600, 800);
        // Indexed by count minus 2: four free templates for 2 pictures, five for 3, four for 4,
        // three each for 5 and 6.
        int[] freeCounts = {4, 5, 4, 3, 3};
        for (int n = 2; n <= 6; n++) {
            List<Integer> grids = CollageConfigurer.getResourceIds(false, false, n);
            List<Integer> frees = CollageConfigurer.getResourceIds(false, true, n);
            assertEquals(5, grids.size());
            // The first flag does not change how many ids come back.
            assertEquals(5, CollageConfigurer.getResourceIds(true, false, n).size());
            assertEquals(freeCounts[n - 2], frees.size());
            assertEquals(frees.size(), CollageConfigurer.getResourceIds(true, true, n).size());
            for (int template : grids) {
                List<ImageElement> panes = parser.parseSVG(template);
                assertEquals(n, panes.size());
                for (int i = 0; i < n; i++) {
                    ImageElement pane = panes.get(i);
                    assertEquals(i, pane.getId());
                    assertTrue(pane.getParentWidth() <= 600 && pane.getParentHeight() <= 800);
                    assertTrue(pane.getParentWidth() == 600 || pane.getParentHeight() == 800);
                    // The icons' centres are cut to int for Region.contains and must lie inside
                    // the pane's region.
                    for (RectF icon : new RectF[] {pane.getPlusRect(), pane.getDeleteRect()}) {
                        assertTrue("template " + n + " pane " + i, pane.getContainRegion()
                                .contains((int) icon.centerX(), (int) icon.centerY()));
                    }
                }
            }
            for (int template : frees) {
                List<ImageElement> layers = parser.parseSVG(template);
                assertEquals(n, layers.size());
                for (ImageElement layer : layers) {
                    RectF rect = layer.getOrignalRect();
                    assertTrue(rect.width() >= 1 && rect.height() >= 1);
                }
            }
        }
        // Counts outside 2 to 6 give null instead of a list.
        assertNull(CollageConfigurer.getResourceIds(false, false, 1));
        assertNull(CollageConfigurer.getResourceIds(false, true, 7));

        // A free layer keeps its unrotated size and its turn: collage_free_2_1's first shape is
        // 180 x 220 at (140, 180), turned by -8 degrees, in a 400 x 500 template shown at 1.5.
        ImageElement first = parser.parseSVG(R.raw.collage_free_2_1).get(0);
        assertEquals(-8f, first.getRotation(), 0.01f);
        assertEquals(new RectF(75, 105, 345, 435), first.getOrignalRect());
    }

    /** Numbers after a close end the path data there (they used to loop for ever). */
    @Test
    public void pathDataEndsAtNumbersAfterClose() throws InterruptedException {
        // Parsing runs on a daemon thread with a 20 s join, so a parse that never ends fails the
        // assertion with empty bounds instead of hanging the run, and the thread does not keep the
        // JVM alive. "M0 0 h30 v3 z" spans 30 x 3, and the "5 5 h9" after it must add nothing.
        RectF bounds = new RectF();
        Thread parse = new Thread(
                () -> SVGHandler.doPath("M0 0 h30 v3 z 5 5 h9").computeBounds(bounds, true));
        parse.setDaemon(true);
        parse.start();
        parse.join(20000);
        assertEquals(new RectF(0, 0, 30, 3), bounds);
    }

    /** A shape in a group with a shadow radius takes the radius from it, not its offsets. */
    @Test
    public void groupShadowRadiusIsNoShadowOffset() throws Exception {
        // The group carries shadow-radius 2 and the path inside it is the last element parsed;
        // both the collage handler and the engine's deco parser must give it that radius with
        // offsets summing to 0.
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"30\">"
                + "<g shadow-radius=\"2\"><path d=\"M0 0 h4 v4 z\" fill=\"#ff0000\"/></g></svg>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handler is driven through a namespace-aware SAX reader, as the svg root declares a
        // namespace.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        List<ImageElement> collage = new ArrayList<>();
        reader.setContentHandler(new SVGFrameHandler(collage, 40, 30));
        reader.parse(new InputSource(new StringReader(svg)));
        ImageElement shape = collage.get(collage.size() - 1);
        assertEquals(2f, shape.getShadowRadius(), 0.01f);
        assertEquals(0f, shape.getShadowDx() + shape.getShadowDy(), 0f);

        List<com.velnenor.styleportrait.engine.deco.ImageElement> frame =
                com.velnenor.styleportrait.engine.deco.svg.SVGParser.getInstance(
                        RuntimeEnvironment.getApplication(), 40, 30).parseSVGEx(svg.getBytes(),
                        com.velnenor.styleportrait.engine.deco.svg.SVGParser.SVGObject.FRAME);
        com.velnenor.styleportrait.engine.deco.ImageElement decoShape = frame.get(frame.size() - 1);
        assertEquals(2f, decoShape.getShadowRadius(), 0.01f);
        assertEquals(0f, decoShape.getShadowDx() + decoShape.getShadowDy(), 0f);
    }

    /** Rotations snap to 0, 90, 180 and 270 degrees either way when within 2 degrees of them. */
    @Test
    public void rotationSnapsNearRightAngles() {
        // {angle at the start, turn, angle shown}
        float[][] turns = {{0, 1.5f, 0}, {0, -1.9f, 0}, {0, 88.5f, 90}, {0, 91.8f, 90},
                {0, 92.5f, 92.5f}, {0, -88.2f, -90}, {0, 178.5f, 180}, {0, -179f, -180},
                {180, 89f, 270}, {-180, -88.5f, -270}, {0, 45f, 45}};
        // The snap leaves angles unwrapped: 180 + 89 = 269 snaps to 270, -180 - 88.5 = -268.5 to
        // -270, and 92.5, more than 2 away from 90, stays.
        for (float[] turn : turns) {
            // The fourth argument is the starting angle from the table.
            BackgroundLayer layer = new BackgroundLayer(
                    Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0, 0, turn[0], 1, 0,
                    100, 100);
            RotationGestureDetector detector = new RotationGestureDetector(
                    new RotationGestureListener(layer));
            rotate(detector, turn[1]);
            assertEquals("turned by " + turn[1], turn[2], layer.getRotationAngle(), 0.01f);
        }
    }

    /** Two fingers 100 px apart, turned in steps of at most 30 degrees. */
    private static void rotate(RotationGestureDetector detector, float degrees) {
        // Both fingers go down at angle 0, the second as ACTION_POINTER_DOWN with pointer index 1
        // in the index bits, then moves run from 0 to the full turn. For 88.5 degrees, ceil(2.95)
        // + 1 = 4 steps of 22.125, sent as five moves with i from 0 to 4.
        long t = SystemClock.uptimeMillis();
        detector.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 0));
        detector.onTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0));
        int steps = (int) Math.ceil(Math.abs(degrees) / 30) + 1;
        for (int i = 0; i <= steps; i++) {
            detector.onTouchEvent(event(t, MotionEvent.ACTION_MOVE, degrees * i / steps));
        }
    }

    /**
     * The two fingers sit 50 px either side of (200, 200) along the given angle: 0 degrees puts
     * them at (150, 200) and (250, 200), 90 degrees at (200, 150) and (200, 250). Every event uses
     * the same time for down and event time.
     */
    private static MotionEvent event(long time, int action, float degrees) {
        double a = Math.toRadians(degrees);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            float sign = i == 0 ? -1 : 1;
            coords[i].x = 200 + sign * 50 * (float) Math.cos(a);
            coords[i].y = 200 + sign * 50 * (float) Math.sin(a);
        }
        return MotionEvent.obtain(time, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
