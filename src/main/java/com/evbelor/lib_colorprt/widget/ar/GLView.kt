package com.evbelor.lib_colorprt.widget.ar

import android.content.Context
import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * The AR scan view: runs ARTrackerUtil on its GL thread. The tracker (camera and trackers) is set
 * up when the first surface is created; a later surface (after a pause) only rebuilds the
 * renderers. Each frame is rendered at the view's size and the display's rotation.
 */
class GLView(context: Context) : GLSurfaceView(context) {

    private val arTracker = ARTrackerUtil()
    private var initialized = false
    private var viewWidth = 0
    private var viewHeight = 0

    init {
        setEGLContextClientVersion(2)
        setRenderer(object : Renderer {
            override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
                synchronized(arTracker) {
                    if (!initialized) {
                        arTracker.initialize()
                        arTracker.start()
                        initialized = true
                    } else {
                        arTracker.recreate_context()
                    }
                }
            }

            override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
                viewWidth = width
                viewHeight = height
            }

            override fun onDrawFrame(gl: GL10?) {
                synchronized(arTracker) {
                    if (initialized) {
                        arTracker.render(viewWidth, viewHeight, (display?.rotation ?: 0) * 90)
                    }
                }
            }
        })
        setZOrderMediaOverlay(true)
    }

    override fun onResume() {
        super.onResume()
        synchronized(arTracker) {
            if (initialized) arTracker.start()
        }
    }

    override fun onPause() {
        synchronized(arTracker) {
            if (initialized) arTracker.stop()
        }
        super.onPause()
    }

    override fun onDetachedFromWindow() {
        synchronized(arTracker) {
            if (initialized) {
                arTracker.stop()
                arTracker.dispose()
                initialized = false
            }
        }
        super.onDetachedFromWindow()
    }
}
