/*
 * The first init inflates the layout, so the view fields below can find their ids. Both seek bars
 * share one listener, which keeps mStartMs <= mEndMs in milliseconds. When the video is prepared,
 * initVideoByURI sets the bars' range and the frame strip, while a runnable on the main handler
 * loops playback. startClip hands the cut to a worker thread, whose result comes back through the
 * main handler to the listener.
 */
package com.evbelor.lib_colorprt.widget

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.evbelor.lib_colorprt.R
import com.evbelor.lib_colorprt.ext.ARInnerDir
import com.evbelor.lib_colorprt.listener.IVideoTrimmerView
import com.evbelor.lib_colorprt.listener.VideoTrimListener
import java.io.File
import java.nio.ByteBuffer
import java.util.Locale

/**
 * Shows a strip of the video's frames, plays the video in a loop between a start and an end point
 * chosen on two seek bars, and cuts that part into a new MP4 file (samples copied, no re-encoding)
 * in the AR folder.
 */
class VideoTrimmerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IVideoTrimmerView {

    /**
     * Must come before the properties below. Kotlin runs init blocks and property initializers in
     * declaration order, and those initializers look up views in this layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.colorprt_view_video_trimmer, this, true)
    }

    /**
     * The !! makes construction fail at once if the layout lacks one of these ids.
     */
    private val mVideoView: VideoView = findViewById(R.id.colorprt_trimmer_video)!!
    private val mStartBar: SeekBar = findViewById(R.id.colorprt_trimmer_start)!!
    private val mEndBar: SeekBar = findViewById(R.id.colorprt_trimmer_end)!!
    private val mTimeText: TextView = findViewById(R.id.colorprt_trimmer_time)!!
    private val mFrames: LinearLayout = findViewById(R.id.colorprt_trimmer_frames)!!
    /**
     * Worker threads post all UI updates and listener calls through this handler.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    private var mListener: VideoTrimListener? = null
    private var mSourceUri: Uri? = null
    private var mDegree = 0
    /**
     * mStartMs and mEndMs mirror the bars' progress in milliseconds. An mEndMs of 0 before
     * preparation keeps the loop check idle.
     */
    private var mStartMs = 0
    private var mEndMs = 0
    /**
     * Position saved by onVideoPause. playVideo seeks back to it only when mRestoreState is set.
     */
    private var mPausedAt = 0
    private var mRestoreState = false

    // Sends playback back to the start point once it passes the end point.
    private val mLoop = object : Runnable {
        override fun run() {
            // The check runs every 200 ms, so playback can run up to about 200 ms past the end
            // point before it jumps back.
            if (mEndMs > 0 && mVideoView.currentPosition >= mEndMs) {
                mVideoView.seekTo(mStartMs)
            }
            // Reposts itself. removeCallbacks in onVideoPause and onDestroy stops it.
            mMainHandler.postDelayed(this, 200)
        }
    }

