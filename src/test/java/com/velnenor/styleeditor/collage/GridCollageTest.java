/*
 * Checks the grid collage mode, which shows right after a three-picture start, by sending gestures
 * to the fragment's root view and reading the panes' GridCollageAdapter. setUp parses the same
 * grid_3_1 template at the pane size the fragment was given. Each resulting ImageElement's
 * rectangles then give template coordinates for panes, delete marks and plus marks, and x and y
 * turn those into root-view coordinates. The tests zoom and pan a pane, swap two panes by
 * long-press drag and compare drawn pixels, then delete a picture and add one back through the
 * album.
 */
package com.velnenor.styleeditor.collage;

import static com.velnenor.styleeditor.collage.CollageTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.movablepanes.paneview.PaneView;
import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.grid.model.GridCollageAdapter;
import com.velnenor.styleeditor.collage.grid.model.PaneData;
import com.velnenor.styleeditor.collage.svg.SVGParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridCollageTest {

    private CollageLaunchActivity mActivity;
    private View mRoot;
    private PaneView mPanes;
    private GridCollageAdapter mAdapter;
    private List<ImageElement> mElements;

    @Before
    public void setUp() throws Exception {
        setUpHost();
        mActivity = createCollage(3).get();
        GridCollageFragment fragment = (GridCollageFragment) mActivity.getFragmentManager()
                .findFragmentById(R.id.placeholder);
        mRoot = fragment.getView();
        mPanes = (PaneView) mRoot.findViewById(R.id.favorites_pane_view);
        mAdapter = (GridCollageAdapter) mPanes.getAdapter();
        int[] size = fragment.getArguments().getIntArray(CollageLaunchActivity.PANE_SIZE);
        // Parsing the template at the fragment's PANE_SIZE keeps these rectangles at the same
        // scale as the drawn panes.
        mElements = SVGParser.getInstance(mActivity, size[0], size[1]).parseSVG(R.raw.grid_3_1);
    }

    /** Where a point of the template appears in the fragment's view (shapes are drawn 3 px in). */
    private float x(float templateX) {
        // With the pane view at left 0, template x 100 lands at 103 in the root view.
        return mPanes.getLeft() + templateX + 3;
    }

    private float y(float templateY) {
        return mPanes.getTop() + templateY + 3;
    }

    private RectF pane(int i) {
        return mElements.get(i).getPositionRectFForDraw();
    }

    @Test
    public void panesZoomPanAndSwapByLongPressDrag() {
        assertEquals(3, mPanes.getChildCount());
        List<Bitmap> pictures = new ArrayList<Bitmap>(mActivity.getPicBitmaps());
        RectF top = pane(0);

        // The first finger lands on the pane, the second one beyond it.
        twoFingers(mRoot, x(top.left + 100), y(top.centerY()), 180, 2f, 0, 6);
        // The fingers started at template x left + 10 and left + 190 and ended 360 apart. Any zoom
        // above 1.3 and up to 3 is accepted.
        float scale = mAdapter.getItem(0).getScaleFactor();
        assertTrue("zoomed to " + scale, scale > 1.3f && scale <= 3f);

        float left = mAdapter.getItem(0).getLeft();
        // Dragging 40 px right on the zoomed picture must push its left edge right.
        touch(mRoot, MotionEvent.ACTION_DOWN, x(top.centerX()), y(top.centerY()));
        touch(mRoot, MotionEvent.ACTION_MOVE, x(top.centerX()) + 20, y(top.centerY()));
        touch(mRoot, MotionEvent.ACTION_MOVE, x(top.centerX()) + 40, y(top.centerY()));
        touch(mRoot, MotionEvent.ACTION_UP, x(top.centerX()) + 40, y(top.centerY()));
        assertTrue("panned", mAdapter.getItem(0).getLeft() > left);

        RectF from = pane(1);
        RectF to = pane(2);
        // A touch down on pane 1 followed by 700 ms of idle time makes a long press. The moves
        // then drag to pane 2's centre, and the up drops it there.
        touch(mRoot, MotionEvent.ACTION_DOWN, x(from.centerX()), y(from.centerY()));
        CollageTestHost.wait(700);
        touch(mRoot, MotionEvent.ACTION_MOVE, x((from.centerX() + to.centerX()) / 2), y(to.centerY()));
        touch(mRoot, MotionEvent.ACTION_MOVE, x(to.centerX()), y(to.centerY()));
        touch(mRoot, MotionEvent.ACTION_UP, x(to.centerX()), y(to.centerY()));
        // After the swap the adapter still has three items; the bitmaps of panes 1 and 2 are
        // exchanged and pane 0 is untouched.
        assertEquals(3, mAdapter.getCount());
        assertSame(pictures.get(0), mAdapter.getItem(0).getBitmap());
        assertSame(pictures.get(2), mAdapter.getItem(1).getBitmap());
        assertSame(pictures.get(1), mAdapter.getItem(2).getBitmap());
        assertEquals(3, mPanes.getChildCount());

        // The first draw is thrown away. The 3 s wait lets delayed work after the drop finish, and
        // the second draw is the one checked.
        draw();
        CollageTestHost.wait(3000);
        Bitmap screen = draw();
        // Sampled at the pane centres, pane 2 now shows picture 1's colour and pane 1 shows
        // picture 2's.
        assertColor(color(1), screen.getPixel((int) x(to.centerX()), (int) y(to.centerY())));
        assertColor(color(2), screen.getPixel((int) x(from.centerX()), (int) y(from.centerY())));
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(mRoot.getWidth(), mRoot.getHeight(),
                Bitmap.Config.ARGB_8888);
        mRoot.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void assertColor(int expected, int actual) {
        // Red, green and blue must each be within 11 of the expected value, and alpha is not
        // compared. This tolerance absorbs what JPEG does to the solid colours.
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    @Test
    public void deleteLeavesAPlusThatAddsAPictureBack() throws Exception {
        // The delete and plus rectangles come from the parsed template, so the taps land where
        // pane 0 draws them.
        RectF delete = mElements.get(0).getDeleteRect();
        tap(mRoot, x(delete.centerX()), y(delete.centerY()));
        assertEquals("the first tap only focuses the pane", 3, mActivity.getPicBitmaps().size());
        assertEquals(PaneData.PaneDataType.PICTURE, mAdapter.getItem(0).getDataType());

        // The second tap on the same spot deletes: the pane becomes a CROSS and its bitmap leaves
        // the activity's list.
        tap(mRoot, x(delete.centerX()), y(delete.centerY()));
        assertEquals(PaneData.PaneDataType.CROSS, mAdapter.getItem(0).getDataType());
        assertEquals(2, mActivity.getPicBitmaps().size());

        RectF plus = mElements.get(0).getPlusRect();
        tap(mRoot, x(plus.centerX()), y(plus.centerY()));
        // Tapping the plus asks the album for a picture; picture(5) comes back and is appended as
        // the third bitmap.
        pickFromAlbum(mActivity, picture(5));
        assertEquals(PaneData.PaneDataType.PICTURE, mAdapter.getItem(0).getDataType());
        assertEquals(3, mActivity.getPicBitmaps().size());
        assertSame(mActivity.getPicBitmaps().get(2), mAdapter.getItem(0).getBitmap());
        // A non-zero pixel at (100, 100) shows the bitmap holds picture content rather than
        // transparent black.
        int centre = mAdapter.getItem(0).getBitmap().getPixel(100, 100);
        assertNotEquals(0, centre);
    }
}
