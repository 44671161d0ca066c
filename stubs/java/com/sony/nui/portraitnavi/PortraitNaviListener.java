/*
 * Stand-in for the vendor face-navigation engine (com.sony.nui.portraitnavi): the guidance it
 * gives. Written for this project from its callers.
 */
package com.sony.nui.portraitnavi;

import com.sony.sba.FaceData;

public interface PortraitNaviListener {
    void onUpdateFace(FaceData[] faces);

    void onNotFind();

    void onNotFindOneOfYou();

    void onTiltLeft();

    void onTiltRight();

    void onTiltUp();

    void onTiltDown();

    void onPutFurther();

    void onBringCloser();

    void onGetCloser();

    void onStandFurtherAway();

    void onFixed();
}