    init {
        val rangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The start never passes the end: moving one past the other drags the other along.
                if (seekBar === mStartBar && progress > mEndBar.progress) mEndBar.progress = progress
                // Setting the other bar's progress calls this listener again for that bar. Its
                // check then fails, so the chain stops after one step.
                if (seekBar === mEndBar && progress < mStartBar.progress) mStartBar.progress = progress
                // Both bounds are re-read from the bars, so they stay consistent whichever bar
                // moved.
                mStartMs = mStartBar.progress
                mEndMs = mEndBar.progress
                showRange()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // After each drag, playback jumps to the start point of the new range.
                mVideoView.seekTo(mStartMs)
            }
        }
        mStartBar.setOnSeekBarChangeListener(rangeListener)
        mEndBar.setOnSeekBarChangeListener(rangeListener)
    }

    fun setOnTrimVideoListener(listener: VideoTrimListener) {
        mListener = listener
    }

    fun initVideoByURI(uri: Uri) {
        mSourceUri = uri
        mVideoView.setOnPreparedListener { mp ->
            val duration = mp.duration
            // The bars count in milliseconds. A 12 500 ms video gives 0..12500, and the end bar
            // starts at the far end, so the whole video is selected.
            mStartBar.max = duration
            mEndBar.max = duration
            mEndBar.progress = duration
            mStartMs = 0
            mEndMs = duration
            showRange()
            showFrames(uri, duration)
        }
        mVideoView.setVideoURI(uri)
        mVideoView.start()
        // Starts the loop check. It does nothing until preparation sets mEndMs.
        mMainHandler.post(mLoop)
    }

    /**
     * The source's rotation, written into the cut file so it plays upright.
     */
    fun setDegree(degree: Int) {
        mDegree = degree
    }

    fun setRestoreState(restoreState: Boolean) {
        // Set by the host so that the next playVideo returns to where onVideoPause stopped.
        mRestoreState = restoreState
    }

    fun onVideoPause() {
        mMainHandler.removeCallbacks(mLoop)
        mPausedAt = mVideoView.currentPosition
        mVideoView.pause()
    }

    fun playVideo() {
        if (mRestoreState) {
            mVideoView.seekTo(mPausedAt)
            mRestoreState = false
        }
        mVideoView.start()
        // Removing first leaves a single pending loop runnable, even if playVideo is called while
        // already playing.
        mMainHandler.removeCallbacks(mLoop)
        mMainHandler.post(mLoop)
    }

    /**
     * Cuts the chosen part on a worker thread, then reports onFinishTrim with the new file, or
     * onCancel if the cut failed.
     */
    fun startClip() {
        // Before initVideoByURI there is no source, so nothing happens and the listener is not
        // called.
        val source = mSourceUri ?: return
        mListener?.onStartTrim()
        onVideoPause()
        // The millisecond timestamp in the name gives each cut its own file.
        val outPath = ARInnerDir() + "/video_" + System.currentTimeMillis() + ".mp4"
        // The bounds are read on the main thread before the worker starts, so later bar moves do
        // not affect this cut. For example, 2500 ms becomes 2 500 000 µs.
        val startUs = mStartMs * 1000L
        val endUs = mEndMs * 1000L
        Thread {
            val done = try {
                trim(source, outPath, startUs, endUs)
                true
            } catch (e: Exception) {
                // A failed cut removes its partial output before onCancel is reported.
                File(outPath).delete()
                false
            }
            // The finish and cancel callbacks reach the listener on the main thread.
            mMainHandler.post {
                if (done) mListener?.onFinishTrim(outPath) else mListener?.onCancel()
            }
        }.start()
    }

    override fun onDestroy() {
        mMainHandler.removeCallbacks(mLoop)
        mVideoView.stopPlayback()
    }

    private fun showRange() {
        // For example, a range of 0 to 75 500 ms shows "00:00 - 01:15".
        mTimeText.text = "${formatTime(mStartMs)} - ${formatTime(mEndMs)}"
    }

    /** Fills the strip with frames spread over the whole video, taken on a worker thread. */
    private fun showFrames(uri: Uri, durationMs: Int) {
        Thread {
            val retriever = MediaMetadataRetriever()
            val frames = try {
                // Frame i is taken at i/8 of the duration, so a 16 000 ms video gives frames at 0,
                // 2, … 14 s. Each frame is scaled to 96 px high, keeping its aspect ratio, and
                // frames that cannot be read are skipped.
                retriever.setDataSource(context, uri)
                (0 until FRAME_COUNT).mapNotNull { i ->
                    retriever.getFrameAtTime(durationMs * 1000L * i / FRAME_COUNT, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        ?.let { Bitmap.createScaledBitmap(it, 96 * it.width / it.height, 96, true) }
                }
            } catch (e: Exception) {
                // Any failure leaves the strip empty instead of ending the worker with an
                // exception.
                emptyList()
            } finally {
                retriever.release()
            }
            mMainHandler.post {
                // The children have equal weight and zero width, so they split the strip's width
                // evenly.
                mFrames.removeAllViews()
                for (frame in frames) {
                    mFrames.addView(ImageView(context).apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        setImageBitmap(frame)
                    }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
                }
            }
        }.start()
    }

    /**
     * Minutes do not wrap at 60: 3 725 000 ms gives "62:05".
     */
    private fun formatTime(ms: Int) = String.format(Locale.ENGLISH, "%02d:%02d", ms / 60000, ms / 1000 % 60)

    /**
     * Copies the encoded samples of each video and audio track from startUs to endUs into an MP4
     * file. Any media error propagates, and startClip turns it into onCancel.
     */
    private fun trim(source: Uri, outPath: String, startUs: Long, endUs: Long) {
        val extractor = MediaExtractor()
        val muxer = MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            extractor.setDataSource(context, source, null)
            val tracks = HashMap<Int, Int>()
            // The sample buffer starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE a kept
            // track declares, so a sample of that declared size fits.
            var bufferSize = 1024 * 1024
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                // Tracks without a mime type, and tracks that are neither video nor audio, are not
                // selected, so the extractor never returns their samples.
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                    extractor.selectTrack(i)
                    // Maps the extractor's track index to the muxer's track index.
                    tracks[i] = muxer.addTrack(format)
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                    }
                }
            }
            // MediaMuxer accepts the orientation hint only before start.
            muxer.setOrientationHint(mDegree)
            muxer.start()
            // Seeking to the previous sync sample makes the cut begin on a key frame, possibly
            // before startUs. With key frames every 2 s and a 3 s start, copying begins at 2 s.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val buffer = ByteBuffer.allocate(bufferSize)
            val info = MediaCodec.BufferInfo()
            // Time of the first copied sample. Each timestamp is shifted by it, so the new file
            // starts at 0.
            var firstUs = -1L
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                val time = extractor.sampleTime
                // Stops at the end of the stream (negative size), or at the first sample of any
                // track past endUs.
                if (size < 0 || time > endUs) break
                if (firstUs < 0) firstUs = time
                // The key-frame flag is carried over, so players can seek in the new file.
                val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                // The max with 0 keeps a sample timed before the first copied one from getting a
                // negative timestamp.
                info.set(0, size, Math.max(0L, time - firstUs), flags)
                // Only selected tracks yield samples, and each of them is a key in tracks, so
                // getValue finds it.
                muxer.writeSampleData(tracks.getValue(extractor.sampleTrackIndex), buffer, info)
                extractor.advance()
            }
            // stop finishes the MP4 file. If it throws, the caller deletes the incomplete file.
            muxer.stop()
        } finally {
            // Both are released whether or not the copy succeeded.
            muxer.release()
            extractor.release()
        }
    }

    private companion object {
        /**
         * The number of frames in the strip, and also the divisor for their capture times.
         */
        const val FRAME_COUNT = 8
    }
}
