/*
 * Drives the free-form collage mode of CollageLaunchActivity with three pictures, using the
 * CollageTestHost gestures on the FreeCollageView. It reads the view's FreeCollage model through
 * the private mFreeCollage field. setUp switches to free mode with the free button, then findView
 * fetches both the view and the model; an action that rebuilds the view, such as a new picture
 * count, needs findView again. The tests check layer selection order, dragging, pinch scaling,
 * rotation snapping, deletion and filling an empty layer from the album.
 */
package com.velnenor.styleeditor.collage;

import static com.velnenor.styleeditor.collage.CollageTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.free.FreeCollageView;
import com.velnenor.styleeditor.collage.free.model.FreeCollage;
import com.velnenor.styleeditor.collage.free.model.Layer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * The layers time taps with System.currentTimeMillis(); robolectric.properties instruments their
 * package, which puts that on the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCollageTest {

    private CollageLaunchActivity mActivity;
    private FreeCollageView mView;
    private FreeCollage mCollage;

    @Before
    public void setUp() throws Exception {
        setUpHost();
        mActivity = createCollage(3).get();
        mActivity.findViewById(R.id.free).performClick();
        idle();
        findView();
    }

    /**
     * The free view is taken as the first child of collage_layout, so anything placed before it in
     * the container would be picked instead.
     */
    private void findView() {
        ViewGroup container = (ViewGroup) mActivity.findViewById(R.id.collage_layout);
        mView = (FreeCollageView) container.getChildAt(0);
        mCollage = ReflectionHelpers.getField(mView, "mFreeCollage");
    }

    /**
     * Centre of the layer's unscaled box: its position plus half its width. cy does the same with
     * the height.
     */
    private static float cx(Layer layer) {
        return layer.getX() + layer.getWidth() / 2f;
    }

    private static float cy(Layer layer) {
        return layer.getY() + layer.getHeight() / 2f;
    }

    @Test
    public void layersSelectMoveScaleRotateAndDelete() {
        assertEquals(3, mCollage.getLayerCount());
        // Layers are stacked from the last template shape up to the first one.
        Layer bottom = mCollage.getLayer(0);
        assertFalse(bottom.getForNew());

        // Tapping the bottom layer selects it and moves it to the top of the stack, so its index
        // becomes 2 of 3.
        tap(mView, cx(bottom), cy(bottom));
        assertEquals(2, mView.getSelectedLayerIndex());
        assertSame(bottom, mCollage.getTopLayer());

        float x = bottom.getX();
        float y = bottom.getY();
        touch(mView, MotionEvent.ACTION_DOWN, cx(bottom), cy(bottom));
        touch(mView, MotionEvent.ACTION_MOVE, cx(bottom) + 10, cy(bottom));
        touch(mView, MotionEvent.ACTION_MOVE, cx(bottom) + 40, cy(bottom) + 20);
        touch(mView, MotionEvent.ACTION_UP, cx(bottom) + 40, cy(bottom) + 20);
        // The finger moves 40 px right, but the expected shift is 30: only the motion after the
        // first 10 px move counts, while y gets its full 20.
        assertEquals(x + 30, bottom.getX(), 0.01f);
        assertEquals(y + 20, bottom.getY(), 0.01f);

        float scale = bottom.getScaleFactor();
        // The first finger lands at cx + 80 - 90 = cx - 10, inside the layer, and the second at cx
        // + 170; the fingers end 360 px apart.
        twoFingers(mView, cx(bottom) + 80, cy(bottom), 180, 2f, 0, 6);
        assertTrue(bottom.getScaleFactor() > scale);

        // Turned to 88.5 degrees: within 2 degrees of 90, so it snaps to 90.
        float angle = bottom.getRotationAngle();
        // The turn is the difference to 88.5, so the gesture ends at 88.5 degrees whatever the
        // starting angle was.
        twoFingers(mView, cx(bottom) + 80, cy(bottom), 180, 1f, 88.5f - angle, 10);
        assertEquals(90f, bottom.getRotationAngle(), 0f);

        // The delete button sits on the layer's top right corner, turned with the layer.
        float s = bottom.getScaleFactor();
        // The corner offset (dx, dy) is rotated by the layer angle. At 90 degrees it becomes (-dy,
        // dx), that is (s * height / 2, s * width / 2) from the centre.
        double a = Math.toRadians(bottom.getRotationAngle());
        float dx = s * bottom.getWidth() / 2;
        float dy = -s * bottom.getHeight() / 2;
        // Moves the clock 200 ms on before the delete tap; the layers' tap timing reads this
        // clock.
        CollageTestHost.wait(200);
        tap(mView, cx(bottom) + (float) (dx * Math.cos(a) - dy * Math.sin(a)),
                cy(bottom) + (float) (dx * Math.sin(a) + dy * Math.cos(a)));
        assertEquals(2, mCollage.getLayerCount());
        assertEquals(2, mActivity.getPicBitmaps().size());
        assertFalse(mActivity.getPicBitmaps().contains(bottom.getBitmap()));
    }

    @Test
    public void plusOnAnEmptyLayerAddsAPicture() throws Exception {
        // The picture-count button opens a five-item menu. The item with id 4 asks for four
        // pictures, which rebuilds the view and leaves a new empty layer at index 0.
        mActivity.findViewById(R.id.pictureNum).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(5, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(4));
        idle();
        findView();
        assertEquals(4, mCollage.getLayerCount());
        Layer empty = mCollage.getLayer(0);
        assertTrue(empty.getForNew());

        // The first tap brings the empty layer to the top. After 200 ms a second tap asks the
        // album for a picture, which is answered with picture(4).
        tap(mView, cx(empty), cy(empty));
        assertSame(empty, mCollage.getTopLayer());
        CollageTestHost.wait(200);
        tap(mView, cx(empty), cy(empty));
        pickFromAlbum(mActivity, picture(4));

        assertFalse(empty.getForNew());
        // The added bitmap is appended as the fourth entry of the activity's list and becomes the
        // layer's bitmap.
        assertEquals(4, mActivity.getPicBitmaps().size());
        Bitmap added = mActivity.getPicBitmaps().get(3);
        assertSame(added, empty.getBitmap());
    }
}
