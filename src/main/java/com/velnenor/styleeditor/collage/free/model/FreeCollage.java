package com.velnenor.styleeditor.collage.free.model;

import java.util.ArrayList;
import java.util.List;

public class FreeCollage {

    private static final String TAG = FreeCollage.class.getSimpleName();
    private static final boolean DEBUG = false;
    public static final int INVALID_LAYER = -1;

    private int mWidth;
    private int mHeight;

    private boolean mIsDirty;

    /** The collage's layers */
    private ArrayList<Layer> mLayers = new ArrayList<Layer>();

    /* The collage's (optional) background layer */
    private BackgroundLayer mBackgroundLayer;

    /**
     * Listeners must not add or remove listeners from inside onFreeCollageUpdated, because the
     * list is being iterated during notification.
     */
    private final List<FreeCollageListener> mListeners = new ArrayList<FreeCollageListener>();

    private int mNextIndex;

    private int mInitialColor;

    public FreeCollage(int width, int height) {
        mWidth = width;
        mHeight = height;
        mIsDirty = false;
    }

    /**
     * Add a listener to listen the changes of layers
     * @param listener
     */
    public void addListener(FreeCollageListener listener) {
        mListeners.add(listener);
    }

    /**
     * Remove the listener
     * @param listener
     */
    public void removeListener(FreeCollageListener listener) {
        mListeners.remove(listener);
    }

    /**
    * Replace the current layer list with the given list.
    * A listener to this collage will be notified via onFreeCollageUpdated.
    *
    * @param layers
    */
    public void setLayers(List<Layer> layers) {
        mLayers.clear();
        // Copies the elements, so later changes to the caller's list do not affect the collage.
        mLayers.addAll(layers);
        handleChanged();
    }

    /**
     * Returns the height of this collage.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Returns the width of this collage.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns this collage's background layer, or null if no background layer
     * has been set for this collage.
     */
    public BackgroundLayer getBackgroundLayer() {
        return mBackgroundLayer;
    }

    /**
    * Sets a background layer to this collage. A listener to this collage will
    * be notified via onFreeCollageUpdated if the layer changed.
    *
    * @param backgroundLayer
    */
    public void setBackgroundLayer(BackgroundLayer backgroundLayer) {

        if (mBackgroundLayer == backgroundLayer) {
            return;
        }
        mBackgroundLayer = backgroundLayer;
        handleChanged();
    }

    /**
     * Returns true if this collage or any of its layers is dirty.
     */
    public boolean isDirty() {
        return mIsDirty || hasDirtyLayer();
    }

    /**
     * Tells all layers to perform reset, they aren't dirty anymore. This should
     * be done after a rendering.
     */
    public void resetDirty() {
        mIsDirty = false;
        if (mBackgroundLayer != null) {
            mBackgroundLayer.resetDirty();
        }
        for (Layer layer : mLayers) {
            layer.resetDirty();
        }
    }

