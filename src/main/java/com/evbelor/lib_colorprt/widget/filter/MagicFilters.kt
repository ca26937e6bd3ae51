/*
 * Builds GPUImage colour filters that share one shader read from a raw resource, each preset
 * fixing six uniform values. MagicParams.context must be set before any filter is constructed,
 * because the shader is read while the superclass constructor argument is evaluated. The values
 * are written once, after GPUImage has initialized the program.
 */
package com.evbelor.lib_colorprt.widget.filter

import android.content.Context
import android.opengl.GLES20
import com.evbelor.lib_colorprt.R
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * The context the Magic filters read their shader through; set before they are built.
 */
object MagicParams {
    var context: Context? = null
}

/**
 * Reads the whole raw resource as text on every call, so once for each filter built; a null
 * context throws NullPointerException here.
 */
private fun magicShader(): String =
    MagicParams.context!!.resources.openRawResource(R.raw.colorprt_magic_filter).bufferedReader().use { it.readText() }

/**
 * A colour look made of a tint, contrast, saturation, brightness, faded blacks and a vignette,
 * all applied by one shared shader.
 */
open class MagicFilter(
    private val tint: FloatArray,
    private val contrast: Float,
    private val saturation: Float,
    private val brightness: Float,
    private val fade: Float,
    private val vignette: Float
) : GPUImageFilter(NO_FILTER_VERTEX_SHADER, magicShader()) {

    override fun onInitialized() {
        super.onInitialized()
        setFloatVec3(uniform("tint"), tint)
        setFloat(uniform("contrast"), contrast)
        setFloat(uniform("saturation"), saturation)
        setFloat(uniform("brightness"), brightness)
        setFloat(uniform("fade"), fade)
        setFloat(uniform("vignette"), vignette)
    }

    /**
     * Looked up by name on the linked program; a name missing from the shader gives -1, and GL
     * ignores uniform writes to location -1.
     */
    private fun uniform(name: String) = GLES20.glGetUniformLocation(program, name)
}

/**
 * Each preset passes, in order, the tint RGB, contrast, saturation, brightness, fade and vignette;
 * MagicInkwellFilter, for one, uses a neutral tint and saturation 0.
 */
class MagicHudsonFilter : MagicFilter(floatArrayOf(0.95f, 1.0f, 1.1f), 1.2f, 0.9f, 0.05f, 0f, 0.3f)

class MagicInkwellFilter : MagicFilter(floatArrayOf(1f, 1f, 1f), 1.25f, 0f, 0f, 0.05f, 0f)

class MagicEarlyBirdFilter : MagicFilter(floatArrayOf(1.1f, 1.0f, 0.85f), 0.9f, 0.8f, 0.03f, 0.1f, 0.35f)

class MagicHefeFilter : MagicFilter(floatArrayOf(1.08f, 1.0f, 0.9f), 1.35f, 1.2f, 0f, 0f, 0.4f)

class MagicKevinFilter : MagicFilter(floatArrayOf(1.15f, 1.0f, 0.75f), 1.1f, 1.0f, 0.02f, 0f, 0.2f)

class MagicToasterFilter : MagicFilter(floatArrayOf(1.2f, 0.95f, 0.8f), 1.2f, 0.9f, 0.05f, 0.05f, 0.5f)

class MagicValenciaFilter : MagicFilter(floatArrayOf(1.08f, 1.02f, 0.92f), 0.9f, 0.9f, 0.04f, 0.08f, 0f)

class MagicXproIIFilter : MagicFilter(floatArrayOf(1.05f, 1.1f, 0.85f), 1.5f, 1.2f, 0f, 0f, 0.45f)
