/*
 * Builds the view finder's view tree in two steps. The constructor sets the activity's content
 * view and finds the preview containers, the back container for lazy views and the black cover.
 * setupHeadUpDisplay later inserts the head-up display under that cover and finds its controls.
 * Until that call the head-up getters return null, the show and hide methods skip the missing
 * views, and full-screen lazy views go to the preview overlay. LayoutPatternApplier drives
 * visibility through the package-private getters.
 */
package com.sonyericsson.cameracommon.viewfinder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.contentsview.ContentsViewController;
import com.sonyericsson.cameracommon.utility.ParamSharedPrefWrapper;
import com.sonyericsson.cameracommon.viewfinder.capturingmode.CapturingModeButton;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButton;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButtonGroup;

/**
 * The views of the view finder: the preview with its overlay (from the start) and the head-up
 * display with the controls (once it is set up).
 */
public class BaseLayout {
    private final Activity mActivity;
    private final ViewGroup mRootView;
    private final FrameLayout mPreviewContainer;
    private final FrameLayout mPreviewOverlayContainer;
    private final ViewGroup mLazyContainerBack;
    private final View mBlankScreen;
    private final BalloonTips mBalloonTips;
    private View mPreview;
    private ViewGroup mHeadUpDisplay;
    private ViewGroup mLeftContainer;
    private ViewGroup mRightContainer;
    private ViewGroup mCaptureMethodIndicatorContainer;
    private FrameLayout mLazyContainerFullScreen;
    private ContentsViewController mContentsViewController;
    private View mContentsContainer;
    private OnScreenButtonGroup mOnScreenButtonGroup;
    private CapturingModeButton mCapturingModeButton;
    private RecordingIndicator mRecordingIndicator;
    private int mCurrentOrientation = 2;

    BaseLayout(Activity activity, ParamSharedPrefWrapper prefs) {
        mActivity = activity;
        // setContentView comes first because the finds below look up views of that layout.
        activity.setContentView(R.layout.preview_container_layout);
        mRootView = (ViewGroup) activity.findViewById(R.id.preview_container_root);
        mPreviewContainer = (FrameLayout) activity.findViewById(R.id.preview_container);
        mPreviewOverlayContainer = (FrameLayout) activity.findViewById(R.id.preview_overlay_container);
        mLazyContainerBack = (ViewGroup) activity.findViewById(
                R.id.lazy_inflated_ui_component_container_back);
        mBlankScreen = activity.findViewById(R.id.camera_window_cover);
        mBalloonTips = new BalloonTips(activity, prefs);
    }

    void setPreview(View preview) {
        mPreview = preview;
    }

