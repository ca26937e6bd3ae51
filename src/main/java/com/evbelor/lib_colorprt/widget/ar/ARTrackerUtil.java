/*
 * Runs a camera image-tracking pipeline and draws the camera picture with a video laid over
 * whichever stored image is being tracked. initialize builds the frame graph. Camera frames pass a
 * throttler and then split: one branch carries the raw images and the other feeds the trackers.
 * The branches rejoin into one output frame, which is buffered for drawing and also looped back to
 * the trackers as feedback. Call initialize before start; stop pauses the pipeline. render is
 * called on the GL thread each frame; it draws the buffered frame and tracks which target owns the
 * single open video.
 */
package com.evbelor.lib_colorprt.widget.ar;

import android.opengl.GLES20;

import cn.easyar.Buffer;
import cn.easyar.CameraDevice;
import cn.easyar.CameraDeviceSelector;
import cn.easyar.CameraParameters;
import cn.easyar.CloudRecognizer;
import cn.easyar.DelayedCallbackScheduler;
import cn.easyar.FeedbackFrameFork;
import cn.easyar.FrameFilterResult;
import cn.easyar.FunctorOfVoidFromTargetAndBool;
import cn.easyar.Image;
import cn.easyar.ImageTarget;
import cn.easyar.ImageTracker;
import cn.easyar.ImageTrackerResult;
import cn.easyar.InputFrame;
import cn.easyar.InputFrameFork;
import cn.easyar.InputFrameThrottler;
import cn.easyar.InputFrameToFeedbackFrameAdapter;
import cn.easyar.InputFrameToOutputFrameAdapter;
import cn.easyar.Matrix44F;
import cn.easyar.OutputFrame;
import cn.easyar.OutputFrameBuffer;
import cn.easyar.OutputFrameFork;
import cn.easyar.OutputFrameJoin;
import cn.easyar.Target;
import cn.easyar.TargetInstance;
import cn.easyar.Vec2F;
import cn.easyar.Vec2I;

