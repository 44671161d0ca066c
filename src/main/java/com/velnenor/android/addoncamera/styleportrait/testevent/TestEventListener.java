/*
 * Callback contract with a single hook for being told that a picture has been taken.
 */
package com.velnenor.android.addoncamera.styleportrait.testevent;

public interface TestEventListener {

    public void onPictureTaken();

}
