/*
 * Shared core of the style editor screens. It takes an image from the launching intent or a picker
 * and decodes it in LoadBitmapTask, while LoadStyleTask binds the collection service and splits
 * every stored style into face effect, color filter and deco lists, plus per-style index and
 * thumbnail-path arrays kept at matching positions. When the style load ends after the bitmap
 * load, initList builds the preview strips. Face previews queue in mMap and the engine renders
 * them one by one; its callbacks start the next one and, once the queue is empty, apply any
 * deferred style. Taps merge the chosen instruction into mCurrentStyle and render it. Selections
 * are saved in onSaveInstanceState and read back in onCreate.
 */
package com.velnenor.styleeditor.filtershow;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.filtershow.cache.ImageLoader;
import com.velnenor.styleeditor.filtershow.cachepreviews.ImageCache;
import com.velnenor.styleeditor.filtershow.cachepreviews.ImageFetcher;
import com.velnenor.styleeditor.filtershow.cachepreviews.ImageWorker;
import com.velnenor.styleeditor.filtershow.cachepreviews.ImageWorker.ImageParas;
import com.velnenor.styleeditor.filtershow.imageshow.ImagePreviewItem;
import com.velnenor.styleeditor.filtershow.imageshow.ImageShow;
import com.velnenor.styleeditor.filtershow.presets.ImagePreset;
import com.velnenor.styleeditor.filtershow.style.ImageNewStyleFilter;
import com.velnenor.styleeditor.util.Debug;
import com.velnenor.styleeditor.util.StyleUtil;
import com.velnenor.styleportrait.collectionmanager.service.ICollectionManagerService;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect;
import com.velnenor.styleportrait.neo.addonapi.addon.Instruction;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.service.ServiceHelper;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;
import com.velnenor.styleportrait.neo.engineapi.IStyleEngineCB;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy.FACE_PART;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BaseActivity class that contains common logic and API of activities in this application.
 */
