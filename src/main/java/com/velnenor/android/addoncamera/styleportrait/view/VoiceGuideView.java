/*
 * A full-screen overlay for voice-guided portrait capture: the user picks one of three framing
 * modes, SFManager plays spoken prompts, a VoiceGuideEngine is driven with guide rectangles, and
 * capture is sent to the StateMachine once detected faces fit those rectangles. The expected order
 * is init, then show with a preview size and engine, then the Start button. Start enters the
 * ROTATE state, which plays OK and FLIP, and the end of FLIP calls doRotate to restart the engine.
 * Engine face reports go through check, and a match leads to SHUTTER, which plays FIX and NICE;
 * the end of NICE takes the picture. mCurState, mMode, mOrientation and mNaviStart are shared by
 * the UI handlers, the engine callbacks, the sound-completion listener and a Timer that reports
 * "not found" when face updates stop.
 */
package com.velnenor.android.addoncamera.styleportrait.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.sony.nui.portraitnavi.PortraitNaviListener;
import com.sony.sba.FaceData;
import com.sonyericsson.cameracommon.device.CameraSize;
import com.sonyericsson.cameracommon.rotatableview.RotatableToast;
import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.StylePortraitCameraActivity;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine;
import com.velnenor.android.addoncamera.styleportrait.utils.DatabaseUtils;
import com.velnenor.android.addoncamera.styleportrait.utils.SFManager;
import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The class communicates with {@link VoiceGuideEngine}.
 *
 */
