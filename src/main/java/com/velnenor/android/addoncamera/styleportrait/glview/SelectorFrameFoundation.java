/*
 * Draws the decorations for one selector tile in OpenGL. In landscape it draws a label background
 * and the effect's name along the bottom of the tile. It then draws an edge image (the base
 * variant or the end variant), followed by selected and pressed highlights whenever the target
 * effect matches. The constructor builds one text frame per EffectMode plus several image frames,
 * and all of them share one RGB shader program. Callers set the target, orientation, selected and
 * pressed effects, and the end flag before render(); each layer is drawn 0.01 further along z in
 * draw order.
 */
package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.effect.renderer.EffectRenderer;
import com.velnenor.cameracommon.opengl.RenderBase;
import com.velnenor.cameracommon.opengl.RgbFrame;
import com.velnenor.cameracommon.opengl.ShaderProgramFactory;
import com.velnenor.cameracommon.opengl.TextFrame;

import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for rendering base, label background, label text.
 *
 */
class SelectorFrameFoundation extends RenderBase {

    /**
     * Used as a fraction of the root view's width for label sizes; e.g. a 1100 px side gives
     * 300 px.
     */
    private static final float LABEL_BG_HEIGHT_RATIO = 0.27272728f;

    /**
     * Instance field initializers run after the super constructor, so getContext() is already
     * usable here.
     */
    private final int LABEL_HEIGHT =
            getContext().getResources().getDimensionPixelSize(R.dimen.effect_selector_title_height);

    /**
     * Compared by identity with the selected and pressed effects to decide on highlights, and used
     * to look up the label; it must be set through updateTarget before a landscape render.
     */
    private EffectMode mRenderTargetEffect = null;
    private EffectMode mSelectedEffect = null;
    private EffectMode mPressedEffect = null;
    /**
     * Keyed by the resolved label string, not by the EffectMode, so two modes with the same label
     * text end up with the later frame in the map.
     */
    private Map<String, TextFrame> mLabelFrameMap;
    private RgbFrame mEffectLabelBg = null;
    private RgbFrame mFrameEdge = null;
    private RgbFrame mFrameEdgeEnd = null;
    private RgbFrame mSelectedHighlight = null;
    private RgbFrame mPressedHighlight = null;

    /**
     * One shader program shared by every frame in this class and deleted once in release.
     */
    private int mRgbShader = 0;
    /**
     * Labels are drawn only while this equals ORIENTATION_LANDSCAPE; any other value skips both
     * label layers.
     */
    private int mUiOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /**
     * When true, the edge uses the end image instead of the base edge image.
     */
    private boolean mIsEnd = false;

    public SelectorFrameFoundation(Context context, View rootView) {
        super(context, rootView);

        // Label width scales with the root width, while label height is fixed by the dimension
        // resource; for example, a root 1100 px wide with a 60 px dimension gives a 300×60 label
        // rectangle.
        int width = (int) (rootView.getWidth() * LABEL_BG_HEIGHT_RATIO);
        int height = LABEL_HEIGHT;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getContext().getResources().getDimensionPixelSize(
                R.dimen.effect_selector_font_size));
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(1, 1, 1, Color.BLACK);

        mRgbShader = ShaderProgramFactory.createRgbFrameShaderProgram(context);

        mLabelFrameMap = new HashMap<String, TextFrame>();
        // All label frames are created here, so render only has to look one up by its resolved
        // string.
        for (EffectMode eachEffect : EffectMode.values()) {
            TextFrame frame = new TextFrame(context, rootView,
                    new Rect(0, 0, width, height), paint);
            frame.setShaderProgram(mRgbShader);
            String effectLabel = getContext().getResources().getString(
                    eachEffect.getEffectLabelResId());
            frame.setText(effectLabel);
            mLabelFrameMap.put(effectLabel, frame);
        }

        int bgWidth = (int) (rootView.getWidth() * LABEL_BG_HEIGHT_RATIO);
        int bgHeight = LABEL_HEIGHT;
        Rect bgRect = new Rect(0, 0, bgWidth, bgHeight);
        mEffectLabelBg = new RgbFrame(context, rootView,
                R.drawable.cam_creative_effect_text_background_icn, bgRect);
        mEffectLabelBg.setShaderProgram(mRgbShader);

        // The edge and both highlight frames share this rectangle, which is scaled from both root
        // dimensions by the same LayoutDef ratio.
        int frameWidth = (int) (rootView.getWidth()
                * LayoutDef.SelectorFrame.HIGHT_RATIO_AGAINST_TO_LARGE_FRAME);
        int frameHeight = (int) (rootView.getHeight()
                * LayoutDef.SelectorFrame.HIGHT_RATIO_AGAINST_TO_LARGE_FRAME);
        Rect frameRect = new Rect(0, 0, frameWidth, frameHeight);

        mFrameEdge = new RgbFrame(context, rootView,
                R.drawable.cam_creative_effect_effect_selector_edge_base_icn, frameRect);
        mFrameEdge.setShaderProgram(mRgbShader);

        mFrameEdgeEnd = new RgbFrame(context, rootView,
                R.drawable.cam_creative_effect_effect_selector_edge_bottom_end_icn, frameRect);
        mFrameEdgeEnd.setShaderProgram(mRgbShader);

        mSelectedHighlight = new RgbFrame(context, rootView,
                R.drawable.cam_creative_effect_effect_selector_selected_icn, frameRect);
        mSelectedHighlight.setShaderProgram(mRgbShader);

