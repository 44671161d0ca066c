package com.velnenor.styleeditor;

import android.content.Context;

import com.velnenor.uniformnatureinfo.UniformNatureFactory;

/**
 * The application class of the photo editor.
 */
public class PhotoEditorApplication {

    private static volatile Context context;

    /**
     * Sets the application context and forwards it to all members who need it.
     * @param context The application context.
     */
    public void init(Context context) {
        PhotoEditorApplication.context = context;
        UniformNatureFactory.create(PhotoEditorApplication.context);
    }

    /**
     * The method returns the application context which shouldn't be stored.
     * @return application context.
     */
    public static Context getAppContext() {
        return context;
    }

}