public class VoiceGuideView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    private static final String TAG = "VoiceGuideView";
    private static final boolean DEBUG_FLG = false;

    /**
     * Share of a guide rect's mean half-side used as the radius within which a face center counts
     * as matched; a 400x500 rect gives round(900 / 4 * 0.8) = 180 px.
     */
    public static final float CENTER_PERCENT = 0.8f;
    /**
     * Minimum ratio of the smaller area to the larger area between a guide rect and a face; the
     * ratio must be strictly greater than 0.4.
     */
    private static final float SIZE_PERCENT = 0.4f;
    /**
     * The watchdog runs at this period, and it reports "not found" when no face update has arrived
     * for at least this many milliseconds.
     */
    private static long TIMER_CHECK_PERIOD = 4000;
    /**
     * Wait before the first watchdog check after startTimer.
     */
    private static long TIMER_CHECK_DELAY = 2000;

    /**
     * This interface defines the call back which should implemented in your code to receive voice guide state.
     *
     */
    public interface VoiceGuideListener {
        /**
         * Called at the start of show, before the context check.
         */
        public void onShowVoiceGuide();

        /**
         * Called from cancel, and only when the view was visible, so there is one hide per visible
         * show.
         */
        public void onHideVoiceGuide();
    }

    /**
     * Mode values stored in mMode; NONE makes getGuideRects return null and blocks the re-run of
     * doRotate on rotation.
     */
    private static final int NONE = 0;
    private static final int SINGLE = 1;
    private static final int PAIR = 2;
    private static final int CLOSE_PAIR = 3;
    /**
     * From here these are states for mCurState, not modes; GUIDE has the same value 3 as
     * CLOSE_PAIR, and the two are kept apart only because they are stored in different fields.
     */
    private static final int GUIDE = 3;
    private static final int SHUTTER = 4;
    private static final int REVIEW = 5;

    /**
     * SET_NUM (mode selection) and ROTATE are also states; ROTATE is also the value of
     * mOrientation that selects the landscape layout.
     */
    private static final int SET_NUM = 0;
    private static final int ROTATE = 2;

    /**
     * Static dimension values read by initUI and later passed through dip2px in getGuideRects;
     * they are shared by every instance.
     */
    private static int dpWidth;
    private static int dpHeight;
    private static int dpClosePair;
    private static int dpPair;

    private Context mContext;
    private SFManager mSF;
    /**
     * Set by doRotate once the engine is started, and cleared by cancel and by the REVIEW state;
     * it gates the watchdog report and tells updateUI whether to start the engine.
     */
    private boolean mNaviStart = false;

    private VoiceGuideEngine mVoiceGuideEngine;

    /**
     * Selected framing mode, SINGLE by default, changed only by the mode rows and radio buttons
     * while in SET_NUM.
     */
    private int mMode = SINGLE;
    /**
     * Current guide state; it changes only when setState actually applies a state, not while one
     * is deferred.
     */
    private int mCurState = 0;
    /**
     * -1 means no deferred state; otherwise it is the state that setState will retry once the
     * current sound ends.
     */
    private int mWatingState = -1;
    private int mOrientation = ROTATE;
    /**
     * Guide rects in GUI pixel coordinates: one rect for SINGLE and two for PAIR and CLOSE_PAIR;
     * check compares face rects against them by index.
     */
    private Rect[] mGuidRects;
    private Rect[] mFaceRects;
    private Camera.Size mPreviewSize;

    private LinearLayout mLayoutFirst;

    private LinearLayout mLayoutMode;

    private RelativeLayout mViewSelf;
    private RelativeLayout mViewPair;
    private RelativeLayout mViewClose;
    private RadioButton mSelfRadio;
    private RadioButton mPairRadio;
    private RadioButton mCloseRadio;
    private ImageView mBtnBack;
    private Button mBtnStart;
    private ImageView mBackground;
    private Button mBtnContinue;

    /**
     * GUI size set in show: the height of the display rect, with the width scaled to the preview
     * aspect ratio.
     */
    private int mGUIWidth;
    private int mGUIHeight;

    private static Paint mDebugPaint;

    /**
     * Bitmaps handed to the resource setBackground helper for recycling and recycled again in
     * release.
     */
    private Bitmap mSelfIndicateL;
    private Bitmap mSelfIndicateP;

    private Bitmap mPairIndicateL;
    private Bitmap mPairIndicateP;

    private Bitmap mClosePairIndicateL;
    private Bitmap mClosePairIndicateP;
    private Handler mHandler;

    private VoiceGuideListener mVoiceGuideListener;
    private Timer mTimer = null;
    private TimerTask mTimeTask = null;
    /**
     * Time of the last engine face update, read by the watchdog task on the Timer thread.
     */
    private long mLastUpdateFaceTime = 0;

    private StateMachine mStateMachine = null;
    public VoiceGuideView(Context context) {
        super(context);
    }

    public VoiceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initializes showing voice guide.
     *
     * @param stateMachine
     *            The state machine which receives the capture events.
     * @param context
     *            The context.
     */
    public void init(StateMachine stateMachine,Context context) {
        // Must run before show or cancel, since both use mSF and mContext without a null check on
        // mSF.
        mStateMachine = stateMachine;
        mContext = context;
        // Sound completions go to mSFManagerListener, which advances the FLIP and NICE steps.
        mSF = new SFManager(mContext, mSFManagerListener);
        // Created on the calling thread; setState posts its 200 ms retries to it.
        mHandler = new Handler();
        initUI();
    }

    /**
     * Releases the resources applied to show and handle voice guide.
     */
    public void release() {
        // Cleared first so that a later takePicture sends no capture events.
        mStateMachine = null;
        if (mSF != null) {
            mSF.release();
        }
        if (mSelfIndicateL != null) {
            mSelfIndicateL.recycle();
        }
        if (mSelfIndicateP != null) {
            mSelfIndicateP.recycle();
        }
        if (mPairIndicateL != null) {
            mPairIndicateL.recycle();
        }
        if (mPairIndicateP != null) {
            mPairIndicateP.recycle();
        }
        if (mClosePairIndicateL != null) {
            mClosePairIndicateL.recycle();
        }
        if (mClosePairIndicateP != null) {
            mClosePairIndicateP.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so the camera UI behind the overlay gets none while it is shown.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the view has focus, Back, Camera, Focus and Menu presses are swallowed; other keys
        // pass through.
        boolean isProcessed = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:// BACK
        case KeyEvent.KEYCODE_CAMERA:// CAMERA
        case KeyEvent.KEYCODE_FOCUS:// FOCUS
        case KeyEvent.KEYCODE_MENU:// MENU
            isProcessed = true;
            break;
        default:
            break;
        }

        return isProcessed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back acts on release: it exits the guide and shows the exit toast through the
            // activity's message popup.
            cancel();
            ((StylePortraitCameraActivity) mContext).getMessagePopup().showRotatableToastMessage(
                    R.string.cam_strings_voice_guide_toast_exit_txt, 0,
                    RotatableToast.ToastPosition.BOTTOM);
            isProcessed = true;
            break;
        // Menu is consumed with no action.
        case KeyEvent.KEYCODE_MENU:
            isProcessed = true;
            break;
        default:
            break;
        }

        return isProcessed;
    }

    /**
     * Shows voice guide.
     *
     * @param previewSize
     *            The preview size.
     * @param engine
     *            The voice guide engine.
     */
    public void show(Camera.Size previewSize,VoiceGuideEngine engine) {
        if(mVoiceGuideListener != null){
            mVoiceGuideListener.onShowVoiceGuide();
        }
        if(mContext != null){
            mPreviewSize = previewSize;
            // Worked example: a display rect 1080 high with a 1920x1080 preview gives mGUIHeight
            // 1080 and mGUIWidth 1080 * 1920 / 1080 = 1920.
            Rect rect = CameraSize.getDisplayRect(mContext);
            mGUIHeight = rect.height();
            mGUIWidth = mGUIHeight * mPreviewSize.width / mPreviewSize.height ;
            setVisibility(VISIBLE);
            requestFocus();
            invalidate();
            mSF.playNoSound();
            mVoiceGuideEngine = engine;
            // Engine callbacks from here on go to mPortraitNaviListener.
            mVoiceGuideEngine.setLisener(mPortraitNaviListener);
            // updateUI calls doRotate when navigation is not running, so the engine and
            // mPreviewSize must be assigned before this call; this starts the engine mode and the
            // watchdog at show time.
            updateUI();
            // With the voice guide enabled in DatabaseUtils the intro layout is shown and Continue
            // leads to mode selection; otherwise the view goes straight to SET_NUM and its welcome
            // prompt.
            if (DatabaseUtils.isVoiceGuideEnabled(mContext)) {
                mLayoutMode.setVisibility(View.GONE);
                mLayoutFirst.setVisibility(View.VISIBLE);
                setBackground(null);
            } else {
                setState(SET_NUM, true);
                mLayoutMode.setVisibility(View.VISIBLE);
                mLayoutFirst.setVisibility(View.GONE);
                setBackground(null);
            }

            // Brings the radio buttons and row highlight into line with the kept mMode.
            updateSelectedModeItemState();
        }
    }

    /**
     * Stops voice guide and cancels resources applied for voice guide.
     */
    public void cancel() {
        // Hides and notifies only if visible, so repeated cancels notify once.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
            if (null != mVoiceGuideListener) {
                mVoiceGuideListener.onHideVoiceGuide();
            }
        }
        // The engine is stopped and detached only after doRotate has started it.
        if (mVoiceGuideEngine != null && mNaviStart) {
            stopTimer();
            mVoiceGuideEngine.stop();
            mNaviStart = false;
            mVoiceGuideEngine.setLisener(null);
        }
        // Any prompt still playing is stopped whether or not navigation was running.
        mSF.stop();
    }

    /**
     * Sets voice guide listener. The listener will receive call backs of show and hide of voice guide.
     * @param listener
     */
    public synchronized void setListener(VoiceGuideListener listener) {
        mVoiceGuideListener = listener;
    }

    /** private method **/
    private void startTimer() {
        // An existing timer and task are reused, so callers run stopTimer first: java.util.Timer
        // rejects scheduling on a cancelled timer and rejects a task that is already scheduled.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimeTask == null) {
            mTimeTask = new TimerTask() {

                @Override
                public void run() {
                    // Report "not found" when no face update arrived within one period
                    if ((System.currentTimeMillis() -mLastUpdateFaceTime >= TIMER_CHECK_PERIOD) && mNaviStart) {
                        mPortraitNaviListener.onNotFind();
                        // Resetting the timestamp means another full period without updates must
                        // pass before the next report.
                        mLastUpdateFaceTime = System.currentTimeMillis();
                    }
                }
            };
        }
        // First check after 2000 ms, then one every 4000 ms.
        mTimer.schedule(mTimeTask, TIMER_CHECK_DELAY,TIMER_CHECK_PERIOD);
    }

    private void stopTimer() {
        // Both are cancelled and nulled so that the next startTimer builds fresh objects.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimeTask != null) {
            mTimeTask.cancel();
            mTimeTask = null;
        }
    }

    private void setMode(int num) {
        mMode = num;
    }

    private void setState(int state, boolean stopSound) {
        // With stopSound set, the current sound is stopped so that the new state can apply at once
        // instead of waiting.
        if (stopSound) {
            mSF.stop();
        }

        // While a sound plays, the state is deferred and retried every 200 ms; if a state is
        // already waiting, a new request is dropped rather than queued.
        if (mSF.isPlaying()) {
            if (mWatingState == -1) {
                mWatingState = state;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The waiting state is read and cleared before the retry so that the retry
                        // can defer it again if the sound is still playing.
                        int state = mWatingState;
                        mWatingState = -1;
                        setState(state, false);
                    }
                }, 200);
            }
        } else {
            // Applying a state clears any pending one.
            mWatingState = -1;
            switch (state) {
            case SET_NUM:
                mLayoutMode.setVisibility(View.VISIBLE);
                mBtnBack.setVisibility(View.GONE);
                mSF.play(SFManager.WELCOME);
                break;
            case ROTATE:
                mLayoutMode.setVisibility(View.GONE);
                mBtnBack.setVisibility(View.VISIBLE);
                // OK and FLIP are played in that order; the end of FLIP makes mSFManagerListener
                // call doRotate.
                mSF.play(SFManager.OK);
                mSF.play(SFManager.FLIP);
                break;
            case GUIDE:
                mLayoutMode.setVisibility(View.GONE);
                mBtnBack.setVisibility(View.VISIBLE);
                mSF.play(SFManager.FIND);
                break;
            case SHUTTER:
                // The end of NICE makes mSFManagerListener call doNice, which takes the picture.
                mSF.play(SFManager.FIX);
                mSF.play(SFManager.NICE);
                break;
            case REVIEW:
                // REVIEW halts the watchdog and the engine without playing a prompt.
                stopTimer();
                mVoiceGuideEngine.stop();
                mNaviStart = false;
                break;
            default:
                break;
            }
            // Listener gates compare against this value, so they keep seeing the old state while a
            // change is deferred.
            mCurState = state;
        }
    }

    /**
     * Sets the rotate, it's used to adjust voice guide according to the state, such as portrait or landscape.
     */
    public void doRotate() {
        // Rects are rebuilt for the current mode and orientation, then converted to 0..1 fractions
        // of the GUI size; for example, a left of 760 in a width of 1920 gives about 0.396.
        mGuidRects = getGuideRects(mContext, mMode, mOrientation);
        mVoiceGuideEngine.setPreviewSize(mPreviewSize.width, mPreviewSize.height);

        switch (mMode) {
        case SINGLE:
            if (mGuidRects != null) {
                float top = (float) mGuidRects[0].top / mGUIHeight;
                float bottom = (float) mGuidRects[0].bottom / mGUIHeight;
                float left = (float) mGuidRects[0].left / mGUIWidth;
                float right = (float) mGuidRects[0].right / mGUIWidth;
                // The final flag is true when mOrientation is ROTATE, the landscape layout.
                mVoiceGuideEngine.startSingleMode(left, top, right, bottom, mOrientation == ROTATE ? true : false);
                // The face timestamp is refreshed before the watchdog restarts so that it does not
                // fire at once.
                mLastUpdateFaceTime = System.currentTimeMillis();
                stopTimer();
                startTimer();

            }
            break;
        case PAIR:
            // Duet mode receives only the orientation flag and none of the guide rects.
            mVoiceGuideEngine.startDuetMode(mOrientation == ROTATE ? true : false);
            mLastUpdateFaceTime = System.currentTimeMillis();
            stopTimer();
            startTimer();
            break;
        case CLOSE_PAIR:
            mVoiceGuideEngine.startCoupleMode(0.2f, 0.5f, 0.5f, mOrientation == ROTATE ? true : false);
            mLastUpdateFaceTime = System.currentTimeMillis();
            stopTimer();
            startTimer();
            break;
        default:
            break;

        }
        // Set even when no case started the engine, for example NONE mode or SINGLE with null
        // rects.
        mNaviStart = true;
    }

    /**
     * Called when the "good" voice has finished playing; takes the picture.
     */
    public void doNice() {
        takePicture();
    }

    /**
     * Takes picture when the face detection comes into the guide rect.
     */
    public void takePicture() {
        // cancel runs first so the engine, watchdog and sound stop and the overlay hides before
        // the press and release events are sent as a pair, with the release tagged VOICE_GUIDE_OK.
        cancel();
        if (null != mStateMachine) {
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_CAPTURE_BUTTON_TOUCH, false);
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_CAPTURE_BUTTON_RELEASE,
                    StateMachine.TouchEventSource.VOICE_GUIDE_OK);
         }

    }

    /**
     * Recycles the two given bitmaps when they are not null, then decodes the resource and shows
     * it in the background image view.
     */
    private void setBackground(Resources res, Bitmap bmp1, Bitmap bmp2, int id) {
        if (bmp1 != null) {
            bmp1.recycle();
        }
        if (bmp2 != null) {
            bmp2.recycle();
        }
        Bitmap bmp = BitmapFactory.decodeResource(res, id);
        setBackground(new BitmapDrawable(res, bmp));
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Overridden to fill the mBackground image view instead of the layout's own background, so
        // setBackground(null) clears only that image.
        mBackground.setImageDrawable(drawable);
    }

    private void initUI() {
        dpWidth = (int) mContext.getResources().getDimension(R.dimen.voice_guide_view_rect_width);
        dpHeight = (int) mContext.getResources().getDimension(R.dimen.voice_guide_view_rect_height);
        dpClosePair = (int) mContext.getResources().getDimension(R.dimen.voice_guide_view_rect_closepair);
        dpPair = (int) mContext.getResources().getDimension(R.dimen.voice_guide_view_rect_pair);
        mBtnContinue = (Button) findViewById(R.id.next);
        mBtnStart = (Button) findViewById(R.id.start);
        mLayoutFirst = (LinearLayout) findViewById(R.id.firstView);
        mLayoutMode = (LinearLayout) findViewById(R.id.modeLayout);
        mBtnBack = (ImageView) findViewById(R.id.back);
        // The back control stays hidden until the ROTATE or GUIDE state shows it.
        mBtnBack.setVisibility(View.GONE);
        mBackground = (ImageView) findViewById(R.id.background);
        mViewSelf = (RelativeLayout) findViewById(R.id.modeSelfView);
        mViewPair = (RelativeLayout) findViewById(R.id.modePairView);
        mViewClose = (RelativeLayout) findViewById(R.id.modeClosePairView);
        mSelfRadio = (RadioButton) findViewById(R.id.selfRadio);
        mPairRadio = (RadioButton) findViewById(R.id.pairRadio);
        mCloseRadio = (RadioButton) findViewById(R.id.closepairRadio);
        mBtnContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks act only while the activity's view finder reports the voice guide dialog
                // as opened.
                if (isVoiceGuideOpened()) {
                    // leave the first view and show the mode selection
                    setState(SET_NUM, true);
                    mLayoutFirst.setVisibility(View.GONE);
                    mLayoutMode.setVisibility(View.VISIBLE);
                }
            }
        });

        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVoiceGuideOpened()) {
                     cancel();
                    ((StylePortraitCameraActivity) mContext).getMessagePopup().showRotatableToastMessage(
                            R.string.cam_strings_voice_guide_toast_exit_txt, 0,
                            RotatableToast.ToastPosition.BOTTOM);
                }
            }
        });

        mSelfRadio.setOnCheckedChangeListener(this);
        mPairRadio.setOnCheckedChangeListener(this);
        mCloseRadio.setOnCheckedChangeListener(this);

        mViewSelf.setOnClickListener(this);
        mViewPair.setOnClickListener(this);
        mViewClose.setOnClickListener(this);

        mBtnStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVoiceGuideOpened()) {
                    // The mode was already chosen by the rows or radios; this assigns the same
                    // value again.
                    setMode(mMode);
                    // Stopping the current sound lets ROTATE apply at once and queue OK and FLIP.
                    setState(ROTATE, true);
                    mLayoutMode.setVisibility(View.GONE);
                    // The mode layout is now GONE, which updateBackgroundImage requires before it
                    // shows the mode indicator.
                    updateBackgroundImage();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Row clicks choose a mode only in SET_NUM, report the choice to AnalyticsHelper and
        // refresh the highlight.
        if (!isVoiceGuideOpened()) {
        } else {
            if (mCurState == SET_NUM) {
                if (v == mViewSelf) {
                    mMode = SINGLE;
                } else if (v == mViewPair) {
                    mMode = PAIR;
                } else if (v == mViewClose) {
                    mMode = CLOSE_PAIR;
                }
                AnalyticsHelper.VoiceGuide.voiceGuideType(mContext, mMode);
                // update UI
                updateSelectedModeItemState();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(CompoundButton radio, boolean arg1) {
        // The checked flag is ignored; any change on a radio selects its mode, and
        // updateSelectedModeItemState then sets all three radios.
        if (mCurState == SET_NUM) {
            if (radio == mSelfRadio) {
                mMode = SINGLE;
            } else if (radio == mPairRadio) {
                mMode = PAIR;
            } else if (radio == mCloseRadio) {
                mMode = CLOSE_PAIR;
            }

            updateSelectedModeItemState();
        }
    }

    /**
     * Returns whether the voice guide is opened or not.
     * @return Whether the voice guide is opened or not.
     */
    private boolean isVoiceGuideOpened() {
        return ((StylePortraitCameraActivity) mContext).getViewFinder().isVoiceGuideDialogOpened();
    }

    private void updateSelectedModeItemState() {
        switch (mMode) {
        case SINGLE:
            setRadioButtonState(mSelfRadio, mViewSelf, true);
            setRadioButtonState(mPairRadio, mViewPair, false);
            setRadioButtonState(mCloseRadio, mViewClose, false);
            break;
        case PAIR:
            setRadioButtonState(mSelfRadio, mViewSelf, false);
            setRadioButtonState(mPairRadio, mViewPair, true);
            setRadioButtonState(mCloseRadio, mViewClose, false);
            break;
        case CLOSE_PAIR:
            setRadioButtonState(mSelfRadio, mViewSelf, false);
            setRadioButtonState(mPairRadio, mViewPair, false);
            setRadioButtonState(mCloseRadio, mViewClose, true);
            break;
        default:
            break;
        }
    }

    private void setRadioButtonState(RadioButton btn, View view, boolean checked) {
        // The listener is detached around setChecked so that updating the radios does not re-enter
        // onCheckedChanged.
        btn.setOnCheckedChangeListener(null);
        btn.setChecked(checked);
        btn.setOnCheckedChangeListener(this);
        if (checked) {
            view.setBackgroundResource(R.drawable.cam_shortcut_dialog_item_highlighted_rect_icn);
        } else {
            view.setBackground(null);
        }
    }

    private void updateBackgroundImage() {
        // Acts only once the mode layout is hidden; the landscape layout uses the icn_indicates
        // images and the portrait layout uses icn_v_indicates, with the self image for any other
        // mode.
        if (mLayoutMode.getVisibility() == View.GONE) {
            if (mOrientation == ROTATE) {
                switch (mMode) {
                case SINGLE:
                    setBackground(mContext.getResources(), mSelfIndicateL, mSelfIndicateP,
                            R.drawable.icn_indicates_self);
                    break;
                case PAIR:
                    setBackground(mContext.getResources(), mPairIndicateL, mPairIndicateP,
                            R.drawable.icn_indicates_pair);
                    break;
                case CLOSE_PAIR:
                    setBackground(mContext.getResources(), mClosePairIndicateL, mClosePairIndicateP,
                            R.drawable.icn_indicates_close_pair);
                    break;
                default:
                    setBackground(mContext.getResources(), mSelfIndicateL, mSelfIndicateP,
                            R.drawable.icn_indicates_self);
                    break;
                }
            } else {
                switch (mMode) {
                case SINGLE:
                    // In the portrait branch the P bitmap is passed first, but the helper recycles
                    // both either way.
                    setBackground(mContext.getResources(), mSelfIndicateP, mSelfIndicateL,
                            R.drawable.icn_v_indicates_self);
                    break;
                case PAIR:
                    setBackground(mContext.getResources(), mPairIndicateP, mPairIndicateL,
                            R.drawable.icn_v_indicates_pair);
                    break;
                case CLOSE_PAIR:
                    setBackground(mContext.getResources(), mClosePairIndicateP, mClosePairIndicateL,
                            R.drawable.icn_v_indicates_close_pair);
                    break;
                default:
                    setBackground(mContext.getResources(), mSelfIndicateP, mSelfIndicateL,
                            R.drawable.icn_v_indicates_self);
                    break;
                }
            }
        }
    }

    private void setLandscapeView() {
        mLayoutFirst.setRotation(0);
        mLayoutMode.setRotation(0);
        updateBackgroundImage();
    }

    private void setPortraitView() {
        // Portrait turns the intro and mode layouts by -90 degrees while the view itself keeps its
        // layout.
        mLayoutFirst.setRotation(-90);
        mLayoutMode.setRotation(-90);
        updateBackgroundImage();
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 100 at density 2.0 gives (int) 200.5 = 200.
        return (int) (dpValue * scale + 0.5f);
    }
    @SuppressWarnings("unused")
    private static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private Rect[] getGuideRects(Context context, int mode, int orientation) {

        // Stays null for NONE or any other mode without a case.
        Rect[] rect = null;
        Rect rect1 = null;
        int centerX = 0;
        int centerY = 0;
        int width = mGUIWidth;
        int height = mGUIHeight;

        //guide rect size in pixels
        int pxWidth = dip2px(context, dpWidth);
        int pxHeight = dip2px(context, dpHeight);

        switch (mode) {
        case SINGLE:
            rect1 = new Rect(0, 0, pxWidth, pxHeight);
            // Centers the rect: with a 1920x1080 GUI and a 400x500 rect, left = 960 - 200 = 760
            // and top = 540 - 250 = 290.
            int left = (int) (width / 2.0f - pxWidth / 2.0f + 0.5f);
            int top = (int) (height / 2.0f - pxHeight / 2.0f + 0.5f);
            rect1.offsetTo(left, top);
            rect = new Rect[] { rect1 };
            break;
        case PAIR:
        case CLOSE_PAIR:
            int offset;
            if (orientation == ROTATE) {
                if (mode == PAIR) {
                    offset = dip2px(context, dpPair);
                } else {
                    offset = dip2px(context, dpClosePair);
                }
                rect1 = new Rect(0, 0, pxWidth, pxHeight);

                // The pair is centered as a whole: width 1920, rect width 400 and offset 100 give
                // rect1 at 510..910 and rect2 at 1010..1410, which is symmetric about 960.
                centerX = (int) (width / 2.0f - pxWidth - offset / 2.0f + 0.5f);
                centerY = (int) (height / 2.0f - pxHeight / 2.0f + 0.5f);
                rect1.offsetTo(centerX, centerY);
                Rect rect2 = new Rect(rect1);
                rect2.offsetTo(rect1.right + offset, rect1.top);
                rect = new Rect[] { rect1, rect2 };

            } else {
                // In portrait the rects are rotated (width and height swapped), stacked from the
                // top and centered horizontally, and the long side is capped at half the height; a
                // height of 1080 with pxWidth 600 gives rects at 0..540 and 540..1080.
                if (pxWidth * 2 > height) {
                    pxWidth = height / 2;
                }
                rect1 = new Rect(0, 0, pxHeight, pxWidth);
                rect1.offsetTo((width - pxHeight) / 2, 0);

                Rect rect2 = new Rect(rect1);
                rect2.offset(0, pxWidth);
                // The lower rect comes first, matching the portrait ordering of faces in check.
                rect = new Rect[] { rect2, rect1 };

            }
            break;

        }
        return rect;
    }

    private boolean check(FaceData[] faceDatas){
        boolean pass = false;
        // Returns false for no faces or no guide rects, so onFixed is never reached from such
        // updates.
        if (faceDatas == null || faceDatas.length < 1) {
            return false;
        }

        if (mGuidRects == null || mGuidRects.length < 1) {
            return false;
        }

        int validFaceCount = 0;
        for (int i = 0; i < faceDatas.length; i++) {
            if (faceDatas[i] != null) {
                validFaceCount++;
            }
        }

        Rect[] faces = new Rect[validFaceCount];

        // Face coordinates are normalized; scale them to the GUI size
        int faceIndex = 0;
        for (int i = 0; i < faceDatas.length; i++) {
            if (faceDatas[i] == null) {
                continue;
            }
            // Face areas are fractions of the frame; x 0.4 in a width of 1920 gives a start of
            // 768.
            int startX = Math.round(faceDatas[i].areaInfo.x * mGUIWidth);
            int startY = Math.round(faceDatas[i].areaInfo.y * mGUIHeight);
            int width = Math.round(faceDatas[i].areaInfo.width * mGUIWidth);
            int height = Math.round(faceDatas[i].areaInfo.height * mGUIHeight);
            faces[faceIndex++] = new Rect(startX, startY, startX + width, startY + height);
        }

        if (faces.length < 1) {
            return false;
        }

        // Only the first two faces are ordered so that faces[0] lines up with mGuidRects[0]: in
        // the Configuration.ORIENTATION_PORTRAIT case the face with the larger top goes first,
        // otherwise the face with the smaller left.
        if (faces.length >= 2) {
            Rect[] faces_ordered = new Rect[2];
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (faces[0].top < faces[1].top) {
                    faces_ordered[0] = faces[1];
                    faces_ordered[1] = faces[0];
                    faces = faces_ordered;
                }
            } else {
                if (faces[0].left > faces[1].left) {
                    faces_ordered[0] = faces[1];
                    faces_ordered[1] = faces[0];
                    faces = faces_ordered;
                }
            }
        }

        // Single mode uses faces[0]: a 400x500 guide (200000) and a 300x300 face (90000) give a
        // ratio of 0.45, which passes, and the centers must then be within 180 px.
        if (mGuidRects.length == 1) { //single shoot mode
            Rect guidRect = new Rect(mGuidRects[0]);
            Rect detectedRect = new Rect(faces[0]);

            int sizeGuide = guidRect.height() * guidRect.width();
            int sizeDetected = detectedRect.height() * detectedRect.width();

            float size_diff = Math.min(sizeGuide, sizeDetected) / (float) Math.max(sizeGuide, sizeDetected);

            int distanceSqr = (guidRect.centerX() - detectedRect.centerX())
                    * (guidRect.centerX() - detectedRect.centerX()) + (guidRect.centerY() - detectedRect.centerY())
                    * (guidRect.centerY() - detectedRect.centerY());
            int radius = Math.round((guidRect.height() + guidRect.width()) / 4.0f * CENTER_PERCENT);

            boolean centerMatched = distanceSqr <= (radius * radius);

            pass = centerMatched && (size_diff > SIZE_PERCENT);
        } else if (faces.length >= 2) { //couple shoot mode
            int sizeGuide1 = mGuidRects[0].height() * mGuidRects[0].width();
            int sizeGuide2 = mGuidRects[1].height() * mGuidRects[1].width();
            int sizeDetected1 = faces[0].height() * faces[0].width();
            int sizeDetected2 = faces[1].height() * faces[1].width();

            float size_diff1 = Math.min(sizeGuide1, sizeDetected1) / (float) Math.max(sizeGuide1, sizeDetected1)
                    * 1.0f;
            float size_diff2 = Math.min(sizeGuide2, sizeDetected2) / (float) Math.max(sizeGuide2, sizeDetected2)
                    * 1.0f;

            int distanceSqr00 = (mGuidRects[0].centerX() - faces[0].centerX())
                    * (mGuidRects[0].centerX() - faces[0].centerX()) + (mGuidRects[0].centerY() - faces[0].centerY())
                    * (mGuidRects[0].centerY() - faces[0].centerY());
            int distanceSqr11 = (mGuidRects[1].centerX() - faces[1].centerX())
                    * (mGuidRects[1].centerX() - faces[1].centerX()) + (mGuidRects[1].centerY() - faces[1].centerY())
                    * (mGuidRects[1].centerY() - faces[1].centerY());
            int radius0 = Math.round((mGuidRects[0].height() + mGuidRects[0].width()) / 4.0f * CENTER_PERCENT);
            int radius1 = Math.round((mGuidRects[1].height() + mGuidRects[1].width()) / 4.0f * CENTER_PERCENT);

            int distance00 = (int) Math.round(Math.sqrt(distanceSqr00));
            int distance11 = (int) Math.round(Math.sqrt(distanceSqr11));
            boolean centerMatched00 = distance00 <= radius0;
            boolean centerMatched11 = distance11 <= radius1;
            // In the portrait case, matching both centers is enough; otherwise both area ratios
            // must also exceed SIZE_PERCENT.
            if (centerMatched00 && centerMatched11 && mOrientation ==Configuration.ORIENTATION_PORTRAIT) {
                pass = true;
            } else if ((centerMatched00 && centerMatched11) && (size_diff1 > SIZE_PERCENT && size_diff2 > SIZE_PERCENT)) {
                pass = true;
            } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (faces[0].centerX() < (mGuidRects[0].centerX() - radius0)
                        && faces[1].centerX() < (mGuidRects[1].centerX() -radius0)) {
                    //ask the user to tilt up
                    mPortraitNaviListener.onTiltUp();
                } else if (faces[0].centerX() > (mGuidRects[0].centerX() + radius0)
                            && faces[1].centerX() > (mGuidRects[1].centerX() + radius0)) {
                        //ask the user to tilt down
                        mPortraitNaviListener.onTiltDown();
                }
            } else {
                if (faces[0].centerY() < (mGuidRects[0].centerY() - radius0)
                        && faces[1].centerY() < (mGuidRects[1].centerY() -radius0)) {
                    //ask the user to tilt up
                    mPortraitNaviListener.onTiltUp();
                } else if (faces[0].centerY() > (mGuidRects[0].centerY() + radius0)
                        && faces[1].centerY() > (mGuidRects[1].centerY() + radius0)) {
                    //ask the user to tilt down
                    mPortraitNaviListener.onTiltDown();
                }
            }
        }
        return pass;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setSensorOrientation(int orientation) {
        // Ignored while hidden or when the orientation is unchanged.
        if (getVisibility() == VISIBLE) {
            if (mOrientation != orientation) {
                mOrientation = orientation;
                updateUI();
                // If navigation was not running, updateUI has already called doRotate; this call
                // restarts a running engine with the rebuilt rects.
                if (!(mMode == 0) && mNaviStart && mVoiceGuideEngine != null) {
                    doRotate();
                }
            }
        }
    }

    private void updateUI() {
        if (mOrientation == ROTATE) {
            setLandscapeView();
        } else {
            setPortraitView();
        }
        // The mode indicator image is cleared while the intro layout is showing.
        if(mLayoutFirst.getVisibility() == View.VISIBLE){
            setBackground(null);
        }
        if (!mNaviStart) {
            doRotate();
        }
    }

    private PortraitNaviListener mPortraitNaviListener = new PortraitNaviListener() {
        @Override
            public void onUpdateFace(FaceData[] data) {
                // Any face update, matched or not, refreshes the watchdog timestamp.
                mLastUpdateFaceTime = System.currentTimeMillis();
                // A match calls onFixed, which acts only in GUIDE with no sound playing.
                if (check(data)) {
                    this.onFixed();
                }

                // PAIR has the same value 2 as the ROTATE state, so the first face update after
                // the flip prompts end moves from ROTATE to GUIDE and plays FIND.
                if ((mCurState == PAIR) && !mSF.isPlaying()) {
                    setState(GUIDE, true);
                }
            }

        @Override
            public void onNotFind() {
                // Plays the singular prompt for SINGLE and the plural prompt for the other modes,
                // only in GUIDE or in state value 2 and never over another sound.
                if ((mCurState == GUIDE || mCurState == PAIR) && !mSF.isPlaying()) {
                    if (mMode==SINGLE){
                        mSF.play(SFManager.NOTFINDFACE);
                    }else{
                        mSF.play(SFManager.NOTFINDFACES);
                    }
                }
            }

        @Override
            public void onNotFindOneOfYou() {
                if ((mCurState == GUIDE || mCurState == PAIR) && !mSF.isPlaying()) {
                    mSF.play(SFManager.FINDONE);
                }
            }

        @Override
            public void onTiltLeft() {
                // Each tilt and distance prompt plays only in GUIDE and only when silent, so
                // prompts never overlap.
                if (mCurState == GUIDE && !mSF.isPlaying()) {
                    mSF.play(SFManager.LEFT);
                }
            }

        @Override
            public void onTiltRight() {
                if (mCurState == GUIDE && !mSF.isPlaying()) {
                    mSF.play(SFManager.RIGHT);
                }
            }

        @Override
            public void onTiltUp() {
                if (mCurState == GUIDE && !mSF.isPlaying()) {
                    mSF.play(SFManager.UP);
                }
            }

        @Override
            public void onTiltDown() {
                if (mCurState == GUIDE && !mSF.isPlaying()) {
                    mSF.play(SFManager.DOWN);
                }
            }

        @Override
            public void onPutFurther() {
                if (mCurState == GUIDE && !mSF.isPlaying()) {
                    mSF.play(SFManager.PHONEFURTHER);
                }
            }

        @Override
            public void onBringCloser() {
                if (mCurState == GUIDE && !mSF.isPlaying()) {
                    mSF.play(SFManager.PHONECLOSER);
                }
            }

        @Override
            public void onGetCloser() {
                if (mCurState == GUIDE && !mSF.isPlaying()) {
                    mSF.play(SFManager.GETCLOSER);
                }
            }

        @Override
            public void onStandFurtherAway() {
            }

        @Override
            public void onFixed() {
                if (mCurState == GUIDE && !mSF.isPlaying()) {
                    // SHUTTER is applied without stopping a sound, but the silence check above
                    // means none is playing.
                    setState(SHUTTER, false);
                }

            }
    };

    private SFManager.Listener mSFManagerListener = new SFManager.Listener() {
        @Override
            public void OnCompletion(int id) {
                // This drives the state chain. FLIP is the last one queued by the ROTATE state,
                // and its end starts the engine. NICE is the last one queued by SHUTTER, and
                // its end takes the picture.
                switch (id) {
                // FLIP ends the ROTATE prompts, and doRotate restarts the engine for the chosen
                // mode.
                case SFManager.FLIP:
                    doRotate();
                    break;

                // NICE ends the SHUTTER prompts, and doNice takes the picture.
                case SFManager.NICE:
                    doNice();
                    break;

                default:
                    break;
                }
            }
    };

}
