/*
 * Each drawable keeps a parent matrix and a local matrix; getLocalGlobalMatrix() multiplies global
 * by local, so local moves act on the quad first. Local moves post-multiply in call order, so the
 * last call acts first on the vertices: translate then scale scales the quad, then moves it. A
 * subclass's render() puts its program in use, binds textures with bindTexture and calls drawQuad,
 * which feeds the shared quad and the combined matrix. The shader must declare uMvpMatrix,
 * aPosition and aTexCoord.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A drawable of the GL view: a unit quad placed by the global matrix of its parent times its own
 * local moves (translate, scale, rotate in radians), drawn with its shader program.
 */
public abstract class RenderBase {
    /** x, y, z, u, v of a quad from -1 to 1. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f, 1f,
            1f, -1f, 0f, 1f, 1f,
            -1f, 1f, 0f, 0f, 0f,
            1f, 1f, 0f, 1f, 0f};

    private final Context mContext;
    /**
     * Four vertices of 5 floats (20 bytes) each; v is 1 at the bottom edge and 0 at the top.
     */
    protected final View mRootView;
    protected float[] mGlobalMatrix = new float[16];
    protected float[] mSequencedLocalMatrix = new float[16];
    /**
     * Reused for every call, so the array returned by getLocalGlobalMatrix is overwritten by the
     * next call.
     */
    private final float[] mLocalGlobal = new float[16];
    private final FloatBuffer mQuad;
    protected int mProgram;

    public RenderBase(Context context, View rootView) {
        mContext = context;
        mRootView = rootView;
        Matrix.setIdentityM(mGlobalMatrix, 0);
        Matrix.setIdentityM(mSequencedLocalMatrix, 0);
        // A direct buffer in native byte order, as glVertexAttribPointer needs for client-side
        // arrays.
        mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mQuad.put(QUAD).position(0);
    }

    public Context getContext() {
        return mContext;
    }

    public void setShaderProgram(int program) {
        mProgram = program;
    }

    /** Sets the parent's matrix; the local moves start again from none. */
    public void setGlobalMatrix(float[] matrix) {
        // The array must hold at least 16 floats.
        System.arraycopy(matrix, 0, mGlobalMatrix, 0, 16);
        Matrix.setIdentityM(mSequencedLocalMatrix, 0);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(mSequencedLocalMatrix, 0, x, y, z);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(mSequencedLocalMatrix, 0, x, y, z);
    }

    /** Rotates about the x, y and z axes, in radians. */
    public void rotate(float x, float y, float z) {
        // Applied x, then y, then z; since each post-multiplies, a vertex is turned about z first.
        // Zero angles are skipped.
        if (x != 0f) {
            Matrix.rotateM(mSequencedLocalMatrix, 0, (float) Math.toDegrees(x), 1f, 0f, 0f);
        }
        if (y != 0f) {
            Matrix.rotateM(mSequencedLocalMatrix, 0, (float) Math.toDegrees(y), 0f, 1f, 0f);
        }
        if (z != 0f) {
            Matrix.rotateM(mSequencedLocalMatrix, 0, (float) Math.toDegrees(z), 0f, 0f, 1f);
        }
    }

    public float[] getLocalGlobalMatrix() {
        Matrix.multiplyMM(mLocalGlobal, 0, mGlobalMatrix, 0, mSequencedLocalMatrix, 0);
        return mLocalGlobal;
    }

    /**
     * Draws the quad with the program; the subclass has put the program in use and bound its
     * textures and uniforms.
     */
    protected void drawQuad() {
        int matrix = GLES20.glGetUniformLocation(mProgram, "uMvpMatrix");
        GLES20.glUniformMatrix4fv(matrix, 1, false, getLocalGlobalMatrix(), 0);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mQuad.position(0);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 20, mQuad);
        GLES20.glEnableVertexAttribArray(position);
        // Offset 3 floats, so the texture-coordinate pointer starts at the first u.
        mQuad.position(3);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 20, mQuad);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four strip vertices make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled again so the arrays stay off for the next drawable's draw.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /**
     * Leaves the new texture bound to the active unit, with no storage yet.
     */
    protected static int createTexture() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    protected static void bindTexture(int unit, int texture, int program, String uniform) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, uniform), unit);
    }

    protected static void deleteTexture(int texture) {
        // 0 is skipped, since it is GL's name for no texture.
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[] {texture}, 0);
        }
    }

    public abstract void render();

    /**
     * Does nothing by default; subclasses free their own GL objects here.
     */
    public void release() {
    }
}
