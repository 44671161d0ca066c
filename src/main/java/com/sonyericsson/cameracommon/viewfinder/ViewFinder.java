/*
 * Ties a capturing mode's screen together. The constructor builds a BaseLayout and registers
 * itself with the activity, setup puts the GL preview surface into the preview container, and
 * requestSetupHeadUpDisplay installs the head-up display and wires the mode button to toggle the
 * selector. Layouts listed as InflateItems are inflated once, either on a later main-loop pass or
 * earlier when joinInflateTask is called, and are then handed out by getPreInflatedView. Most
 * head-up display work (layout patterns, zoom bar, thermal indicator, mode selector) is skipped
 * until isHeadUpDesplayReady is true. One main-looper Handler carries both the deferred inflate
 * and the zoom bar hide, and pause and release drop everything posted to it.
 */
package com.sonyericsson.cameracommon.viewfinder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.utility.ParamSharedPrefWrapper;
import com.sonyericsson.cameracommon.viewfinder.capturingmode.CapturingModeButton;
import com.sonyericsson.cameracommon.viewfinder.capturingmode.CapturingModeButtonAttributes;
import com.velnenor.cameracommon.gltextureview.GLTextureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of a capturing mode's view finder: it lays out the preview, its overlay and the
 * head-up display with the camera controls, inflates their layouts ahead of use, follows the
 * orientation, and offers the common parts (mode selector, zoom bar, thermal notice, thumbnail).
 */
public class ViewFinder implements ViewFinderInterface {
    /**
     * How long the zoom bar stays visible after a zoom change; each new change restarts this
     * delay, so the bar hides 2000 ms after the last change.
     */
    private static final long ZOOM_BAR_SHOW_MS = 2000;

    private final BaseActivity mActivity;
    private final LayoutPatternApplier mLayoutPatternApplier;
    private final BaseLayout mBaseLayout;
    /**
     * Bound to the main looper, so the deferred inflate and the zoom bar hide run on the UI
     * thread; removeCallbacksAndMessages(null) in pause and release drops both at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled only by the inflate task. A missing key means the item has not been inflated yet or
     * the map was cleared.
     */
    private final Map<InflateItem, List<View>> mPreInflatedViews =
            new HashMap<InflateItem, List<View>>();
    /**
     * The pending inflate work. It is nulled before it runs, so for each startInflateTask it runs
     * at most once, whether through the posted runnable or an explicit join.
     */
    private Runnable mInflateTask;
    /**
     * Becomes true only after every item of the task has been stored. clearPreInflatedViews sets
     * it back to false.
     */
    private boolean mIsInflated;
    private ViewGroup mPreInflatedHeadUpDisplay;
    private View mCapturingModeSelector;
    /**
     * The only record of whether the selector is open; the mode button's click and
     * closeCapturingModeSelector both decide from it.
     */
    private boolean mIsCapturingModeSelectorOpened;

    public ViewFinder(BaseActivity activity, LayoutPatternApplier applier,
            ParamSharedPrefWrapper prefs) {
        mActivity = activity;
        mLayoutPatternApplier = applier;
        mBaseLayout = new BaseLayout(activity, prefs);
        // The activity gets this instance while it is still being constructed, so the activity can
        // reach the view finder from this point on.
        activity.setViewFinder(this);
    }

    public BaseActivity getActivity() {
        return mActivity;
    }

    public BaseLayout getBaseLayout() {
        return mBaseLayout;
    }

