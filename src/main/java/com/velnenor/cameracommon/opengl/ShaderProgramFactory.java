/*
 * Builds linked GL programs for the frame classes. Each public create method reads a vertex and a
 * fragment GLSL source from raw resources, compiles both, links them and returns the program name.
 * A failed read, compile or link throws OpenGlException, with the GL info log for compile and link
 * failures. The GL calls act on the GL context current on the calling thread.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.GLES20;

import com.sonyericsson.cameracommon.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the shader programs of the frames from their GLSL sources (raw resources).
 */
public class ShaderProgramFactory {

    public static int createYuvFrameShaderProgram(Context context) {
        return create(context, R.raw.opengl_yuv_frame_vertex, R.raw.opengl_yuv_frame_fragment);
    }

    public static int createRgbFrameShaderProgram(Context context) {
        return create(context, R.raw.opengl_rgb_frame_vertex, R.raw.opengl_rgb_frame_fragment);
    }

    public static int createSimpleFrameShaderProgram(Context context) {
        return create(context, R.raw.opengl_simpleframe_vertex,
                R.raw.opengl_simpleframe_fragment);
    }

    public static int createCopyFrameShaderProgram(Context context) {
        return create(context, R.raw.opengl_copyframe_vertex, R.raw.opengl_copyframe_fragment);
    }

    /**
     * Program 0 stands for no program and is skipped.
     */
    public static void deleteShaderProgram(int program) {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
    }

    private static int create(Context context, int vertexId, int fragmentId) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, read(context, vertexId));
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, read(context, fragmentId));
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting the shaders after linking only marks them, since they stay attached to the
        // program and are freed when the program is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // On a link failure the program is deleted before throwing, so the caller never receives a
        // half-built program.
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new OpenGlException("link failed: " + log);
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 means compilation failed. The log is read before the shader is deleted,
        // because deleting it discards the log.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new OpenGlException("compile failed: " + log);
        }
        return shader;
    }

    private static String read(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Sources are decoded as UTF-8.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // An I/O failure becomes the same unchecked exception as a GL failure, naming the
            // resource id.
            throw new OpenGlException("cannot read shader " + rawId);
        }
    }
}