        mPressedHighlight = new RgbFrame(context, rootView,
                R.drawable.cam_creative_effect_effect_selector_pressed_icn, frameRect);
        mPressedHighlight.setShaderProgram(mRgbShader);
    }

    @Override
    public void release() {
        super.release();

        // Child frames are released before the shared shader program is deleted, so no frame still
        // uses it while it is being deleted.
        for (TextFrame frame : mLabelFrameMap.values()) {
            frame.release();
        }
        mLabelFrameMap = null;

        mEffectLabelBg.release();
        mEffectLabelBg = null;

        mFrameEdge.release();
        mFrameEdge = null;
        mFrameEdgeEnd.release();
        mFrameEdgeEnd = null;
        mSelectedHighlight.release();
        mSelectedHighlight = null;
        mPressedHighlight.release();
        mPressedHighlight = null;

        ShaderProgramFactory.deleteShaderProgram(mRgbShader);
        mRgbShader = 0;
    }

    public void updateTarget(EffectMode effect, EffectRenderer renderer) {
        mRenderTargetEffect = effect;
    }

    public void updateLabelOrientation(int orientation) {
        mUiOrientation = orientation;
    }

    public void updateSelectedEffect(EffectMode effect) {
        mSelectedEffect = effect; // for mSelectedHighlight
    }

    public void updatePressedEffect(EffectMode effect) {
        mPressedEffect = effect; // for mPressedHighlight
    }

    public void setEnd(boolean isEnd) {
        mIsEnd = isEnd;
    }

    @Override
    public void render() {
        float[] globalMatrix = getLocalGlobalMatrix();
        // Starts at 0.01 and grows by 0.01 per layer, so in landscape the edge sits at 0.03, and
        // in portrait it sits at 0.01.
        float z = 0.01f;

        if (mUiOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            renderLandscapeLabelBackground(globalMatrix, z);
            z += 0.01f;

            renderLandscapeLabel(globalMatrix, z);
            z += 0.01f;
        }

        renderImageEdge(globalMatrix, z, mIsEnd);
        z += 0.01f;

        renderSelected(globalMatrix, z);
        z += 0.01f;

        renderPressed(globalMatrix, z);
        z += 0.01f;
    }

    private void renderImageEdge(float[] globalMatrix, float z, boolean isEnd) {
        if (isEnd) {
            mFrameEdgeEnd.setGlobalMatrix(globalMatrix);
            mFrameEdgeEnd.translate(0, 0, z);
            mFrameEdgeEnd.render();
        } else {
            mFrameEdge.setGlobalMatrix(globalMatrix);
            mFrameEdge.translate(0, 0, z);
            mFrameEdge.render();
        }
    }

    private void renderLandscapeLabelBackground(float[] globalMatrix, float z) {
        mEffectLabelBg.setGlobalMatrix(globalMatrix);
        // The y scale equals LABEL_HEIGHT / (rootHeight × ratio); for example, a 1100 px high root
        // with a 60 px label gives 60 / 300 = 0.2.
        mEffectLabelBg.scale(1f, 1 / (mRootView.getHeight() * LABEL_BG_HEIGHT_RATIO / LABEL_HEIGHT),
                1f);
        mEffectLabelBg.translate(0, getLabelTranslateY(), z);
        mEffectLabelBg.render();
    }

    private void renderLandscapeLabel(float[] globalMatrix, float z) {
        String effectLabel = getContext().getResources().getString(
                mRenderTargetEffect.getEffectLabelResId());
        TextFrame localTextFrame = mLabelFrameMap.get(effectLabel);

        localTextFrame.setGlobalMatrix(globalMatrix);
        localTextFrame.scale(1f, 1 / (mRootView.getHeight() * LABEL_BG_HEIGHT_RATIO / LABEL_HEIGHT),
                1f);
        localTextFrame.translate(0, getLabelTranslateY(), z);
        localTextFrame.render();
    }

    // Moves the label down to the bottom of the selector frame.
    private float getLabelTranslateY() {
        // For example, with a 1100×1100 root and a 60 px label, labelAreaHeight is 300, bgRatio is
        // 0.2, the normalized height is 2, and translateY is -(2 × 0.8 / 2) = -0.8.
        float labelAreaHeight = mRootView.getHeight() * LABEL_BG_HEIGHT_RATIO;

        float bgRatio = LABEL_HEIGHT / labelAreaHeight;
        float translateY = getNormalizedHeight() * (1 - bgRatio) / 2f * -1;
        return translateY;
    }

    private void renderSelected(float[] globalMatrix, float z) {
        // This is an identity check, so a highlight is also drawn when both references are null.
        if (mRenderTargetEffect == mSelectedEffect) {
            mSelectedHighlight.setGlobalMatrix(globalMatrix);
            mSelectedHighlight.translate(0, 0, z);
            mSelectedHighlight.render();
        }
    }

    private void renderPressed(float[] globalMatrix, float z) {
        if (mRenderTargetEffect == mPressedEffect) {
            mPressedHighlight.setGlobalMatrix(globalMatrix);
            mPressedHighlight.translate(0, 0, z);
            mPressedHighlight.render();
        }
    }

    private float getNormalizedHeight() {
        // Root height expressed in units where the width spans 2; for example, a 1100×825 root
        // gives 2 × 825 / 1100 = 1.5.
        return 2 * mRootView.getHeight() / (float) mRootView.getWidth();
    }

}