import com.blankj.utilcode.util.LogUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class ARTrackerUtil {

    /**
     * Runtime id of the target whose video is currently shown as found, or 0 for none.
     * active_target keeps the owner of the open video even after it is lost, so a later sighting
     * of the same target resumes that video instead of reopening it.
     */
    private int tracked_target = 0;
    private int active_target = 0;
    private ARVideo video = null;
    private VideoRenderer current_video_renderer;
    /**
     * Index of the last camera frame uploaded to the background. The value -1 forces an upload on
     * the first render and after recreate_context.
     */
    private int previousInputFrameIndex = -1;
    /**
     * Reused copy buffer for the camera image; it is reallocated only when the buffer size
     * changes.
     */
    private byte[] imageBytes = null;
    private BGRenderer bgRenderer;
    private ArrayList<VideoRenderer> video_renderers;
    private long previousResolveTime = System.currentTimeMillis();
    private boolean resolveStanding = false;
    private boolean enableCloudResolve = false;
    int count = 0;
    TrackerCallBack mTrackerCallBack;
    private OutputFrameFork outputFrameFork;
    private OutputFrameJoin join;
    private CloudRecognizer cloud_recognizer;
    private OutputFrameBuffer oFrameBuffer;
    

    /**
     * Holds tracker-load and video callbacks until render drains it. dispose frees it and never
     * recreates it, so dispose ends the life of this instance.
     */
    private DelayedCallbackScheduler scheduler = new DelayedCallbackScheduler();;
    private CameraDevice camera;

    private InputFrameToFeedbackFrameAdapter i2FAdapter;
    private InputFrameToOutputFrameAdapter i2OAdapter;
    private InputFrameFork inputFrameFork;
    private InputFrameThrottler throttler;
    private FeedbackFrameFork feedbackFrameFork;
    /**
     * The join is created with 2 inputs: slot 0 takes camera images and slot i+1 takes tracker i.
     * That fits exactly the one tracker that initialize adds.
     */
    private ArrayList<ImageTracker> trackers = new ArrayList<>();

    /**
     * Called from render, on the rendering thread, each time a video is marked found for a tracked
     * target.
     */
    public interface TrackerCallBack {
        void onSuccess();
    }

    /**
     * Loads every stored row whose source image can be read into the one tracker. A null or empty
     * result loads nothing.
     */
    private void loadFromDB(ImageTracker tracker) {
        List<ARTarget> targets = LitePal.findAll(ARTarget.class);
        if(targets == null || targets.isEmpty()) {
            return;
        }
        for (ARTarget target : targets) {
            // storage type 2: absolute path
            ImageTarget imageTarget = ImageTarget.createFromImageFile(target.getSourcePath(), 2, target.getId() +"", "", "", 1.0f);
            // A row whose source image is gone or unreadable gives no target and is skipped.
            if (imageTarget == null)
                continue;
            // The video path travels with the target as its meta, so render can open the video
            // once the target is tracked.
            imageTarget.setMeta(target.getVideoPath());
            tracker.loadTarget(imageTarget, scheduler, (t, status)-> LogUtils.i(String.format("---load target (%b): %s (%d)", status, t.name(), t.runtimeID())));
            // The load result arrives later, when render drains the scheduler; the local handle is
            // released here in either case.
            imageTarget.dispose();
        }
    }
    
    /**
     * Same as loadFromDB for a single asset image; the given name becomes the target name and no
     * meta is set.
     */
    private void loadFromImage(ImageTracker tracker, String path, String name) {
        // Create an image target from the given arguments (storage type 1: assets)
        ImageTarget target = ImageTarget.createFromImageFile(path, 1, name, "", "", 1.0f);
        if (target==null)
            return;
        // Callbacks will be triggered after calling scheduler.runOne() on the OpenGL ES thread
        tracker.loadTarget(target, scheduler, new FunctorOfVoidFromTargetAndBool() {
            @Override
            public void invoke(Target target, boolean status) {
                String.format("load target (%b): %s (%d)", status, target.name(), target.runtimeID());
            }
        });
        target.dispose();
    }

    /**
     * Releases the video, trackers, renderers, camera and scheduler. Because the camera becomes
     * null, a later start returns false.
     */
    public void dispose() {
        if (this.video != null) {
            this.video.dispose();
            this.video = null;
        }
        this.tracked_target = 0;
        this.active_target = 0;
        for(ImageTracker tracker : trackers) {
            tracker.dispose();
        }

        trackers.clear();
        if (this.video_renderers != null) {
            for (VideoRenderer it : this.video_renderers) {
                it.dispose();
            }
            this.video_renderers = null;
        }
        this.current_video_renderer = null;
        if (this.bgRenderer != null) {
            this.bgRenderer = null;
        }
        if (camera != null) {
            camera.dispose();
            camera = null;
        }

        if (this.scheduler != null) {
            this.scheduler.dispose();
            this.scheduler = null;
        }


    }

    /**
     * Resets the GL-side objects first, then opens the camera and wires the graph. If the back
     * camera cannot be opened, it returns before any tracker is created or connected.
     */
    public void initialize() {
        this.recreate_context();
        camera = CameraDeviceSelector.createCameraDevice(0);
        // The throttler will allow a limited number of frames and discard any frames
        // that arrive from the camera before the frames complete their way through all the processing stages.
        throttler = InputFrameThrottler.create();

        // InputFrameFork and OutputFrameJoin are used to describe parallel processing stages
        inputFrameFork = InputFrameFork.create(2);
        join = OutputFrameJoin.create(2);

        // Use OutputFrameBuffer to cache the most recent output frame for later use
        oFrameBuffer = OutputFrameBuffer.create();

        // InputFrame can be converted to OutputFrame to only pass camera images into following stages
        i2OAdapter = InputFrameToOutputFrameAdapter.create();
        // Converts InputFrame to FeedbackFrame, paired with the last OutputFrame through the side input
        i2FAdapter = InputFrameToFeedbackFrameAdapter.create();

        // OutputFrameFork is used to describe parallel processing stages after the join
        outputFrameFork = OutputFrameFork.create(2);
        // Sum of the frames each stage may hold at once; the camera's buffer capacity is derived
        // from it below.
        int bufferRequirement = 0;

        boolean status = true;

        // preferred type 1: back camera, focus mode 2: continuous auto
        status &= camera.openWithPreferredType(1);
        camera.setSize(new Vec2I(1280, 960));
        camera.setFocusMode(2);
        if (!status) {
            return;
        }


        ImageTracker tracker = ImageTracker.create();
        loadFromDB(tracker);
        trackers.add(tracker);

        // One feedback output per tracker, matched by index in the loop below.
        feedbackFrameFork = FeedbackFrameFork.create(trackers.size());
        {
            // Camera frames go to the throttler and then to the fork. Output 0 sends raw images to
            // join slot 0. Output 1 becomes feedback frames for the trackers.
            camera.inputFrameSource().connect(throttler.input());
            throttler.output().connect(inputFrameFork.input());

            inputFrameFork.output(0).connect(i2OAdapter.input());
            i2OAdapter.output().connect(join.input(0));
            

            inputFrameFork.output(1).connect(i2FAdapter.input());
            i2FAdapter.output().connect(feedbackFrameFork.input());
        }
        
        for(int i=0;i < trackers.size();i++) {
            ImageTracker tracker2 = trackers.get(i);
            feedbackFrameFork.output(i).connect(tracker2.feedbackFrameSink());
            // Tracker i's results enter join slot i+1, after the camera-image slot 0.
            tracker2.outputFrameSource().connect(join.input(i + 1));
        }

        for(ImageTracker imageTracker : trackers) {
            bufferRequirement += imageTracker.bufferRequirement();
        }
        // The joined frame goes both to the buffer that render reads and back into the feedback
        // adapter's side input. Each tracker therefore gets the previous result together with the
        // next image.
        join.output().connect(outputFrameFork.input());
        // 输出到Buffer
        outputFrameFork.output(0).connect(oFrameBuffer.input());
        outputFrameFork.output(1).connect(i2FAdapter.sideInput());
        // When the buffer takes a frame it signals the throttler, which then lets the next camera
        // frame in. This loop limits how many frames are in flight.
        oFrameBuffer.signalOutput().connect(throttler.signalInput());

        bufferRequirement += throttler.bufferRequirement();
        bufferRequirement += i2FAdapter.bufferRequirement();
        bufferRequirement += oFrameBuffer.bufferRequirement();
        // If the stages report 1, 1, 1 and 1, the capacity is 4 + 2 = 6.
        camera.setBufferCapacity(bufferRequirement + 2);
    }

    /**
     * Rebuilds the GL-side objects, for example for a new context. An open video is signalled lost
     * and released first. Then the background and three video renderers are recreated, and the
     * frame index is reset so the next render uploads the background again.
     */
    public void recreate_context() {
        if (this.active_target != 0) {
            this.video.onLost();
            this.video.dispose();
            this.video = null;
            this.tracked_target = 0;
            this.active_target = 0;
        }
        if (this.bgRenderer != null) {
            this.bgRenderer.dispose();
            this.bgRenderer = null;
        }
        if (this.video_renderers != null) {
            for (VideoRenderer it : this.video_renderers) {
                it.dispose();
            }
            this.video_renderers = null;
        }
        this.current_video_renderer = null;
        this.previousInputFrameIndex = -1;

        this.bgRenderer = new BGRenderer();
        this.video_renderers = new ArrayList<VideoRenderer>();
        // render only ever hands the first of these renderers to a video.
        for (int i = 0; i < 3; i++) {
            VideoRenderer it = new VideoRenderer();
            this.video_renderers.add(it);
        }
    }


    /**
     * Draining the scheduler first delivers pending load and video callbacks on this thread before
     * anything is drawn.
     */
    public void render(int width, int height, int displayRotation) {
        while (scheduler.runOne());
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Null until the first joined frame arrives; until then only the cleared screen shows.
        OutputFrame oframe = oFrameBuffer.peek();
        if (oframe == null) {
            return;
        }
        InputFrame iframe = oframe.inputFrame();
        if (iframe == null) {
            oframe.dispose();
            return;
        }

        CameraParameters cameraParameters = iframe.cameraParameters();
        if (cameraParameters == null) {
            oframe.dispose();
            iframe.dispose();
            return;
        }
        // For a 1080 by 1920 view this is 0.5625.
        float viewport_aspect_ratio = (float) width / height;
        Matrix44F projectionMatrix = cameraParameters.imageProjection(viewport_aspect_ratio, displayRotation, true, false);
        Image image = iframe.image();
        try {
            // The background is uploaded only when a new camera frame arrives. Peeking the same
            // frame again reuses the last upload.
            if (iframe.index() != this.previousInputFrameIndex) {
                Buffer buffer = image.buffer();
                try {
                    if (this.imageBytes == null || this.imageBytes.length != buffer.size()) {
                        this.imageBytes = new byte[buffer.size()];
                    }
                    buffer.copyToByteArray(this.imageBytes);
                    this.bgRenderer.upload(image.format(), image.width(), image.height(), ByteBuffer.wrap(this.imageBytes));
                } finally {
                    buffer.dispose();
                }
                this.previousInputFrameIndex = iframe.index();
            }
            this.bgRenderer.render(projectionMatrix);
            // Near and far planes of 0.01 and 1000 bound the depth used when the video quad is
            // drawn.
            Matrix44F _projectionMatrix = cameraParameters.projection(0.01f, 1000.f, viewport_aspect_ratio, displayRotation, true, false);
            for (FrameFilterResult it : oframe.results()) {
                if (it instanceof ImageTrackerResult) {
                    ImageTrackerResult r = (ImageTrackerResult)it;
                    ArrayList<TargetInstance> targetInstances = r.targetInstances();
                    for (TargetInstance targetInstance : targetInstances) {
                        // status 3: tracked
                        if (targetInstance.status() == 3) {
                            Target target = targetInstance.target();
                            int targetId = target.runtimeID();
                            // Another target is now tracked: release the video of the previous one
                            if (this.active_target != 0 && this.active_target != targetId) {
                                this.video.onLost();
                                this.video.dispose();
                                this.video = null;
                                this.tracked_target = 0;
                                this.active_target = 0;
                            }
                            // A value of 0 means nothing is shown as found. A video is opened only
                            // if none exists, so a lost video of the same target is reused; then
                            // it is marked found.
                            if (this.tracked_target == 0) {
                                if (this.video == null && this.video_renderers.size() > 0) {
                                    this.video = new ARVideo();
                                    // A meta containing "http" anywhere is streamed; any other
                                    // value is opened as a local file path.
                                    if (target.meta().contains("http")) {
                                        this.video.openStreamingVideo(target.meta(), this.video_renderers.get(0).texId(), scheduler);
                                    } else {
                                        this.video.openLocalVideoFile(target.meta(), this.video_renderers.get(0).texId(), scheduler);
                                        this.enableCloudResolve = false;
                                    }
                                    this.current_video_renderer = this.video_renderers.get(0);
                                }

                                if (this.video != null) {
                                    if (mTrackerCallBack != null) {
                                        mTrackerCallBack.onSuccess();
                                    }
                                    this.video.onFound();
                                    this.tracked_target = this.active_target = targetId;
                                }
                            }
                            if (target instanceof ImageTarget) {
                                ImageTarget t = (ImageTarget)target;
                                // Width is the target scale and height is scale divided by aspect
                                // ratio; scale 1 with aspect 0.75 gives 1 by about 1.333.
                                Vec2F size = new Vec2F(t.scale(), t.scale() / t.aspectRatio());
                                if (this.current_video_renderer != null) {
                                    // The video is updated before the texture check, so a frame
                                    // decoded during this update can be drawn now.
                                    this.video.update();
                                    if (this.video.isRenderTextureAvailable()) {
                                        this.current_video_renderer.render(_projectionMatrix, targetInstance.pose(), size);
                                    }
                                }
                            }
                            target.dispose();
                        }
                        targetInstance.dispose();
                    }
                    // A result with no instances means no target is in view. The video is
                    // signalled lost but kept open under active_target, so it resumes if the same
                    // target comes back.
                    if (targetInstances.size() == 0 && this.tracked_target != 0) {
                        this.video.onLost();
                        this.tracked_target = 0;
                    }
                }
                // Every result is released, whether or not it was an image-tracker result.
                if (it != null) {
                    it.dispose();
                }
            }
        } finally {
            // These run on every path, including exceptions while drawing, so no frame handle
            // outlives this call.
            iframe.dispose();
            oframe.dispose();
            cameraParameters.dispose();
            image.dispose();
        }
    }

    /**
     * Only stored here; render sets it to false when it opens a local video file.
     */
    public void setEnableCloudResolve(boolean enableCloudResolve) {
        this.enableCloudResolve = enableCloudResolve;
    }

    public void setTrackerCallBack(TrackerCallBack mTrackerCallBack) {
        this.mTrackerCallBack = mTrackerCallBack;
    }

    /**
     * Returns true only if a camera exists, the camera starts and every tracker starts. Since &=
     * does not short-circuit, every tracker is still started after an earlier failure.
     */
    public boolean start() {
        boolean status = camera != null;
        if (camera != null) {
            status &= camera.start();
        }
        for(ImageTracker tracker : trackers) {
            status &= tracker.start();
        }
        return status;
    }

    public void stop() {
        if (camera != null) {
            camera.stop();
        }
        for(ImageTracker tracker : trackers) {
             tracker.stop();
        }
    }

}
