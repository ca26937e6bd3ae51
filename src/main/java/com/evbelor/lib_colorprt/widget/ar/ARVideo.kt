package com.evbelor.lib_colorprt.widget.ar

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import cn.easyar.DelayedCallbackScheduler
import java.io.IOException

/**
 * The video shown on a found target: a looping MediaPlayer that decodes into the renderer's
 * external texture. It plays while the target is found and pauses when it is lost. The player's
 * callbacks arrive on the main looper, so the scheduler is not needed.
 */
class ARVideo {

    private var player: MediaPlayer? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    @Volatile private var prepared = false
    @Volatile private var found = false
    @Volatile private var frameAvailable = false
    private var textureReady = false

    fun openLocalVideoFile(path: String, texid: Int, scheduler: DelayedCallbackScheduler) = open(path, texid)

    fun openStreamingVideo(url: String, texid: Int, scheduler: DelayedCallbackScheduler) = open(url, texid)

    private fun open(source: String, texid: Int) {
        val texture = SurfaceTexture(texid)
        texture.setOnFrameAvailableListener { frameAvailable = true }
        surfaceTexture = texture
        surface = Surface(texture)
        player = MediaPlayer().apply {
            setSurface(surface)
            isLooping = true
            setOnPreparedListener {
                prepared = true
                if (found) it.start()
            }
            try {
                setDataSource(source)
                prepareAsync()
            } catch (e: IOException) {
            }
        }
    }

    fun onFound() {
        found = true
        if (prepared) player?.start()
    }

    fun onLost() {
        found = false
        if (prepared) player?.pause()
    }

    /** Latches the newest decoded frame into the texture; call on the GL thread. */
    fun update() {
        if (frameAvailable) {
            frameAvailable = false
            surfaceTexture?.updateTexImage()
            textureReady = true
        }
    }

    fun isRenderTextureAvailable() = textureReady

    fun dispose() {
        player?.release()
        player = null
        surface?.release()
        surfaceTexture?.release()
    }
}