public abstract class BaseActivity extends Activity implements
        ImageLoader.ImageLoaderCallback,
        View.OnClickListener,
        IStyleEngineCB,
        ImageWorker.IFetchImageCallback {
    /**
     * Request code that pickImage passes to startActivityForResult; onActivityResult acts only on
     * results that carry this code and RESULT_OK.
     */
    protected static final int ACTION_RESULT_SELECT_PICTURE = 1;

    /**
     * Class name that ServiceHelper.create receives in initImageShow. The binding itself happens
     * later, in LoadStyleTask on a background thread.
     */
    protected static final String COLLECTION_SERVICE =
            "com.velnenor.styleportrait.collectionmanager.service.CollectionManagerService";
    /**
     * The four INDEX_ constants are slots in the per-style arrays. Face is 0, color filter 1, deco
     * 2, style preview 3. The int[] in mStyleDetailIndexs uses the first three slots, while
     * thumbnail paths and restored highlights use all four.
     */
    protected static final int INDEX_COLOR_FILTER_PREVIEW = 1;
    protected static final int INDEX_DECO_PREVIEW = 2;
    protected static final int INDEX_FACE_PREVIEW = 0;
    protected static final int INDEX_STYLE_PREVIEW = 3;
    /**
     * Face effect strength runs from MIN_VALUE to MAX_VALUE, which is 0 to 99. MAX_VALUE is also
     * the default level and, in the face slot of a selection array, marks a face whose name is not
     * among the loaded styles.
     */
    protected static final int MIN_VALUE = 0;
    protected static final int MAX_VALUE = 99;
    /**
     * Sentinel for mCurCatchLightIndex. Any other value makes prepareEngine add an empty
     * FaceEffect to the style it renders.
     */
    protected static final int NONE_CATCH_LIGHT = -1;
    // Animation time duration.
    private static final int ANIM_DURATION = 200;
    /**
     * Preference key that stores the number last used for a generated default style name; see
     * updateTheDefaultStyleName.
     */
    private static final String KEY_STYLE_INDEX = "key_style_index";
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Every Log call in this class sits behind this flag, so nothing is logged while it stays
     * false.
     */
    private static final Boolean DEBUG = false;

    /**
     * Kinds stored in ViewType. onClick reads them to choose between sliding a panel and applying
     * a component.
     */
    private static int PANEL = 0;
    private static int COMPONENT = 1;

    // Animation direction.
    private static int VERTICAL_MOVE = 0;
    /**
     * Direction codes for Panel.select and Panel.unselect. showPanel passes HORIZONTAL_MOVE, which
     * slides panels sideways by the row panel's width.
     */
    private static int HORIZONTAL_MOVE = 1;

    // The max UI range of face effect seek bar.
    protected static final int MAX_SEEKBAR = 600;

    /**
     * Created only in the two tablet modes in onCreate. In phone mode it stays null.
     */
    protected OrientationManager mOrientationManager;
    /**
     * Both task references are replaced on each start and cancelled in onDestroy. The bitmap task
     * also clears its own reference when it finishes.
     */
    protected LoadBitmapTask mLoadBitmapTask;
    protected LoadStyleTask mLoadStyleTask;
    protected Button mActionBarSaveButton;
    protected ProgressDialog mProcessDialog;
    /**
     * Full-resolution image size set through setOriginalBitmapSize. Full renders in fetchCallBack
     * and prepareEngine(Style, boolean) pass it to the engine; mini previews use the small
     * bitmap's size instead.
     */
    protected int mOriginalWidth;
    protected int mOriginalHeight;
    /**
     * Engine proxy from RendererManagerProxy.getInstance. It is fetched in initRenderManager,
     * again in LoadStyleTask, and again in onResume after a pause; each time the callback target
     * is this activity.
     */
    protected RendererManagerProxy mRendererManager;
    /**
     * getBaseFaceRects returns a deep copy of this array and needs it to be non-null; nothing in
     * this class assigns it.
     */
    protected RendererManagerProxy.FaceRect[] mBaseFaceRects;
    /**
     * Bound in LoadStyleTask.doInBackground and null until then or when binding fails.
     * initInstructionList then skips fetching previews, and doSaveStyle does not store the style.
     */
    protected ICollectionManagerService mCollectionManagerService;
    // Store collection name or input name of style.
    protected ArrayList<String> mStyleTitles = new ArrayList<String>();
    /**
     * loadStyleInstruction appends the name and title of every record read, including a record it
     * then drops for lacking a style preview. Positions here match mStyleDetailIndexs only when no
     * record was dropped, and initInstructionList checks the sizes before building a strip.
     */
    protected ArrayList<String> mStyleNames = new ArrayList<String>();
    /**
     * Set in onPause so that onResume fetches the renderer again and registers the callback that
     * onPause cleared.
     */
    protected boolean mHasPause = false;
    protected ImageLoader mImageLoader = null;
    // The imageShow is the customized view.
    protected ImageShow mImageShow = null;
    /**
     * Shared fetcher singleton. It loads and caches preview thumbnails and holds the small source
     * bitmap, the base face, the service and the renderer used for previews.
     */
    protected ImageFetcher mImageFetcher = null;
    /**
     * Default overview drawable, decoded without density scaling in initPreviewSize. Its pixel
     * size sets mPreviewWidth and mPreviewHeight, the size that getBitmapFromLabel scales previews
     * to.
     */
    protected Bitmap mBaseFace = null;
    protected int mPreviewWidth = 0;
    protected int mPreviewHeight = 0;
    /**
     * One Style per kept record, in step with mStyleDetailIndexs and mStyleDetailThumbnailPaths.
     * prepareEngine(String) renders whole entries from it for items that are not face previews.
     */
    protected ArrayList<Style> mStyleList = new ArrayList<Style>();
    /**
     * Every FaceEffect, ColorFilter and DecoFrame that loadStyleInstruction keeps is appended to
     * its list. The int[] for its style stores the position, so several styles can point into the
     * same list.
     */
    protected ArrayList<FaceEffect> mFaceEffectsList = new ArrayList<FaceEffect>();
    protected ArrayList<DecoFrame> mDecoFrameList = new ArrayList<DecoFrame>();
    protected ArrayList<ColorFilter> mColorFilterList = new ArrayList<ColorFilter>();
    // Store for makeup style.
    protected ArrayList<FaceEffect.Eye> mEyeList = new ArrayList<FaceEffect.Eye>();
    /**
     * mEyeList and mFaceList get every eye and face part found. The lip, blush, eye makeup and
     * iris lists below, and the blush and eye makeup previews, are filled only for records that
     * are not editable while mIsEditor is false.
     */
    protected ArrayList<FaceEffect.Face> mFaceList = new ArrayList<FaceEffect.Face>();
    protected ArrayList<FaceEffect.Eye.EyeMakeup> mEyeMakeupList =
            new ArrayList<FaceEffect.Eye.EyeMakeup>();
    protected ArrayList<FaceEffect.Eye.Iris> mIrisList = new ArrayList<FaceEffect.Eye.Iris>();
    protected ArrayList<FaceEffect.Lip> mLipList = new ArrayList<FaceEffect.Lip>();
    protected ArrayList<FaceEffect.Face.Blush> mBlushList = new ArrayList<FaceEffect.Face.Blush>();
    protected ServiceHelper<ICollectionManagerService,
            ICollectionManagerService.Stub> mServiceHelper = null;
    protected Handler mHandler = new Handler();
    /**
     * While this is true, loadStyleInstruction leaves the lip, blush, eye makeup and iris lists
     * and their preview bitmaps empty.
     */
    protected boolean mIsEditor = true;
    /**
     * The selected item in each strip. updateHighlightComponent swaps these and clears the old
     * item's selected state; getCurrentSelections and onSaveInstanceState read their tags.
     */
    protected View mSelStyleView = null;
    protected View mSelFaceView = null;
    protected View mSelDecoView = null;
    protected View mSelColorFilterView = null;
    // Store the level of every face effect.
    protected int[] mFaceLevels = null;
    // Style Record Info related.
    // Add the preview image while initList.
    private ArrayList<Bitmap> mColorFilterPreview = new ArrayList<Bitmap>();
    /**
     * Blush and eye makeup thumbnails, built by getBitmapFromLabel with a background; they are
     * added in the same order as mBlushList and mEyeMakeupList.
     */
    protected ArrayList<Bitmap> mBlushPreview = new ArrayList<Bitmap>();
    protected ArrayList<Bitmap> mEyeMakeUpPreview = new ArrayList<Bitmap>();
    // To store the state of panel.
    protected int mRestoredSelPanelBtnId = -1;
    // To store the face effect/color filter/ deco index of restored style.
    protected int[] mRestoredHighlights = new int[4];
    /**
     * Values read in restoreInstances and written back unchanged by onSaveInstanceState while
     * mStartToLoadData is set. A null array or string means nothing was restored; clearRestoreData
     * brings them all back to these defaults, except that mRestoredHighlights becomes null.
     */
    protected int[] mRestoredFaceLevels = null;
    protected String mRestoredOldStyle = null;
    protected String mRestoredCurStyle = null;
    protected int mRestoredCatchlightIndex = NONE_CATCH_LIGHT;
    // Store the path of original edited style.
    protected String mRestoredCusPreviewPath = "";
    /**
     * Snapshot of the custom style item at child 2 of the style list, saved in
     * onSaveInstanceState. It holds the style JSON, the preview path, the face level and the
     * highlight indexes.
     */
    protected String mRestoredCusStyle = "";
    protected int mRestoredCusFaceLevel = MAX_VALUE;
    // To store the index of original edited style.
    protected int[] mRestoredCusHighLights = null;
    // To store the all the style info during one edit.
    protected String mRestoredTempEffect = null;
    /**
     * Panel buttons found in initPanels. initInstructionList attaches each strip's items to one of
     * them through addComponent.
     */
    protected View mFaceButton = null;
    protected View mColorfilterButton = null;
    protected View mDecoButton = null;
    /**
     * The three panel buttons. onDestroy clears their selected state through
     * unselectBottomPanelButtons.
     */
    protected final Vector<View> mBottomPanelButtons = new Vector<View>();
    /**
     * Color filters waiting for preview rendering. retrieveColorFilterEffects fills it on the
     * style task thread and mUpdateColorFilterPreviews empties it on the main thread.
     */
    private ArrayList<ColorFilter> mPreColorFilters = new ArrayList<ColorFilter>();
    // Store the thumbnail path of every style ,include color filter, deco and face effect.
    protected ArrayList<String[]> mStyleDetailThumbnailPaths = new ArrayList<String[]>();
    // Store the index of every style ,include color filter, deco and face effect.
    protected ArrayList<int[]> mStyleDetailIndexs = new ArrayList<int[]>();
    /**
     * LoadStyleTask.onPostExecute resets this to false when the load was not cancelled.
     */
    protected boolean mDataHasChange = false;
    /**
     * The two load tasks meet on these flags. When the style task ends after the bitmap task, it
     * calls initList at once and clears its own flag; otherwise it leaves mLoadStyleComplete set
     * for the bitmap side to act on.
     */
    protected boolean mLoadBitmapComplete = false;
    protected boolean mLoadStyleComplete = false;
    /**
     * mPanels maps each panel button to its Panel. mViews maps every view registered by addPanel
     * or addComponent to its kind, which onClick needs; onDestroy clears both.
     */
    private final HashMap<View, Panel> mPanels = new HashMap<View, Panel>();
    private final HashMap<View, ViewType> mViews = new HashMap<View, ViewType>();
    /**
     * Its current width and height are the distances that Panel.select and Panel.unselect slide
     * containers by.
     */
    private View mRowPanel = null;
    /**
     * Button of the panel now shown; null until the first showPanel. onSaveInstanceState saves its
     * id.
     */
    private View mCurrentPanel = null;
    protected Style mOldStyle = null;
    /**
     * Working style that gets rendered. updateCurStyle stores only a JSON round-trip copy, so
     * later edits to the caller's object do not reach it.
     */
    protected Style mCurrentStyle = null;
    protected int mCurCatchLightIndex = NONE_CATCH_LIGHT;
    /**
     * Set by loadStyleList. While it is true, onSaveInstanceState writes back the values restored
     * earlier instead of reading the live selection.
     */
    protected boolean mStartToLoadData = false;
    /**
     * True when phone mode found a non-portrait orientation at creation, so forcing portrait will
     * bring a configuration change.
     */
    protected boolean mWillReCreated = false;
    protected Runnable mUpdateStyle = new Runnable() {
        @Override
        public void run() {
            if (DEBUG) {
                Log.i(TAG, "mUpdateStyle run start");
            }
            // Adding mStyleFilter to the current preset and setting the preset again makes the
            // image view pick up the engine's latest output. Callers post this after an engine
            // start callback and after face levels change.
            ImagePreset oldPreset = mImageShow.getImagePreset();
            oldPreset.add(mStyleFilter, false);
            mImageShow.setImagePreset(oldPreset);
            if (DEBUG) {
                Log.i(TAG, "mUpdateStyle  run end");
            }

        }
    };
    Runnable mUpdateColorFilterPreviews = new Runnable() {
        @Override
        public void run() {
            if (DEBUG) {
                Log.i(TAG, "mUpdateColorFilterPreviews  run ");
            }
            // Runs on the main thread. It needs the small original, and it stops when the bitmap
            // is recycled, has no bytes, or the activity is destroyed.
            if (mImageLoader != null) {
                Bitmap original = mImageLoader.getOriginalBitmapSmall();
                if (original != null && !original.isRecycled() && !isDestroyed()) {
                    int byteCnt = original.getByteCount();
                    if (byteCnt > 0) {
                        ArrayList<Bitmap> result = new ArrayList<Bitmap>();
                        int width = original.getWidth();
                        int height = original.getHeight();
                        Bitmap bitmap = null;
                        for (ColorFilter per : mPreColorFilters) {
                            // For each filter: a new output bitmap and buffer, the original's
                            // pixels copied in, the engine filtering the backing array in place,
                            // and the result copied back. The position reset is required because
                            // copyPixelsToBuffer leaves the position at the end and
                            // copyPixelsFromBuffer reads from the current position.
                            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            ByteBuffer byteBuffer = ByteBuffer.allocate(byteCnt);
                            original.copyPixelsToBuffer(byteBuffer);
                            mRendererManager.renderColorFilter(per, byteBuffer.array(),
                                    width, height);
                            byteBuffer.position(0);
                            bitmap.copyPixelsFromBuffer(byteBuffer);
                            byteBuffer.clear();
                            result.add(bitmap);
                        }

                        // The loop handed every preview filter to the engine. The filter in
                        // mCurrentStyle, if there is one, is then passed once more with no pixel
                        // array, as the debug text says, to restore it.
                        ColorFilter filter = getColorFilterInStyle(mCurrentStyle);
                        if (filter != null) {
                            if (DEBUG) {
                                Log.i(TAG, "mUpdateColorFilterPreviews" +
                                        "  restore original:" + filter.toString());
                            }
                            mRendererManager.renderColorFilter(filter, null, width, height);
                        }
                        // The snapshot is emptied before the previews are handed over, so a later
                        // retrieveColorFilterEffects starts from a fresh list.
                        mPreColorFilters.clear();
                        updateColorFilterPreviews(result);
                    }
                }
            }
        }
    };
    /**
     * Style picked while mini previews were still queued in mMap. fetchCallBack renders it once
     * the queue is empty and then sets it back to null.
     */
    protected Style mPendingStyle = null;
    /**
     * Save and collage actions held until the mini previews finish. fetchCallBack runs them, and
     * resetLists drops them.
     */
    protected boolean mPendingSave = false;
    protected boolean mPendingCollage = false;
    // To handle the operation of SeekBar.
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (DEBUG) {
                        Log.i(TAG, "onStopTrackingTouch mUpdateStyle");
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only progress changes act. For example, progress 300 becomes
                    // round(300*99/600f) = round(49.5) = 50; that level is stored for the selected
                    // face and sent to the engine.
                    int parameter = uiToParameter(progress);
                    updateTheParas(parameter);
                }
            };
    /**
     * Mini previews waiting for a real-time render, keyed "styleName,index" with the ImageView
     * that will show each one. It is a concurrent map because callBack reads it on the render
     * thread while the UI thread adds and removes entries.
     */
    Map<String, ImageView> mMap = new ConcurrentHashMap<String, ImageView>();
    // Whether the last doSaveStyle call stored the style.
    protected boolean mLastStyleSaved = false;
    /**
     * Fragment tag that showSaveStyleDialog uses to find an existing save dialog.
     */
    private String STYLE_SAVE_DIALOG_TAG = "style_save_dialog_tag";
    /**
     * Single filter created in initImageShow; mUpdateStyle adds it to the preset each time the
     * engine output changes.
     */
    private ImageNewStyleFilter mStyleFilter;

    /**
     * The order matters. Restored state is read before any view exists, setMyContentView must come
     * before initImageShow looks up the view, and initImageShow creates mImageLoader, which
     * initPreviewSize reads. The image load starts before the panels are wired, and the style list
     * load starts last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lock orientation unless it's tablet case
        final int mode = getResources().getInteger(R.integer.screen_mode);
        // Phone mode forces portrait. If the activity was created in another orientation, it will
        // be recreated, and mWillReCreated records that.
        if (mode == StyleUtil.SCREEN_PHONE_MODE) {
            final int orientation = getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_PORTRAIT != orientation) {
                mWillReCreated = true;
            } else {
                mWillReCreated = false;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mode == StyleUtil.SCREEN_TABLET_P_MODE) {
            mOrientationManager = new OrientationManager(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (mode == StyleUtil.SCREEN_TABLET_L_MODE) {
            mOrientationManager = new OrientationManager(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        restoreInstances(savedInstanceState);
        setMyContentView();
        initRenderManager();
        initImageShow();
        initPreviewSize();
        initProgressDialog();
        initCustomActionBar(savedInstanceState != null);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // With no usable data URI, pickImage opens a chooser, and loading continues in
        // onActivityResult.
        if (uri != null && !Uri.EMPTY.equals(uri)) {
            startLoadBitmap(uri);
        } else {
            pickImage();
        }
        if (DEBUG) {
            Log.i(TAG, "onCreate uri:" + (uri == null ? "null" : uri.toString())
                    + ", time:" + System.currentTimeMillis());
        }
        initPanels();
        loadStyleList();
        mImageShow.setStyleVisibility(true);
    }

    /**
     * Clear the restored data which are needed to restore status for Activity while it will be
     * destroyed by system for some reason, such as no enough memory.
     */
    protected void clearRestoreData() {
        if (DEBUG) {
            Log.i(TAG, "clearRestoreData");
        }
        // Returns each restored field to its "nothing restored" value. Callers use this when no
        // panel was selected or before capturing a fresh selection.
        mRestoredSelPanelBtnId = -1;
        mRestoredHighlights = null;
        mRestoredFaceLevels = null;
        mRestoredOldStyle = null;
        mRestoredCurStyle = null;
        mRestoredCatchlightIndex = NONE_CATCH_LIGHT;
        mRestoredCusPreviewPath = "";
        mRestoredCusStyle = "";
        mRestoredCusFaceLevel = MAX_VALUE;
        mRestoredCusHighLights = null;
        mRestoredTempEffect = null;
    }

    /**
     * There are two paths. While mStartToLoadData is set, the earlier restored values are written
     * back, first reset to defaults if no panel was restored. Otherwise the live panel,
     * selections, face levels, styles and the custom style item are captured under the same keys,
     * and restoreInstances reads those keys back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DEBUG) {
            Log.i(TAG, "onSaveInstanceState + mStartToLoadData:" +
                    mStartToLoadData + ", " +
                    "mRestoredSelPanelBtnId:" + mRestoredSelPanelBtnId);
        }
        super.onSaveInstanceState(outState);
        // Store the status of setting bar.
        if (mStartToLoadData) {
            if (mRestoredSelPanelBtnId == -1) {
                clearRestoreData();
            }
            outState.putInt("mRestoredSelPanelBtnId", mRestoredSelPanelBtnId);
            outState.putIntArray("mRestoredHighlights", mRestoredHighlights);
            outState.putIntArray("mRestoredFaceLevels", mRestoredFaceLevels);
            outState.putString("mRestoredOldStyle", mRestoredOldStyle);
            outState.putString("mRestoredCurStyle", mRestoredCurStyle);
            outState.putInt("mRestoredCatchlightIndex", mRestoredCatchlightIndex);
            outState.putString("mRestoredCusPreviewPath", mRestoredCusPreviewPath);
            outState.putString("mRestoredCusStyle", mRestoredCusStyle);
            outState.putInt("mRestoredCusFaceLevel", mRestoredCusFaceLevel);
            outState.putIntArray("mRestoredCusHighLights", mRestoredCusHighLights);
            outState.putString("mRestoredTempEffect", mRestoredTempEffect == null ? "" :
                    mRestoredTempEffect.toString());
        } else {
            clearRestoreData();
            if (mCurrentPanel != null) {
                mRestoredSelPanelBtnId = mCurrentPanel.getId();
            }
            outState.putInt("mRestoredSelPanelBtnId", mRestoredSelPanelBtnId);
            // getCurrentSelections puts the face level in the last slot, which is also
            // INDEX_STYLE_PREVIEW. When a style view is selected, that slot is overwritten with -1
            // for no tag, -2 for a custom style, or the style's position in mStyleNames.
            int[] highlights = getCurrentSelections();
            if (mSelStyleView != null) {
                Object tag = mSelStyleView.getTag();
                if (tag == null) {
                    highlights[INDEX_STYLE_PREVIEW] = -1;
                } else if (tag instanceof CustomStyleObject) {
                    highlights[INDEX_STYLE_PREVIEW] = -2;
                } else if (tag instanceof TagObject) {
                    TagObject temp = (TagObject) tag;
                    final String styleName = temp.getStyleName();
                    int pos = mStyleNames.indexOf(styleName);
                    highlights[INDEX_STYLE_PREVIEW] = pos;
                }
            }
            outState.putIntArray("mRestoredHighlights", highlights);
            outState.putIntArray("mRestoredFaceLevels", mFaceLevels);
            outState.putString("mRestoredOldStyle", mOldStyle == null ? "" : mOldStyle.toString());
            outState.putString("mRestoredCurStyle", mCurrentStyle == null ? "" :
                    mCurrentStyle.toString());
            outState.putInt("mRestoredCatchlightIndex", mCurCatchLightIndex);
            // The custom style item is looked for at child 2 of the style list; only a
            // CustomStyleObject tag there is saved.
            LinearLayout listStyle = (LinearLayout) findViewById(R.id.listStyles);
            if (listStyle != null && listStyle.getChildCount() > 2) {
                View view = listStyle.getChildAt(2);
                if (view != null) {
                    Object tag = view.getTag();
                    if (tag instanceof CustomStyleObject) {
                        // Restore the custom style.
                        CustomStyleObject temp = (CustomStyleObject) tag;
                        Style cusStyle = temp.getStyle();
                        outState.putString("mRestoredCusStyle", cusStyle == null ? "" :
                                cusStyle.toString());
                        String cusPreview = temp.getPreview();
                        if (TextUtils.isEmpty(cusPreview)) {
                            cusPreview = "";
                        }
                        outState.putString("mRestoredCusPreviewPath", cusPreview);
                        int cusFaceLevel = temp.getFaceLevel();
                        outState.putInt("mRestoredCusFaceLevel", cusFaceLevel);
                        int[] cusHighs = temp.getHighLights();
                        outState.putIntArray("mRestoredCusHighLights", cusHighs);
                    }
                }
            }
        }
    }

    /**
     * Restore the instances
     *
     * @param savedInstanceState Activity Status
     */
    private void restoreInstances(Bundle savedInstanceState) {
        // A null bundle means a fresh start, and the field defaults stay. Keys the saving path
        // skipped come back as 0 or null. Bundle.getInt returns 0 for a missing key, so an absent
        // custom face level reads as 0, not MAX_VALUE.
        if (savedInstanceState != null) {
            mRestoredSelPanelBtnId = savedInstanceState.getInt("mRestoredSelPanelBtnId");
            mRestoredHighlights = savedInstanceState.getIntArray("mRestoredHighlights");
            mRestoredFaceLevels = savedInstanceState.getIntArray("mRestoredFaceLevels");
            mRestoredOldStyle = savedInstanceState.getString("mRestoredOldStyle");
            mRestoredCurStyle = savedInstanceState.getString("mRestoredCurStyle");
            mRestoredCatchlightIndex = savedInstanceState.getInt("mRestoredCatchlightIndex");
            mRestoredCusPreviewPath = savedInstanceState.getString("mRestoredCusPreviewPath");
            mRestoredCusStyle = savedInstanceState.getString("mRestoredCusStyle");
            mRestoredCusFaceLevel = savedInstanceState.getInt("mRestoredCusFaceLevel");
            mRestoredCusHighLights = savedInstanceState.getIntArray("mRestoredCusHighLights");
            mRestoredTempEffect = savedInstanceState.getString("mRestoredTempEffect");
            // The current style is rebuilt from its JSON only when a panel was selected before the
            // save, so a restored screen renders the same style again.
            if (mRestoredSelPanelBtnId != -1 && !TextUtils.isEmpty(mRestoredCurStyle)) {
                updateCurStyle(Style.fromJson(mRestoredCurStyle));
            }
            if (DEBUG) {
                StringBuffer sb = new StringBuffer("restoreInstances ");
                if (mRestoredHighlights != null) {
                    sb.append("mRestoredHighlights:" + mRestoredHighlights[0] +
                            ", " + mRestoredHighlights[1] + ", " + mRestoredHighlights[2] +
                            ", " + mRestoredHighlights[3] + " ");
                }
                sb.append(", mRestoredSelPanelBtnId:" + mRestoredSelPanelBtnId);
                sb.append(", mRestoredCatchlightIndex:" + mRestoredCatchlightIndex);
                sb.append(", mRestoredCusPreviewPath:" + mRestoredCusPreviewPath);
                sb.append(", mRestoredCusFaceLevel:" + mRestoredCusFaceLevel);
                if (mRestoredCusHighLights != null) {
                    sb.append(", mRestoredCusHighLights:" + mRestoredCusHighLights[0] +
                            ", " + mRestoredCusHighLights[1] + ", " + mRestoredCusHighLights[2]
                            + " ");
                }
                sb.append(", mRestoredTempEffect:" + mRestoredTempEffect);
                Log.i(TAG, sb.toString());
            }
        }
    }

    /**
     * Doing nothing here and skipping super also skips the framework's restore of view state. All
     * restoring goes through restoreInstances in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored in onCreate
    }

    /**
     * Only a resume after a pause fetches the renderer again and re-registers the callback that
     * onPause cleared; the first resume relies on initRenderManager.
     */
    @Override
    protected void onResume() {
        if (DEBUG) {
            Log.i(TAG, "onResume, time:" + System.currentTimeMillis());
        }
        super.onResume();
        if (mHasPause) {
            mRendererManager = RendererManagerProxy.getInstance(getApplicationContext());
            mRendererManager.setCallBack(this);
        }
    }

    /**
     * Only a successful pick with a non-empty URI starts a load. A cancelled pick leaves the
     * screen without an image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == ACTION_RESULT_SELECT_PICTURE) {
            Uri uri = data.getData();
            if (uri != null && !Uri.EMPTY.equals(uri)) {
                startLoadBitmap(uri);
            }
        }
    }

    /**
     * Clearing the engine callback while paused stops render notifications from reaching this
     * activity until onResume registers it again.
     */
    @Override
    protected void onPause() {
        if (DEBUG) {
            Log.i(TAG, "onPause");
        }

        super.onPause();
        mHasPause = true;
        if (mRendererManager != null) {
            mRendererManager.clearCallBack();
        }
    }

    /**
     * Teardown runs in this order: the dialog is cancelled and its counter reset, then the tasks
     * are cancelled. The bitmap task is not interrupted, but its onPostExecute checks isCancelled.
     * Image and loader buffers are cleared and the engine released, and posted runnables are
     * removed so they cannot touch cleared objects.
     */
    @Override
    protected void onDestroy() {
        if (DEBUG) {
            Log.i(TAG, "onDestroy");
        }
        if (mProcessDialog != null) {
            if (mProcessDialog.isShowing()) {
                mProcessDialog.cancel();
                mProcessBarCount = 0;
            }
            mProcessDialog = null;
        }

        if (mLoadBitmapTask != null) {
            mLoadBitmapTask.cancel(false);
        }
        if (mImageShow != null) {
            mImageShow.clear();
        }
        if (mImageLoader != null) {
            mImageLoader.clear();
        }
        if (mLoadStyleTask != null) {
            mLoadStyleTask.cancel(true);
        }
        if (mRendererManager != null) {
            mRendererManager.release();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateColorFilterPreviews);
            mHandler.removeCallbacks(mUpdateStyle);
        }
        if (mPanels != null) {
            mPanels.clear();
        }
        if (mViews != null) {
            mViews.clear();
        }
        unselectBottomPanelButtons();

        super.onDestroy();
    }

    /**
     * Release button.
     */
    public void unselectBottomPanelButtons() {
        // Clears the selected state of each panel button registered in initPanels.
        for (View view : mBottomPanelButtons) {
            view.setSelected(false);
        }
    }

    /**
     * Must set a layout holding the views looked up by id here, among them imageShow, loading, the
     * panel buttons and the strip lists. onCreate calls it before any lookup.
     */
    protected abstract void setMyContentView();

    /**
     * Called from LoadBitmapTask.onPostExecute whenever the task was not cancelled, including
     * after a decode or DRM error has already called finish.
     */
    protected abstract void onLoadImageComplete();

    /**
     * The three action bar hooks; the shared listener in initCustomActionBar dispatches to them by
     * button id.
     */
    protected abstract void doSave();

    protected abstract void doApply();

    protected abstract void doCancel();

    /**
     * Receives the id of a panel button from showPanel or of a strip item from showComponent, so
     * subclasses can show the controls that belong to it.
     */
    protected abstract void setShowSeekbarControl(int id);

    /**
     * Builds the preview strips once the styles and the bitmap are both loaded.
     * LoadStyleTask.onPostExecute calls it when the bitmap finished first.
     */
    protected abstract void initList();

    /**
     * Fetches the engine proxy and makes this activity its callback; onCreate calls it before any
     * render can start.
     */
    protected void initRenderManager() {
        mRendererManager = RendererManagerProxy.getInstance(getApplicationContext());
        mRendererManager.setCallBack(this);
    }

    /**
     * Initialize all relevant panels and add them to the manager.
     */
    protected void initPanels() {
        if (DEBUG) {
            Log.i(TAG, "initPanels");
        }
        // Both maps are cleared first, so calling this again replaces the registrations. The
        // positions 1, 2 and 3 give the left-to-right order that showPanel uses to pick a slide
        // direction.
        mPanels.clear();
        mViews.clear();
        setRowPanel(findViewById(R.id.secondRowPanel));
        mFaceButton = findViewById(R.id.faceButton);
        View container = findViewById(R.id.style_faceList);
        addPanel(mFaceButton, container, 1);
        mBottomPanelButtons.add(mFaceButton);

        mColorfilterButton = findViewById(R.id.colorfilterButton);
        container = findViewById(R.id.style_colorfilterList);
        addPanel(mColorfilterButton, container, 2);
        mBottomPanelButtons.add(mColorfilterButton);

        mDecoButton = findViewById(R.id.decoButton);
        container = findViewById(R.id.style_decoList);
        addPanel(mDecoButton, container, 3);
        mBottomPanelButtons.add(mDecoButton);
    }

    /**
     * Returns the first instruction whose category is the ColorFilter simple name, or null for a
     * null style or a style without one.
     */
    private ColorFilter getColorFilterInStyle(Style style) {
        ColorFilter colorFilter = null;
        if (style != null) {
            for (Instruction per : style.instructions) {
                if (ColorFilter.class.getSimpleName().equals(per.category)) {
                    colorFilter = (ColorFilter) per;
                    break;
                }
            }
        }
        return colorFilter;
    }

    /**
     * Previews are scaled to squares of the style preview width, and recycled ones are skipped. A
     * skipped preview leaves mColorFilterPreview shorter than mColorFilterList, and then
     * initInstructionList builds no color filter strip.
     */
    public void updateColorFilterPreviews(ArrayList<Bitmap> previews) {
        if (DEBUG) {
            Log.i(TAG, "updateColorFilterPreviews previews.size:" + previews.size());
        }
        if (previews.size() > 0) {
            mColorFilterPreview.clear();
            int baseWidth = getResources().getDimensionPixelSize(R.dimen.style_preview_image_width);
            for (Bitmap per : previews) {
                if (!per.isRecycled()) {
                    mColorFilterPreview.add(StyleUtil.getScaledSquareBitmap(per, baseWidth));
                }
            }
            if (DEBUG) {
                Log.i(TAG, "updateColorFilterPreviews mMap.size:" + mMap.size());
            }
            initInstructionList(INDEX_COLOR_FILTER_PREVIEW);
            renderMiniRealTimePreviews();
            // A restored color filter index i selects child i + 1, because child 0 of each strip
            // is the "none" item.
            if (mRestoredHighlights != null && mRestoredHighlights[INDEX_COLOR_FILTER_PREVIEW] !=
                    -1) {
                LinearLayout listView = (LinearLayout) findViewById(R.id.style_listColorFilters);
                if (listView != null) {
                    View view = listView.getChildAt(mRestoredHighlights[INDEX_COLOR_FILTER_PREVIEW]
                            + 1);
                    updateHighlightComponent(view);
                }
            }
        }
    }

    protected void renderMiniRealTimePreviews() {
        // Once mMap is empty this does nothing, which ends the chain of renders started by
        // callbacks.
        if (mMap.size() > 0) {
            if (DEBUG) {
                Log.i(TAG, "initList retrieve for real-time preview");
            }
            // Only one key is taken per call, so previews are rendered one at a time.
            // fetchCallBack and renderFinish call this again to start the next one. The map's
            // iteration order decides which preview goes first.
            Set<String> set = mMap.keySet();
            for (String key : set) {
                prepareEngine(key);
                break;
            }
        }
    }

    /**
     * Each rect is copied through the FaceRect copy constructor, so callers can change the result
     * without touching the stored rects. mBaseFaceRects must be non-null.
     */
    public RendererManagerProxy.FaceRect[] getBaseFaceRects() {
        int length = mBaseFaceRects.length;
        RendererManagerProxy.FaceRect[] copy = new RendererManagerProxy.FaceRect[length];
        for (int i = 0; i < length; i++) {
            copy[i] = new RendererManagerProxy.FaceRect(mBaseFaceRects[i]);
        }
        return copy;
    }

    /**
     * To return the index of selected face/color filter/deco which are restored or added while user
     * clicks preview.
     *
     * @return the index of selected face/color filter/deco
     */
    protected int[] getCurrentSelections() {
        // Result layout: face index, color filter index, deco index, face level. Each index comes
        // from the selected view's style name through mStyleDetailIndexs. For example, a face item
        // from style "A" whose indexes are {1, -1, 0}, with mFaceLevels[1] = 60 and nothing else
        // selected, gives {1, -1, -1, 60}. Selected views must carry a TagObject or no tag.
        int[] result = new int[]{-1, -1, -1, MAX_VALUE};
        if (mSelFaceView != null) {
            TagObject object = (TagObject) mSelFaceView.getTag();
            if (object != null) {
                final String name = object.getStyleName();
                int index = mStyleNames.indexOf(name);
                if (DEBUG) {
                    Log.i(TAG, "getCurrentSelections index:" + index + ", name:" +
                            name);
                }
                if (index > -1) {
                    int faceIndex = mStyleDetailIndexs.get(index)[INDEX_FACE_PREVIEW];
                    result[INDEX_FACE_PREVIEW] = faceIndex;
                    result[result.length - 1] = mFaceLevels[faceIndex];
                } else {
                    if (!TextUtils.isEmpty(name)) {
                        result[INDEX_FACE_PREVIEW] = MAX_VALUE;
                    }
                }

            }
        }
        if (mSelColorFilterView != null) {
            TagObject object = (TagObject) mSelColorFilterView.getTag();
            if (object != null) {
                final String name = object.getStyleName();
                int index = mStyleNames.indexOf(name);
                if (index > -1) {
                    result[INDEX_COLOR_FILTER_PREVIEW] =
                            mStyleDetailIndexs.get(index)[INDEX_COLOR_FILTER_PREVIEW];
                }
            }
        }
        if (mSelDecoView != null) {
            TagObject object = (TagObject) mSelDecoView.getTag();
            if (object != null) {
                final String name = object.getStyleName();
                int index = mStyleNames.indexOf(name);
                if (index > -1) {
                    result[INDEX_DECO_PREVIEW] = mStyleDetailIndexs.get(index)[INDEX_DECO_PREVIEW];
                }
            }
        }
        return result;
    }

    /**
     * To load the temp image file.
     *
     * @param uri uri of temp
     */
    private void startLoadBitmap(Uri uri) {
        if (DEBUG) {
            Log.i(TAG, "startLoadBitmap uri:" + uri.toString());
        }
        // Decoding runs on the shared thread pool, and the loading view is shown at once;
        // LoadBitmapTask reports back on the main thread.
        mLoadBitmapTask = new LoadBitmapTask();
        mLoadBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
        updateLoadingDialog(View.VISIBLE);
    }

    /**
     * To show or hide the dialog while load image.
     *
     * @param status visible or invisible
     */
    protected void updateLoadingDialog(final int status) {
        if (DEBUG) {
            Log.i(TAG, "updateLoadingDialog status:" + status);
        }
        View loading = findViewById(R.id.loading);

        // Visibility changes only when it differs, and a layout without a loading view is ignored.
        if (loading != null && loading.getVisibility() != status) {
            loading.setVisibility(status);
        }
    }

    /**
     * Needs mImageLoader from initImageShow. It hands the fetcher the small original if it is
     * already decoded, this activity as callback, and a named cache. Cached real-time previews are
     * dropped unless a panel selection was restored.
     */
    private void initPreviewSize() {
        if (DEBUG) {
            Log.i(TAG, "initPreviewSize mRestoredSelPanelBtnId：" + mRestoredSelPanelBtnId);
        }
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                "style_editor_previews");
        mImageFetcher = ImageFetcher.getInstance(getApplicationContext());
        Bitmap original = mImageLoader.getOriginalBitmapSmall();
        if (original != null && !original.isRecycled()) {
            if (DEBUG) {
                Log.i(TAG, "initPreviewSize original != null");
            }
            mImageFetcher.setSocBitmap(original);
        }
        mImageFetcher.setFetchImageCallback(this);
        mImageFetcher.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
        if (mRestoredSelPanelBtnId == -1) {
            mImageFetcher.removeRealtimePreviews();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled off, the decoded bitmap keeps the drawable's pixel size at any screen
        // density, so the preview size does not depend on density.
        options.inScaled = false;
        options.inJustDecodeBounds = false;
        mBaseFace = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.ic_styleeditor_overview_default,options);
        mPreviewWidth = mBaseFace.getWidth();
        mPreviewHeight = mBaseFace.getHeight();
        if (mImageFetcher != null) {
            mImageFetcher.setBaseFace(mBaseFace);
        }
        if (DEBUG) {
            Log.i(TAG, " initPreviewSize " +
                    " mPreviewWidth:" + mPreviewWidth +
                    ", mPreviewHeight:" + mPreviewHeight);
        }
    }

    /**
     * Creates the loader, the service helper (bound later in LoadStyleTask), a starting preset
     * tied to the loader, and the style filter that mUpdateStyle adds to the preset.
     */
    private void initImageShow() {
        if (mImageShow == null) {
            mImageShow = (ImageShow) findViewById(R.id.imageShow);
        }
        mImageLoader = new ImageLoader(this, getApplicationContext());
        mServiceHelper = ServiceHelper.create(
                ICollectionManagerService.Stub.class,
                COLLECTION_SERVICE);
        mImageShow.setImageLoader(mImageLoader);
        ImagePreset preset = new ImagePreset(getString(R.string.history_original));
        preset.setImageLoader(mImageLoader);
        mImageShow.setImagePreset(preset);
        mStyleFilter = new ImageNewStyleFilter(this, "test");
    }

    /**
     * The chooser result comes back to onActivityResult under ACTION_RESULT_SELECT_PICTURE.
     */
    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_image)),
                ACTION_RESULT_SELECT_PICTURE);
    }

    /**
     * To save to original size.
     *
     * @param width  original size
     * @param height original size
     */
    public void setOriginalBitmapSize(int width, int height) {
        // Stores the full-resolution size that full engine renders pass on.
        mOriginalHeight = height;
        mOriginalWidth = width;
    }

    /**
     * @return The screen size.
     */
    private int getScreenImageSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int screenSize;
        display.getSize(size);
        display.getMetrics(metrics);
        int msize = Math.min(size.x, size.y);

        // Size asked of the loader: the shorter screen side in pixels, times 133, divided by
        // densityDpi, in integer arithmetic. For example, 1080 px at 480 dpi gives 143640 / 480 =
        // 299.
        screenSize = (msize * 133 / metrics.densityDpi);
        if (DEBUG) {
            Log.i(TAG, "getScreenImageSize screenSize:" + screenSize);
        }

        return screenSize;
    }

    /**
     * While loadImage failed, need to show a notification.
     *
     * @param result string resource id of the error message
     */
    private void showToastAndFinish(int result) {
        // The toast is shown before finish, so the message is still seen while the activity
        // closes.
        Toast toast = Toast
                .makeText(this, result, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        if (DEBUG) {
            Log.i(TAG, "showToastAndFinish finish");
        }
        finish();
    }

    /**
     * Init ProgressDialog box.
     */
    private void initProgressDialog() {
        // The dialog cannot be cancelled by the user and has a transparent window background. Only
        // cancelProgressBar and onDestroy close it.
        mProcessDialog = new ProgressDialog(this);
        mProcessDialog.setView(new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge));
        mProcessDialog.setMessage(getString(R.string.dlg_content_progress_txt));
        mProcessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProcessDialog.setCancelable(false);
    }

    /**
     * Counts showProgressBar calls not yet matched by cancelProgressBar. The dialog stays up until
     * the count falls to zero.
     */
    protected int mProcessBarCount = 0;

    /**
     * Display the progress dialog box.
     */
    public void showProgressBar() {
        // The count goes up even when the dialog is null, so every call still needs a matching
        // cancelProgressBar.
        mProcessBarCount++;
        if (mProcessDialog != null) {
            mProcessDialog.show();
        }
    }

    /**
     * Hide the progress box, if {mProcessBarCount} less or equal zero.
     */
    public void cancelProgressBar() {
        // For example, two shows and one cancel leave the count at 1 and the dialog up; the second
        // cancel hides it. An extra cancel drives the count below zero, which still closes the
        // dialog and resets the count to 0.
        mProcessBarCount--;
        if (mProcessBarCount <= 0) {
            if (mProcessDialog != null) {
                mProcessDialog.cancel();
                mProcessBarCount = 0;
            }
        }
    }

    /**
     * The current status of ProgressDialog(The progress box is showing or not).
     *
     * @return flag
     */
    public boolean isProcessDialogShowing() {
        // Reads the counter, not the dialog's real state. onClick and showComponent use it to
        // ignore input and to avoid stacking shows.
        boolean showing = false;
        if (mProcessDialog != null && mProcessBarCount > 0) {
            showing = true;
        }
        return showing;
    }

    /**
     * A disabled save button also turns dark gray; nothing happens before the action bar has set
     * mActionBarSaveButton.
     */
    protected void setActionBarSaveButtonEnabled(boolean enabled) {
        if (mActionBarSaveButton != null) {
            int i = enabled ? android.R.color.white : android.R.color.darker_gray;
            mActionBarSaveButton.setTextColor(getResources().getColor(i));
            mActionBarSaveButton.setEnabled(enabled);
        }
    }

    protected View mActionBarApplyButton;
    protected View mActionBarCancelButton;

    /**
     * Inflate the style_actionbar view and set listener.
     */
    protected void initCustomActionBar(boolean isRestored) {
        // One listener serves the apply, cancel and save buttons of the custom action bar and
        // calls the subclass hooks by view id. The style_actionbar layout must contain all three
        // buttons.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.style_actionbar);
            View customView = actionBar.getCustomView();
            if (customView != null) {
                mActionBarApplyButton = customView.findViewById(R.id.apply_button);
                mActionBarCancelButton = customView.findViewById(R.id.cancel_button);
                mActionBarSaveButton = (Button) customView.findViewById(R.id.save_button);
                View.OnClickListener customClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int id = view.getId();
                        if (R.id.apply_button == id) {
                            doApply();
                        } else if (R.id.cancel_button == id) {
                            doCancel();
                        } else if (R.id.save_button == id) {
                            doSave();
                        }
                    }
                };
                mActionBarApplyButton.setOnClickListener(customClickListener);
                mActionBarCancelButton.setOnClickListener(customClickListener);
                mActionBarSaveButton.setOnClickListener(customClickListener);
            }
        }
    }

    /**
     * Start the task that loads the style list, cancelling a running one.
     */
    protected void loadStyleList() {
        // A running load is cancelled with interruption before a new one starts. The activity goes
        // to the task as its parameter so StyleRecord.query can read the records.
        if (mLoadStyleTask != null) {
            if (DEBUG) {
                Log.i(TAG, "mLoadStyleTask:" + mLoadStyleTask.toString());
            }
            mLoadStyleTask.cancel(true);
        }
        mStartToLoadData = true;
        mLoadStyleTask = new LoadStyleTask();
        mLoadStyleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        if (DEBUG) {
            Log.i(TAG, "loadStyleList time:" + System.currentTimeMillis()
                    + ", " + mLoadStyleTask.toString());
        }
    }

    /**
     * Loads the style list from the collection in background.
     */
    private class LoadStyleTask extends AsyncTask<Activity, Void, Void> {
        long timeStart = 0;

        /**
         * Background steps: bind the collection service, give the fetcher the small original and
         * the service, fetch the renderer with this activity's context, query the records, then
         * parse them one by one until the task is cancelled. The cursor is closed in finally, and
         * the color filter previews are queued if the parse was not cancelled.
         */
        @Override
        protected Void doInBackground(Activity... params) {
            if (DEBUG) {
                timeStart = System.currentTimeMillis();
                Log.i(TAG, "LoadStyleTask doInBackground time:" + timeStart);
            }
            // A null service, as when binding times out, leaves the fetcher without a service.
            // Later strips then build items without fetching their thumbnails.
            mCollectionManagerService = mServiceHelper.bindService(getApplicationContext());
            if (mCollectionManagerService != null && mImageFetcher != null) {
                Bitmap original = mImageLoader.getOriginalBitmapSmall();
                if (original != null && !original.isRecycled()) {
                    if (DEBUG) {
                        Log.i(TAG, "LoadStyleTask original != null");
                    }
                    mImageFetcher.setSocBitmap(original);
                }
                mImageFetcher.setService(mCollectionManagerService);
            } else {
                if (DEBUG) {
                    Log.e(TAG, "bindService time out, not get" +
                            " or mImageFetcher init fail");
                }
            }
            mRendererManager = RendererManagerProxy.getInstance(BaseActivity.this);
            mImageFetcher.setRenderManagerProxy(mRendererManager);
            if (DEBUG) {
                Log.i(TAG, "LoadStyleTask bindService cost:" +
                        (System.currentTimeMillis() - timeStart));
            }
            // A null cursor leaves the earlier lists untouched and queues no color filter
            // previews.
            Cursor cursor = StyleRecord.query(params[0]);
            if (DEBUG) {
                Log.i(TAG, "LoadStyleTask start to parse cursor, cost :" +
                        (System.currentTimeMillis() - timeStart));
            }

            if (cursor != null) {
                if (DEBUG) {
                    Log.i(TAG, "LoadStyleTask size:" + cursor.getCount());
                }

                // Lists are cleared just before parsing, so a reload replaces the earlier data
                // instead of adding to it.
                resetLists();

                try {
                    while (cursor.moveToNext() && !isCancelled()) {
                        StyleRecord styleRecord = new StyleRecord(cursor);
                        long timeStart = System.currentTimeMillis();
                        if (DEBUG) {
                            Log.i(TAG, "load the style :" + styleRecord.name +
                                    ", start:" + timeStart);
                        }
                        loadStyleInstruction(styleRecord);
                        if (DEBUG) {
                            Log.i(TAG, "load the style :" + styleRecord.name +
                                    " cost:" + (System.currentTimeMillis() - timeStart));
                        }
                    }
                } finally {
                    cursor.close();
                }
                if (DEBUG) {
                    Log.i(TAG, "LoadStyleTask parse cursor end :" +
                            (System.currentTimeMillis() - timeStart));
                }
                if (!isCancelled()) {
                    retrieveColorFilterEffects(mColorFilterList);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (DEBUG) {
                Log.i(TAG, "LoadStyleTask onPostExecute time:" +
                        System.currentTimeMillis() + ", mLoadBitmapComplete:" + mLoadBitmapComplete);
            }
            if (!isCancelled()) {
                mLoadStyleComplete = true;
                if (mLoadBitmapComplete) {
                    // if not, wait for bitmap load, finish, then update
                    mLoadStyleComplete = false;
                    initList();
                    if (DEBUG) {
                        Log.i(TAG, "LoadStyleTask total cost:" +
                                (System.currentTimeMillis() - timeStart));
                    }
                }
                mDataHasChange = false;
            }
        }
    }

    /**
     * Reset style info.
     */
    protected void resetLists() {
        if (DEBUG) {
            Log.i(TAG, "resetLists");
        }
        // Also drops any pending style, save or collage action, because they refer to entries of
        // the old lists.
        mStyleTitles.clear();
        mStyleNames.clear();
        mStyleList.clear();
        mFaceEffectsList.clear();
        mDecoFrameList.clear();
        mColorFilterList.clear();
        mStyleDetailIndexs.clear();
        mStyleDetailThumbnailPaths.clear();
        mPendingSave = false;
        mPendingCollage = false;
        mPendingStyle = null;
    }

    /**
     * A null or empty list queues nothing. Otherwise the filters are copied and the rendering is
     * posted to the main handler, because mUpdateColorFilterPreviews works with bitmaps and views.
     */
    public void retrieveColorFilterEffects(ArrayList<ColorFilter> colorFilters) {
        if (colorFilters != null && colorFilters.size() != 0) {
            if (DEBUG) {
                Log.i(TAG, "retrieveColorFilterEffects colorFilters.size:" +
                        colorFilters.size());
            }
            mPreColorFilters.clear();
            mPreColorFilters.addAll(colorFilters);
            mHandler.post(mUpdateColorFilterPreviews);
        }
    }

    /**
     * Read the style info from Collection.
     *
     * @param styleRecord style info read from cursor
     */
    protected void loadStyleInstruction(StyleRecord styleRecord) {
        // Name and title are appended before any check, and a record without a style preview then
        // returns early. Face effects are kept for every record; color filters and decos only for
        // records that are not editable. Each kept part's list position goes into the style's
        // index array and its paths into the thumbnail array.
        boolean editable = styleRecord.editable;
        mStyleNames.add(styleRecord.name);
        mStyleTitles.add(styleRecord.title);
        Style style = Style.fromJson(styleRecord.object);
        String stylePreview = styleRecord.preview;
        Instruction[] instructions = style.instructions;
        final int length = instructions.length;
        if (DEBUG) {
            Log.i(TAG, "loadStyleInstruction instructions length:" +
                    length + " for the " + mStyleList.size() + " style");
        }
        // indexs covers face, color filter and deco; previewPath also holds the style preview in
        // slot 3. Slots left at -1 or null mean the style has no such part.
        int[] indexs = new int[]{-1, -1, -1};
        String[] previewPath = new String[]{null, null, null, null};
        if (TextUtils.isEmpty(stylePreview)) {
            if (DEBUG) {
                Log.e(TAG, "loadStyleInstruction fail to get style preview" +
                        " for the " + mStyleList.size() + " style");
            }
            return;
        }
        previewPath[INDEX_STYLE_PREVIEW] = stylePreview;
        for (Instruction instr : instructions) {
            String category = instr.category;
            if (FaceEffect.class.getSimpleName().equals(category)) {
                FaceEffect faceEffect = (FaceEffect) instr;
                if (DEBUG) {
                    Log.i(TAG, " get face for the " + mStyleList.size() + " style");
                }
                // Builds a comma-joined list of overview paths: face overview, lip, the marker
                // "base_face", blush, eye makeup, iris. For example, overviews "a" and "b" with
                // blush "c" give "a,b,base_face,c,". initInstructionList later splits it, and
                // String.split drops the trailing empty entry.
                StringBuffer sb = new StringBuffer();
                if (!TextUtils.isEmpty(faceEffect.overview)) {
                    sb.append(faceEffect.overview).append(",");
                }
                if (faceEffect.lip != null && null != faceEffect.lip.overview) {
                    FaceEffect.Lip lip = faceEffect.lip;
                    sb.append(lip.overview).append(",");
                    if (!(editable || mIsEditor)) {
                        mLipList.add(lip);
                    }

                }
                sb.append("base_face").append(",");
                if (faceEffect.face != null) {
                    FaceEffect.Face face = faceEffect.face;
                    mFaceList.add(face);
                    FaceEffect.Face.Blush blush = face.blush;
                    // A blush counts only when it has resources and a non-zero level.
                    if (blush != null && blush.res != null && blush.level != 0) {
                        if (!(editable || mIsEditor)) {
                            mBlushList.add(blush);
                            Bitmap preview = getBitmapFromLabel(blush.preview, true);
                            mBlushPreview.add(preview);
                        }
                        sb.append(blush.overview).append(",");
                    }

                }
                if (faceEffect.eye != null) {
                    FaceEffect.Eye eye = faceEffect.eye;
                    mEyeList.add(eye);
                    FaceEffect.Eye.EyeMakeup eyeMakeup = eye.eyeMakeup;
                    if (!isNullEyeMakeup(eyeMakeup)) {
                        if (!(editable || mIsEditor)) {
                            mEyeMakeupList.add(eyeMakeup);
                            Bitmap preview = getBitmapFromLabel(eyeMakeup.preview, true);
                            mEyeMakeUpPreview.add(preview);

                        }
                        sb.append(eyeMakeup.overview).append(",");
                    }
                    FaceEffect.Eye.Iris iris = eye.iris;
                    if (iris != null && null != iris.overview) {
                        if (!(editable || mIsEditor)) {
                            mIrisList.add(iris);
                        }
                        sb.append(iris.overview).append(",");
                    }
                }
                // The size taken before the add is the new face effect's position in
                // mFaceEffectsList.
                indexs[INDEX_FACE_PREVIEW] = mFaceEffectsList.size();
                mFaceEffectsList.add(faceEffect);
                previewPath[INDEX_FACE_PREVIEW] = sb.toString();
            }
            if (ColorFilter.class.getSimpleName().equals(category)) {
                if (!(editable)) {
                    ColorFilter colorFilter = (ColorFilter) instr;
                    if (DEBUG) {
                        Log.i(TAG, "get color filter for the " + mStyleList.size()
                                + " style, the overview "
                                + colorFilter.overview);
                    }
                    indexs[INDEX_COLOR_FILTER_PREVIEW] = mColorFilterList.size();
                    mColorFilterList.add(colorFilter);
                    previewPath[INDEX_COLOR_FILTER_PREVIEW] = colorFilter.overview;
                }
            }
            if (DecoFrame.class.getSimpleName().equals(category)) {
                if (!(editable)) {
                    DecoFrame decoFrame = (DecoFrame) instr;
                    if (DEBUG) {
                        Log.i(TAG, " get DecoFrame for the " + mStyleList.size() + " style" +
                                ", the preview " + decoFrame.preview +
                                ", overview:" + decoFrame.overview);
                    }
                    // A deco is kept only with both a preview and an overview, stored as
                    // "preview,overview" for initInstructionList to split into two fetch keys.
                    if (!TextUtils.isEmpty(decoFrame.preview)
                            && !TextUtils.isEmpty(decoFrame.overview)) {
                        StringBuffer sb = new StringBuffer(decoFrame.preview);
                        sb.append(",").append(decoFrame.overview);
                        indexs[INDEX_DECO_PREVIEW] = mDecoFrameList.size();
                        mDecoFrameList.add(decoFrame);
                        previewPath[INDEX_DECO_PREVIEW] = sb.toString();
                    }
                }
            }
        }
        if (indexs[INDEX_COLOR_FILTER_PREVIEW] == -1 &&
                indexs[INDEX_DECO_PREVIEW] == -1 &&
                indexs[INDEX_FACE_PREVIEW] == -1 &&
                TextUtils.isEmpty(previewPath[INDEX_STYLE_PREVIEW])) {
            //nothing to add
        } else {
            if (DEBUG) {
                Log.i(TAG, " add the  " + mStyleList.size() + " style");
            }
            // The index array, the path array and the Style are appended together, so the three
            // lists stay aligned by position.
            mStyleDetailIndexs.add(indexs);
            mStyleDetailThumbnailPaths.add(previewPath);
            mStyleList.add(style);
        }
        // Runs after every record. mFaceLevels is resized to the current face effect count with
        // every entry at MAX_VALUE, so earlier level changes are lost on a reload.
        resetFaceLevels();
    }

    /**
     * Find the face item matching the current face.
     *
     * @return index of the matching face item, -1 if none
     */
    protected int findTheSameFace() {
        // Here it returns -1, so initInstructionList offers a custom face item through
        // addCustomFace; subclasses can return the face strip position to select instead.
        return -1;
    }

    /**
     * Add style preview.
     *
     * @param index the current index
     */
    protected void initInstructionList(int index) {
        // Builds one strip. Child 0 is a "none" item with no tag, which showComponent treats as
        // removing that category. For faces, a custom face item may follow. Then comes one item
        // per style that has the part. Each item is tagged with its instruction and style name and
        // registered under its panel button.
        ArrayList<Instruction> instrList = new ArrayList<Instruction>();
        int layoutId = -1;
        int id = -1;
        View panelBtn = null;
        int showIndex = 0;
        // The face and color filter strips pass -1 to ImageParas as showIndex, and the deco strip
        // passes the initial 0. A color filter strip is built only once a preview exists for every
        // color filter.
        switch (index) {
            case INDEX_FACE_PREVIEW:
                layoutId = R.id.style_listface;
                id = R.id.style_face;
                panelBtn = mFaceButton;
                instrList.addAll(mFaceEffectsList);
                showIndex = -1;
                break;
            case INDEX_COLOR_FILTER_PREVIEW:
                if (mColorFilterList.size() == mColorFilterPreview.size()) {
                    layoutId = R.id.style_listColorFilters;
                    id = R.id.style_colorFilter;
                    panelBtn = mColorfilterButton;
                    instrList.addAll(mColorFilterList);
                    showIndex = -1;
                } else {
                    return;
                }
                break;
            case INDEX_DECO_PREVIEW:
                layoutId = R.id.style_listDeco;
                id = R.id.style_deco;
                panelBtn = mDecoButton;
                instrList.addAll(mDecoFrameList);
                break;
            default:
                return;
        }
        LinearLayout listView = (LinearLayout) findViewById(layoutId);
        // The strip is built only when titles and kept styles line up, so position i refers to the
        // same style in both lists.
        if (listView != null && mStyleTitles.size() == mStyleDetailIndexs.size()) {
            listView.removeAllViews();
            ImagePreviewItem nullButton = (ImagePreviewItem) getLayoutInflater().inflate(
                    R.layout.style_preview_item, listView, false);
            nullButton.setId(id);
            if (index == INDEX_FACE_PREVIEW) {
                nullButton.setText(getResources().getString(R.string.style_menu_none));
            } else {
                nullButton.setText("");
            }

            if (index == INDEX_DECO_PREVIEW) {
                // Set default value for deco view
                nullButton.setImageResource(R.drawable.ic_styleeditor_none_style);
            } else {
                // The "none" item shows the small original, and the same bitmap is handed to the
                // fetcher. Without a decoded original it falls back to the none drawable.
                Bitmap bitmap = mImageLoader.getOriginalBitmapSmall();
                if (bitmap != null && !bitmap.isRecycled()) {
                    mImageFetcher.setSocBitmap(bitmap);
                    nullButton.setImageBitmap(StyleUtil.getScaledSquareBitmap(bitmap,
                            mPreviewWidth));
                } else {
                    nullButton.setImageResource(R.drawable.ic_styleeditor_none_style);
                }
            }

            listView.addView(nullButton);
            // The none item starts out selected; restored or matching highlights applied later
            // replace it.
            updateHighlightComponent(nullButton);
            addComponent(panelBtn, nullButton);
            int faceHigh = -1;

            if (index == INDEX_FACE_PREVIEW) {
                faceHigh = findTheSameFace();
                if (faceHigh == -1) {
                    ImagePreviewItem fView = (ImagePreviewItem) getLayoutInflater().inflate(
                            R.layout.style_preview_item, listView, false);
                    fView.setId(id);
                    boolean result = addCustomFace(fView);
                    if (result) {
                        listView.addView(fView);
                        addComponent(panelBtn, fView);
                        updateHighlightComponent(fView);
                    }
                }
            }

            if (DEBUG) {
                Log.i(TAG, "initInstructionList effect size:" +
                        instrList.size()
                        + ", for:" + index);
            }
            // Styles without this part, or without its thumbnail path, are skipped. For example,
            // with indexes {0,-1,-1} and {1,-1,2}, the deco strip gets a single item, for the
            // second style's deco 2.
            int size = mStyleDetailIndexs.size();
            ImagePreviewItem fView = null;
            for (int i = 0; i < size; i++) {
                if (mStyleDetailIndexs.get(i)[index] == -1 ||
                        TextUtils.isEmpty(mStyleDetailThumbnailPaths.get(i)[index])) {
                    continue;
                }
                fView = (ImagePreviewItem) getLayoutInflater().inflate(
                        R.layout.style_preview_item, listView, false);
                fView.setId(id);
                if (index == INDEX_FACE_PREVIEW) {
                    fView.setText(mStyleTitles.get(i));
                } else {
                    fView.setText("");
                }
                if (index == INDEX_COLOR_FILTER_PREVIEW) {
                    fView.setImageBitmap(mColorFilterPreview.get(mStyleDetailIndexs.get(i)[index]));
                }
                final String styleName = mStyleNames.get(i);
                if (mCollectionManagerService != null) {
                    ArrayList<String> keys = new ArrayList<String>();
                    ArrayList<String[]> paths = new ArrayList<String[]>();
                    if (index == INDEX_FACE_PREVIEW) {
                        // Face items are queued in mMap under "styleName,0" for a real-time
                        // render; prepareEngine(String) and callBack split and rebuild that key.
                        // Because keys is cleared afterwards, the fetcher only gets the
                        // "_key_faceEffect" key, whose paths are the split overview list.
                        String key = styleName + "," + INDEX_FACE_PREVIEW;
                        keys.add(key);
                        mMap.put(key, fView.getImageView());
                        if (DEBUG) {
                            Log.i(TAG, "initInstructionList mMap put:" + key);
                        }
                        keys.clear();
                        key = styleName + "_key_faceEffect";
                        keys.add(key);
                        paths.add(mStyleDetailThumbnailPaths.get(i)[index].split(","));
                    } else if (index == INDEX_COLOR_FILTER_PREVIEW) {
                        // A color filter item's bitmap is already set from mColorFilterPreview;
                        // the fetch key points at the filter's overview path.
                        String key = styleName + "_key_colorFilterOverview";
                        keys.add(key);
                        String colorOverview = mStyleDetailThumbnailPaths
                                .get(i)[index];
                        paths.add(new String[]{colorOverview});

                    } else if (index == INDEX_DECO_PREVIEW) {
                        // The "preview,overview" deco string becomes two keys, each with a single
                        // path.
                        String decoPath = mStyleDetailThumbnailPaths.get(i)[index];
                        String[] decoPaths = decoPath.split(",");
                        String key = styleName + "_key_decoPreview";
                        keys.add(key);
                        paths.add(new String[]{decoPaths[0]});

                        key = styleName + "_key_decoOverview";
                        keys.add(key);
                        paths.add(new String[]{decoPaths[1]});
                    }
                    ImageParas imageParas = new ImageParas(keys, paths, showIndex);
                    mImageFetcher.loadImage(imageParas, fView.getImageView());
                }
                fView.setTag(new TagObject(instrList.get(mStyleDetailIndexs.get(i)[index]),
                        styleName));
                listView.addView(fView);
                addComponent(panelBtn, fView);
            }
            // A matching face found by findTheSameFace is selected at its position plus one, past
            // the none item.
            if (faceHigh > -1) {
                View selFaceBtn = listView.getChildAt(faceHigh + 1);
                updateHighlightComponent(selFaceBtn);
            }
        } else {
            Log.w(TAG, "initInstructionList Style load error styleSize:" +
                    mStyleDetailIndexs.size() +
                    ", title size:" + mStyleTitles.size() + ", for:" + index);
        }
    }


    /**
     * Find out whether the EyeMakeup has info.
     *
     * @param eyeMakeup the item of eyeMakeup
     * @return true or false
     */
    protected boolean isNullEyeMakeup(FaceEffect.Eye.EyeMakeup eyeMakeup) {
        // Counts as empty when it is null, has no resources, or has lash, liner and shadow levels
        // all zero. Any one non-zero level makes it count.
        boolean result = true;
        if (eyeMakeup != null && eyeMakeup.res != null) {
            if (eyeMakeup.eyeLashLevel != 0) {
                result = false;
            } else if (eyeMakeup.eyeLinerLevel != 0) {
                result = false;
            } else if (eyeMakeup.eyeShadowLevel != 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Panel.select and Panel.unselect measure this view each time they animate, so it must be set
     * before the first showPanel.
     */
    public void setRowPanel(View rowPanel) {
        mRowPanel = rowPanel;
    }

    /**
     * Add panel.
     *
     * @param view      panel
     * @param container panel container
     * @param position  panel position
     */
    public void addPanel(View view, View container, int position) {
        // A null button is skipped, so a layout without that button just has no panel.
        if (view != null) {
            mPanels.put(view, new Panel(view, container, position));
            view.setOnClickListener(this);
            mViews.put(view, new ViewType(PANEL));
        }
    }

    /**
     * Add component.
     *
     * @param aPanel  panel
     * @param component current component
     */
    public void addComponent(View aPanel, View component) {
        // Components are attached only under a button already registered by addPanel; for an
        // unknown button nothing is added and no click listener is set.
        Panel panel = mPanels.get(aPanel);
        if (panel != null) {
            panel.addView(component);
            component.setOnClickListener(this);
            mViews.put(component, new ViewType(COMPONENT));
        }
    }

    /**
     * Clicks are ignored while the activity is finishing or the progress counter is above zero.
     * Views using this listener were registered in mViews by addPanel or addComponent.
     */
    @Override
    public void onClick(View view) {
        if (isFinishing()) {
            return;
        }
        if (isProcessDialogShowing()) {
            return;
        }
        ViewType type = mViews.get(view);
        if (type.type() == PANEL) {
            showPanel(view);
        } else if (type.type() == COMPONENT) {
            showComponent(view);
        }
    }

    /**
     * Opens a panel in code with the same sliding as a tap; nothing happens if it is already
     * current.
     */
    protected void setCurrentPanel(View panel) {
        if (DEBUG) {
            Log.i(TAG, "setCurrentPanel");
        }
        showPanel(panel);
    }

    /**
     * Slide current panel and show next panel.
     *
     * @param view panel
     */
    protected void showPanel(View view) {
        // Slide directions come from panel positions. For example, going from deco (3) to face
        // (1): face starts at -width and slides to 0, and deco slides to +width and is hidden. On
        // the first call the current position is -1, so the new panel comes in from the right.
        if (mCurrentPanel != view && mPanels != null && mPanels.size() != 0) {
            if (DEBUG) {
                Log.i(TAG, "showPanel");
            }
            view.setVisibility(View.VISIBLE);
            Panel current = mPanels.get(mCurrentPanel);
            int currentPos = -1;
            Panel panel = mPanels.get(view);
            if (current != null) {
                currentPos = current.getPosition();
            }
            ViewPropertyAnimator anim1 = panel.select(currentPos, HORIZONTAL_MOVE);
            anim1.start();
            if (current != null) {
                ViewPropertyAnimator anim2 = current.unselect(panel.getPosition(), HORIZONTAL_MOVE);
                anim2.start();
            }
            mCurrentPanel = view;
            setShowSeekbarControl(view.getId());
        }

    }

    /**
     * Show component.
     *
     * @param view that needs to show
     */
    protected void showComponent(View view) {
        // A tap on a strip item updates the highlight and stops if it is the same item. It then
        // removes the item's category from mCurrentStyle when the tag is null, or merges the
        // tagged instruction in. The chosen face level is applied and the result rendered, or held
        // in mPendingStyle while mini previews are still queued.
        Instruction instruction = new Instruction();
        int viewId = view.getId();
        if (viewId == R.id.style_face || viewId == R.id.style_colorFilter ||
                viewId == R.id.style_deco) {
            boolean updateResult = updateHighlightComponent(view);
            if (!updateResult) {
                return;
            }
            setShowSeekbarControl(viewId);
            String removeCategory = "";
            Object object = view.getTag();
            if (viewId == R.id.style_face) {
                if (object == null) {
                    removeCategory = FaceEffect.class.getSimpleName();
                } else {
                    instruction = (FaceEffect) ((TagObject) object).getObject();
                    instruction = (FaceEffect) instruction;
                }
                if (DEBUG) {
                    Log.i(TAG,
                            "click face  " + (TextUtils.isEmpty(
                                    removeCategory) ? instruction.toString() : "remove"));
                }

            } else if (viewId == R.id.style_colorFilter) {
                if (object == null) {
                    removeCategory = ColorFilter.class.getSimpleName();
                } else {
                    instruction = (ColorFilter) ((TagObject) object).getObject();
                    instruction = (ColorFilter) instruction;
                }
                if (DEBUG) {
                    Log.i(TAG,
                            "click color filter  " + (TextUtils.isEmpty(
                                    removeCategory) ? instruction.toString() : "remove"));
                }
            } else if (viewId == R.id.style_deco) {
                if (object == null) {
                    removeCategory = DecoFrame.class.getSimpleName();
                } else {
                    instruction = (DecoFrame) ((TagObject) object).getObject();
                    instruction = (DecoFrame) instruction;
                }
                if (DEBUG) {
                    Log.i(TAG,
                            "click DecoFrame  " + (TextUtils.isEmpty(
                                    removeCategory) ? instruction.toString() : "remove"));
                }
            }
            Style style;
            if (!TextUtils.isEmpty(removeCategory)) {
                if (mCurrentStyle == null) {
                    if (DEBUG) {
                        Log.i(TAG, "no effect, need do nothing1");
                    }
                    return;
                }
                Instruction[] instrs = mCurrentStyle.instructions;
                if (instrs == null) {
                    if (DEBUG) {
                        Log.i(TAG, "no effect, need do nothing2");
                    }
                    return;
                }
                // With a single instruction, removing its category renders no style at all, and
                // removing an absent category does nothing.
                if (instrs.length == 1) {
                    if (removeCategory.equals(instrs[0].category)) {
                        updateStyleAndRender(null, false);
                    }
                    return;
                } else {
                    style = updateStyleDetailList(instruction, true, removeCategory, mCurrentStyle);
                    updateCurStyle(style);
                }
            } else {
                style = updateStyleDetailList(instruction, true, "", mCurrentStyle);
                updateCurStyle(style);
            }

            final int[] curSel = getCurrentSelections();
            int faceLevel = curSel[curSel.length - 1];
            if (DEBUG) {
                Log.i(TAG, "showComponent prepareEngine mCurCatchLightIndex:"
                        + mCurCatchLightIndex + ", faceLevel:" + faceLevel);
            }
            // A level below MAX_VALUE scales a copy of the style's face effect before rendering;
            // for example, level 50 turns a brightness of 80 into 40. The copy replaces the face
            // effect in the rendered style, while mCurrentStyle keeps the full values.
            if (faceLevel != MAX_VALUE) {
                FaceEffect faceEffect = null;
                if (mCurrentStyle != null) {
                    for (Instruction per : mCurrentStyle.instructions) {
                        if (FaceEffect.class.getSimpleName().equals(per.category)) {
                            faceEffect = FaceEffect.fromJson(per.toString());
                            break;
                        }
                    }
                }
                if (faceEffect == null) {
                    if (DEBUG) {
                        Log.i(TAG, "faceEffect == null");
                    }
                    if (mMap.size() > 0) {
                        if (!isProcessDialogShowing()) {
                            showProgressBar();
                        }
                        // The pending style is a JSON copy, so later changes to mCurrentStyle do
                        // not alter what fetchCallBack renders.
                        mPendingStyle = Style.fromJson(mCurrentStyle.toString());
                    } else {
                        render(mCurrentStyle, true);
                    }
                } else {
                    updateFaceLevelParas(faceEffect, faceLevel, false);
                    style = updateStyleDetailList(faceEffect, true, "", mCurrentStyle);
                    if (mMap.size() > 0) {
                        if (!isProcessDialogShowing()) {
                            showProgressBar();
                        }
                        mPendingStyle = Style.fromJson(style.toString());
                    } else {
                        render(style, true);
                    }
                }
            } else {
                if (mMap.size() > 0) {
                    if (!isProcessDialogShowing()) {
                        showProgressBar();
                    }
                    mPendingStyle = Style.fromJson(mCurrentStyle.toString());
                } else {
                    render(mCurrentStyle, true);
                }
            }
        }
    }

    /**
     * Load the image from Collection.
     *
     * @param preview  image path
     * @param needBg whether to draw the image as a thumbnail with background
     * @return the preview bitmap, or null
     */
    protected Bitmap getBitmapFromLabel(String preview, boolean needBg) {
        // Fetches the bytes for a path from the collection service, decodes them, and scales them
        // to the preview size, optionally on a background through StyleUtil. A null path, null
        // bytes or a RemoteException give null. mCollectionManagerService must already be bound.
        Bitmap bitmap = null;
        if (preview != null) {
            try {
                byte[] bufferBytes = mCollectionManagerService.getRes(preview);
                if (bufferBytes != null) {
                    Bitmap largeBitmap = BitmapFactory.decodeByteArray(bufferBytes, 0,
                            bufferBytes.length);
                    bitmap = Bitmap.createScaledBitmap(largeBitmap, mPreviewWidth,
                            mPreviewHeight, false);
                    if (needBg) {
                        ArrayList<Bitmap> thumbnail = new ArrayList<Bitmap>();
                        thumbnail.add(bitmap);
                        bitmap = StyleUtil.createThumbnailBitmap(mPreviewWidth, mPreviewHeight,
                                thumbnail, needBg);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * A null argument clears the current style; otherwise a JSON round-trip copy is stored.
     */
    protected void updateCurStyle(Style style) {
        if (style == null) {
            mCurrentStyle = null;
        } else {
            mCurrentStyle = Style.fromJson(style.toString());
        }
        if (DEBUG) {
            Log.i(TAG, "updateCurStyle ");
        }

    }

    /**
     * Check whether two view tags refer to the same style.
     *
     * @param soc update type
     * @param end updated type
     * @return true or false
     */
    private boolean hasTheSameTag(Object soc, Object end) {
        // Two null tags match, and a null against a non-null does not. A CustomStyleObject never
        // matches anything. Any other pair is compared by style name, ignoring case, so both tags
        // must be TagObject.
        boolean result;
        if (soc == null && end == null) {
            result = true;
        } else if (soc == null || end == null) {
            result = false;
        } else if (soc instanceof CustomStyleObject || end instanceof CustomStyleObject) {
            result = false;
        } else {
            final String socName = ((TagObject) soc).getStyleName();
            final String endName = ((TagObject) end).getStyleName();
            result = socName.equalsIgnoreCase(endName);
        }
        if (DEBUG) {
            Log.i(TAG, "hasTheSameTag " + result);
        }
        return result;
    }

    /**
     * Check specified view need to update or not.
     *
     * @param view specified view
     * @return true or false
     */
    public boolean updateHighlightComponent(View view) {
        // Moves the selected state in the view's strip to this view and returns whether the
        // selection changed. It returns false for a null view, or when the tag matches the
        // previous selection, which is still reselected. For style items, a custom style shows its
        // saved bitmap while selected and its normal bitmap otherwise.
        boolean result = true;

        boolean needUpdate = true;
        if (view == null) {
            if (DEBUG) {
                Log.i(TAG, "updateHighlightComponent view is null ");
            }
            result = false;
        } else {
            int viewId = view.getId();
            if (viewId == R.id.style_face) {
                if (DEBUG) {
                    Log.i(TAG, "updateHighlightComponent face ");
                }
                if (mSelFaceView != null) {
                    Object soc = view.getTag();
                    Object end = mSelFaceView.getTag();
                    needUpdate = !hasTheSameTag(soc, end);
                    mSelFaceView.setSelected(false);
                    result = needUpdate;
                }
                mSelFaceView = view;
                mSelFaceView.setSelected(true);
            } else if (viewId == R.id.style_colorFilter) {
                if (DEBUG) {
                    Log.i(TAG, "updateHighlightComponent colorFilter ");
                }
                if (mSelColorFilterView != null) {
                    Object soc = view.getTag();
                    Object end = mSelColorFilterView.getTag();
                    needUpdate = !hasTheSameTag(soc, end);
                    mSelColorFilterView.setSelected(false);
                    result = needUpdate;
                }
                mSelColorFilterView = view;
                mSelColorFilterView.setSelected(true);
            } else if (viewId == R.id.style_deco) {
                if (DEBUG) {
                    Log.i(TAG, "updateHighlightComponent deco ");
                }
                if (DEBUG) {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof TagObject) {
                        Log.i(TAG, "updateHighlightComponent deco:" +
                                ((TagObject) tag).getStyleName());
                    }
                }
                if (mSelDecoView != null) {
                    Object soc = view.getTag();
                    Object end = mSelDecoView.getTag();
                    needUpdate = !hasTheSameTag(soc, end);
                    mSelDecoView.setSelected(false);
                    result = needUpdate;
                }
                mSelDecoView = view;
                mSelDecoView.setSelected(true);
            } else if (viewId == R.id.style) {// for load previous effected
                // style
                if (DEBUG) {
                    Log.i(TAG, "updateHighlightComponent style ");
                }
                if (mSelStyleView != null) {
                    Object soc = view.getTag();
                    Object end = mSelStyleView.getTag();
                    needUpdate = !hasTheSameTag(soc, end);
                    mSelStyleView.setSelected(false);
                    result = needUpdate;
                    Object tag = mSelStyleView.getTag();
                    if (tag instanceof CustomStyleObject) {
                        CustomStyleObject styledObj = (CustomStyleObject) tag;
                        Bitmap bitamp = styledObj.getNormalBitmap();
                        ((ImagePreviewItem) mSelStyleView).setImageBitmap(bitamp);
                    }
                }
                mSelStyleView = view;
                mSelStyleView.setSelected(true);
                Object tag = mSelStyleView.getTag();
                if (tag instanceof CustomStyleObject) {
                    CustomStyleObject styledObj = (CustomStyleObject) tag;
                    Bitmap bitamp = styledObj.getSavedBitmap();
                    ((ImagePreviewItem) mSelStyleView).setImageBitmap(bitamp);
                }
            }
        }
        return result;
    }

    /**
     * Maps a level of 0–99 onto the seek bar range of 0–600, and 99 or more gives 600. For
     * example, 50 * 600 / 99 = 303 in integer math, and uiToParameter(303) = round(29997 / 600f) =
     * 50 brings it back.
     */
    protected int parameterToUI(int parameter) {
        return parameter >= MAX_VALUE ? MAX_SEEKBAR :
                (parameter + MIN_VALUE) * MAX_SEEKBAR / (MAX_VALUE);
    }

    /**
     * The integer product is divided as a float and rounded. 600 gives 99 and 0 gives 0.
     */
    protected int uiToParameter(int ui) {
        return MIN_VALUE + Math.round(ui * (MAX_VALUE) / (MAX_SEEKBAR * 1.0f));
    }

    /**
     * Update the current seekbar according to the select face item.
     */
    public void updateSeekBar() {
        // The listener is detached while the progress is set, so the change made here does not
        // feed back into updateTheParas. It is attached again only when the selected face belongs
        // to a loaded style. The selected face view must carry a TagObject.
        if (mSelFaceView != null) {
            SeekBar seekBar = (SeekBar) findViewById(R.id.styleSeekBar);
            if (seekBar != null) {
                seekBar.setOnSeekBarChangeListener(null);
                TagObject object = (TagObject) mSelFaceView.getTag();
                final String styleName = object.getStyleName();
                int index = mStyleNames.indexOf(styleName);
                if (index >= 0) {
                    final int faceIndex = mStyleDetailIndexs
                            .get(index)[INDEX_FACE_PREVIEW];
                    final int parameter = mFaceLevels[faceIndex];
                    int progress = parameterToUI(parameter);
                    if (DEBUG) {
                        Log.i(TAG, "updateSeekBar parameter:" + parameter);
                    }
                    seekBar.setProgress(progress);
                    seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
                }
            }
        }
    }

    /**
     * @param parameter value of seekBar item
     */
    private void updateTheParas(int parameter) {
        // The level is stored first, so getCurrentSelections already sees it while the engine is
        // being updated.
        updateFaceLevel(parameter);
        updateFaceParas(parameter);
    }

    /**
     * Store the level of face item according to the select face item.
     *
     * @param parameter value of seekBar item
     */
    public void updateFaceLevel(int parameter) {
        // A face whose style name is not loaded leaves the levels unchanged.
        if (mSelFaceView != null) {
            TagObject object = (TagObject) mSelFaceView.getTag();
            final String styleName = object.getStyleName();
            int index = mStyleNames.indexOf(styleName);
            if (index >= 0) {
                int faceIndex = mStyleDetailIndexs.get(index)[INDEX_FACE_PREVIEW];
                if (DEBUG) {
                    Log.i(TAG, "update The face level for the " + faceIndex
                            + " faceEffect");
                }
                mFaceLevels[faceIndex] = parameter;
            }
        }
    }

    /**
     * Reset the level of every face effect to the max value.
     */
    public void resetFaceLevels() {
        // One entry per face effect, each at MAX_VALUE; an empty face list gives an empty array.
        final int size = mFaceEffectsList.size();
        mFaceLevels = new int[size];
        for (int i = 0; i < size; i++) {
            mFaceLevels[i] = MAX_VALUE;
        }
    }

    /**
     * @param value update the face level to engine
     */
    protected void updateFaceParas(int value) {
        // The face effect is copied from mCurrentStyle through JSON, so scaling it does not change
        // the stored style. A style without a face effect passes null, which does nothing.
        FaceEffect faceEffect = null;
        if (mCurrentStyle != null) {
            for (Instruction per : mCurrentStyle.instructions) {
                if (FaceEffect.class.getSimpleName().equals(per.category)) {
                    faceEffect = FaceEffect.fromJson(per.toString());
                    break;
                }
            }
            updateFaceLevelParas(faceEffect, value, true);
        }
    }

    /**
     * Update the level of the specified face item to engine.
     *
     * @param faceEffect FaceEffect item need to update
     * @param value      the specified value of face item
     * @param callEngine whether call engine or not
     */
    protected void updateFaceLevelParas(FaceEffect faceEffect, int value, boolean callEngine) {
        if (DEBUG) {
            Log.i(TAG, "updateFaceLevelParas value:" + value + ", callEngine:" + callEngine);
        }
        // Scales each positive field of the given face effect by value / 100 in place, and sends
        // it to the engine when callEngine is set. Since value tops out at 99, 80 becomes 79 even
        // at full strength. Eye makeup levels are stored as raw * value / 100, while the engine
        // gets raw * coefficient / 100 * value / 100; for shadow 80, coefficient 50 and value 60,
        // that is 48 stored and 24 sent.
        if (null != faceEffect) {
            FaceEffect.Eye eye = faceEffect.eye;
            int val;
            if (eye != null) {
                val = eye.largeEye;
                if (val > 0) {
                    val = val * value / 100;
                    faceEffect.eye.largeEye = val;
                    if (callEngine) {
                        mRendererManager.setFaceParameter(
                                FACE_PART.EYE_ENLARGEMENT_LEVEL.toInt(), val);
                    }
                }
                if (eye.eyeMakeup != null) {
                    int eyeVal = eye.eyeMakeup.eyeShadowLevel;
                    int eyeCoe = eye.eyeMakeup.eyeMakeupLevelCoefficient;
                    val = eyeVal * eyeCoe / 100;
                    if (val > 0) {
                        faceEffect.eye.eyeMakeup.eyeShadowLevel =
                                eyeVal * value / 100;
                        if (callEngine) {
                            mRendererManager
                                    .setFaceParameter(FACE_PART.SHADOW_LEVEL.toInt(),
                                            val * value / 100);
                        }
                    }
                    eyeVal = eye.eyeMakeup.eyeLashLevel;
                    val = eyeVal * eyeCoe / 100;
                    if (val > 0) {
                        faceEffect.eye.eyeMakeup.eyeLashLevel
                                = eyeVal * value / 100;
                        if (callEngine) {
                            mRendererManager
                                    .setFaceParameter(
                                            FACE_PART.EYE_LASH_LEVEL.toInt(), val * value
                                                    / 100);
                        }
                    }
                    eyeVal = eye.eyeMakeup.eyeLinerLevel;
                    val = eyeVal * eyeCoe / 100;
                    if (val > 0) {
                        faceEffect.eye.eyeMakeup.eyeLinerLevel
                                = eyeVal * value / 100;
                        if (callEngine) {
                            mRendererManager
                                    .setFaceParameter(FACE_PART.EYE_LINER_LEVEL.toInt(),
                                            val * value / 100);
                        }
                    }
                }
                if (eye.iris != null) {
                    val = eye.iris.level;
                    if (val > 0) {
                        val = val * value / 100;
                        faceEffect.eye.iris.level = val;
                        if (callEngine) {
                            mRendererManager
                                    .setFaceParameter(FACE_PART.EYE_COLOR_LEVEL.toInt(), val);
                        }
                    }
                }
            }

            FaceEffect.Face face = faceEffect.face;
            if (face != null) {
                val = face.brightLevel;
                if (val > 0) {
                    val = val * value / 100;
                    faceEffect.face.brightLevel = val;
                    if (callEngine) {
                        mRendererManager
                                .setFaceParameter(FACE_PART.SKIN_BRIGHT_LEVEL.toInt(), val);
                    }
                }
                val = face.smoothnessLevel;
                if (val > 0) {
                    val = val * value / 100;
                    faceEffect.face.smoothnessLevel = val;
                    if (callEngine) {
                        mRendererManager
                                .setFaceParameter(FACE_PART.SKIN_SOFT_LEVEL.toInt(), val);
                    }
                }
                val = face.size;
                if (val > 0) {
                    val = val * value / 100;
                    faceEffect.face.size = val;
                    if (callEngine) {
                        mRendererManager
                                .setFaceParameter(FACE_PART.SLENDER_FACE_LEVEL.toInt(), val);
                    }
                }

                FaceEffect.Face.Blush blush = face.blush;
                if (blush != null) {
                    val = blush.level;
                    if (val > 0) {
                        val = val * value / 100;
                        faceEffect.face.blush.level = val;
                        if (callEngine) {
                            mRendererManager.setFaceParameter(
                                    FACE_PART.BLUSH_LEVEL.toInt(),
                                    val);
                        }
                    }
                }

            }

            FaceEffect.Lip lip = faceEffect.lip;
            if (lip != null) {
                val = lip.level;
                if (val > 0) {
                    val = val * value / 100;
                    faceEffect.lip.level = val;
                    if (callEngine) {
                        mRendererManager.
                                setFaceParameter(FACE_PART.LIP_STICK_LEVEL.toInt(), val);
                    }
                }
            }
            if (callEngine) {
                // One redraw is posted after all the parameters have been sent.
                mHandler.post(mUpdateStyle);
            }
        }
    }

    /**
     * While render mini preview begin or end, this method will be called to notify
     * {@link BaseActivity}.
     *
     * @param isStart     the status of mini preview render.
     * @param index       index of color filter/deco.
     * @param styleName style name.
     */
    @Override
    public void callBack(boolean isStart, final String index, final String styleName) {
        // The engine reports the start of a mini preview on its render thread. With no queued view
        // for "styleName,index", the progress counter is lowered. Otherwise the fetcher loads the
        // key into that view on the UI thread, with the parsed index as ImageParas showIndex. End
        // notifications are ignored here.
        if (isStart) {
            // callback in render thread
            if (DEBUG) {
                Log.i(TAG, "callBack index:" + index + ", styleName:" + styleName);
            }
            final ImageView view = mMap.get(styleName + "," + index);
            if (view == null) {
                if (DEBUG) {
                    Log.i(TAG, "callBack view == null");
                }
                cancelProgressBar();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DEBUG) {
                            Log.i(TAG, "callBack run, load image by imageFetcher.");
                        }
                        String key = styleName + "," + index;
                        ArrayList<String> keys = new ArrayList<String>();
                        keys.add(key);
                        ImageParas imageParas = new ImageParas(keys, new ArrayList<String[]>(),
                                Integer.parseInt(index));
                        mImageFetcher.loadImage(imageParas, view);
                    }
                });
            }
        }
    }

    /**
     * The end of one mini preview starts the next one still in mMap.
     */
    @Override
    public void renderFinish() {
        if (DEBUG) {
            Log.i(TAG, "renderFinish ");
        }
        renderMiniRealTimePreviews();
    }

    /**
     * While render image begin or end,this method will be called to notify {@link BaseActivity}.
     *
     * @param isStart the status of mini preview render.
     */
    @Override
    public void callBack(boolean isStart) {
        // Start of a full render posts the preview redraw. The end lowers the progress counter on
        // the UI thread, which hides the dialog once no other show is outstanding.
        if (DEBUG) {
            Log.i(TAG, "callBack " + isStart);
        }
        if (isStart) {
            mHandler.post(mUpdateStyle);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        Log.i(TAG, "callBack cancelProgressBar");
                    }
                    cancelProgressBar();
                }
            });
        }
    }

    /**
     * Update the enable status of the seek bar.
     */
    protected void updateSeekbarEnableStatus() {
        // The seek bar container is disabled while mini previews remain in mMap.
        View seekBarContainer = findViewById(R.id.styleSeekBar_container);
        if (seekBarContainer != null) {
            boolean enabled = false;
            if (mMap == null || mMap.size() == 0) {
                enabled = true;
            }
            seekBarContainer.setEnabled(enabled);
            if (DEBUG) {
                Log.i(TAG, "updateSeekbarEnableStatus enabled:" + enabled);
            }
        }
    }

    /**
     * Hook that fetchCallBack calls when a collage action was waiting for the mini previews; here
     * it does nothing.
     */
    public void saveForCollage() {
    }

    /**
     * The fetcher reports a finished key, which leaves the queue. When the last entry goes, the UI
     * thread either renders the deferred style or restores the full render of mCurrentStyle and
     * runs a waiting collage or save. It then re-enables the seek bar and shows the makeup button.
     * The queue walk continues in all cases.
     */
    @Override
    public void fetchCallBack(String key) {
        if (DEBUG) {
            Log.i(TAG, "fetchCallBack key:" + key + ", mMap.size():" + mMap.size());
        }
        mMap.remove(key);
        if (mMap.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A waiting save only runs when there is no current style, and it opens the
                    // save dialog for a selected custom style item.
                    if (mPendingStyle == null) {
                        if (DEBUG) {
                            Log.i(TAG, "mPendingStyle == null ");
                        }
                        mRendererManager.release();
                        if (mCurrentStyle != null) {
                            if (DEBUG) {
                                Log.i(TAG, "fetchCallBack prepareEngine for current:"
                                        + mCurrentStyle.toString());
                            }
                            final String styleName = getCurrentDecoStyleName();
                            mRendererManager.prepareEngine(BaseActivity.this,
                                    mOriginalWidth, mOriginalHeight, styleName,
                                    mCurrentStyle.toString(), mCurCatchLightIndex, 0);
                            if (mPendingCollage) {
                                if (DEBUG) {
                                    Log.i(TAG, "do collage action after mini preview finish ");
                                }
                                cancelProgressBar();
                                mPendingCollage = false;
                                saveForCollage();
                            }
                        } else if (mPendingSave) {
                            if (DEBUG) {
                                Log.e(TAG, "do save action after mini preview finish");
                            }
                            mPendingSave = false;
                            if (mSelStyleView != null) {
                                Object object = mSelStyleView.getTag();

                                if (object instanceof CustomStyleObject) {
                                    CustomStyleObject style = (CustomStyleObject) object;
                                    if (DEBUG) {
                                        Log.i(TAG, "click save edited style, preview:"
                                                + style.getPreview() + ", style:"
                                                + style.getStyle().toString());
                                    }
                                    showSaveStyleDialog(style.getPreview(), style
                                            .getStyle().toString());
                                }
                            }
                        } else if (mPendingCollage) {
                            if (DEBUG) {
                                Log.i(TAG, "do collage action after mini preview finish ");
                            }
                            cancelProgressBar();
                            mPendingCollage = false;
                            saveForCollage();
                        }
                    } else {
                        if (DEBUG) {
                            Log.i(TAG, "mPendingStyle not null ");
                        }
                        updateStyleAndRender(mPendingStyle, true);
                        // An empty pending style also clears mCurrentStyle once it has been
                        // rendered.
                        if (isEmptyStyle(mPendingStyle)) {
                            updateCurStyle(null);
                        }
                        mPendingStyle = null;
                    }
                    updateSeekbarEnableStatus();
                    ImageButton makeupButton = (ImageButton) findViewById(
                            R.id.style_makeupStyleButton);
                    if (makeupButton != null) {
                        makeupButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        renderMiniRealTimePreviews();
    }

    /**
     * Call native engine to render the mini preview.
     *
     * @param styleName styleName + "," + index of current operation type.
     */
    protected void prepareEngine(String styleName) {
        // The key "styleName,index" is split; for example "Soft,0" gives ["Soft", "0"]. Face keys
        // render a style holding just that face effect; other indexes render the whole stored
        // style. The engine is released first and sized to the small original, and catch light is
        // passed as -1.
        Style style;
        String[] strs = styleName.split(",");
        mRendererManager.release();
        Bitmap original = mImageLoader.getOriginalBitmapSmall();
        if (original == null || original.isRecycled()) {
            return;
        }
        int width = original.getWidth();
        int height = original.getHeight();
        int index = mStyleNames.indexOf(strs[0]);
        if (index == -1) {
            if (DEBUG) {
                Log.i(TAG, "prepareEngine exit as style not exist.");
            }
            return;
        }
        if (strs[1].equals(String.valueOf(INDEX_FACE_PREVIEW))) {
            index = mStyleDetailIndexs.get(index)[INDEX_FACE_PREVIEW];
            style = new Style();
            Instruction[] result = {mFaceEffectsList.get(index)};
            style.instructions = result;
        } else {
            style = mStyleList.get(index);
        }
        if (DEBUG) {
            Log.i(TAG, "prepareEngine strs[0]:" + strs[0] + ", strs[1]:" + strs[1] +
                    ", style:" + style.toString());
        }
        mRendererManager.prepareEngine(BaseActivity.this,
                width, height, strs[0], style.toString(), -1, 0, strs[1]);
    }

    /**
     * Switch action bar buttons.
     *
     * @param isMain dentotes whether it is the main part or not
     */
    protected void switchActionBar(boolean isMain) {
        // The custom action bar has a main and an edit group; one is shown and the other hidden,
        // and nothing changes if either is missing.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View customView = actionBar.getCustomView();
            if (customView != null) {
                View main = customView.findViewById(R.id.main);
                View edit = customView.findViewById(R.id.edit);
                if (main != null && edit != null) {
                    if (isMain) {
                        main.setVisibility(View.VISIBLE);
                        edit.setVisibility(View.GONE);
                    } else {
                        main.setVisibility(View.GONE);
                        edit.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Remove all of new styles from image show.
     */
    protected void clearStyleForImageShow() {
        // Strips the new style from the preset and sets the preset again so the view redraws
        // without it.
        if (mImageShow != null) {
            if (DEBUG) {
                Log.i(TAG, "clearStyleForImageShow");
            }
            ImagePreset oldPreset = mImageShow.getImagePreset();
            oldPreset.clearNewStyle();
            mImageShow.setImagePreset(oldPreset);
        }
    }

    /**
     * Replace|Remove one item of {mCurrentStyle}.
     *
     * @param addInstruction add instruction
     * @param replace        true to replace an existing instruction of the same category,
     *                       false to keep it
     */
    protected Style updateStyleDetailList(Instruction addInstruction, boolean replace,
                                          String removedCategory, Style original) {
        // With removedCategory set, every instruction of that category is dropped. Otherwise the
        // instruction replaces one of the same category, ignoring case, when replace is true; an
        // existing one is kept when replace is false; and it is appended when none matches. The
        // result is ordered, and a null style means nothing is left. For example, [F1, C1] plus C2
        // gives [F1, C2], while removing ColorFilter from [C1] gives null.
        if (DEBUG) {
            Log.i(TAG, "updateStyleDetailList replace:"
                    + replace + ", removedCategory:" + removedCategory + ", addInstruction:" +
                    (addInstruction == null ? "" : addInstruction.toString()));
        }
        ArrayList<Instruction> effects = new ArrayList<Instruction>();
        boolean removed = false;
        boolean find = false;
        String category;
        if (!TextUtils.isEmpty(removedCategory)) {
            removed = true;
            category = removedCategory;
        } else if (addInstruction == null) {
            // Neither a category to remove nor an instruction to add: the original object comes
            // back unchanged, not a copy.
            return original;
        } else {
            category = addInstruction.category;
        }
        Instruction[] instructions = null;
        if (original != null) {
            instructions = original.instructions;
        }
        if (DEBUG) {
            Log.i(TAG, "updateStyleDetailList old style length:" +
                    (instructions == null ? "0" : instructions.length));
        }
        if (instructions != null && instructions.length > 0) {
            for (Instruction instruction : instructions) {
                if (category.equalsIgnoreCase(instruction.category)) {
                    if (!removed) {
                        // change one instruction
                        if (replace) {
                            effects.add(addInstruction);
                        } else {
                            effects.add(instruction);
                        }
                    }
                    find = true;
                } else {
                    effects.add(instruction);
                }
            }
        }
        if (!find && !removed) {
            effects.add(addInstruction);
        }
        final int size = effects.size();
        if (DEBUG) {
            Log.i(TAG, "updateStyleDetailList size:" + size);
        }
        Style result = null;
        if (size > 0) {
            result = new Style();
            Instruction[] result2 = orderTheInstruction(effects);
            result.instructions = result2;
        }
        return result;
    }

    /**
     * Make all the instructions sort in order.
     *
     * @param instructions items need to order
     * @return non null array
     */
    private Instruction[] orderTheInstruction(ArrayList<Instruction> instructions) {
        // Keeps the first face effect, the first color filter and the first deco, in that order. A
        // color filter with a filter of type "1" moves to the front, ahead of the face effect. For
        // example, [D, C with type "1", F] gives [C, F, D]. Slots left unfilled by duplicates or
        // other categories stay null.
        Instruction[] result = new Instruction[instructions.size()];
        int index = 0;
        for (Instruction per : instructions) {
            if (FaceEffect.class.getSimpleName().equals(per.category)) {
                result[index++] = per;
                break;
            }
        }
        for (Instruction per : instructions) {
            if (ColorFilter.class.getSimpleName().equals(per.category)) {
                if (index == 0) {
                    result[index++] = per;
                } else {
                    boolean hasWB = false;
                    ColorFilter colorFilter = (ColorFilter) per;
                    ColorFilter.Filter[] filters = colorFilter.filters;
                    if (filters != null && filters.length > 0) {
                        for (ColorFilter.Filter filter : filters) {
                            if ("1".equals(filter.type)) {
                                hasWB = true;
                                break;
                            }
                        }
                    }
                    if (hasWB) {
                        result[index++] = result[0];
                        result[0] = per;
                    } else {
                        result[index++] = per;
                    }
                }
                break;
            }
        }
        for (Instruction per : instructions) {
            if (DecoFrame.class.getSimpleName().equals(per.category)) {
                result[index] = per;
                break;
            }
        }
        return result;
    }

    /**
     * After user select preview item, it will return currentDecoStyleName.
     *
     * @return currentDecoStyleName is the title of currentSelect deco.
     */
    public String getCurrentDecoStyleName() {
        // Returns "" unless the selected deco item carries a TagObject, whose style name is
        // returned. Full renders pass it to the engine.
        String name;
        if (mSelDecoView == null) {
            name = "";
            if (DEBUG) {
                Log.i(TAG, "getCurrentDecoStyleName mSelDecoView is null");
            }
        } else {
            Object object = mSelDecoView.getTag();
            if (object == null) {
                name = "";
                if (DEBUG) {
                    Log.i(TAG, "getCurrentDecoStyleName tag of mSelDecoView is null");
                }
            } else if (!(object instanceof TagObject)) {
                name = "";
                if (DEBUG) {
                    Log.i(TAG, "getCurrentDecoStyleName tag of mSelDecoView is not TagObject");
                }
            } else {
                name = ((TagObject) object).getStyleName();
                if (DEBUG) {
                    Log.i(TAG, "getCurrentDecoStyleName name:" + name);
                }
            }
        }
        return name;
    }

    /**
     * Renderer Manager prepare the Engine.
     *
     * @param style            the style to render
     * @param needShowProgress need to show ProgressBar or not
     */
    private void prepareEngine(Style style, boolean needShowProgress) {
        if (DEBUG) {
            Log.i(TAG, "prepareEngine style needShowProgress:"
                    + needShowProgress + ",style:" +
                    (style == null ? "" : style.toString()));
        }
        // With a catch light selected, an empty FaceEffect is added if the style lacks one. Even a
        // null style then becomes a face-only style and is rendered.
        if (mCurCatchLightIndex != NONE_CATCH_LIGHT) {
            style = updateStyleDetailList(new FaceEffect(), false, "", style);
        }
        if (style != null) {
            // The progress dialog is shown on the UI thread only when the counter is zero, so
            // repeated renders do not stack shows.
            if (needShowProgress) {
                if (!isProcessDialogShowing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DEBUG) {
                                Log.i(TAG, "prepareEngine.showProgressBar");
                            }
                            showProgressBar();
                        }
                    });
                }
            }
            final String styleName = getCurrentDecoStyleName();
            mRendererManager.release();
            mRendererManager.prepareEngine(BaseActivity.this,
                    mOriginalWidth, mOriginalHeight, styleName, style.toString(),
                    mCurCatchLightIndex, 0);
        }
    }

    /**
     * To find out a whether the style has instructions.
     *
     * @param style style item
     * @return true or false
     */
    protected boolean isEmptyStyle(Style style) {
        // Null, a null instruction array and an empty array all count as empty.
        return style == null || style.instructions == null || style.instructions.length == 0;
    }

    /**
     * Update style info and need to load image to Engine.
     *
     * @param style            style info
     * @param needShowProgress need to show ProgressBar or not
     */
    protected void updateStyleAndRender(Style style, boolean needShowProgress) {
        // The current style is updated before rendering, so callbacks fired by the render already
        // see it.
        if (DEBUG) {
            Log.i(TAG, "updateStyle style");
        }
        updateCurStyle(style);
        render(style, needShowProgress);
    }

    /**
     * render image view.
     *
     * @param style            style info
     * @param needShowProgress need to show ProgressBar or not
     */
    protected void render(Style style, boolean needShowProgress) {
        // A null style releases the engine and strips the style from the image, unless a catch
        // light is selected; in that case a face-only style is rendered.
        if (style == null) {
            if (DEBUG) {
                Log.i(TAG, "updateStyleAndRender clearStyle mCurCatchLightIndex:"
                        + mCurCatchLightIndex);
            }
            if (mCurCatchLightIndex != NONE_CATCH_LIGHT) {
                prepareEngine(style, false);
            } else {
                mRendererManager.release();
                clearStyleForImageShow();

            }
        } else {
            prepareEngine(style, needShowProgress);
        }
    }

    /**
     * Check out restore style is still exist or not.
     *
     * @param style      style item
     * @param highlights array need to update
     */
    protected void checkTheStyle(Style style, int[] highlights) {
        // Each instruction's list index goes into the highlight slot for its category, with -1
        // when the loaded lists have no identical entry. highlights needs at least three slots,
        // and a non-null style must have a non-null instruction array.
        if (style != null) {
            for (Instruction per : style.instructions) {
                int index = findTheSameInstruction(per);
                String category = per.category;
                if (FaceEffect.class.getSimpleName().equalsIgnoreCase(category)) {
                    highlights[INDEX_FACE_PREVIEW] = index;
                } else if (DecoFrame.class.getSimpleName().equalsIgnoreCase(category)) {
                    highlights[INDEX_DECO_PREVIEW] = index;
                } else if (ColorFilter.class.getSimpleName().equalsIgnoreCase(category)) {
                    highlights[INDEX_COLOR_FILTER_PREVIEW] = index;
                }
            }
        }
    }

    /**
     * Find the same instruction in the list.
     *
     * @param instruction instruction need to find
     * @return index of the same instruction in the list
     */
    protected int findTheSameInstruction(Instruction instruction) {
        // Compares the instruction's JSON text with each entry of the list for its category and
        // returns the first exact match. It returns -1 for null, empty text, an unknown category
        // or no match.
        int index = -1;
        if (instruction != null) {
            String category = instruction.category;
            String instrStr = instruction.toString();
            if (!TextUtils.isEmpty(instrStr)) {
                if (DecoFrame.class.getSimpleName().equals(category)) {
                    int size = mDecoFrameList.size();
                    for (int i = 0; i < size; i++) {
                        if (instrStr.equals(mDecoFrameList.get(i).toString())) {
                            index = i;
                            break;
                        }
                    }
                } else if (ColorFilter.class.getSimpleName().equals(category)) {
                    int size = mColorFilterList.size();
                    for (int i = 0; i < size; i++) {
                        if (instrStr.equals(mColorFilterList.get(i).toString())) {
                            index = i;
                            break;
                        }
                    }
                } else if (FaceEffect.class.getSimpleName().equals(category)) {
                    int size = mFaceEffectsList.size();
                    for (int i = 0; i < size; i++) {
                        if (instrStr.equals(mFaceEffectsList.get(i).toString())) {
                            index = i;
                            break;
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * Update view to corresponding one item of preview.
     *
     * @param hightLightIndexs array for updating the preview item of view.
     */
    protected void updateHighlightComponents(int[] hightLightIndexs) {
        // Each index i selects child i + 1, past the none item, so -1 selects the none item. A
        // face index of MAX_VALUE selects child 1, the custom face item, only when the strip holds
        // exactly the face list plus two items. Out-of-range children are null, which
        // updateHighlightComponent ignores.
        if (DEBUG) {
            Log.i(TAG, "updateHighlightComponents");
        }
        if (hightLightIndexs == null) {
            hightLightIndexs = new int[]{-1, -1, -1};
        }
        int highlight = hightLightIndexs[INDEX_FACE_PREVIEW];
        if (DEBUG) {
            Log.i(TAG, "For face, highlight index is " + highlight);
        }
        LinearLayout listFaces = (LinearLayout) findViewById(R.id.style_listface);
        if (listFaces != null) {
            // The face item without handlerFace item.
            if (highlight == MAX_VALUE) {
                if (listFaces.getChildCount() == mFaceEffectsList.size() + 2) {
                    View selFaceBtn = listFaces.getChildAt(1);
                    updateHighlightComponent(selFaceBtn);
                }
            } else {
                // The 1st item is none item
                View selFaceBtn = listFaces.getChildAt(highlight + 1);
                updateHighlightComponent(selFaceBtn);
            }
        }

        highlight = hightLightIndexs[INDEX_COLOR_FILTER_PREVIEW];
        if (DEBUG) {
            Log.i(TAG, "For color filter, highlight index is " + highlight);
        }
        LinearLayout listFilter = (LinearLayout) findViewById(R.id.style_listColorFilters);
        if (listFilter != null) {
            View selColorFilterBtn = listFilter.getChildAt(highlight + 1);
            updateHighlightComponent(selColorFilterBtn);
        }
        highlight = hightLightIndexs[INDEX_DECO_PREVIEW];
        if (DEBUG) {
            Log.i(TAG, "For deco, highlight index is " + highlight);
        }
        LinearLayout listDeco = (LinearLayout) findViewById(R.id.style_listDeco);
        if (listDeco != null) {
            View selDecoButtonView = listDeco.getChildAt(highlight + 1);
            updateHighlightComponent(selDecoButtonView);
        }
    }

    /**
     * Calculate the dialog position, make sure it fits below the anchor.
     *
     * @param content           content view of the dialog
     * @param ref               view the dialog is horizontally aligned to
     * @param vForVerticalPos   view the dialog is vertically positioned by
     * @param offset            vertical offset
     * @param alignScreenCenter whether the dialog may be shifted toward the screen center
     * @return dialog position
     */
    protected static Point calDialogPos(Context context, View content, View ref,
                                        View vForVerticalPos,
                                        int offset, boolean alignScreenCenter) {
        // Measures the content within the screen and centers it under ref. When alignScreenCenter
        // is set and the content is wider than twice the gap between ref's center and the screen's
        // center, it is shifted by that gap. For example, screen 1080 and ref at 100 with width
        // 200 and content width 800: 800 > 680, so x = 100 - 300 + 340 = 140. y is vertical anchor
        // top minus offset.
        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels,
                View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels,
                View.MeasureSpec.AT_MOST);
        content.measure(widthMeasureSpec, heightMeasureSpec);

        int w = content.getMeasuredWidth();

        int[] mWindowOffset = new int[2];
        ref.getLocationOnScreen(mWindowOffset);

        // Try to center the dialog on the tapped item
        int viewCenter = mWindowOffset[0] + ref.getWidth() / 2;
        int screenCenter = metrics.widthPixels / 2;

        int xOffset = 0;
        // But don't allow the edges of the dialog to go offscreen (in the case of very large dialogs)
        if (alignScreenCenter && content.getMeasuredWidth() > Math.abs(screenCenter - viewCenter) *
                2) {
            // If the dialog is smaller than the screen pad the view enough to keep the
            // dialog on screen.
            xOffset = screenCenter - viewCenter;
        }

        int x = mWindowOffset[0] + (ref.getWidth() - w) / 2 + xOffset;
        int[] containerWindowOffset = new int[2];
        vForVerticalPos.getLocationOnScreen(containerWindowOffset);

        int y = containerWindowOffset[1] - offset;
        // The border background is set on the content as a side effect of computing the position.
        content.setBackground(context.getResources().getDrawable(
                R.drawable.cam_text_color_border_icon));
        return new Point(x, y);
    }

    /**
     * Inner class for Panel,Color Filters,Face,Deco .etc.
     */
    class Panel {
        /**
         * One bottom panel: the button, the container that slides in and out, its left-to-right
         * position, and the components registered under it.
         */
        private final View mView;
        private final View mContainer;
        private int mPosition = 0;
        private final Vector<View> mSubviews = new Vector<View>();

        public Panel(View view, View container, int position) {
            mView = view;
            mContainer = container;
            mPosition = position;
        }

        public void addView(View view) {
            mSubviews.add(view);
        }

        public int getPosition() {
            return mPosition;
        }

        public View getContainer() {
            return mContainer;
        }

        /**
         * Unselect current Panel
         *
         * @param newPos direction
         * @param move   direction
         * @return ViewPropertyAnimator
         */
        public ViewPropertyAnimator unselect(int newPos, int move) {
            // The container first goes back to the origin, then animates off by the row width:
            // left when the new panel lies to the right, right otherwise, or down in vertical
            // mode. It is hidden when the animation ends. The caller starts the animator.
            ViewPropertyAnimator anim = mContainer.animate();
            mView.setSelected(false);
            mContainer.setX(0);
            mContainer.setY(0);
            int w = mRowPanel.getWidth();
            int h = mRowPanel.getHeight();
            if (move == HORIZONTAL_MOVE) {
                int delta = 0;
                if (newPos > mPosition) {
                    delta = -w;
                } else {
                    delta = w;
                }
                anim.x(delta);

            } else if (move == VERTICAL_MOVE) {
                anim.y(h);
            }
            anim.setDuration(ANIM_DURATION).withLayer().withEndAction(new Runnable() {
                @Override
                public void run() {
                    mContainer.setVisibility(View.GONE);
                }
            });

            return anim;
        }

        /**
         * Select current Panel
         *
         * @param oldPos direction
         * @param move   direction
         * @return ViewPropertyAnimator
         */
        public ViewPropertyAnimator select(int oldPos, int move) {
            // The container is made visible and placed off-screen on the side the move comes from:
            // the right when the old panel lies to the left, the left otherwise. It then animates
            // back to 0, with no end action. The caller starts the animator.
            mView.setSelected(true);
            mContainer.setVisibility(View.VISIBLE);
            mContainer.setX(0);
            mContainer.setY(0);
            ViewPropertyAnimator anim = mContainer.animate();
            int w = mRowPanel.getWidth();
            int h = mRowPanel.getHeight();
            if (move == HORIZONTAL_MOVE) {
                if (oldPos < mPosition) {
                    mContainer.setX(w);
                } else {
                    mContainer.setX(-w);
                }
                anim.x(0);
            } else if (move == VERTICAL_MOVE) {
                mContainer.setY(h);
                anim.y(0);
            }
            anim.setDuration(ANIM_DURATION).withLayer();
            return anim;
        }
    }

    /**
     * Holds PANEL or COMPONENT for a registered view.
     */
    static class ViewType {
        private final int mType;

        public ViewType(int type) {
            mType = type;
        }

        public int type() {
            return mType;
        }
    }

    /**
     * Returns null before the image view is found.
     */
    public ArrayList<ImageShow.FaceRectItem> getAllFaceRec() {
        return mImageShow != null ? mImageShow.getAllFaceRects() : null;
    }

    /**
     * Set default style and update style index.
     */
    public String updateTheDefaultStyleName() {
        // Starts at the stored number, which defaults to 1, and counts up until the formatted name
        // is not an existing title; that number is then stored. For example, stored 1 with names 1
        // and 2 taken gives name 3 and stores 3. The dialog calls this each time it builds its
        // view.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int index = pref.getInt(KEY_STYLE_INDEX, 1);

        String defaultName = getString(R.string.style_collection_input_style_name_txt, index);
        while (mStyleTitles.contains(defaultName)) {
            index++;
            defaultName = getString(R.string.style_collection_input_style_name_txt, index);
        }
        pref.edit().putInt(KEY_STYLE_INDEX, index).apply();
        return defaultName;
    }

    /**
     * Query save style dialog.
     *
     * @param preview preview image path
     * @param style   style in JSON
     */
    protected void showSaveStyleDialog(String preview, String style) {
        // A visible dialog under this tag blocks a second one; a hidden one is removed in the same
        // transaction before the new dialog is shown on the back stack.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(STYLE_SAVE_DIALOG_TAG);
        if (prev != null) {
            if (prev.isVisible()) {
                if (DEBUG) {
                    Log.i(TAG, "showSaveStyleDialog already show");
                }
                return;
            }
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment newFragment = SaveStyleDialogFragment.newInstance(style, preview);
        newFragment.show(ft, STYLE_SAVE_DIALOG_TAG);
    }

    /**
     * Save custom style.
     *
     * @param StyleId     style id
     * @param title       style title
     * @param style       style in JSON
     * @param previewPath preview image path
     */
    protected void doSaveStyle(int StyleId, String title,
                               String style, String previewPath) {
        // mLastStyleSaved turns true only when the service exists and insertOrEditStyle returns
        // without a RemoteException; the save dialog reads it to decide whether to close.
        mLastStyleSaved = false;
        try {
            if (DEBUG) {
                Log.i(TAG, "insertOrEditStyle  title:" + title +
                        ", style:" + style + ", previewPath:" + previewPath);
            }
            if (mCollectionManagerService != null) {
                mCollectionManagerService.insertOrEditStyle(StyleId, title,
                        style, previewPath);
                mLastStyleSaved = true;
                Toast.makeText(this, getResources()
                        .getString(R.string.style_collection_toast_style_name_txt),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (DEBUG) {
                    Log.e(TAG, "mCollectionManagerService is null when try to save style");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Error codes for UpdateErrorView; ERROR_NONE clears the field's error.
     */
    public static class SaveStyleDialogFragment extends DialogFragment {
        private static final int ERROR_NONE = -1;
        private static final int ERROR_EMPTY = 0;
        private static final int ERROR_EXIST = 1;

        private static final String KEY_STYLE = "STYLE";
        private static final String KEY_PREVIEW = "PREVIEW";
        private EditText mInput;

        public SaveStyleDialogFragment() {
        }

        /**
         * Create dialog window.
         *
         * @param styleJson style in JSON
         * @param preview   the bitmap that used to show styleEffect.
         * @return SaveStyleDialogFragment
         */
        public static SaveStyleDialogFragment newInstance(String styleJson, String preview) {
            // Style JSON and preview path travel in the arguments bundle, so a recreated fragment
            // still has them.
            SaveStyleDialogFragment frag = new SaveStyleDialogFragment();
            frag.setStyle(STYLE_NORMAL, R.style.SaveStyleDialog);
            Bundle args = new Bundle();
            args.putString(KEY_STYLE, styleJson);
            args.putString(KEY_PREVIEW, preview);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The hint shows the generated default name, and typing clears any error on the field.
            View v = inflater.inflate(R.layout.filtershow_save_style, container,
                    false);
            Button cancel = (Button) v.findViewById(R.id.style_cancel);
            cancel.setOnClickListener(mCancelButtonListener);
            Button save = (Button) v.findViewById(R.id.style_save);
            save.setOnClickListener(mSaveButtonListener);
            mInput = (EditText) v.findViewById(R.id.style_name);
            String defaultName = ((BaseActivity) getActivity()).updateTheDefaultStyleName();
            mInput.setHint(defaultName);
            mInput.addTextChangedListener(mTextWatcher);
            return v;
        }

        private View.OnClickListener mSaveButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field saves under the hint, which is the default name. A typed title is
                // trimmed and rejected with an error when nothing is left of it or an existing title
                // equals it exactly, and the dialog stays open.
                String previewPath = SaveStyleDialogFragment.this.getArguments()
                        .getString(KEY_PREVIEW);
                String style = SaveStyleDialogFragment.this.getArguments()
                        .getString(KEY_STYLE);
                if (mInput != null) {
                    String title = mInput.getHint().toString();
                    if (mInput.getText() == null || TextUtils.isEmpty(mInput.getText().toString())) {
                        // use default
                    } else {
                        title = mInput.getText().toString().trim();
                        if (TextUtils.isEmpty(title)) {
                            UpdateErrorView(ERROR_EMPTY, mInput);
                            return;
                        }
                        boolean exist = ((BaseActivity) getActivity())
                                .mStyleTitles.contains(title);
                        if (exist) {
                            UpdateErrorView(ERROR_EXIST, mInput);
                            return;
                        }
                    }
                    // The style is stored as new, with id -1. If the save fails, the dialog stays
                    // open, and the count of user-created styles goes up only after a successful
                    // save.
                    BaseActivity activity = (BaseActivity) getActivity();
                    activity.doSaveStyle(-1, title, style,
                            previewPath);
                    if (!activity.mLastStyleSaved) {
                        return;
                    }
                    SaveStyleDialogFragment.this.dismiss();
                    AnalyticsHelper.countUserCreateStyle(getActivity());
                }
            }
        };

        /**
         * Closes the dialog without saving anything.
         */
        private View.OnClickListener mCancelButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        private TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                UpdateErrorView(ERROR_NONE, mInput);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        /**
         * Shows the empty-name or duplicate-name message on the field; any other code clears the
         * error.
         */
        private static void UpdateErrorView(int error, TextView view) {
            switch (error) {
                case ERROR_EMPTY:
                    view.setError(view.getResources().getString(R.string.style_error_empty_hint_txt));
                    break;
                case ERROR_EXIST:
                    view.setError(view.getResources().getString(R.string.style_error_repeat_hint_txt));
                    break;
                case ERROR_NONE:
                default:
                    view.setError(null);
                    break;
            }
        }

    }

    /**
     * Fills the custom face item and returns true when initInstructionList should add it to the
     * face strip.
     */
    protected abstract boolean addCustomFace(ImagePreviewItem fView);

    /**
     * These call the Activity implementations directly, bypassing this class's lifecycle overrides
     * and their setup or teardown.
     */
    protected void callOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void callOnStart() {
        super.onStart();
    }

    protected void callOnRestart() {
        super.onRestart();
    }

    protected void callOnPause() {
        super.onPause();
    }

    protected void callOnResume() {
        super.onResume();
    }

    protected void callOnStop() {
        super.onStop();
    }

    protected void callOnDestroy() {
        super.onDestroy();
    }

    /**
     * An edited style with its preview path, face level and highlight indexes, kept as a style
     * item's tag. Highlight arrays are copied in and out, and a null array becomes empty. The
     * saved and normal bitmaps are what updateHighlightComponent shows when the item is selected
     * or not.
     */
    public static class CustomStyleObject {
        private Style mStyle;
        private String mPreviewPath;
        private int mFaceLevel;
        private int[] mHighLights;
        private Bitmap mSavedPic;
        private Bitmap mNormalPic;

        public CustomStyleObject(String preview, Style style, int faceLevel, int[] highLights) {
            mPreviewPath = preview;
            mStyle = style;
            mFaceLevel = faceLevel;
            int size = highLights == null ? 0 : highLights.length;
            mHighLights = new int[size];
            for (int i = 0; i < size; i++) {
                mHighLights[i] = highLights[i];
            }
        }

        public Style getStyle() {
            return mStyle;
        }

        public String getPreview() {
            return mPreviewPath;
        }

        public int getFaceLevel() {
            return mFaceLevel;
        }

        /**
         * highs must be non-null, unlike the constructor's argument.
         */
        public void setHighLights(int[] highs) {
            int size = highs.length;
            mHighLights = new int[size];
            for (int i = 0; i < size; i++) {
                mHighLights[i] = highs[i];
            }
        }

        public int[] getHighLights() {
            int size = mHighLights.length;
            int[] copy = new int[size];
            for (int i = 0; i < size; i++) {
                copy[i] = mHighLights[i];
            }
            return copy;
        }

        public void setSavedBitmap(Bitmap savedBitmap) {
            mSavedPic = savedBitmap;
        }

        public Bitmap getSavedBitmap() {
            return mSavedPic;
        }

        public void setNormalBitmap(Bitmap normalBitmap) {
            mNormalPic = normalBitmap;
        }

        public Bitmap getNormalBitmap() {
            return mNormalPic;
        }

        public void setPreviewPath(String path) {
            mPreviewPath = path;
        }

    }

    /**
     * Tag for strip items: the instruction to apply and the name of the style it came from.
     * Selection and restore code look items up by that name.
     */
    public static class TagObject {
        private Object mObject;
        private String mStyleName = "";

        public TagObject(Object object, String styleName) {
            mObject = object;
            mStyleName = styleName;
        }

        public Object getObject() {
            return mObject;
        }

        public String getStyleName() {
            return mStyleName;
        }

    }

    /**
     * An Async task, which load bitmap for layer view.
     */
    private class LoadBitmapTask extends AsyncTask<Uri, Void, Result> {
        int mBitmapSize;

        /**
         * The target size is computed on the thread that creates the task, which is the UI thread
         * when called from startLoadBitmap.
         */
        public LoadBitmapTask() {
            mBitmapSize = getScreenImageSize();
        }

        /**
         * Decodes the URI at the screen-based size. After a successful decode, progress is
         * published and light-cycle support is checked, which can upgrade the result.
         */
        @Override
        protected Result doInBackground(Uri... params) {
            if (DEBUG) {
                Log.i(TAG, "LoadBitmapTask doInBackground");
            }
            Result loadResult = mImageLoader.loadBitmap(params[0], mBitmapSize);
            if (loadResult == Result.OK) {
                publishProgress();
                if (mImageLoader.queryLightCycle360()) {
                    loadResult = Result.OK_AND_SUPPORTS_LIGHT_CYCLE_360;
                }
            }
            return loadResult;
        }

        /**
         * Does nothing beyond the cancellation check.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            if (DEBUG) {
                Log.i(TAG, "LoadBitmapTask onProgressUpdate");
            }
            super.onProgressUpdate(values);
            if (isCancelled()) {
                return;
            }
        }

        /**
         * A cancelled task reports nothing. Decode and DRM errors show a toast and finish, yet
         * onLoadImageComplete still runs afterwards. The task clears its own reference, so
         * onDestroy does not cancel a finished task.
         */
        @Override
        protected void onPostExecute(Result result) {
            if (DEBUG) {
                Log.i(TAG, "LoadBitmapTask onPostExecute");
            }
            if (isCancelled()) {
                return;
            }
            switch (result) {
                case ERROR_DECODING:
                    showToastAndFinish(R.string.cannot_load_image);
                    break;

                case ERROR_DRM_PROTECTED:
                    showToastAndFinish(R.string.drm_edit_not_allowed);
                    break;
            }
            if (mLoadBitmapTask != null) {
                mLoadBitmapTask = null;
            }
            Debug.Listeners.onLoadFinished();
            super.onPostExecute(result);

            onLoadImageComplete();
        }
    }
}
