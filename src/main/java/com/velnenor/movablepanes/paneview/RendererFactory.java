package com.velnenor.movablepanes.paneview;

import com.velnenor.movablepanes.animation.Renderer;

/**
 * Class to create a renderer with the state of the corresponding view.
 * <p>
 * Through this class renderers can also be recycled.
 */
public interface RendererFactory {

    /**
     * Creates a renderer that will animate the addition of a page.
     *
     * @param startPane The pane we start in.
     * @return Returns a Renderer, or null if there should be no animation.
     */
    Renderer getAddRenderer(int startPane);

    /**
     * Creates a renderer that will animate a movement from a one pane to another.
     *
     * @param startPane The pane we start in.
     * @return Returns a Renderer, or null if there should be no animation.
     */
    Renderer getMoveRenderer(int startPane);

    /**
     * Creates a renderer that will animate the deletion of the page.
     *
     * @return Returns a Renderer, or null if there should be no animation.
     */
    Renderer getDeleteRenderer();

    /**
     * Creates a renderer which should display the page unmoved.
     *
     * @param startPane The pane we start in.
     * @return Returns a Renderer, or null if there should be no animation.
     */
    Renderer getStandardRenderer(int startPane);

    /**
     * Recycles a renderer to be used by other pages.
     *
     * @param renderer Renderer to be recycled.
     */
    void recycle(Renderer renderer);
}
