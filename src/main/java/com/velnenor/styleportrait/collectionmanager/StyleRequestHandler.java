/*
 * Lets Picasso load images addressed by URIs whose scheme is "style", decoding the URI path into a
 * bitmap through BitmapUtils.
 */
package com.velnenor.styleportrait.collectionmanager;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class StyleRequestHandler extends RequestHandler {

    private Context mContext;

    public StyleRequestHandler(Context ctx) {
        mContext = ctx;
    }

    public static final String SCHEME = "style://";

    public static final String STYLE = "style";

    @Override
    public boolean canHandleRequest(Request request) {
        String scheme = request.uri.getScheme();
        return (STYLE.equals(scheme));
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String pathFragment = request.uri.getPath();
        Bitmap bitmap = new BitmapUtils(this.mContext).getDecoPng(pathFragment);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
