/*
 * Application subclass whose onCreate, which runs when the process starts, sets up analytics tag
 * management and then initializes the photo editor with the application context.
 */
package com.velnenor.android.addoncamera.styleportrait;

import android.app.Application;

import com.velnenor.styleeditor.PhotoEditorApplication;
import com.velnenor.styleportrait.neo.analytics.TagManagerHelper;

public class StylePortraitApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TagManagerHelper.setupGtm(getApplicationContext());
        PhotoEditorApplication pa = new PhotoEditorApplication();
        pa.init(getApplicationContext());
    }

}
