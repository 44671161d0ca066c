/*
 * Holds a bitmap and shows it as a GL texture, uploading it on the first render after it is set.
 * setBitmap and release delete the texture, so the next render uploads the current bitmap again.
 * Rendering is skipped while the inherited program is 0 or there is no bitmap.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.View;

/**
 * A picture drawn as a texture: a bitmap, or a drawable drawn at the size of a rect.
 */
public class RgbFrame extends RenderBase {
    /**
     * Source pixels of the texture.
     */
    private Bitmap mBitmap;
    /**
     * GL texture name, 0 while the bitmap has not been uploaded.
     */
    private int mTexture;

    public RgbFrame(Context context, View rootView, Bitmap bitmap) {
        super(context, rootView);
        mBitmap = bitmap;
    }

    public RgbFrame(Context context, View rootView, int drawableId, Rect rect) {
        super(context, rootView);
        Drawable drawable = context.getDrawable(drawableId);
        // Math.max keeps an empty rect from reaching createBitmap, which rejects sizes of 0, so a
        // 0x0 rect gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()),
                Bitmap.Config.ARGB_8888);
        // Without a drawable the bitmap stays fully transparent.
        if (drawable != null) {
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new android.graphics.Canvas(bitmap));
        }
        mBitmap = bitmap;
    }

    protected void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Dropping the texture makes the next render upload the new bitmap.
        deleteTexture(mTexture);
        mTexture = 0;
    }

    @Override
    public void render() {
        if (mProgram == 0 || mBitmap == null) {
            return;
        }
        // The upload happens once and is reused on later frames until setBitmap or release clears
        // mTexture.
        if (mTexture == 0) {
            mTexture = createTexture();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        }
        GLES20.glUseProgram(mProgram);
        bindTexture(0, mTexture, mProgram, "uTexture");
        drawQuad();
    }

    @Override
    public void release() {
        deleteTexture(mTexture);
        mTexture = 0;
    }
}