    /** Puts the preview surface at the bottom of the preview container. */
    public void setup(GLTextureView surface) {
        // Index 0 keeps the surface beneath any views already in the container. MATCH_PARENT with
        // CENTER fills the container until requestUpdateSurfaceSize gives it a real size.
        mBaseLayout.getPreviewContainer().addView(surface, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        mBaseLayout.setPreview(surface);
    }

    // ---- layouts inflated ahead of use ----

    /** Inflates the items' layouts in a later pass of the main loop (or when joined). */
    public void startInflateTask(final LayoutInflater inflater, final List<InflateItem> items) {
        // Each item gets getViewCount copies of its layout. They are inflated without a parent, so
        // whoever takes them from getPreInflatedView must attach them.
        mInflateTask = new Runnable() {
            @Override
            public void run() {
                for (InflateItem item : items) {
                    List<View> views = new ArrayList<View>();
                    for (int i = 0; i < item.getViewCount(); i++) {
                        views.add(inflater.inflate(item.getLayoutId(), null));
                    }
                    // put replaces any list that an earlier run stored for an equal item.
                    mPreInflatedViews.put(item, views);
                }
                mIsInflated = true;
            }
        };
        // Posting defers the work to a later main-loop pass. If joinInflateTask already ran, this
        // post finds no task and does nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                joinInflateTask();
            }
        });
    }

    /** Finishes the inflate task now if it has not run yet. */
    public void joinInflateTask() {
        // Taking and clearing the field before running makes a second join, or the posted
        // runnable, see null and skip the work.
        Runnable task = mInflateTask;
        mInflateTask = null;
        if (task != null) {
            task.run();
        }
    }

    public boolean isInflated() {
        return mIsInflated;
    }

    /** The views inflated for the item, or a single null before they exist or once cleared. */
    public List<View> getPreInflatedView(InflateItem item) {
        // Callers always get a non-empty list. For an item not yet inflated the result is [null],
        // so index 0 can be read but must be null-checked.
        List<View> views = mPreInflatedViews.get(item);
        if (views == null) {
            views = new ArrayList<View>();
            views.add(null);
        }
        return views;
    }

    public void clearPreInflatedViews() {
        mPreInflatedViews.clear();
        mIsInflated = false;
    }

    /** The head-up display to use instead of inflating it in requestSetupHeadUpDisplay. */
    public void setPreInflatedHeadUpDisplay(ViewGroup headUpDisplay) {
        mPreInflatedHeadUpDisplay = headUpDisplay;
    }

    // ---- head-up display ----

    public void requestSetupHeadUpDisplay() {
        // Setup runs only once. On a repeat call a pre-inflated display given meanwhile stays held
        // and unused.
        if (mBaseLayout.isHeadUpDesplayReady()) {
            return;
        }
        ViewGroup headUpDisplay = mPreInflatedHeadUpDisplay;
        if (headUpDisplay == null) {
            headUpDisplay = (ViewGroup) LayoutInflater.from(mActivity).inflate(
                    R.layout.viewfinder_layout, null);
        }
        // The field is cleared so that a view handed to the layout is not used for a second setup.
        mPreInflatedHeadUpDisplay = null;
        mBaseLayout.setupHeadUpDisplay(headUpDisplay, getThumbnailClickListener());
        CapturingModeButton modeButton = mBaseLayout.getCapturingModeButton();
        // The layout may have no mode button, and then no toggle is wired.
        if (modeButton != null) {
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCapturingModeSelectorOpened()) {
                        closeCapturingModeSelector();
                    } else {
                        openCapturingModeSelector();
                    }
                }
            });
        }
    }

    @Override
    public boolean isHeadUpDesplayReady() {
        return mBaseLayout.isHeadUpDesplayReady();
    }

    public void changeLayoutTo(DefaultLayoutPattern pattern) {
        // Before the head-up display exists, the pattern is dropped rather than queued, so the
        // caller must apply it again after setup.
        if (mBaseLayout.isHeadUpDesplayReady()) {
            mLayoutPatternApplier.apply(pattern, mBaseLayout);
        }
    }

    /** Sizes the preview surface, centred in the preview container. */
    public void requestUpdateSurfaceSize(int width, int height) {
        View preview = mBaseLayout.getPreview();
        if (preview != null) {
            // A fresh centred LayoutParams is set each time, so a surface smaller than the
            // container keeps equal margins on both sides.
            preview.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        }
    }

    /** The largest rect of the preview's aspect that fits the view finder. */
    public Rect computePreviewRect(Activity activity, int previewWidth, int previewHeight) {
        // The fit is tried by width first and falls back to height. For a 1080x1920 finder and a
        // 4000x3000 preview, height is 1080*3000/4000 = 810, which fits, giving 1080x810. For a
        // 1920x1080 finder, height would be 1440 > 1080, so height becomes 1080 and width
        // 1080*4000/3000 = 1440.
        Rect finder = LayoutDependencyResolver.getViewFinderSize(activity);
        // A zero width would divide by zero and a negative size makes no rect, so the whole finder
        // rect is returned instead.
        if (previewWidth <= 0 || previewHeight <= 0) {
            return finder;
        }
        int width = finder.width();
        // The long product keeps width*previewHeight from overflowing int for large preview sizes
        // before the division.
        int height = (int) ((long) width * previewHeight / previewWidth);
        if (height > finder.height()) {
            height = finder.height();
            width = (int) ((long) height * previewWidth / previewHeight);
        }
        // The rect carries only a size anchored at 0,0, not where it sits within the finder.
        return new Rect(0, 0, width, height);
    }

    public void disableAccessibilityTalkBack() {
        // NO_HIDE_DESCENDANTS hides the container and everything inside it, including the preview
        // surface, from accessibility services such as TalkBack.
        mBaseLayout.getPreviewContainer().setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    // ---- orientation ----

    /** The activity's orientation (1 portrait, 2 landscape) changed. */
    public void onOrientationChanged(int orientation) {
        setOrientation(orientation);
    }

    protected void setOrientation(int orientation) {
        mBaseLayout.setCurrentOrientation(orientation);
    }

    /** While recording the recording orientation stays for the controls that must not turn. */
    protected void setOrientation(int orientation, int recordingOrientation) {
        mBaseLayout.setCurrentOrientation(orientation);
    }

    public void onLayoutOrientationChanged(int orientation) {
        setOrientation(orientation);
    }

    // ---- life cycle ----

    public void resume() {
        mBaseLayout.tearDownBlankScreen();
    }

    public void pause() {
        // The selector is closed so it is not left open across the pause. Clearing the handler
        // also drops a pending zoom bar hide and a not-yet-run inflate post, but mInflateTask
        // stays, so a later joinInflateTask still inflates.
        closeCapturingModeSelector();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void release() {
        // Unlike pause, this also drops the inflate task, so a later join does nothing, and it
        // empties the inflated views.
        mHandler.removeCallbacksAndMessages(null);
        mInflateTask = null;
        mPreInflatedViews.clear();
    }

    // ---- system UI ----

    private void setSystemUi(int flags) {
        // Each call replaces the whole flag set on the decor view rather than adding to the flags
        // set before.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void requestToDimSystemUi() {
        setSystemUi(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public void requestToRemoveSystemUi() {
        // Both flags together hide the navigation bar and the status bar.
        setSystemUi(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void requestToRecoverSystemUi() {
        setSystemUi(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    // ---- capturing mode selector ----

    /** Builds the selector: an entry for the current mode. */
    public void startSetupCapturingModeSelectorTask() {
        // The selector is built once and lazily, and only after the head-up display exists,
        // because it is added to the base layout.
        if (mCapturingModeSelector != null || !mBaseLayout.isHeadUpDesplayReady()) {
            return;
        }
        final TextView entry = new TextView(mActivity);
        entry.setBackgroundColor(0xE0202020);
        entry.setTextColor(0xFFFFFFFF);
        entry.setPadding(32, 32, 32, 32);
        // The entry starts GONE; openCapturingModeSelector makes it visible.
        entry.setVisibility(View.GONE);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at click time, so the entry selects whatever mode is current
                // then. A null mode is passed on as a null name.
                CapturingModeButtonAttributes mode =
                        mBaseLayout.getCapturingModeButton().getCurrentCapturingMode();
                onModeSelect(mode == null ? null : mode.name);
            }
        });
        // The layout params exist only after the view is added, so they are edited after this
        // call. The edits turn the full-screen entry into a wrap-content box centred on screen.
        mBaseLayout.addLazyInflatedUiComponentFullScreen(entry);
        ((FrameLayout.LayoutParams) entry.getLayoutParams()).width =
                ViewGroup.LayoutParams.WRAP_CONTENT;
        ((FrameLayout.LayoutParams) entry.getLayoutParams()).height =
                ViewGroup.LayoutParams.WRAP_CONTENT;
        ((FrameLayout.LayoutParams) entry.getLayoutParams()).gravity = Gravity.CENTER;
        mCapturingModeSelector = entry;
    }

    public void openCapturingModeSelector() {
        // This lazily builds the selector. If the head-up display is not ready, the selector stays
        // null and opening does nothing.
        startSetupCapturingModeSelectorTask();
        if (mCapturingModeSelector == null || mIsCapturingModeSelectorOpened) {
            return;
        }
        CapturingModeButtonAttributes mode =
                mBaseLayout.getCapturingModeButton().getCurrentCapturingMode();
        // The text is refreshed on every open. With no current mode, the text from the previous
        // open stays.
        if (mode != null) {
            ((TextView) mCapturingModeSelector).setText(mode.textId);
        }
        mCapturingModeSelector.setVisibility(View.VISIBLE);
        mIsCapturingModeSelectorOpened = true;
        // The subclass hook runs only after the view is visible and the flag is set.
        onOpenCapturingModeSelector();
    }

    public void closeCapturingModeSelector() {
        if (mIsCapturingModeSelectorOpened) {
            mIsCapturingModeSelectorOpened = false;
            mCapturingModeSelector.setVisibility(View.GONE);
            // Closing also removes any touch listener on the base layout, whichever code set it.
            mBaseLayout.setOnTouchListener(null);
            onCloseCapturingModeSelector();
        }
    }

    public boolean isCapturingModeSelectorOpened() {
        return mIsCapturingModeSelectorOpened;
    }

    protected void onOpenCapturingModeSelector() {
    }

    protected void onCloseCapturingModeSelector() {
    }

    /** A mode was chosen in the selector. */
    public void onModeSelect(String modeName) {
        // The base class only closes the selector and does not use the mode name.
        closeCapturingModeSelector();
    }

    /** The selector asks to leave this mode. */
    public void onModeFinish() {
        closeCapturingModeSelector();
    }

    // ---- feedback and notices ----

    public void onShutterDone(boolean isFromSingleRemoteShutterPress) {
        View overlay = mBaseLayout.getPreviewOverlayContainer();
        // Shutter feedback: the preview overlay drops to 30% opacity and fades back to full over
        // 150 ms.
        overlay.setAlpha(0.3f);
        overlay.animate().alpha(1f).setDuration(150).start();
    }

    public void onZoomChanged(int currentZoom, int maxZoom) {
        if (!mBaseLayout.isHeadUpDesplayReady()) {
            return;
        }
        final ProgressBar bar = (ProgressBar) mBaseLayout.getHeadUpDisplay().findViewById(
                R.id.zoombar);
        if (bar == null) {
            return;
        }
        // The max is set before the progress so the progress is checked against the new range. For
        // example, zoom 30 with max 60 shows a half-full bar.
        bar.setMax(maxZoom);
        bar.setProgress(currentZoom);
        bar.setVisibility(View.VISIBLE);
        // Removing the pending hide before posting keeps only one hide queued, so the 2000 ms
        // count starts again with every change.
        mHandler.removeCallbacks(mHideZoomBar);
        mHandler.postDelayed(mHideZoomBar, ZOOM_BAR_SHOW_MS);
    }

    /**
     * Readiness is checked again because the post may run after the head-up display changed.
     * INVISIBLE keeps the bar's space in the layout.
     */
    private final Runnable mHideZoomBar = new Runnable() {
        @Override
        public void run() {
            if (mBaseLayout.isHeadUpDesplayReady()) {
                View bar = mBaseLayout.getHeadUpDisplay().findViewById(R.id.zoombar);
                if (bar != null) {
                    bar.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /** The device is hot: the user is told that the camera may close. */
    public void showThermalDialog() {
        mActivity.getMessagePopup().showOk(R.string.cam_strings_dialog_high_temp_txt,
                R.string.cam_strings_dialog_high_temp_title_txt, true,
                R.string.cam_strings_ok_txt, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dismiss listener resets the activity's alert-dialog flag, however
                        // the dialog is closed.
                        mActivity.setAlertDialogIsOpened(false);
                    }
                });
    }

    /** Shows the thermal indicator while the device warns of its temperature. */
    public void onNotifyThermalStatus(boolean isWarning) {
        if (mBaseLayout.isHeadUpDesplayReady()) {
            View indicator = mBaseLayout.getHeadUpDisplay().findViewById(R.id.thermal_indicator);
            if (indicator != null) {
                // INVISIBLE rather than GONE, so showing and hiding the indicator does not shift
                // the other head-up display views.
                indicator.setVisibility(isWarning ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /** Opens the content whose uri is the clicked view's tag. */
    public View.OnClickListener getThumbnailClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a Uri tag opens a viewer; a view with no tag or another tag type ignores
                // the click. The read grant lets the receiving app open a content URI.
                if (v.getTag() instanceof Uri) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, (Uri) v.getTag());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // With no app to handle the Uri, the click is dropped and the screen stays
                        // as it was.
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No viewer: the thumbnail stays.
                    }
                }
            }
        };
    }

    @Override
    public void onCaptureDone() {
        // Layouts without a recording indicator are skipped; otherwise only the indicator's view
        // is hidden.
        if (mBaseLayout.getRecordingIndicator() != null) {
            mBaseLayout.getRecordingIndicator().getView().setVisibility(View.INVISIBLE);
        }
    }
}
