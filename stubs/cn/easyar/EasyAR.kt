// Stand-in for the EasyAR Sense engine (cn.easyar, vendor AR SDK, not served): the classes and members that
// ARTrackerUtil calls. There is no AR engine here: Engine.initialize accepts no licence key, and the camera
// device opens but yields no frame, so no frame enters the frame graph and no target is ever tracked.
// Targets still load into trackers and the scheduler still runs the queued callbacks.
package cn.easyar

import android.app.Activity
import android.graphics.BitmapFactory
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

object Engine {
    /** No licence key is accepted: the stand-in has no way to check one. */
    @JvmStatic
    fun initialize(activity: Activity, key: String) = false
}

class Vec2I(@JvmField val data: IntArray) {
    constructor(x: Int, y: Int) : this(intArrayOf(x, y))
}

class Vec2F(@JvmField val data: FloatArray) {
    constructor(x: Float, y: Float) : this(floatArrayOf(x, y))
}

class Matrix44F(@JvmField val data: FloatArray)

/** Runs queued callbacks on the thread that calls runOne. */
class DelayedCallbackScheduler {
    private val queue = ConcurrentLinkedQueue<Runnable>()

    internal fun post(callback: Runnable) = queue.add(callback)

    fun runOne() = queue.poll()?.run() != null

    fun dispose() = queue.clear()
}

fun interface FunctorOfVoidFromTargetAndBool {
    fun invoke(target: Target, status: Boolean)
}

open class Target(private val name: String) {
    private val runtimeID = ids.incrementAndGet()
    private var meta: String? = ""

    fun name() = name
    fun runtimeID() = runtimeID
    fun meta() = meta
    fun setMeta(meta: String?) {
        this.meta = meta
    }
    fun dispose() {}

    private companion object {
        val ids = AtomicInteger()
    }
}

class ImageTarget private constructor(name: String, private val scale: Float, private val aspectRatio: Float) : Target(name) {
    fun scale() = scale
    fun aspectRatio() = aspectRatio

    companion object {
        /** storageType 1: assets, 2: absolute path. Null when an absolute path holds no image. */
        @JvmStatic
        fun createFromImageFile(path: String?, storageType: Int, name: String, uid: String, meta: String, scale: Float): ImageTarget? {
            if (storageType != 2) return ImageTarget(name, scale, 1f)
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            if (path != null && File(path).isFile) BitmapFactory.decodeFile(path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            return ImageTarget(name, scale, bounds.outWidth.toFloat() / bounds.outHeight)
        }
    }
}

/** Frames never flow in the stand-in, so connecting a source to a sink joins nothing. */
class InputFrameSink
class InputFrameSource { fun connect(sink: InputFrameSink) {} }
class OutputFrameSink
class OutputFrameSource { fun connect(sink: OutputFrameSink) {} }
class FeedbackFrameSink
class FeedbackFrameSource { fun connect(sink: FeedbackFrameSink) {} }
class SignalSink
class SignalSource { fun connect(sink: SignalSink) {} }

class ImageTracker private constructor() {
    private val targets = ArrayList<Target>()

    /** The target is kept; the callback runs through the scheduler. */
    fun loadTarget(target: Target, scheduler: DelayedCallbackScheduler, callback: FunctorOfVoidFromTargetAndBool) {
        targets.add(target)
        scheduler.post { callback.invoke(target, true) }
    }
    fun feedbackFrameSink() = FeedbackFrameSink()
    fun outputFrameSource() = OutputFrameSource()
    fun bufferRequirement() = 0
    fun start() = true
    fun stop() {}
    fun dispose() = targets.clear()

