package com.velnenor.movablepanes.paneview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Interface onto the PaneView to manipulate
 * the items inside of the view.
 * <p>
 * Items that are not added in the transformer will not be touched.
 * <p>
 * An item needs to be added through
 * {@link #addItemToDraw(Object, View)} to be taken
 * in consideration by the transformer, for other interactions.
 */
public interface Transformer {

    /**
     * Marks that the transformation can start.
     * <p>
     * Ideally a transformer should be set up and finished inside the same function.
     *
     * @param width Width of the container for the children in the widget.
     * @param height Height of the container for the children in the widget.
     * @return True if setup allowed to proceed to finish. False otherwise
     */
    boolean beginSetup(int width, int height);

    /**
     * Tells if the setup has been finished.
     *
     * @return True if the setup is finished, false otherwise.
     */
    boolean isSetupFinished();

    /**
     * Marks that the transformation has ended.
     */
    void finishSetup();

    /**
     * Update the graphical data in the view.
     */
    void update();

    /**
     * Tells if this view is selected or not in the transformer.
     *
     * @param view The item that we're checking for.
     * @return True if selected, false otherwise.
     */
    boolean isSelected(Object view);

    /**
     * Setup the view to be manipulated with the rect that it draws.
     *
     * @param view The item to set up.
     * @param drawRect The draw rectangle.
     */
    void setupItem(Object view, Rect drawRect);


    /**
     * Adds an item to be drawn with the given view.
     *
     * @param item The item to add.
     * @param view The view that will be drawn for the item.
     */
    void addItemToDraw(Object item, View view);

    /**
     * Obtains a rect where the view will be drawn in the widget.
     *
     * @param view The view to search the rect.
     * @param drawRectOut The rect to place the found draw rect.
     * @return True if the rect was found, false otherwise.
     */
    boolean getDrawRect(Object view, Rect drawRectOut);

    /**
     * Call draw to draw the items.
     *
     * @param canvas Canvas to draw on
     * @return True if there is more drawing to be done.
     */
    boolean draw(Canvas canvas);

    /**
     * Cleanup the items tracked by this transformer.
     */
    void cleanup();
}
