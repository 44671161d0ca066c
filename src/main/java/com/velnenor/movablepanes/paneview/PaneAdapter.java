package com.velnenor.movablepanes.paneview;

import android.widget.ListAdapter;

/**
 * ListAdapter that help the {@link PaneView} layout children,
 * and tell if they are interactive or not.
 */
public interface PaneAdapter extends ListAdapter {

    /**
     * Tells if the view at position is interactive or not.
     *
     * @param position The position of the view.
     * @return True if it's interactive, false otherwise.
     */
    boolean isInteractive(int position);

    /**
     * Returns the number of panes this adapted data set will be shown in.
     *
     * @return The number of panes.
     */
    int getNumberOfPanes();

    /**
     * Fills in the location of the item at the given position.
     *
     * @param position The position in the dataset.
     * @param outLocation The location to fill in.
     */
    void getLocation(int position, PaneLocation outLocation);
}