    /**
     * Returns true if this collage has no non-empty layers.
     */
    public boolean isEmpty() {
        for (Layer entry : mLayers) {
            if (entry.isEmpty() == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Empties the collage from layers. A listener to this collage will be
     * notified via onFreeCollageUpdated.
     */
    public void clear() {
        // When every layer is an empty placeholder, nothing is removed and no listener is
        // notified.
        if (isEmpty() == false) {
            mLayers.clear();
            handleChanged();
        }
    }

    /**
     * Returns number of layers, which includes empty placeholder layers.
     */
    public int getLayerCount() {
        return mLayers.size();
    }

    /**
     * Returns the layer of a specific layer index.
     */
    public Layer getLayer(int layerIndex) {
        // Throws for an index outside 0..getLayerCount() - 1.
        return mLayers.get(layerIndex);
    }

    /**
     * Return the top layer of the collage.
     *
     * @return top layer, null will be returned if we do not have any layer
     */
    public Layer getTopLayer() {
        return mLayers.isEmpty() ? null : (mLayers.get(mLayers.size() - 1));
    }

    /**
     * Add a new layer on the top, and shrink down previously top layer.
     *
     * @param layer
     */
    public void addLayer(Layer layer) {
        Layer topLayer = getTopLayer();

        /**
         * Add the new layer to the top, also shrink down the previously top
         * layer
         */
        if (topLayer != null) {
            topLayer.shrink();
        }

        mLayers.add(layer);
        handleChanged();

    }

    /**
     * Add a new layer at the location index specified.
     *
     * @param location
     * @param layer
     */
    public void addLayer(int location, Layer layer) {
        Layer topLayer = getTopLayer();

        /**
         * Add to top, need to shrink previously top layer
         */
        if (topLayer != null && location == getLayerCount()) {
            // Shrinks only when inserting at the end, i.e. when the new layer becomes the top.
            topLayer.shrink();
        }
        mLayers.add(location, layer);
        handleChanged();
    }

    /**
     * Remove the currently top layer in the collage. If there is any layer
     * beneath, expand it.
     */
    public void removeTopLayer() {
        if (mLayers.size() == 0) {
            return;
        }
        mLayers.remove(mLayers.size() - 1);
        Layer topLayer = getTopLayer();

        /**
         * The top layer was removed, need to expand the new top layer
         */
        if (topLayer != null) {
            topLayer.expand();
        }
        handleChanged();
    }

    /**
     * Removes the layer at the given index from the stack
     *
     * @param layerIndex
     */
    public void removeLayer(int layerIndex) {

        /**
         * If the top layer is removed, need to expand the new top layer
         */
        boolean deleteTopLayer = layerIndex == getLayerCount() - 1;
        mLayers.remove(layerIndex);
        Layer topLayer = getTopLayer();
        if (topLayer != null && deleteTopLayer) {
            topLayer.expand();
        }

        handleChanged();
    }

    /**
     * Remove all the layers except background layer
     */
    public void removeAllLayer() {
        mLayers.clear();
        handleChanged();
    }

    /**
     * Returns the current value and then increments it. handleChanged recomputes the value from
     * layer ids, so ids handed out here never collide with ids already in the collage.
     */
    public int getNewIndex() {
        return mNextIndex++;
    }

    public int moveLayerDown(int layerIndex) {

        if (layerIndex <= 0) {
            return layerIndex;
        }

        int newLayerIndex = layerIndex - 1;

        /**
         * If the layer is moved away from the top, need to expand the new top
         * layer
         */
        boolean moveLayerFromTop = layerIndex == getLayerCount() - 1;
        // After this removal, when the moved layer was the top, the layer now at the end becomes
        // the new top and is expanded. Reinserting at count - 2 places the moved layer just
        // beneath it.
        Layer layer = mLayers.remove(layerIndex);
        Layer topLayer = getTopLayer();
        if (topLayer != null && moveLayerFromTop) {
            topLayer.expand();
        }
        mLayers.add(newLayerIndex, layer);
        handleChanged();

        return newLayerIndex;
    }

    public int moveLayerUp(int layerIndex) {

        if (layerIndex >= mLayers.size() - 1) {
            return layerIndex;
        }

        int newLayerIndex = layerIndex + 1;

        Layer layer = mLayers.remove(layerIndex);
        Layer topLayer = getTopLayer();
        // The list is one shorter after the removal, so newLayerIndex == getLayerCount() means the
        // layer is about to be appended as the new top.
        if (topLayer != null && newLayerIndex == getLayerCount()) {
            topLayer.shrink();
        }
        mLayers.add(newLayerIndex, layer);
        handleChanged();

        return newLayerIndex;
    }

    /**
     * Returns the layer's index after the move. When it is already on top, or the list is empty,
     * returns getLayerCount() - 1, which is -1 for an empty list.
     */
    public int moveLayerTop(int layerIndex) {

        int newlayerIndex = getLayerCount() - 1;

        if (layerIndex >= newlayerIndex) {
            return newlayerIndex;
        }

        Layer layer = mLayers.remove(layerIndex);
        // layerIndex was below the top, so the layer found here is the old top, which now loses
        // its place.
        Layer topLayer = getTopLayer();
        if (topLayer != null) {
            topLayer.shrink();
        }
        // After the removal the list size equals newlayerIndex, so this appends the layer.
        mLayers.add(newlayerIndex, layer);
        handleChanged();

        return newlayerIndex;
    }

    public void notifyChanged() {
        for (FreeCollageListener l : mListeners) {
            l.onFreeCollageUpdated();
        }
    }

    private boolean hasDirtyLayer() {
        if (mBackgroundLayer != null && mBackgroundLayer.isDirty()) {
            return true;
        }
        for (Layer layer : mLayers) {
            if (layer.isDirty()) {
                return true;
            }
        }
        return false;
    }

    private void handleChanged() {
        mIsDirty = true;
        updateNextIndex();
        notifyChanged();
    }

    private void updateNextIndex() {
        // Starts at 0, so the next id is at least 1. For example, ids 2 and 5 give mNextIndex 6.
        int highest = 0;
        if (mBackgroundLayer != null) {
            highest = mBackgroundLayer.getId();
        }
        for (Layer layer : mLayers) {
            highest = Math.max(highest, layer.getId());
        }
        mNextIndex = highest + 1;
    }

    /**
     * The listener object used to get a call when a change to the collage's
     * state is made. A call to FreeCollageListener.onFreeCollageUpdated()
     * indicates that some of the collage's attributes was changed.
     */
    public static interface FreeCollageListener {
        public void onFreeCollageUpdated();
    }

    public void setInitialColor(int backgroundColor) {
        mInitialColor = backgroundColor;

    }

    public int getInitialColor() {
        return mInitialColor;
    }
}
