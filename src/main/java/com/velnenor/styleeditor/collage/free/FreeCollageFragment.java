/*
 * Builds and edits a free-form photo collage from a template. updateTemplate parses the template
 * into shape elements and creates the FreeCollage model and its FreeCollageView. It then turns
 * each element into a gray placeholder ImageLayer, fills the placeholders with the user's pictures
 * through insertBitmap, and sets the background with updateBackground. Broadcasts received while
 * the fragment is resumed either ask to replace a picture, which goes through the picker and
 * onActivityResult, or to delete the top layer. mFreeCollage and mFreeCollageView exist only after
 * updateTemplate has run, and getScreenshotBitmap renders the model at the preferred save size.
 */
package com.velnenor.styleeditor.collage.free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.BaseCollageFragment;
import com.velnenor.styleeditor.collage.CollageLaunchActivity;
import com.velnenor.styleeditor.collage.ImageElement;
import com.velnenor.styleeditor.collage.free.model.BackgroundLayer;
import com.velnenor.styleeditor.collage.free.model.FreeCollage;
import com.velnenor.styleeditor.collage.free.model.ImageLayer;
import com.velnenor.styleeditor.collage.free.model.Layer;
import com.velnenor.styleeditor.collage.svg.SVGParser;
import com.velnenor.styleeditor.collage.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FreeCollageFragment extends BaseCollageFragment {
    private static final String TAG = FreeCollageFragment.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Replaced together with mFreeCollage on every successful updateTemplate. Both stay null
     * before that, and updateBackground and the delete broadcast expect them to be set.
     */
    private FreeCollageView mFreeCollageView;

    private FreeCollage mFreeCollage;

    /**
     * Broadcasts are acted on only while this is true. onResume sets it and onStop clears it, so
     * requests arriving while the fragment is stopped are dropped.
     */
    private boolean mActionRecevierState = true;

    /**
     * Pane size from the pane_size argument, read as width then height and handed to the SVG
     * parser; it stays 0 when the argument is absent or not two values long.
     */
    private int mTotalW;

    private int mTotalH;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs from onActivityCreated and does nothing unless the host activity implements
     * CollageInfoInterface. mInfoInterface, which updateTemplate, updateBackground and the
     * receiver use, is assigned only here.
     */
    private void init() {
        final Activity activity = getActivity();
        if (activity != null
                && activity instanceof CollageInfoInterface) {
            mInfoInterface = (CollageInfoInterface) activity;

            int[] size = getArguments().getIntArray("pane_size");
            if (size != null && size.length == 2) {
                mTotalH = size[1];
                mTotalW = size[0];
            }

            setHasOptionsMenu(true);
            setRetainInstance(true);
            final IntentFilter intFilt = new IntentFilter(
                    "com.velnenor.photoeditor.collage.free.replaceWithNew");
            intFilt.addAction("com.velnenor.photoeditor.collage.free.deleteLayer");
            // From Android 13 a runtime receiver must declare whether other apps may reach it;
            // RECEIVER_NOT_EXPORTED keeps it to broadcasts sent within the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(mBroadcastReceiver, intFilt,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mBroadcastReceiver, intFilt);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregistering here pairs with the registration made in init from onActivityCreated.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Will be thrown e.g. if the receiver is already unregistered
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActionRecevierState = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        mActionRecevierState = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.free_collage_fragment,
                container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Does nothing unless the collage, its view, a live activity and the bitmap are all present.
     * Given a layer, the picture replaces that layer's bitmap and keeps its center and rotation.
     * Given null, a new layer is added and selected.
     */
    private void insertBitmap(Bitmap bitmap, Layer layer) {
        Activity activity = getActivity();
        if (mFreeCollage != null
                && mFreeCollageView != null
                && activity != null
                && !activity.isFinishing() && bitmap != null) {

            if (layer != null) {
                int socW = bitmap.getWidth();
                int socH = bitmap.getHeight();
                int layerW = layer.getWidth();
                int layerH = layer.getHeight();

                // The bitmap's longer side is scaled to the layer's longer displayed side. A
                // 300x200 layer at scale 1 gives 300, and a 600x400 bitmap then gets scale 0.5; a
                // square bitmap takes the width branch.
                int dstSide = (int) (Math.max(layerW, layerH) * layer.getScaleFactor());
                float scale;
                if (socW < socH) {
                    scale = (float) dstSide / socH;
                } else {
                    scale = (float) dstSide / socW;
                }

                float startX = layer.getX();
                float startY = layer.getY();

                float centerX = startX + layerW / 2.0f;
                float centerY = startY + layerH / 2.0f;

                float rotate = layer.getRotationAngle();

                // Centers the unscaled bitmap on the old layer's center. A 300x200 layer at (100,
                // 50) has center (250, 150), so a 600x400 bitmap starts at (-50, -50).
                startX = centerX - socW / 2.0f;
                startY = centerY - socH / 2.0f;

                layer.resetBitmap(bitmap, startX, startY, rotate, scale);
                mFreeCollage.notifyChanged();
            } else {
                final int width = mFreeCollage.getWidth();
                final int height = mFreeCollage.getHeight();
                // Centers the new picture in the collage at scale 1. The clamp places a picture
                // larger than the collage at 0 instead of at a negative offset, and the integer
                // division drops any half pixel.
                final float x = Math.max(0, (width - bitmap.getWidth()) / 2);
                final float y = Math.max(0, (height - bitmap.getHeight()) / 2);
                final Layer imageLayer = new ImageLayer(
                        activity.getApplicationContext(),
                        bitmap,
                        x, y,
                        0, 1f, mFreeCollage.getNewIndex(),
                        width, height,
                        false);
                mFreeCollage.addLayer(imageLayer);
                // Selects the layer at index count minus one, read after the add.
                mFreeCollageView.enterSelectMode(mFreeCollage.getLayerCount() - 1);
            }
        }
    }

    /**
     * Makes a placeholder layer for a template element: a gray bitmap the size of the element's
     * original rect, truncated to whole pixels, placed at that rect with the element's rotation
     * and scale 1. Returns null without an activity; a rect less than one pixel wide or high makes
     * Bitmap.createBitmap throw.
     */
    private ImageLayer convertToLayer(ImageElement element) {
        final Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        int totolWidth = mFreeCollage.getWidth();
        int totalHeight = mFreeCollage.getHeight();

        final RectF rect = element.getOrignalRect();

        float cx = rect.centerX();
        float cy = rect.centerY();

        int dstWidth = (int) rect.width();
        int dstHeight = (int) rect.height();

        // Recomputing the start from the center and the truncated size keeps the placeholder
        // centered. A rect spanning 10 to 110.6 gives width 100 and start 10.3.
        float startX = cx - dstWidth / 2.0f;
        float startY = cy - dstHeight / 2.0f;

        Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);

        return new ImageLayer(
                activity.getApplicationContext(),
                bitmap,
                startX,
                startY,
                element.getRotation(),
                1.0f,
                mFreeCollage.getNewIndex(),
                totolWidth,
                totalHeight,
                true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns before super.onActivityResult is called.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case CollageLaunchActivity.REQUEST_PICK_IMAGE:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null && uri.getPath() != null) {

                        Uri[] uris = new Uri[1];
                        uris[0] = uri;

                        addPicture(uris);
                    }
                }
                break;
            // 2 is the request code the replace broadcast passes to ImageUtils.pickImage. Its
            // result is handled like a normal pick: the single URI is wrapped in an array and
            // passed to addPicture.
            case 2:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null && uri.getPath() != null) {
                        Uri[] uris = new Uri[1];
                        uris[0] = uri;
                        addPicture(uris);
                    }
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the collage for template xmlId, replacing any previous model and view. It returns
     * early, keeping the old collage, when the template yields no elements. The collage size comes
     * from the first element's parent size rather than from mTotalW and mTotalH directly.
     */
    @Override
    public void updateTemplate(int xmlId, String bgId) {
        final Activity activity = getActivity();
        if (activity != null) {
            ViewGroup freeCollageViewContainer = (ViewGroup) activity.findViewById(R.id.collage_layout);
            if (freeCollageViewContainer != null) {
                SVGParser parser = SVGParser.getInstance(getActivity().getApplicationContext(),
                        mTotalW, mTotalH);
                List<ImageElement> pics = parser.parseSVG(xmlId);
                int cnt = pics.size();
                if (cnt == 0) {
                    return;
                }
                ImageElement element = pics.get(0);

                int pWidth = element.getParentWidth();
                int pHeight = element.getParentHeight();

                mFreeCollage = new FreeCollage(pWidth, pHeight);
                mFreeCollageView = new FreeCollageView(getActivity()
                        .getApplicationContext(), mFreeCollage);

                ArrayList<Bitmap> bitmaps = mInfoInterface.getPicBitmaps();

                ImageElement pic = null;
                Bitmap bitmap = null;
                int size = bitmaps.size();
                ImageLayer imageLayer;
                // Elements are added from last to first. Element i receives bitmaps[i] only when
                // the user supplied that many pictures; the rest stay gray placeholders, so 3
                // elements and 2 pictures leave element 2 empty.
                for (int index = cnt - 1; index >= 0; index--) {
                    pic = pics.get(index);
                    imageLayer = convertToLayer(pic);
                    if (imageLayer != null) {
                        mFreeCollage.addLayer(imageLayer);
                        if (size > index) {
                            bitmap = bitmaps.get(index);
                            insertBitmap(bitmap, imageLayer);
                        }
                    }
                }

                // The background is set on the freshly created model before its view is attached.
                updateBackground(bgId);
                // Only the new view remains in the container; setSize then passes the template's
                // parent size to it.
                freeCollageViewContainer.removeAllViews();
                freeCollageViewContainer.addView(mFreeCollageView);
                mFreeCollageView.setSize(pWidth, pHeight);
                freeCollageViewContainer.invalidate();
            }
        }
    }

    /**
     * Picks a background for the current collage. A bgId containing a comma holds two resource
     * ids, portrait then landscape, and a single id goes to ImageUtils.getBgByFill. An empty or
     * null bgId takes the interface's background bitmaps instead: index 0 for landscape and 1 for
     * portrait. A collage counts as landscape only when its width exceeds its height, so a square
     * one is portrait. Non-numeric ids make Integer.parseInt throw NumberFormatException.
     */
    public void updateBackground(String bgId) {
        Bitmap bitmap = null;
        int width = mFreeCollage.getWidth();
        int height = mFreeCollage.getHeight();
        final boolean isLand = width > height ? true : false;

        if (!TextUtils.isEmpty(bgId)) {
            if (bgId.indexOf(",") != -1) {
                String[] bgIds = bgId.split(",");
                if (isLand) {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            Integer.parseInt(bgIds[1]));
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            Integer.parseInt(bgIds[0]));
                }
            } else if (getActivity() != null) {
                bitmap = ImageUtils.getBgByFill(
                        Integer.parseInt(bgId), getActivity(),
                        isLand);
            }
        } else {
            if (isLand) {
                bitmap = mInfoInterface.getBgPicBitmaps()[0];
            } else {
                bitmap = mInfoInterface.getBgPicBitmaps()[1];
            }
        }

        // A null or recycled bitmap leaves the background unchanged. The background layer is
        // created on first use and reused after that.
        if (bitmap != null && !bitmap.isRecycled()) {
            BackgroundLayer bgLayer = mFreeCollage.getBackgroundLayer();
            if (bgLayer == null) {
                bgLayer = new BackgroundLayer(mFreeCollage.getNewIndex(),
                        width, height);
                mFreeCollage.setBackgroundLayer(bgLayer);
            }
            int picW = bitmap.getWidth();
            int picH = bitmap.getHeight();
            // Scales the picture to the collage width and centers it by its unscaled size. An
            // 800x600 collage with a 400x300 picture gets scale 2 and start (200, 150).
            float scale = (float) width / (float) picW;
            int startX = width / 2 - picW / 2;
            int startY = height / 2 - picH / 2;
            bgLayer.resetBitmap(bitmap, startX, startY, 0, scale);
            mFreeCollage.notifyChanged();
        }
    }

    /**
     * Only the first picture is used, and it goes to the top layer. If the top layer is null,
     * insertBitmap adds a new centered layer instead.
     */
    @Override
    public void onPictureAdded(List<Bitmap> pictures) {
        if (mFreeCollage != null) {
            final Layer layer = mFreeCollage.getTopLayer();
            if (pictures != null && pictures.size() > 0) {
                Bitmap bitmap = pictures.get(0);
                insertBitmap(bitmap, layer);
            }
        }
    }

    /**
     * The longer side becomes getPerferSaveSize: a 1000x500 collage with 2000 gives scale 2 and a
     * 2000x1000 image. Each layer's position and scale are restored after it is drawn. Every
     * layer must be an ImageLayer, and layers whose getForNew is true are skipped.
     */
    @Override
    protected Bitmap getScreenshotBitmap() {
        Bitmap destBitmap = null;
        if (mFreeCollage != null) {
            int largeSide = getPerferSaveSize();
            int height = mFreeCollage.getHeight();
            int width = mFreeCollage.getWidth();

            float scale = (float) largeSide / (float) Math.max(height, width);

            int destW = (int) (width * scale);
            int dstH = (int) (height * scale);

            destBitmap = Bitmap.createBitmap(destW, dstH, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(destBitmap);
            final Paint bitmapPaint = new Paint();

            // SRC_OVER draws each layer over what is already on the canvas, so the background goes
            // first and later layers cover earlier ones.
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            final Layer bkgrLayer = mFreeCollage.getBackgroundLayer();
            if (bkgrLayer != null) {
                final float bgX = bkgrLayer.getX();
                final float bgY = bkgrLayer.getY();
                final float bgScale = bkgrLayer.getScaleFactor();
                scaleLayer(bkgrLayer, scale);
                bkgrLayer.draw(canvas, bitmapPaint);
                bkgrLayer.setPosition(bgX, bgY);
                bkgrLayer.setScaleFactor(bgScale);
            }

            // Layers are drawn in index order, each one followed by its border.
            final int layerCount = mFreeCollage.getLayerCount();
            for (int i = 0; i < layerCount; i++) {
                final ImageLayer layer = (ImageLayer) mFreeCollage.getLayer(i);
                if (!layer.getForNew()) {
                    final float oldX = layer.getX();
                    final float oldY = layer.getY();
                    final float oldScale = layer.getScaleFactor();
                    scaleLayer(layer, scale);
                    layer.draw(canvas, bitmapPaint);
                    layer.drawBorder(canvas);
                    layer.setPosition(oldX, oldY);
                    layer.setScaleFactor(oldScale);
                }
            }
        }

        return destBitmap;
    }

    /**
     * Maps a layer into a canvas scale times larger. The layer's center is multiplied by scale,
     * the unscaled bitmap is re-centered on that point, and the scale factor is multiplied. A
     * 300x200 layer at (100, 50) with a 600x400 bitmap and scale 2 gets center (500, 300) and
     * start (200, 100).
     */
    private void scaleLayer(Layer layer, float scale) {
        int layerW = layer.getWidth();
        int layerH = layer.getHeight();
        float startX = layer.getX();
        float startY = layer.getY();

        float centerX = (layerW / 2.0f + startX) * scale;
        float centerY = (layerH / 2.0f + startY) * scale;

        int socW = layer.getBitmap().getWidth();
        int socH = layer.getBitmap().getHeight();

        startX = centerX - socW / 2.0f;
        startY = centerY - socH / 2.0f;

        layer.setPosition(startX, startY);
        layer.setScaleFactor(layer.getScaleFactor() * scale);
    }

    /**
     * Handles the replace and delete actions registered in init, but only while
     * mActionRecevierState is true.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mActionRecevierState) {
                String action = intent.getAction();
                if ("com.velnenor.photoeditor.collage.free.replaceWithNew".equals(action)) {
                    // Opens the picker with request code 2; the chosen picture comes back through
                    // onActivityResult.
                    ImageUtils.pickImage(FreeCollageFragment.this, 2);
                } else if ("com.velnenor.photoeditor.collage.free.deleteLayer".equals(action)) {
                    int layerId = intent.getIntExtra("id", -1);
                    // The id extra only has to be present and not -1; the layer removed is always
                    // the top one, whatever the id.
                    if (layerId != -1) {
                        Layer layer = mFreeCollage.getTopLayer();
                        // Unless getForNew reports the top layer as new, its bitmap is withdrawn
                        // from the interface's picture list before the layer itself is removed.
                        if (layer != null && !layer.getForNew()) {
                            mInfoInterface.removePicture(layer.getBitmap());
                        }
                        mFreeCollage.removeTopLayer();
                        mFreeCollageView.exitSelectModeWithoutRefresh();
                    }
                }
            }
        }
    };

}
