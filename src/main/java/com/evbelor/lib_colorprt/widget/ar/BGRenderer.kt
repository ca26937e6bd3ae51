/*
 * Uploads each camera frame into one or two 2D textures and draws them as a full-screen quad,
 * turning YUV into RGB in the fragment shader. upload picks a shader mode from the pixel format,
 * and render passes that mode on with the image projection. render draws nothing until an upload
 * has set a mode. Every method makes GLES calls, so construction, upload, render and dispose
 * belong on the thread holding the GL context, with dispose last. The top-level helpers here
 * (program building, texture parameters, matrix transposition, quad drawing) are also used by
 * VideoRenderer.
 */
package com.evbelor.lib_colorprt.widget.ar

import android.opengl.GLES20
import cn.easyar.Matrix44F
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws the camera image behind the AR content. upload takes one camera frame (EasyAR pixel
 * format, width, height, bytes); render draws the last uploaded frame with the image projection.
 */
class BGRenderer {

    /**
     * Built while the object is constructed, so construction already needs a current GL context.
     */
    private val program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
    /**
     * textures[0] holds the Y plane or the whole colour frame; textures[1] holds the interleaved
     * chroma plane and is filled only for formats 2 and 3.
     */
    private val textures = IntArray(2)
    // 0 gray (the Y plane of any YUV frame), 1 NV21, 2 NV12, 3 RGB(A), 4 BGR(A)
    private var mode = -1

    init {
        GLES20.glGenTextures(2, textures, 0)
        for (texture in textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            setTextureParameters(GLES20.GL_TEXTURE_2D)
        }
    }

    fun upload(format: Int, width: Int, height: Int, buffer: ByteBuffer) {
        // Camera rows are tightly packed; with the default alignment of 4, a gray frame 641 pixels
        // wide would be read with padded rows and come out skewed.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
        // A format outside 1..9 uploads nothing and leaves mode unchanged, so render keeps drawing
        // whatever was last uploaded, or nothing.
        when (format) {
            // These formats are all read as a width×height luminance plane at offset 0; for 1, 4
            // and 5 that gray image is all that is drawn.
            1, 2, 3, 4, 5 -> {
                buffer.position(0)
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer)
                mode = 0
                if (format == 2 || format == 3) {
                    // The interleaved chroma plane starts right after the Y plane, e.g. at byte
                    // 307200 for a 640×480 frame.
                    buffer.position(width * height)
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1])
                    // Each two-byte chroma pair becomes one LUMINANCE_ALPHA texel at half width
                    // and height (320×240 for that frame), first byte read as r and second as a;
                    // slice() makes the plane start at index 0.
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0,
                        GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, buffer.slice())
                    // Rewinds the caller's buffer so it ends at position 0, as on the gray-only
                    // path.
                    buffer.position(0)
                    // Format 2 becomes mode 1 (NV21, where the shader takes v from r and u from a)
                    // and format 3 becomes mode 2 (NV12, u from r and v from a).
                    mode = format - 1
                }
            }
            // Packed colour frames use only textures[0]; 6 and 8 map to mode 3 and draw channels
            // as stored, 7 and 9 map to mode 4, where the shader swaps red and blue.
            6, 7 -> {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0,
                    GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, buffer)
                mode = if (format == 6) 3 else 4
            }
            8, 9 -> {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
                mode = if (format == 8) 3 else 4
            }
        }
    }

    fun render(imageProjection: Matrix44F) {
        // mode stays -1 until the first upload with a known format.
        if (mode < 0) return
        GLES20.glUseProgram(program)
        // The image projection is the only matrix applied; it transforms the quad's clip-space
        // corners directly.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "trans"), 1, false, toColumnMajor(imageProjection), 0)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "mode"), mode)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texY"), 0)
        // textures[1] is bound even in modes that never sample it, so texUV always points at a
        // valid unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1])
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texUV"), 1)
        // Corner (-1,-1) gets texture coordinate (0,1), so the first uploaded row, stored at t=0,
        // lands at the top edge before trans is applied.
        drawQuad(program, floatArrayOf(-1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f), floatArrayOf(0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f))
    }

    fun dispose() {
        GLES20.glDeleteTextures(2, textures, 0)
        GLES20.glDeleteProgram(program)
    }

    private companion object {
        const val VERTEX_SHADER = "attribute vec2 position;\nattribute vec2 coord;\nuniform mat4 trans;\n" +
                "varying vec2 uv;\nvoid main() {\n  gl_Position = trans * vec4(position, 0.0, 1.0);\n  uv = coord;\n}\n"
        const val FRAGMENT_SHADER = "precision mediump float;\nvarying vec2 uv;\nuniform sampler2D texY;\n" +
                "uniform sampler2D texUV;\nuniform int mode;\nvoid main() {\n" +
                "  vec4 c = texture2D(texY, uv);\n" +
                "  if (mode == 3) { gl_FragColor = vec4(c.rgb, 1.0); return; }\n" +
                "  if (mode == 4) { gl_FragColor = vec4(c.bgr, 1.0); return; }\n" +
                "  float y = c.r;\n" +
                "  if (mode == 0) { gl_FragColor = vec4(y, y, y, 1.0); return; }\n" +
                "  vec4 t = texture2D(texUV, uv);\n" +
                "  float u = (mode == 1 ? t.a : t.r) - 0.5;\n" +
                "  float v = (mode == 1 ? t.r : t.a) - 0.5;\n" +
                "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n}\n"
    }
}

/**
 * Compiles both shaders, attaches them to one program, links it and returns the program handle.
 */
internal fun createProgram(vertexShader: String, fragmentShader: String): Int {
    val program = GLES20.glCreateProgram()
    for ((type, source) in listOf(GLES20.GL_VERTEX_SHADER to vertexShader, GLES20.GL_FRAGMENT_SHADER to fragmentShader)) {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        GLES20.glAttachShader(program, shader)
        // Deleting after attaching only marks the shader; GL frees it once no program uses it, so
        // the linked program keeps working.
        GLES20.glDeleteShader(shader)
    }
    GLES20.glLinkProgram(program)
    return program
}

/**
 * GLES 2.0 treats non-power-of-two textures such as a 640×480 frame as incomplete unless wrap is
 * CLAMP_TO_EDGE and the min filter uses no mipmaps; these settings meet both rules.
 */
internal fun setTextureParameters(target: Int) {
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
}

/** EasyAR matrices are row-major; GL takes column-major. */
internal fun toColumnMajor(matrix: Matrix44F) = FloatArray(16) { matrix.data[(it % 4) * 4 + it / 4] }

/**
 * Draws four vertices as a triangle fan (two triangles) from client-side arrays; the program must
 * declare vec2 attributes named position and coord.
 */
internal fun drawQuad(program: Int, positions: FloatArray, coords: FloatArray) {
    val position = GLES20.glGetAttribLocation(program, "position")
    val coord = GLES20.glGetAttribLocation(program, "coord")
    GLES20.glEnableVertexAttribArray(position)
    GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(positions))
    GLES20.glEnableVertexAttribArray(coord)
    GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(coords))
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4)
    GLES20.glDisableVertexAttribArray(position)
    GLES20.glDisableVertexAttribArray(coord)
}

/**
 * GL reads client-side vertex data only from a direct buffer in native byte order; 4 bytes per
 * float, and position(0) after put so reading starts at the first value.
 */
private fun floatBuffer(values: FloatArray): FloatBuffer =
    ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
        put(values)
        position(0)
    }