    companion object {
        @JvmStatic
        fun create() = ImageTracker()
    }
}

/** A camera that opens and starts but, with no engine behind it, never yields a frame. */
class CameraDevice {
    fun openWithPreferredType(type: Int) = true
    fun setSize(size: Vec2I) {}
    fun setFocusMode(mode: Int) {}
    fun setBufferCapacity(capacity: Int) {}
    fun inputFrameSource() = InputFrameSource()
    fun start() = true
    fun stop() {}
    fun dispose() {}
}

object CameraDeviceSelector {
    @JvmStatic
    fun createCameraDevice(preference: Int) = CameraDevice()
}

class InputFrameThrottler {
    fun input() = InputFrameSink()
    fun output() = InputFrameSource()
    fun signalInput() = SignalSink()
    fun bufferRequirement() = 0

    companion object {
        @JvmStatic
        fun create() = InputFrameThrottler()
    }
}

class InputFrameFork {
    fun input() = InputFrameSink()
    fun output(index: Int) = InputFrameSource()

    companion object {
        @JvmStatic
        fun create(outputCount: Int) = InputFrameFork()
    }
}

class InputFrameToOutputFrameAdapter {
    fun input() = InputFrameSink()
    fun output() = OutputFrameSource()

    companion object {
        @JvmStatic
        fun create() = InputFrameToOutputFrameAdapter()
    }
}

class InputFrameToFeedbackFrameAdapter {
    fun input() = InputFrameSink()
    fun sideInput() = OutputFrameSink()
    fun output() = FeedbackFrameSource()
    fun bufferRequirement() = 0

    companion object {
        @JvmStatic
        fun create() = InputFrameToFeedbackFrameAdapter()
    }
}

class FeedbackFrameFork {
    fun input() = FeedbackFrameSink()
    fun output(index: Int) = FeedbackFrameSource()

    companion object {
        @JvmStatic
        fun create(outputCount: Int) = FeedbackFrameFork()
    }
}

class OutputFrameJoin {
    fun input(index: Int) = OutputFrameSink()
    fun output() = OutputFrameSource()

    companion object {
        @JvmStatic
        fun create(inputCount: Int) = OutputFrameJoin()
    }
}

class OutputFrameFork {
    fun input() = OutputFrameSink()
    fun output(index: Int) = OutputFrameSource()

    companion object {
        @JvmStatic
        fun create(outputCount: Int) = OutputFrameFork()
    }
}

class OutputFrameBuffer {
    fun input() = OutputFrameSink()
    fun signalOutput() = SignalSource()
    fun bufferRequirement() = 0
    /** The latest output frame; none ever arrives in the stand-in. */
    fun peek(): OutputFrame? = null

    companion object {
        @JvmStatic
        fun create() = OutputFrameBuffer()
    }
}

/** Frame data: types only, as no frame is ever made in the stand-in. */
interface OutputFrame {
    fun inputFrame(): InputFrame?
    fun results(): ArrayList<FrameFilterResult>
    fun dispose()
}

interface InputFrame {
    fun index(): Int
    fun image(): Image
    fun cameraParameters(): CameraParameters?
    fun dispose()
}

interface Image {
    fun buffer(): Buffer
    fun format(): Int
    fun width(): Int
    fun height(): Int
    fun dispose()
}

interface Buffer {
    fun size(): Int
    fun copyToByteArray(dest: ByteArray)
    fun dispose()
}

interface CameraParameters {
    fun imageProjection(viewportAspectRatio: Float, screenRotation: Int, combiningFlip: Boolean, manualHorizontalFlip: Boolean): Matrix44F
    fun projection(nearPlane: Float, farPlane: Float, viewportAspectRatio: Float, screenRotation: Int, combiningFlip: Boolean, manualHorizontalFlip: Boolean): Matrix44F
    fun dispose()
}

interface FrameFilterResult {
    fun dispose()
}

interface ImageTrackerResult : FrameFilterResult {
    fun targetInstances(): ArrayList<TargetInstance>
}

interface TargetInstance {
    /** 3: tracked. */
    fun status(): Int
    fun target(): Target
    fun pose(): Matrix44F
    fun dispose()
}

/** Declared by ARTrackerUtil, never made. */
class CloudRecognizer private constructor()