    /** Puts the head-up display over the preview and finds its controls. */
    void setupHeadUpDisplay(ViewGroup headUpDisplay, View.OnClickListener thumbnailClickListener) {
        // A second call is ignored: the first head-up display stays, and the new one is neither
        // added nor searched.
        if (mHeadUpDisplay != null) {
            return;
        }
        mHeadUpDisplay = headUpDisplay;
        // A view may have only one parent, so addView would throw IllegalStateException if the
        // display were still attached elsewhere.
        if (headUpDisplay.getParent() != null) {
            ((ViewGroup) headUpDisplay.getParent()).removeView(headUpDisplay);
        }
        // Inserting at the cover's index puts the display just below the cover: with the cover at
        // index 3, the display takes 3 and the cover moves to 4, so a shown blank screen still
        // hides the controls.
        mRootView.addView(headUpDisplay, mRootView.indexOfChild(mBlankScreen),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mLeftContainer = (ViewGroup) headUpDisplay.findViewById(R.id.left_container);
        mRightContainer = (ViewGroup) headUpDisplay.findViewById(R.id.right_container);
        mCaptureMethodIndicatorContainer = (ViewGroup) headUpDisplay.findViewById(
                R.id.capture_method_indicator_container);
        mLazyContainerFullScreen = (FrameLayout) headUpDisplay.findViewById(
                R.id.lazy_inflated_ui_component_container_fullscreen);
        mContentsContainer = headUpDisplay.findViewById(R.id.contents_container);
        // The contents container is cast to ViewGroup, so the layout must declare it as one.
        mContentsViewController = new ContentsViewController(mActivity,
                (ViewGroup) mContentsContainer, thumbnailClickListener);
        mOnScreenButtonGroup = new OnScreenButtonGroup(
                headUpDisplay.findViewById(R.id.capture_button_group),
                (OnScreenButton) headUpDisplay.findViewById(R.id.main_button),
                (OnScreenButton) headUpDisplay.findViewById(R.id.sub_button));
        mCapturingModeButton = (CapturingModeButton) headUpDisplay.findViewById(
                R.id.mode_selector_button);
        mRecordingIndicator = new RecordingIndicator(
                (TextView) headUpDisplay.findViewById(R.id.recording_time));
    }

    public boolean isHeadUpDesplayReady() {
        return mHeadUpDisplay != null;
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    public ViewGroup getHeadUpDisplay() {
        return mHeadUpDisplay;
    }

    public FrameLayout getPreviewContainer() {
        return mPreviewContainer;
    }

    public FrameLayout getPreviewOverlayContainer() {
        return mPreviewOverlayContainer;
    }

    public ViewGroup getLazyInflatedUiComponentContainerBack() {
        return mLazyContainerBack;
    }

    /**
     * Before setupHeadUpDisplay the view lands in the preview overlay and stays there after the
     * display is set up.
     */
    public void addLazyInflatedUiComponentFullScreen(View view) {
        FrameLayout container = mLazyContainerFullScreen != null ? mLazyContainerFullScreen
                : mPreviewOverlayContainer;
        container.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getCaptureMethodIndicatorContainer() {
        return mCaptureMethodIndicatorContainer;
    }

    public View getPreview() {
        return mPreview;
    }

    public ContentsViewController getContentsViewController() {
        return mContentsViewController;
    }

    public RecordingIndicator getRecordingIndicator() {
        return mRecordingIndicator;
    }

    public OnScreenButtonGroup getOnScreenButtonGroup() {
        return mOnScreenButtonGroup;
    }

    /**
     * Null until setupHeadUpDisplay has run.
     */
    View getOnScreenButtonGroupView() {
        return mOnScreenButtonGroup == null ? null : mOnScreenButtonGroup.getView();
    }

    public CapturingModeButton getCapturingModeButton() {
        return mCapturingModeButton;
    }

    public BalloonTips getBalloonTips() {
        return mBalloonTips;
    }

    public int getCurrentOrientation() {
        return mCurrentOrientation;
    }

    void setCurrentOrientation(int orientation) {
        mCurrentOrientation = orientation;
    }

    /**
     * Covers the preview and the controls with black, in the next pass of the main loop, so the
     * cover stays over what the view finder does in the meantime (such as a pause).
     */
    public void showBlankScreen() {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                mBlankScreen.setVisibility(View.VISIBLE);
                // bringToFront makes the cover its parent's last child, so it is drawn over views
                // added to the root after it.
                mBlankScreen.bringToFront();
            }
        });
    }

    public void tearDownBlankScreen() {
        // This is not posted: when called in the same pass right after showBlankScreen, it runs
        // before the posted show, and the cover ends up visible.
        mBlankScreen.setVisibility(View.GONE);
    }

    View getRightIconContainer() {
        return mRightContainer;
    }

    public void showLeftIconContainer() {
        setVisible(mLeftContainer, true);
    }

    public void hideLeftIconContainer() {
        setVisible(mLeftContainer, false);
    }

    public void showRightIconContainer() {
        setVisible(mRightContainer, true);
    }

    public void hideRightIconContainer() {
        setVisible(mRightContainer, false);
    }

    public void showContentsViewController() {
        setVisible(mContentsContainer, true);
    }

    public void hideContentsViewController() {
        setVisible(mContentsContainer, false);
    }

    public void reloadContentsViewController(View.OnClickListener clickListener) {
        // Does nothing before setupHeadUpDisplay.
        if (mContentsViewController != null) {
            mContentsViewController.setClickListener(clickListener);
            mContentsViewController.reload();
        }
    }

    /** The listener hears touches on the preview area (under the controls). */
    public void setOnTouchListener(View.OnTouchListener listener) {
        // The overlay container exists from the constructor on, so a listener can be set before
        // the head-up display.
        mPreviewOverlayContainer.setOnTouchListener(listener);
    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike the GONE that hides the cover; null
     * views, as before setup, are skipped.
     */
    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
