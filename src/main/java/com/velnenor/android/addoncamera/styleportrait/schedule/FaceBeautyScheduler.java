/*
 * Runs preview frames through a three-stage pipeline on background threads: add wraps a frame in a
 * FrameUnit and offers it to the pre queue, one pre thread scales it and may apply the face
 * effect, three beautify threads apply the color filter, and one draw thread applies the face and
 * defocus effects before handing the frame out through OnFaceCallBack.onBeauty. Stages pass units
 * on through bounded blocking queues. Each unit carries its own list of effect names, and each
 * stage consumes names from the front of that list. launch must run before frames can flow.
 * shutdown interrupts the tasks and hands buffers still held or queued back through onSkip.
 */
package com.velnenor.android.addoncamera.styleportrait.schedule;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;

import com.velnenor.android.addoncamera.styleportrait.controller.StateMachineController;
import com.velnenor.android.selfportrait.Optimize;
import com.velnenor.somccpuaffinity.SomcCpuAffinity;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;
import com.velnenor.styleportrait.neo.addonapi.addon.DefocusEffect;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FaceBeautyScheduler {
    public static final boolean DEBUG                = false;
    /**
     * Number of BeautifyTask workers and the size of the fixed pool that runs them, so each worker
     * keeps one pool thread for as long as it runs.
     */
    public static final int     THREAD_NUM           = 3;
    /**
     * Capacity of each of the three stage queues: when the pre queue already holds 5 units, add
     * hands the next frame straight back through onSkip, while the later stages block on put until
     * there is room.
     */
    public static final int     BUFFER_SIZE          = 5;
    static final String         TAG                  = "Scheduler";
    static final String         TAG2                 = "SchedulerBuffer";
    static final String         TAG3                 = "Sequence";


    /**
     * Stage queues in pipeline order: add feeds mPreQueue, PreTask moves units to mFrameQueue,
     * BeautifyTask moves them to mResultQueue, and DrawTask drains it. With three beautify
     * consumers, units can reach mResultQueue in a different order from the one they were added
     * in.
     */
    private BlockingQueue<FrameUnit> mPreQueue;
    private BlockingQueue<FrameUnit> mFrameQueue;
    private BlockingQueue<FrameUnit> mResultQueue;

    /**
     * One thread each for the pre and draw stages and THREAD_NUM threads for beautify; the pools
     * are created once and reused across every launch and shutdown.
     */
    private ExecutorService         mExecutorServicePre;
    private ExecutorService         mExecutorService;
    private ExecutorService         mExecutorServiceDraw;

    /**
     * Futures of the running tasks; an empty list is what launch and shutdown read as not running,
     * and shutdown cancels the tasks through it.
     */
    private List<Future<?>>         mTaskFutures;

    /**
     * Counted down once by each task as it exits on interrupt; shutdown waits on it so the queues
     * are drained only after no task can still take from them or put into them.
     */
    private CountDownLatch          mCountDownLatch;
    // Counts the tasks down as they start: a task cancelled before it starts would never count
    // mCountDownLatch down, and shutdown would wait for it forever.
    private CountDownLatch          mStartedLatch;

    /**
     * The first getInstance call creates it; later calls return the same object.
     */
    private static FaceBeautyScheduler sInstance      = null;

    private OnFaceCallBack              mOnFaceCallBack;
    private StateMachineController      mStateMachine;

    /**
     * Written under the scheduler's lock by shutdown and read under that lock by add's offer, so
     * once shutdown has set it no new unit can enter the pre queue; it stays true until the next
     * launch clears it.
     */
    volatile boolean mPauseAdd = false;

    /**
     * Receives each frame's buffer back, either through onBeauty with the processed frame or
     * through onSkip when the frame is dropped or the pipeline stops.
     */
    public interface  OnFaceCallBack {
        public void onSkip(byte[] data);
        public void onBeauty(byte[] data, FaceRect[] rect, int[] faceIndex, int angle);
    }

    public interface  OnResumedListener {
        public void onResumed();
    }

    public interface  OnPausedListener {
        public void onPaused();
    }

    private SomcCpuAffinity     mCpuAffinity       = new SomcCpuAffinity();


    FaceBeautyScheduler(Context context) {
        mPauseAdd = false;
        mPreQueue = new ArrayBlockingQueue<FrameUnit>(BUFFER_SIZE);
        mFrameQueue = new ArrayBlockingQueue<FrameUnit>(BUFFER_SIZE);
        mResultQueue = new ArrayBlockingQueue<FrameUnit>(BUFFER_SIZE);
        mExecutorServicePre = Executors.newSingleThreadExecutor();
        mExecutorService = Executors.newFixedThreadPool(THREAD_NUM);
        mExecutorServiceDraw = Executors.newSingleThreadExecutor();
        mTaskFutures = new ArrayList<Future<?>>();
    }

    public void setOnFaceCallBack(OnFaceCallBack cb) {
        mOnFaceCallBack = cb;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static FaceBeautyScheduler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FaceBeautyScheduler(context);
        }
        return sInstance;
    }

    public void setStateMachine(StateMachineController stateMachine) {
        mStateMachine = stateMachine;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Starts one draw task, THREAD_NUM beautify tasks and one pre task,
     * unless they are already running.
     */
    public void launch() {
        // The futures list doubles as the running flag, so calling launch again without a shutdown
        // submits nothing.
        if (mTaskFutures.size() == 0) {
            // One count per task: draw + beautify tasks + pre
            mCountDownLatch = new CountDownLatch(BUFFER_SIZE);
            mStartedLatch = new CountDownLatch(BUFFER_SIZE);
            mPauseAdd = false;
            mTaskFutures.add(mExecutorServiceDraw.submit(new DrawTask()));
            for (int i = 0; i < THREAD_NUM; i++) {
                mTaskFutures.add(mExecutorService.submit(new BeautifyTask(i)));
            }
            mTaskFutures.add(mExecutorServicePre.submit(new PreTask()));
            try {
                // Blocks until all five tasks have entered run, so a shutdown right after launch
                // finds every task able to count down; an interrupt of the calling thread ends the
                // wait early.
                mStartedLatch.await();
            } catch (InterruptedException e) {
            }
        }
    }



    /**
     * Stops all tasks, waits for them to finish and hands every queued
     * buffer back through onSkip.
     */
    public void shutdown() {
        // Does nothing unless launch has submitted tasks.
        if (mTaskFutures.size() != 0) {
            // The flag is set under the same lock that add holds for its offer, so no unit can be
            // offered after this point and the drain below cannot miss one.
            synchronized (this) {
                mPauseAdd = true;
            }
            SystemClock.elapsedRealtime();
            for (int i = 0; i < mTaskFutures.size(); i++) {
                // cancel(true) interrupts each task's thread; a task that is blocked in take or
                // put, or that reaches its next such call, gets InterruptedException, hands back
                // any buffer it holds and counts the latch down.
                mTaskFutures.get(i).cancel(true);
            }
            // Wait until every interrupted task has counted down
            try {
                mCountDownLatch.await();
            } catch (Exception e) {
            }
            mTaskFutures.clear();

            // Units left in the pre queue were never scaled; when a unit has a scale buffer, that
            // buffer is handed back instead of the preview data, matching the buffer PreTask would
            // have passed on.
            for (FrameUnit u : mPreQueue) {
            	if (u.getScaleBuffer() != null) {
            		mOnFaceCallBack.onSkip(u.getScaleBuffer());
            	} else {
            		mOnFaceCallBack.onSkip(u.getBuffer());
            	}
            }

            // Units past the pre stage hold in getBuffer the buffer the pre stage chose, which is
            // already the scaled one wherever scaling took place.
            for (FrameUnit u : mFrameQueue) {
                mOnFaceCallBack.onSkip(u.getBuffer());
            }

            for (FrameUnit u : mResultQueue) {
                mOnFaceCallBack.onSkip(u.getBuffer());
            }

            // Clearing after the loops drops the units whose buffers were just handed back, and
            // leaves empty queues for the next launch.
            mPreQueue.clear();
            mFrameQueue.clear();
            mResultQueue.clear();
        }
    }

    /**
     * Stops the pipeline through shutdown, so add returns false until resume launches it again.
     */
    public void pause(OnPausedListener cb) {
        shutdown();
    }

    public void resume(OnResumedListener cb) {
        launch();
    }

    /**
     * Queues a preview frame for processing. A frame that cannot be queued is
     * handed back through onSkip.
     *
     * @return false if adding is paused, true otherwise
     */
    public boolean add(byte[] data, byte[] scaleBuffer, Rect previewSize, int[] faceIndex, int angle) {
        // This check runs without the lock; the offer below checks again under the lock because
        // shutdown may set the flag in between.
        if (mPauseAdd) {
            if (mOnFaceCallBack != null) {
                mOnFaceCallBack.onSkip(data);
            }
        } else {
            FrameUnit unit = new FrameUnit(FrameUnit.FLAG_DATA);
            // The sequence is copied into a new list because the stages remove each applied effect
            // name from its front, and those removals must affect this frame only.
            unit.setEngineSequence(
	        		new LinkedList<String>(mStateMachine.getStyleSequence()));
            unit.setFlag(FrameUnit.FLAG_DATA);
            unit.setTimeStamp(SystemClock.elapsedRealtime());
            unit.setFaceIndexApply(faceIndex);
            unit.setSacleBuffer(scaleBuffer);
            unit.setBuffer(data);
            unit.setSize(previewSize);
            unit.setAngle(angle);
            boolean offered;
            synchronized (this) {
                // offer fails without blocking when the pre queue is full, so the caller never
                // waits; the frame then goes back through onSkip and add still returns true.
                offered = !mPauseAdd && mPreQueue.offer(unit);
            }
            if (!offered) {
                if (mOnFaceCallBack != null) {
                    mOnFaceCallBack.onSkip(data);
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Takes frames from the pre queue, scales them down if needed, applies
     * the FaceEffect and passes them on to the frame queue.
     */
    private class PreTask implements Runnable {
		@Override
        public void run() {
            mStartedLatch.countDown();
            mCpuAffinity.setCpuAffinityByTid(2);
            byte[] pendingBuffer = null;
            while (true) {
                try {
                    mCpuAffinity.setCpuAffinityByTid(2);
                    FrameUnit unit = mPreQueue.take();
                    // Until the unit is handed on, the buffer returned on failure is the scale
                    // buffer when there is one, since that is the buffer that travels on after
                    // scaling.
                    pendingBuffer = unit.getScaleBuffer() != null ? unit.getScaleBuffer() : unit.getBuffer();

                    if (unit.getScaleBuffer() != null) {
                        System.currentTimeMillis();
                        // Scales the full-size preview into the scale buffer, which then replaces
                        // the preview as the unit's data. The size becomes half in each dimension,
                        // so a 1280x720 preview goes on as 640x360. right and bottom serve as
                        // width and height because the size Rect starts at 0, 0.
                        Optimize.scale2yuv(unit.getBuffer(), unit.getScaleBuffer(),
                                unit.getSize().right, unit.getSize().bottom);
                        unit.setBuffer(unit.getScaleBuffer());
                        unit.setSacleBuffer(null);
                        Rect rect = new Rect(0, 0, unit.getSize().right / 2, unit.getSize().bottom / 2);
                        unit.setSize(rect);
                    }

                    if (unit.getFlag() == FrameUnit.FLAG_DATA) {

                        List<String> sequence = unit.getEngineSequence();
                        // Sequence entries are simple class names of the effects. The face effect
                        // runs here only when its name is first in the list. The name is removed
                        // even when no renderer proxy is available, so the draw stage does not
                        // apply the effect again.
                        if (sequence.size() > 0 && sequence.get(0).equals(FaceEffect.class.getSimpleName())) {
                            RendererManagerProxy proxy = mStateMachine.getRendererManagerProxy();
                            if (proxy != null) {
                                System.currentTimeMillis();
                                proxy.startRenderOnPreviewEx(unit.getBuffer(), unit.getSize().width(),
                                        unit.getSize().height(), RendererManagerProxy.ENG_FACE);
                            }
                            sequence.remove(0);
                        }

                    }
                    // pendingBuffer holds the buffer while put may block. If interrupted, the
                    // buffer goes back through onSkip, and resetting pendingBuffer afterwards stops
                    // a buffer that was already passed on from being returned as well.
                    pendingBuffer = unit.getBuffer();
                    mFrameQueue.put(unit);
                    pendingBuffer = null;
                } catch (InterruptedException e) {
                    if (pendingBuffer != null) {
                        mOnFaceCallBack.onSkip(pendingBuffer);
                    }
                    mCountDownLatch.countDown();
                    return;
                } catch (Exception e) {
                    // Any other failure drops the unit: its buffer goes back through onSkip and
                    // the loop takes the next unit instead of ending the task.
                    if (pendingBuffer != null) {
                        mOnFaceCallBack.onSkip(pendingBuffer);
                        pendingBuffer = null;
                    }
                }
            }
        }
    }

    /**
     * Takes frames from the frame queue, applies the ColorFilter and passes
     * them on to the result queue.
     */
    private class BeautifyTask implements Runnable {

        /**
         * Worker number from 0 to THREAD_NUM-1, which run publishes to its thread through
         * PerThreadIndex.
         */
        int mIndex;

        public BeautifyTask(int index) {
            mIndex = index;
        }

        @Override
        public void run() {
            mStartedLatch.countDown();
            mCpuAffinity.setCpuAffinityByTid(2);
            PerThreadIndex.set(mIndex);
            byte[] pendingBuffer = null;
            while (true) {
                try {
                    mCpuAffinity.setCpuAffinityByTid(2);
                    // Three workers take from the same queue, so consecutive frames are processed
                    // in parallel and can finish out of order.
                    FrameUnit unit = mFrameQueue.take();
                    pendingBuffer = unit.getBuffer();

                    List<String> sequence = unit.getEngineSequence();
                    // Apply ColorFilter effect
                    if (sequence.size() > 0 && sequence.get(0).equals(ColorFilter.class.getSimpleName())) {
                    	// The color filter runs only when its name is first in the sequence, after
                    	// any face effect the pre stage applied. For example, [FaceEffect,
                    	// ColorFilter, DefocusEffect] reaches this point as [ColorFilter,
                    	// DefocusEffect] and leaves as [DefocusEffect].
                    	byte[] buffer = unit.getBuffer();
                    	RendererManagerProxy proxy = mStateMachine.getRendererManagerProxy();
                        if (proxy != null) {
                            System.currentTimeMillis();
                            proxy.startRenderOnPreviewEx(buffer, unit.getSize().width(),
                                    unit.getSize().height(), RendererManagerProxy.ENG_COLOR);
                        }
                        // process finish
                        sequence.remove(0);
                    }

                    // Fixed placeholder face rectangle
                    FaceRect[] rects = new FaceRect[1];
                    rects[0] = new FaceRect();
                    rects[0].left = 0;
                    rects[0].right = 100;
                    rects[0].top = 0;
                    rects[0].bottom = 100;
                    unit.setmFaceRects(rects);

                    // Same hand-off rule as in PreTask: the buffer is returned on interrupt only
                    // while put has not yet accepted the unit.
                    pendingBuffer = unit.getBuffer();
                    mResultQueue.put(unit);
                    pendingBuffer = null;

                } catch (InterruptedException e) {
                    if (pendingBuffer != null) {
                        mOnFaceCallBack.onSkip(pendingBuffer);
                    }
                    mCountDownLatch.countDown();
                    return;
                } catch (Exception e) {
                    if (pendingBuffer != null) {
                        mOnFaceCallBack.onSkip(pendingBuffer);
                        pendingBuffer = null;
                    }
                }
            }
        }
    }


    /**
     * Takes frames from the result queue, applies the remaining render
     * effects and delivers them through onBeauty.
     */
    private class DrawTask implements Runnable {
        int mPauseCount = 0;
        @Override
        public void run() {
            mStartedLatch.countDown();
            mCpuAffinity.setCpuAffinityByTid(2);

            boolean[] payload_ready_m = new boolean[THREAD_NUM];
            Arrays.fill(payload_ready_m, false);
            byte[] pendingBuffer = null;

            while (true) {
                try {
                    mCpuAffinity.setCpuAffinityByTid(2);
                    // Only this task takes from the result queue and calls onBeauty, so every
                    // processed frame is delivered from the draw thread.
                    FrameUnit unit = mResultQueue.take();

                    // special command
                    if (mPauseCount != 0) {
                        // nothing
                    } else {
                        // regular situation
                        byte[] buffer = unit.getBuffer();
                        // With no callback set, the unit is dropped and its buffer is not handed
                        // back through either callback.
                        if (mOnFaceCallBack != null) {
                            pendingBuffer = buffer;
                            List<String> sequence = unit.getEngineSequence();
                            // Check Face Effect
                            if (sequence.size() > 0 && sequence.get(0).equals(FaceEffect.class.getSimpleName())) {
                                // The face effect is applied here when the sequence still starts
                                // with it, for example after the color filter in [ColorFilter,
                                // FaceEffect, DefocusEffect]; the defocus effect runs only after
                                // any face effect still queued ahead of it.
                                RendererManagerProxy proxy = mStateMachine.getRendererManagerProxy();
                                if (proxy != null) {
                                    System.currentTimeMillis();
                                    proxy.startRenderOnPreviewEx(unit.getBuffer(), unit.getSize().width(),
                                            unit.getSize().height(), RendererManagerProxy.ENG_FACE);
                                }
                                sequence.remove(0);
                            }
                            // Check Depth Effect
                            if (sequence.size() > 0 && sequence.get(0).equals(DefocusEffect.class.getSimpleName())) {
                                RendererManagerProxy proxy = mStateMachine.getRendererManagerProxy();
                                if (proxy != null) {
                                    proxy.startRenderOnPreviewEx(unit.getBuffer(), unit.getSize().width(),
                                            unit.getSize().height(), RendererManagerProxy.ENG_DEFOCUS);
                                }
                                sequence.remove(0);
                            }

                            // Cleared before onBeauty because the buffer now belongs to the
                            // callback, so a failure inside onBeauty does not return the same
                            // buffer through onSkip as well.
                            pendingBuffer = null;
                            mOnFaceCallBack.onBeauty(buffer, unit.getFaceRects(),
                                    unit.getFaceIndexApply(), unit.getAngle());
                        }
                    }
                } catch (InterruptedException e) {
                    // No buffer needs returning here: pendingBuffer is null whenever take, the
                    // only call here that can be interrupted, is waiting.
                    mCountDownLatch.countDown();
                    return;
                } catch (Exception e) {
                    if (pendingBuffer != null) {
                        mOnFaceCallBack.onSkip(pendingBuffer);
                        pendingBuffer = null;
                    }
                }
            }
        }
    }

}
