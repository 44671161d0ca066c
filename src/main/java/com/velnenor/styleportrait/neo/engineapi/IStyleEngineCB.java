/*
 * Callbacks through which the renderer proxy reports engine preparation and finished picture
 * renders.
 */
package com.velnenor.styleportrait.neo.engineapi;

public interface IStyleEngineCB {
    public void callBack(boolean isSuccess);

    public void callBack(boolean isSuccess, String index, String styleName);

    public void renderFinish();
}
