/*
 * Renders a video stream onto an output SurfaceTexture through its own EGL display, GLES 2 context
 * and window surface, all set up in the constructor on the calling thread. A producer writes into
 * the second SurfaceTexture from getSurfaceTexture. Each frame that arrives calls
 * onFrameAvailable, which latches the image, draws it as a full-viewport quad with the stream's
 * transform and swaps. release stops the callbacks before tearing down GL and EGL, and the null
 * eglDisplay it leaves turns any later frame into a no-op.
 */
package com.pelrario.mouserunningprank.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws each decoded video frame onto the overlay's SurfaceTexture: the player decodes into an
 * external texture, whose frames are drawn as a quad over the whole view.
 */
public class GLRenderer implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Position passes through unchanged; the texture coordinate is multiplied by uTexMatrix, the
     * stream's per-frame transform, so any flip or crop of the stream is applied here.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    /**
     * A samplerExternalOES needs the OES external image extension, and a GLES 2 fragment shader
     * has no default float precision, so both lines are required.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    // x, y and the texture's s, t of the quad's four corners, drawn as a triangle strip
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private int program;
    private int textureId;
    private SurfaceTexture videoTexture;
    private FloatBuffer quad;
    private float[] texMatrix = new float[16];
    private int viewWidth;
    private int viewHeight;

    public GLRenderer(Context context, SurfaceTexture outputTexture, int width, int height) {
        viewWidth = width;
        viewHeight = height;

        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        // Eight bits per channel including alpha, so the surface can hold the transparent clear
        // colour, on a config that can run GLES 2 like the context below.
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        // Takes at most one matching config; configs[0] serves both the context and the surface,
        // which must share it.
        EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, configCount, 0);
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], outputTexture,
                new int[]{EGL14.EGL_NONE}, 0);
        // Every GL call that follows needs this context current on this thread.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        program = GLES20.glCreateProgram();
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The shaders are freed together with the program
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // SurfaceTexture streams are sampled through the external OES target, which allows only
        // nearest or linear filtering and clamp-to-edge wrapping.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Frames the producer sends land in textureId, and the listener routes each arrival to
        // onFrameAvailable.
        videoTexture = new SurfaceTexture(textureId);
        videoTexture.setOnFrameAvailableListener(this);

        // 16 floats of 4 bytes make 64 bytes; glVertexAttribPointer reads a direct buffer in
        // native byte order, and the put is rewound so reads start at the first vertex.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * The texture that the player decodes into.
     */
    public SurfaceTexture getSurfaceTexture() {
        return videoTexture;
    }

    /**
     * Only the viewport of the next frame changes; the EGL surface is not resized.
     */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (eglDisplay == null) {
            return;
        }
        // updateTexImage needs the owning context current on the calling thread, so it is made
        // current again on every frame.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        surfaceTexture.updateTexImage();
        // The matrix belongs to the image just latched, so it is read after updateTexImage.
        surfaceTexture.getTransformMatrix(texMatrix);

        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        // glClear ignores the viewport, so any part of the surface outside it is left transparent.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Vertices are interleaved with a 16-byte stride: position is floats 0 and 1, and s, t
        // start at float 2. The second vertex therefore gives position (1, -1) and texcoord (1,
        // 0), and each vec4 gets z = 0 and w = 1, so the matrix's translation applies.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four strip vertices make two triangles covering clip space from -1 to 1, the whole
        // viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /**
     * The listener is removed first so no callback runs on a texture being released, and GL
     * objects are deleted while the context is still current. A second call does nothing, since
     * both fields are null by then.
     */
    public void release() {
        if (videoTexture != null) {
            videoTexture.setOnFrameAvailableListener(null);
            videoTexture.release();
            videoTexture = null;
        }
        if (eglDisplay != null) {
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            GLES20.glDeleteProgram(program);
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }
}
