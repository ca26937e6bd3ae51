/*
 * Draws a video as a rectangle lying on the tracked target's plane, sampling an external texture
 * that a SurfaceTexture such as ARVideo's decodes into. texId gives the id to hand to that
 * SurfaceTexture once the renderer exists. Construction, render and dispose all make GLES calls
 * and need the current GL context.
 */
package com.evbelor.lib_colorprt.widget.ar

import android.opengl.GLES11Ext
import android.opengl.GLES20
import cn.easyar.Matrix44F
import cn.easyar.Vec2F

/**
 * Draws the video, decoded into its external texture by ARVideo, on the tracked target's plane.
 */
class VideoRenderer {

    private val program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
    private val texture = IntArray(1)

    init {
        GLES20.glGenTextures(1, texture, 0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0])
        // External textures bind to GL_TEXTURE_EXTERNAL_OES rather than GL_TEXTURE_2D and need the
        // samplerExternalOES sampler declared in the fragment shader.
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
    }

    fun texId() = texture[0]

    /**
     * size is the target's width and height in its own units; the video fills that rectangle.
     */
    fun render(projection: Matrix44F, cameraview: Matrix44F, size: Vec2F) {
        // Half sizes centre the quad on the target origin: a 2×1 target gives corners at x ±1 and
        // y ±0.5 in target units.
        val w = size.data[0] / 2
        val h = size.data[1] / 2
        GLES20.glUseProgram(program)
        // cameraview takes target-plane points into camera space and projection then maps them to
        // clip space, matching proj * trans in the vertex shader.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "proj"), 1, false, toColumnMajor(projection), 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "trans"), 1, false, toColumnMajor(cameraview), 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0])
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "video"), 0)
        drawQuad(program, floatArrayOf(-w, -h, w, -h, w, h, -w, h), floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f))
    }

    fun dispose() {
        GLES20.glDeleteTextures(1, texture, 0)
        GLES20.glDeleteProgram(program)
    }

    private companion object {
        const val VERTEX_SHADER = "attribute vec2 position;\nattribute vec2 coord;\nuniform mat4 proj;\n" +
                "uniform mat4 trans;\nvarying vec2 uv;\nvoid main() {\n" +
                "  gl_Position = proj * trans * vec4(position, 0.0, 1.0);\n  uv = coord;\n}\n"
        const val FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n" +
                "varying vec2 uv;\nuniform samplerExternalOES video;\n" +
                "void main() {\n  gl_FragColor = texture2D(video, uv);\n}\n"
    }
}
