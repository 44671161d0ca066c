/*
 * Supplies the animation renderers for pane adds, moves and deletes, and lets callers queue
 * one-shot overrides. Add renderers come only from setNextAddRenderer entries, each consumed by
 * the first getAddRenderer for its position; moves get a pooled SpringMoveRenderer whatever the
 * id; deletes get a freshly configured ScaleAlphaRenderer unless a skip count is pending; recycle
 * hands Recyclable renderers back.
 */
package com.velnenor.movablepanes.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.velnenor.movablepanes.animation.Renderer;
import com.velnenor.movablepanes.animation.ScaleAlphaRenderer;
import com.velnenor.movablepanes.animation.SpringMoveRenderer;
import com.velnenor.movablepanes.paneview.RendererFactory;

import java.util.HashMap;

public class BasicRendererFactory implements RendererFactory {

    /**
     * One pending override per position; setting a second for the same position replaces the
     * first.
     */
    private HashMap<Integer, Renderer> mOverrideAddRenderers = new HashMap<Integer, Renderer>();
    private final Interpolator mAddInterpolator = new AccelerateInterpolator(1.5f);
    private int mIgnoreNextDeleteRendererRequest;

    public void setNextAddRenderer(Renderer renderer, int position) {
        mOverrideAddRenderers.put(position, renderer);
    }

    /**
     * Replaces rather than adds to the count: with 2, the next two getDeleteRenderer calls return
     * null and the third gets a renderer; zero or negative skips none.
     */
    public void ignoreNextGetDeleteRenderer(int count) {
        mIgnoreNextDeleteRendererRequest = count;
    }

    @Override
    public Renderer getAddRenderer(int position) {
        // Null when no override is queued, so by default adds get no renderer.
        if (mOverrideAddRenderers.containsKey(position)) {
            return mOverrideAddRenderers.remove(position);
        } else {
            return null;
        }
    }

    @Override
    public Renderer getMoveRenderer(int id) {
        return SpringMoveRenderer.obtain();
    }

    @Override
    public Renderer getStandardRenderer(int id) {
        return null;
    }

    @Override
    public Renderer getDeleteRenderer() {
        ScaleAlphaRenderer deleteRenderer = null;
        if (mIgnoreNextDeleteRendererRequest > 0) {
            mIgnoreNextDeleteRendererRequest--;
        } else {
            deleteRenderer = ScaleAlphaRenderer.obtain();
            deleteRenderer.setProperties(400,
                                         mAddInterpolator,
                                         255,
                                         0,
                                         1.0f,
                                         0.25f);
        }
        return deleteRenderer;
    }

    @Override
    public void recycle(Renderer renderer) {
        // Renderers that are not Recyclable are ignored.
        if (renderer instanceof Recyclable) {
            ((Recyclable) renderer).recycle();
        }
    }
}
