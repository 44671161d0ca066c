/*
 * Runs the collage editor: it decodes the pictures named by the launch intent (either a URI list
 * extra or a single data URI) on a background task into mPicBitmaps and mPicUris, then shows a
 * grid or free collage fragment in the placeholder. A bottom bar of four tabs (recent, grid, free,
 * background) fills a second toolbar with template or background buttons. Each choice updates
 * mSelectedTemplate or mSelectedBg and then either refreshes the attached fragment or replaces it.
 * Used templates are kept as comma-joined strings in default shared preferences, a shake picks a
 * random layout, and a picked image can become the background. Saved instance state lets onCreate
 * reload the pictures and rebuild the same tab and fragment.
 */
package com.velnenor.styleeditor.collage;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.velnenor.android.addoncamera.styleportrait.utils.TCUtils;
import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.free.FreeCollageFragment;
import com.velnenor.styleeditor.collage.utils.ImageUtils;
import com.velnenor.styleeditor.collage.utils.ShakeDetector;
import com.velnenor.styleeditor.collage.utils.SoundFeedback;
import com.velnenor.styleeditor.filtershow.OrientationManager;
import com.velnenor.styleeditor.filtershow.TCMessagePopup;
import com.velnenor.styleeditor.filtershow.YesNoCancelDialogBuilder;
import com.velnenor.styleeditor.filtershow.imageshow.CollageBtnItem;
import com.velnenor.styleeditor.filtershow.ui.FramedTextButton;
import com.velnenor.styleeditor.util.StyleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Supplies pictures and backgrounds to the collage fragments through the CollageInfoInterface
 * getters. It also reacts to shakes and to taps on the main tab bar, which share the single
 * onClick below.
 */
public class CollageLaunchActivity extends Activity implements
        BaseCollageFragment.CollageInfoInterface,
        ShakeDetector.OnShakeListener,
        View.OnClickListener {
    /**
     * Request codes passed to ImageUtils.pickImage. Of these, only REQUEST_PICK_BACKGROUND is
     * handled in onActivityResult here.
     */
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_PICK_BACKGROUND = 0;
    public static final int REQUEST_PICK_IMAGE_FOR_EMPTY = 2;
    /**
     * Separates the four fields of a serialized RecentElement: orderId, templateId, thumbnailId
     * and isGrid.
     */
    public static final String SPLIT_CHAR = ",";
    /**
     * Argument keys that setUpFragment puts into each new fragment's bundle.
     */
    public static final String PANE_SIZE = "pane_size";
    public static final String BACKGROUND_ID = "background_id";
    /**
     * Marks that no template is chosen. Template ids from CollageConfigurer are compared against
     * mSelectedTemplate, so the first real choice always counts as a change.
     */
    public static final int INVALID_RES_ID = -1;
    /**
     * Decoded pictures are fitted into a square of this fraction of the pane's shorter side. For a
     * 1048x1584 pane the square is (int)(1048 * 0.9) = 943 px.
     */
    private static final float IMAGE_SCALE_FACTOR = 0.9f;
    /**
     * The shake-to-shuffle hint is shown at most this many times in total; the count is stored
     * under the key below.
     */
    private static final int SHUFFLE_TOAST_POPUP_TIMES = 5;
    private static final String KEY_SHUFFLE_TOAST_POPUP_TIMES = "key_shuffle_toast_popup_times";

    /**
     * The two lists run in parallel, so index i of each refers to the same picture. AddPictureTask
     * appends to both together and removePicture removes the same index from both.
     */
    private final ArrayList<Bitmap> mPicBitmaps = new ArrayList<Bitmap>();
    private final ArrayList<Uri> mPicUris = new ArrayList<Uri>();
    /**
     * Name of a preset background from CollageConfigurer.getBackgrounds(). It is set to "" when a
     * picked image becomes the background.
     */
    private String mSelectedBg = "";
    private int mSelectedTemplate = INVALID_RES_ID;
    /**
     * Tab ids. They are stored as tags on the main bar buttons and held in mCurSelectedTab. GRID
     * and FREE also serve as mCurFragment values.
     */
    private static final int RECENT = 0;
    private static final int GRID = 1;
    private static final int FREE = 2;
    private static final int BACKGROUND = 3;

    // UI reference
    private OrientationManager mOrientationManager;
    private ProgressDialog mProgressDialog = null;
    /**
     * -1 means no tab has been chosen yet. In that case onCreate's load callback sets up the
     * default collage, and onSaveInstanceState saves only this value.
     */
    private int mCurSelectedTab = -1;
    /**
     * Picture count chosen in the popup (2 to 6). The button tag that getPicNum reads is copied
     * from this field.
     */
    private int mCurPicNum = MIN_START_COLLAGE_PIC_NUM;
    /**
     * Pane width and height in pixels, filled once by getCollageSize. setUpFragment and
     * AddPictureTask's background thread fill it on first need.
     */
    private final int[] mCollageViewSize = {0, 0};

    private ShakeDetector mShakeDetector;
    private SoundFeedback mSoundFeedback;

    /**
     * Bounds of the picture-count popup. MAX_PIC_NUM also caps how many decoded bitmaps one
     * AddPictureTask accepts.
     */
    private static final int MIN_START_COLLAGE_PIC_NUM = 2;
    private static final int MAX_PIC_NUM = 6;

    /**
     * Used to run work in a later main-thread message, once the current transaction or callback
     * has finished.
     */
    private Handler mHandler = new Handler();
    private static final String TAG = CollageLaunchActivity.class.getSimpleName();
    private TCMessagePopup mMessagePopup;

    private int mThumbPaddingH = 0;
    /**
     * True from restoreInstances until the first picture load completes. While set, addPicture
     * reloads the saved URIs and setUpFragment always builds a fresh fragment rather than updating
     * an attached one.
     */
    private boolean mRestoreFlag = false;
    /**
     * Transaction tags; setUpFragment looks up an attached fragment by these tags to reuse it.
     */
    private static final String GRID_COLLAGE_FRAGMENT = "GridCollageFragment";
    private static final String FREE_COLLAGE_FRAGMENT = "FreeCollageFragment";
    /**
     * GRID or FREE for the fragment last set up. It is saved so a restore rebuilds the same kind;
     * addPicture treats a value of 0 as no fragment.
     */
    private int mCurFragment;


    /**
     * Tint for the selected tab's text and top icon. mUnselectColor restores the text colour in
     * unselectPrevious.
     */
    private int mSelectColor;
    private int mUnselectColor = -1; // default is white.

    /**
     * first holds the two bitmaps from ImageUtils.getBackgroundPics, second the image URI they
     * came from. Uri.EMPTY with null bitmaps means no picked background, and randomCollage only
     * changes the preset in that state.
     */
    private Pair<Bitmap[], Uri> mBgBitmaps = new Pair<Bitmap[], Uri>(new Bitmap[2], Uri.EMPTY);

    /**
     * URIs read back from the bundle. addPicture decodes them ahead of any new ones, and they are
     * set to null once that load finishes.
     */
    private Uri[] mSavedInstancesUris;
    /**
     * Set once any background has been chosen. This stops the first visit to the free tab from
     * forcing the default preset.
     */
    private boolean mChangeBg = false;

    /**
     * Preference key for the recent-template string set, which holds at most MAX_RECENT_LENGTH
     * entries.
     */
    private static final String KEY_RECENT_LIST = "key_recent_list";
    private static final int MAX_RECENT_LENGTH = 10;

    private static final boolean DEBUG = false;
    /**
     * The decode task currently in flight, if any. It is cancelled when another load starts or the
     * activity is destroyed.
     */
    private AddPictureTask mAddPicTask;
    /**
     * Passed to every CollageBtnItem.setLayout so buttons match the landscape tablet layout.
     */
    private boolean mIsTabletLand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_launch_activity);

        getActionBar();

        mSelectColor = getResources().getColor(33947651);
        // Phones are locked to portrait. Both tablet modes follow the sensor and get an
        // OrientationManager, and only the landscape tablet mode sets mIsTabletLand.
        final int screenMode = getResources().getInteger(R.integer.screen_mode);
        if (screenMode == StyleUtil.SCREEN_PHONE_MODE) {
            //Phone
            mIsTabletLand = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (screenMode == StyleUtil.SCREEN_TABLET_P_MODE) {
            //Tablet Portrait
            mIsTabletLand = false;
            mOrientationManager = new OrientationManager(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (screenMode == StyleUtil.SCREEN_TABLET_L_MODE) {
            //Tablet Landscape
            mIsTabletLand = true;
            mOrientationManager = new OrientationManager(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        Intent intent = getIntent();
        ArrayList<Uri> picUris = new ArrayList<Uri>();

        // The create-collage action carries a URI list extra; a missing extra leaves picUris
        // empty. Any other launch adds the intent's data URI as the only picture.
        if (intent.getAction() != null
                && intent.getAction().equalsIgnoreCase("com.velnenor.photoeditor.action.CREATE_COLLAGE")) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra("com.velnenor.photoeditor.extra.IMAGE_URI_LIST");
            if (uris != null) {
                picUris.addAll(uris);
            }
        } else {
            Uri uri = getIntent().getData();
            picUris.add(uri);
        }

        // Set photo number tip
        updateImageNumber();

        addClickFeedbackForMainBar();
        addBgSelectListener();
        // Start from empty lists; pictures enter only through addPicture.
        mPicBitmaps.clear();
        mPicUris.clear();
        mBgBitmaps = new Pair<Bitmap[], Uri>(new Bitmap[2], Uri.EMPTY);

        // Must run before updateTextForPicBtn so a restored picture count is shown. It must also
        // run before the mRestoreFlag branch below, because it is what sets that flag.
        restoreInstances(savedInstanceState);
        updateTextForPicBtn();

        // Add pictures
        if (mRestoreFlag) {
            // Initial Recover using saved instances.
            addPicture(new Uri[]{}, null);
            Uri bgUri = mBgBitmaps.second;
            if (bgUri != null && bgUri.getPath() != null && !bgUri.equals(Uri.EMPTY)) {
                new AddBgPictureTask().execute(bgUri); // Add background bitmaps.
            }
        } else {
            Uri[] uris = new Uri[picUris.size()];
            picUris.toArray(uris);
            // First launch. Once decoding finishes, the count becomes the number of usable
            // pictures but at least 2: one decoded picture gives 2, four give 4. Then the default
            // grid collage is built and the shake hint shown.
            addPicture(uris, new PictureAddCallback() {
                @Override
                public void onPictureAdded(List<Bitmap> pictures) {
                    // Skipped if a tab was already chosen or the load produced no list.
                    if (mCurSelectedTab == -1 && pictures != null) {
                        mCurPicNum = Math.max(pictures.size(), MIN_START_COLLAGE_PIC_NUM);
                        updateTextForPicBtn();

                        initDefaultCollage();

                        // Show shuffle toast.
                        updateShuffleToast();
                    }
                }
            });
        }

        // Created here but registered and started only in onResume, and stopped in onStop.
        mShakeDetector = new ShakeDetector(getApplicationContext());
        mSoundFeedback = new SoundFeedback(getApplicationContext());

        mThumbPaddingH = getResources().getDimensionPixelSize(R.dimen.collage_thumbnail_padding_h);
    }

    private void restoreInstances(Bundle savedInstanceState) {
        // The full set is read only when the saved tab is not -1, which matches the cases where
        // onSaveInstanceState writes everything.
        if (savedInstanceState != null) {
            mCurSelectedTab = savedInstanceState.getInt("mCurSelectedTab");
            if (mCurSelectedTab != -1) {
                mRestoreFlag = true;
                Parcelable[] uris = savedInstanceState.getParcelableArray("mSavedInstancesUris");
                if (uris != null) {
                    // The bundle returns Parcelable[]; copyOf with Uri[].class turns it into the
                    // Uri[] the rest of the code expects.
                    mSavedInstancesUris = Arrays.copyOf(uris, uris.length, Uri[].class);
                }
                mSelectedTemplate = savedInstanceState.getInt("mSelectedTemplate");
                mSelectedBg = savedInstanceState.getString("mSelectedBg");
                mCurPicNum = savedInstanceState.getInt("mCurPicNum");
                mCurFragment = savedInstanceState.getInt("mCurFragment");
                String bgStr = savedInstanceState.getString("mBgUri");
                mChangeBg = savedInstanceState.getBoolean("mChangeBg");
                // Only the URI is restored here; the bitmaps stay null until AddBgPictureTask
                // decodes them again.
                if (!TextUtils.isEmpty(bgStr)) {
                    mBgBitmaps = new Pair<Bitmap[], Uri>(new Bitmap[2], Uri.parse(bgStr));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mShakeDetector != null) {
            // Shakes are listened for only while resumed, and onStop undoes this.
            mShakeDetector.registerOnShakeListener(this);
            mShakeDetector.start();
        }

        SharedPreferences sp = getSharedPreferences("StylePortrait_sp",
                Context.MODE_MULTI_PROCESS);
        // The disclaimer appears only for a non-preinstalled app whose first-use flag is still
        // set. Accepting clears the flag; declining finishes the activity. The null check keeps
        // one popup per activity instance across resumes.
        if (mMessagePopup == null && !TCUtils.isPreinstalledApp(this)
                && sp.getBoolean("need_show_terms_for_first_use", true)) {
            mMessagePopup = new TCMessagePopup(this);
            mMessagePopup.showDisclaimer(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sp = getSharedPreferences(
                            "StylePortrait_sp", Context.MODE_MULTI_PROCESS);
                    sp.edit().putBoolean("need_show_terms_for_first_use", false).apply();
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mShakeDetector != null) {
            mShakeDetector.stop();
            mShakeDetector.unregisterOnShakeListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (mMessagePopup != null) {
            mMessagePopup.destoryAll();
        }
        // Cancelling the decode keeps its result from being handed to a closing activity.
        if (mAddPicTask != null && mAddPicTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAddPicTask.cancel(true);
        }
        // Removes the tint that updateListTabStatus put on the selected tab's top drawable.
        clear();
        cancelProgressDialog();
        if (mSoundFeedback != null) {
            mSoundFeedback.dispose();
        }
        super.onDestroy();
    }

    /**
     * Picks the main bar button of the current tab. Nothing happens when mCurSelectedTab is -1.
     */
    private void clear() {
        View focusView = null;
        switch (mCurSelectedTab) {
            case RECENT:
                focusView = findViewById(R.id.recent);
                break;
            case GRID:
                focusView = findViewById(R.id.grid);
                break;
            case FREE:
                focusView = findViewById(R.id.free);
                break;
            case BACKGROUND:
                focusView = findViewById(R.id.background);
                break;
            default:
                break;
        }

        if (focusView != null && focusView instanceof Button) {
            ((Button) focusView).getCompoundDrawables()[1].clearColorFilter();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When tab is -1, nothing else is saved. Otherwise the loaded URIs are used, or the
        // still-pending saved URIs if the activity is recreated again before they were decoded.
        if (mCurSelectedTab != -1) {
            Uri[] uris = new Uri[]{};
            if (mPicUris != null && mPicUris.size() > 0) {
                uris = new Uri[mPicUris.size()];
                mPicUris.toArray(uris);
            } else if (mSavedInstancesUris != null && mSavedInstancesUris.length > 0) {
                uris = mSavedInstancesUris;
            }
            outState.putParcelableArray("mSavedInstancesUris", uris);
            outState.putInt("mCurFragment", mCurFragment);

            outState.putInt("mCurSelectedTab", mCurSelectedTab);
            outState.putInt("mSelectedTemplate", mSelectedTemplate);
            outState.putString("mSelectedBg", mSelectedBg);
            // Saved from the button tag through getPicNum rather than from mCurPicNum.
            outState.putInt("mCurPicNum", getPicNum());
            // restoreInstances rebuilds the background pair only when this string is not empty.
            outState.putString("mBgUri", mBgBitmaps.second.toString());
            outState.putBoolean("mChangeBg", mChangeBg);
        } else {
            outState.putInt("mCurSelectedTab", mCurSelectedTab);
        }
    }

    /**
     * All saved state is read in onCreate through restoreInstances. Because super is not called,
     * the framework's own view-hierarchy restore is not run here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
        // Back asks to save, discard or cancel. Both actions go to the fragment in the
        // placeholder, and nothing happens when no fragment is there.
        final Fragment curFrag = getFragmentManager().findFragmentById(R.id.placeholder);
        // prompt user to save.
        YesNoCancelDialogBuilder builder = new YesNoCancelDialogBuilder(this,
                new Runnable() {
                    @Override
                    public void run() {
                        if (curFrag != null) {
                            ((BaseCollageFragment) curFrag).saveAndClose();
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        if (curFrag != null) {
                            ((BaseCollageFragment) curFrag).discard();
                        }
                    }
                },
                null,
                R.string.collage_dlg_save);
        builder.show();
    }

    /**
     * Records the kind for instance state. Outside a restore, an attached fragment of the same
     * kind just gets the new template and background. Otherwise a new fragment replaces the
     * placeholder, receiving the pane size and background name as arguments.
     */
    private void setUpFragment(final int flag) {
        mCurFragment = flag;
        final FragmentManager fm = getFragmentManager();
        if (!mRestoreFlag) {
            if (flag == GRID) {
                Fragment fragment = fm.findFragmentByTag(GRID_COLLAGE_FRAGMENT);
                if (fragment != null && fragment.isAdded()) {
                    ((GridCollageFragment) fragment).updateTemplate(mSelectedTemplate, mSelectedBg);
                    return;
                }
            } else {
                Fragment fragment = fm.findFragmentByTag(FREE_COLLAGE_FRAGMENT);
                if (fragment != null && fragment.isAdded()) {
                    ((FreeCollageFragment) fragment).updateTemplate(mSelectedTemplate, mSelectedBg);
                    return;
                }
            }
        }

        final BaseCollageFragment fragment;
        if (flag == GRID) {
            fragment = new GridCollageFragment();
        } else {
            fragment = new FreeCollageFragment();
        }

        FragmentTransaction transaction = fm.beginTransaction();
        Bundle args = new Bundle();

        // The pane size is computed once and then reused for every fragment.
        if (mCollageViewSize[0] == 0 || mCollageViewSize[1] == 0) {
            int[] size = getCollageSize();
            mCollageViewSize[0] = size[0];
            mCollageViewSize[1] = size[1];
        }

        args.putIntArray(PANE_SIZE, mCollageViewSize);
        args.putString(BACKGROUND_ID, mSelectedBg);
        fragment.setArguments(args);
        // Add the fragment
        if (flag == GRID) {
            transaction.replace(R.id.placeholder, fragment, GRID_COLLAGE_FRAGMENT);
        } else {
            transaction.replace(R.id.placeholder, fragment, FREE_COLLAGE_FRAGMENT);
        }
        // Allowing state loss lets this run from async callbacks that may arrive after state was
        // saved. executePendingTransactions attaches the fragment before this method returns.
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();

        // The template is applied in a later message, and only if the fragment is still attached
        // by then.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.updateTemplate(mSelectedTemplate, mSelectedBg);
                }
            }

        });
    }

    /**
     * Pane size is the screen minus margins and bars. Example: width 1080 with a 16 px margin
     * gives 1048. Height 1920 - 48 status - 112 action bar - 144 footer - 32 gives 1584.
     */
    private int[] getCollageSize() {
        int actionBarHeight;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            actionBarHeight = -1;
        }

        int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        int toolBarHeight = getResources().getDimensionPixelSize(R.dimen.collage_footer_height);
        int margin = getResources().getDimensionPixelSize(R.dimen.collage_body_margin);

        int paneViewWidth = dm.widthPixels - margin * 2;
        int paneViewHeight = dm.heightPixels - statusBarHeight - actionBarHeight -
                toolBarHeight - margin * 2;
        return new int[]{paneViewWidth, paneViewHeight};
    }

    // Second level toolbar update
    private void updateSecondToolBar(boolean needUpdateTemplate) {
        updateSecondToolbarVisible();

        switch (mCurSelectedTab) {
            case RECENT:
                updateRecentList();
                break;
            case GRID:
                updateGridList();
                // With needUpdateTemplate set, the first template button (index 0) is chosen,
                // which may replace the fragment. The recent and background tabs never change the
                // template here.
                if (needUpdateTemplate) {
                    updateTemplateBySelect(false, 0);
                }
                break;
            case FREE:
                updateFreeList();
                if (needUpdateTemplate) {
                    updateTemplateBySelect(true, 0);
                }
                break;
            case BACKGROUND:
                updateBackgroundList();
                break;
            default:
                break;
        }
    }

    private void updateSecondToolbarVisible() {
        View picNum = findViewById(R.id.pictureNum);
        View bgSelect = findViewById(R.id.chooseBg);
        View recent = findViewById(R.id.recentList);
        View grid = findViewById(R.id.gridList);
        View free = findViewById(R.id.freeList);
        View background = findViewById(R.id.backgoundList);

        // All six views are needed. If any is missing, visibility is left as it was.
        if (picNum == null || recent == null || grid == null || free == null
                || background == null || bgSelect == null) {
            return;
        }
        // The pick-image button shows only on the background tab, and the picture-count button
        // only on the grid and free tabs.
        switch (mCurSelectedTab) {
            case RECENT:
                bgSelect.setVisibility(View.GONE);
                picNum.setVisibility(View.GONE);
                recent.setVisibility(View.VISIBLE);
                grid.setVisibility(View.GONE);
                free.setVisibility(View.GONE);
                background.setVisibility(View.GONE);
                break;
            case GRID:
                bgSelect.setVisibility(View.GONE);
                picNum.setVisibility(View.VISIBLE);
                recent.setVisibility(View.GONE);
                grid.setVisibility(View.VISIBLE);
                free.setVisibility(View.GONE);
                background.setVisibility(View.GONE);
                break;
            case FREE:
                bgSelect.setVisibility(View.GONE);
                picNum.setVisibility(View.VISIBLE);
                recent.setVisibility(View.GONE);
                grid.setVisibility(View.GONE);
                free.setVisibility(View.VISIBLE);
                background.setVisibility(View.GONE);
                break;
            case BACKGROUND:
                bgSelect.setVisibility(View.VISIBLE);
                picNum.setVisibility(View.GONE);
                recent.setVisibility(View.GONE);
                grid.setVisibility(View.GONE);
                free.setVisibility(View.GONE);
                background.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    private void updateRecentList() {
        View picNum = findViewById(R.id.pictureNum);
        if (picNum != null) {
            picNum.setVisibility(View.GONE);
        }
        // Rebuilt from preferences on each call. Button ids are positions in the sorted set, which
        // mRecentBtnClickListener uses to find the entry again. The first button, the newest
        // entry, is marked selected.
        View recentView = findViewById(R.id.listRecents);
        if (recentView != null) {
            LinearLayout list = (LinearLayout) recentView;
            list.removeAllViews();
            SortedSet<RecentElement> recents = getRecentList();
            int i = 0;
            for (RecentElement each : recents) {
                CollageBtnItem btn = (CollageBtnItem) getLayoutInflater()
                        .inflate(R.layout.collage_button_item, list, false);
                btn.setLayout(mIsTabletLand, false);
                btn.setImageResource(each.thumbnailId);
                if (i == 0) {
                    btn.setSelected(true);
                } else {
                    btn.setSelected(false);
                }
                btn.setId(i++);
                btn.setOnClickListener(mRecentBtnClickListener);
                list.addView(btn);
            }
        }
    }

    private void updateGridList() {
        View picNum = findViewById(R.id.pictureNum);
        if (picNum != null) {
            picNum.setVisibility(View.VISIBLE);
        }

        View gridView = findViewById(R.id.listGrids);
        if (gridView != null) {
            LinearLayout list = (LinearLayout) gridView;
            list.removeAllViews();
            // Thumbnails and templates for the current picture count come as parallel lists, so
            // index i in both is the same layout. The button id is that index, and the button is
            // marked when its template is the current one.
            int picNumber = getPicNum();
            ArrayList<Integer> thumbnails = CollageConfigurer.getResourceIds(true, false, picNumber);
            ArrayList<Integer> templates = CollageConfigurer.getResourceIds(false, false,
                    picNumber);

            for (int i = 0, size = thumbnails.size(); i < size; i++) {
                CollageBtnItem btn = (CollageBtnItem) getLayoutInflater()
                        .inflate(R.layout.collage_button_item, list, false);
                btn.setLayout(mIsTabletLand, false);
                btn.setImageResource(thumbnails.get(i));
                if (templates.get(i) == mSelectedTemplate) {
                    btn.setSelected(true);
                } else {
                    btn.setSelected(false);
                }
                btn.setId(i);
                btn.setOnClickListener(mGridBtnClickListener);
                list.addView(btn);
            }
        }
    }

    private void updateFreeList() {
        View picNum = findViewById(R.id.pictureNum);
        if (picNum != null) {
            picNum.setVisibility(View.VISIBLE);
        }

        View freeView = findViewById(R.id.listFrees);
        if (freeView != null) {
            LinearLayout list = (LinearLayout) freeView;
            list.removeAllViews();
            int picNumber = getPicNum();
            // Same as the grid list, but using the free-layout resources.
            ArrayList<Integer> thumbnails = CollageConfigurer.getResourceIds(true, true, picNumber);
            ArrayList<Integer> templates = CollageConfigurer.getResourceIds(false, true, picNumber);

            for (int i = 0, size = thumbnails.size(); i < size; i++) {
                CollageBtnItem btn = (CollageBtnItem) getLayoutInflater()
                        .inflate(R.layout.collage_button_item, list, false);
                btn.setLayout(mIsTabletLand, false);
                btn.setImageResource(thumbnails.get(i));
                if (templates.get(i) == mSelectedTemplate) {
                    btn.setSelected(true);
                } else {
                    btn.setSelected(false);
                }
                btn.setId(i);
                btn.setOnClickListener(mFreeBtnClickListener);
                list.addView(btn);
            }
        }
    }

    private void updateBackgroundList() {
        View picNum = findViewById(R.id.pictureNum);
        if (picNum != null) {
            picNum.setVisibility(View.GONE);
        }

        View bgView = findViewById(R.id.listBackgounds);
        if (bgView != null) {
            LinearLayout list = (LinearLayout) bgView;
            list.removeAllViews();

            // Thumbnails run parallel to getBackgrounds(), so index i names the preset that
            // mBgBtnClickListener applies for button id i.
            ArrayList<Integer> thumbnails = CollageConfigurer.getBackgroundThumbnailIds();
            ArrayList<String> bgs = CollageConfigurer.getBackgrounds();
            for (int i = 0; i < thumbnails.size(); i++) {
                CollageBtnItem btn = (CollageBtnItem) getLayoutInflater()
                        .inflate(R.layout.collage_button_item, list, false);
                btn.setLayout(mIsTabletLand, true);
                btn.setImageResource(thumbnails.get(i));
                if (mSelectedBg.equals(bgs.get(i))) {
                    btn.setSelected(true);
                } else {
                    btn.setSelected(false);
                }
                btn.setId(i);
                btn.setOnClickListener(mBgBtnClickListener);
                list.addView(btn);
            }
        }
    }

    /**
     * Returns null when no fragment is found or it is not attached.
     */
    private Fragment getFragmentById(int id) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(id);
        if (fragment == null || !fragment.isAdded()) {
            fragment = null;
        }
        return fragment;
    }

    /**
     * One recent-template entry. Its string form is "orderId,templateId,thumbnailId,isGrid". For
     * example, "3,10,20,true" is the third-newest entry, grid template 10, thumbnail 20.
     */
    private static class RecentElement implements Comparable<Object> {
        public int orderId;
        public int templateId;
        public int thumbnailId;
        public boolean isGrid;

        // Parse recentElement for orderId/template/thumbnail/isGrid
        public RecentElement(String recentElement) {
            // A string with fewer than four fields or a non-integer id throws here.
            String[] elements = recentElement.split(SPLIT_CHAR);
            this.orderId = Integer.parseInt(elements[0]);
            this.templateId = Integer.parseInt(elements[1]);
            this.thumbnailId = Integer.parseInt(elements[2]);
            this.isGrid = Boolean.parseBoolean(elements[3]);
        }

        /**
         * Gives order 0 so the entry sorts ahead of stored ones, which are numbered from 1.
         */
        public RecentElement(int templateIdSoc, int thumbnailIdSoc, boolean isGridSoc) {
            this.orderId = 0;
            this.templateId = templateIdSoc;
            this.thumbnailId = thumbnailIdSoc;
            this.isGrid = isGridSoc;
        }

        @Override
        public String toString() {
            return orderId + SPLIT_CHAR + templateId + SPLIT_CHAR + thumbnailId + SPLIT_CHAR +
                    isGrid;
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (object instanceof RecentElement) {
                RecentElement others = (RecentElement) object;
                if (templateId == others.templateId && thumbnailId == others.thumbnailId
                        && isGrid == others.isGrid) {
                    result = true;
                } else {
                    result = false;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            return thumbnailId + templateId;
        }

        @Override
        public int compareTo(Object object) {
            int result = 1;
            if (object instanceof RecentElement) {
                RecentElement others = (RecentElement) object;
                result = orderId > others.orderId ? 1 : -1;
            }
            return result;
        }
    }

    /**
     * Moves the chosen template to the front of the stored list. Stored A1, B2, C3 with B chosen
     * becomes A1, C3 plus B0, which sorts to B, A, C and is renumbered B1, A2, C3. With ten stored
     * entries and a new one, the oldest drops off.
     */
    private void updateRecentCache(boolean isGrid, int templateId, int thumbnailId) {
        RecentElement cur = new RecentElement(templateId, thumbnailId, isGrid);

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // Load last recent list
        Set<String> olds = sp.getStringSet(KEY_RECENT_LIST, new HashSet<String>());
        Iterator<String> iterator = olds.iterator();
        SortedSet<RecentElement> sortedElements = new TreeSet<RecentElement>();
        while (iterator.hasNext()) {
            RecentElement per = new RecentElement(iterator.next());
            if (!per.equals(cur)) {
                sortedElements.add(per);
            }
        }

        // Current one has order 0, so it sorts first.
        sortedElements.add(cur);

        // Renumber them and keep at most MAX_RECENT_LENGTH
        Set<String> result = new HashSet<String>();
        Iterator<RecentElement> sortIt = sortedElements.iterator();
        while (sortIt.hasNext()) {
            // Each added string has a different orderId, so the result size grows by one per
            // entry. It serves as both the counter and the next orderId.
            int size = result.size();
            if (size == MAX_RECENT_LENGTH) {
                break;
            }
            RecentElement each = sortIt.next();
            each.orderId = size + 1;
            result.add(each.toString());
        }

        sp.edit().putStringSet(KEY_RECENT_LIST, result).apply();
    }

    /**
     * Parses every stored entry into a set ordered by orderId, so the newest comes first. A
     * malformed stored string makes RecentElement throw.
     */
    private SortedSet<RecentElement> getRecentList() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        Set<String> olds = sp.getStringSet(KEY_RECENT_LIST, new HashSet<String>());
        Iterator<String> iterator = olds.iterator();
        SortedSet<RecentElement> sortedElements = new TreeSet<RecentElement>();
        while (iterator.hasNext()) {
            RecentElement per = new RecentElement(iterator.next());
            sortedElements.add(per);
        }
        return sortedElements;
    }

    private void updateListTabStatus(int type, View v) {
        // Tapping the tab that is already selected does nothing. On the first switch to the free
        // tab with no background chosen, the first preset is applied.
        if (mCurSelectedTab != type) {
            unselectPrevious();
            mCurSelectedTab = type;

            // Default background.
            if (mCurSelectedTab == FREE && !mChangeBg) {
                mSelectedBg = CollageConfigurer.getBackgrounds().get(0);
                mChangeBg = true;
            }
            v.setSelected(true);
            if (v instanceof Button) {
                ((Button) v).setTextColor(mSelectColor);
                ((Button) v).getCompoundDrawables()[1].setColorFilter(mSelectColor,
                        PorterDuff.Mode.MULTIPLY);
            }
            // A tab switch resets the template to the first one shown for that tab.
            updateSecondToolBar(true);
        }
    }

    /**
     * Re-highlights the tab stored in mCurSelectedTab without a click. It is used after a restore
     * and for the default collage. unselectPrevious clears the same button before it is selected
     * again.
     */
    private void updateListTabStatus(boolean needUpdateTemplate) {
        View focusView = null;
        switch (mCurSelectedTab) {
            case RECENT:
                focusView = findViewById(R.id.recent);
                break;
            case GRID:
                focusView = findViewById(R.id.grid);
                break;
            case FREE:
                focusView = findViewById(R.id.free);
                break;
            case BACKGROUND:
                focusView = findViewById(R.id.background);
                break;
            default:
                break;
        }
        if (focusView != null) {
            unselectPrevious();
            focusView.setSelected(true);
            if (focusView instanceof Button) {
                ((Button) focusView).setTextColor(mSelectColor);
                ((Button) focusView).getCompoundDrawables()[1].setColorFilter(mSelectColor,
                        PorterDuff.Mode.MULTIPLY);
            }
            updateSecondToolBar(needUpdateTemplate);
        }
    }

    /**
     * selectedViewId is an index into the template list for the current picture count. The
     * fragment is rebuilt and the recent list updated only when the template actually changes.
     */
    private void updateTemplateBySelect(boolean isFree, int selectedViewId) {
        LinearLayout list;
        if (isFree) {
            list = (LinearLayout) findViewById(R.id.listFrees);
        } else {
            list = (LinearLayout) findViewById(R.id.listGrids);
        }

        // Set second toolbar
        int count = list.getChildCount();
        for (int i = 0; i < count; i++) {
            View btn = list.getChildAt(i);
            if (selectedViewId == i) {
                btn.setSelected(true);
            } else {
                btn.setSelected(false);
            }
        }

        // Change template
        int picNumber = getPicNum();
        ArrayList<Integer> templates = CollageConfigurer.getResourceIds(false, isFree, picNumber);
        int templateId = templates.get(selectedViewId);
        if (templateId != mSelectedTemplate) {
            mSelectedTemplate = templateId;

            // Update fragment
            setUpFragment(isFree ? FREE : GRID);

            // Update recent list cache
            ArrayList<Integer> thumbnails = CollageConfigurer.getResourceIds(true, isFree,
                    picNumber);
            // The first argument is isGrid, hence the negation of isFree.
            updateRecentCache(!isFree, mSelectedTemplate, thumbnails.get(selectedViewId));
        }
    }

    private void updateImageNumber() {
        // Sizes are given in dp and converted to pixels. At density 2.0, 16 dp becomes 32 px.
        FramedTextButton.setTextSize((int) getPixelsFromDip(16));
        FramedTextButton.setTrianglePadding((int) getPixelsFromDip(4));
        FramedTextButton.setTriangleSize((int) getPixelsFromDip(10));
        FramedTextButton.setTextPadding(0);

        View picNum = findViewById(R.id.pictureNum);
        if (picNum != null) {
            final FramedTextButton imgBtn = (FramedTextButton) picNum;
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view instanceof FramedTextButton) {
                        showCollagePicturesNumPopupMenu((FramedTextButton) view);
                    }
                }
            });
        }
    }

    private void addBgSelectListener() {
        View selBtn = findViewById(R.id.chooseBg);
        if (selBtn != null) {
            selBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen image comes back through onActivityResult under
                    // REQUEST_PICK_BACKGROUND.
                    ImageUtils.pickImage(CollageLaunchActivity.this, REQUEST_PICK_BACKGROUND);
                }
            });
        }
    }

    private float getPixelsFromDip(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private float getPixelsFromSp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }

    private void showCollagePicturesNumPopupMenu(final FramedTextButton anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        // The item id is the picture count itself (2 to 6), which setTextForPicBtn stores
        // directly.
        for (int i = MIN_START_COLLAGE_PIC_NUM; i <= MAX_PIC_NUM; i++) {
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, getString(R.string.collage_pictures, i));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                setTextForPicBtn(anchor, menuItem.getItemId());
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Any tab other than grid is treated as free here. The list is rebuilt for the new count and
     * its first template applied.
     */
    private void setTextForPicBtn(FramedTextButton button, int itemId) {
        mCurPicNum = itemId;
        updateTextForPicBtn();

        button.setTag(itemId);
        if (mCurSelectedTab == GRID) {
            updateGridList();
            updateTemplateBySelect(false, 0);
        } else {
            updateFreeList();
            updateTemplateBySelect(true, 0);
        }
    }

    private void updateTextForPicBtn() {
        if (mCurPicNum > 0) {
            View btn = findViewById(R.id.pictureNum);
            if (btn != null && btn instanceof FramedTextButton) {
                // This tag is what getPicNum reads, so it must follow mCurPicNum.
                btn.setTag(mCurPicNum);
                String s = getString(R.string.collage_pictures, mCurPicNum);
                ((FramedTextButton) btn).setText(s);
            }
        }
    }

    /**
     * Falls back to 2 when the button is missing or has no Integer tag.
     */
    private int getPicNum() {
        int picNum = MIN_START_COLLAGE_PIC_NUM;
        View btn = findViewById(R.id.pictureNum);
        if (btn != null && btn instanceof FramedTextButton) {
            FramedTextButton imgBtn = (FramedTextButton) btn;
            Object tag = imgBtn.getTag();
            if (tag instanceof Integer) {
                picNum = (Integer) imgBtn.getTag();
            }
        }
        return picNum;
    }

    /**
     * Each button's tag is its tab id, which onClick turns into a tab switch.
     */
    private void addClickFeedbackForMainBar() {
        View recent = findViewById(R.id.recent);
        if (recent != null) {
            recent.setTag(RECENT);
            recent.setOnClickListener(this);
        }
        View grid = findViewById(R.id.grid);
        if (grid != null) {
            grid.setTag(GRID);
            grid.setOnClickListener(this);
        }
        View free = findViewById(R.id.free);
        if (free != null) {
            free.setTag(FREE);
            free.setOnClickListener(this);
        }
        View background = findViewById(R.id.background);
        if (background != null) {
            background.setTag(BACKGROUND);
            background.setOnClickListener(this);
        }
    }

    /**
     * The default collage uses the last preset background, the grid tab and, through
     * updateListTabStatus(true), the first grid template.
     */
    private void initDefaultCollage() {
        ArrayList<String> bgs = CollageConfigurer.getBackgrounds();
        mSelectedBg = bgs.get(bgs.size() - 1);

        mCurSelectedTab = GRID;
        updateListTabStatus(true);
    }

    /**
     * Picks grid or free at random, then a random template for the larger of the chosen count and
     * the loaded picture count, capped at 6. For example, a chosen count of 2 with 4 loaded
     * pictures uses the 4-picture templates.
     */
    private void randomCollage() {
        Random random = new Random();
        boolean isFree = random.nextBoolean();

        int curSelectedPicNum = getPicNum();
        int actualPicNum = Math.min(Math.max(curSelectedPicNum, mPicBitmaps.size()), MAX_PIC_NUM);
        ArrayList<Integer> templates = CollageConfigurer.getResourceIds(false, isFree,
                actualPicNum);
        if (templates != null && templates.size() != 0) {
            int selectedIndex = random.nextInt(templates.size());

            mSelectedTemplate = templates.get(selectedIndex);

            // A new preset is drawn only when no picked image is the background. The index comes
            // from 0 to size - 2, so the last preset is not drawn.
            if (Uri.EMPTY.equals(mBgBitmaps.second)) {
                // Generate bg
                ArrayList<String> backgrounds = CollageConfigurer.getBackgrounds();
                int selectBgIndex = random.nextInt(backgrounds.size() - 1);
                String selectedBg = backgrounds.get(selectBgIndex);
                if (!selectedBg.equals(mSelectedBg)) {
                    mChangeBg = true;
                    mSelectedBg = selectedBg;
                }
            }

            if (isFree) {
                setUpFragment(FREE);
            } else {
                setUpFragment(GRID);
            }

            ArrayList<Integer> thumbnails = CollageConfigurer.getResourceIds(true, isFree,
                    actualPicNum);
            updateRecentCache(!isFree, mSelectedTemplate, thumbnails.get(selectedIndex));

            // Rebuilds the visible list so its highlight follows the random template.
            switch (mCurSelectedTab) {
                case RECENT:
                    updateRecentList();
                    break;
                case GRID:
                    updateGridList();
                    break;
                case FREE:
                    updateFreeList();
                    break;
                case BACKGROUND:
                    updateBackgroundList();
                    break;
                default:
                    break;
            }
        }
    }

    private void unselectPrevious() {
        int viewId;
        switch (mCurSelectedTab) {
            case RECENT:
                viewId = R.id.recent;
                break;
            case GRID:
                viewId = R.id.grid;
                break;
            case FREE:
                viewId = R.id.free;
                break;
            case BACKGROUND:
                viewId = R.id.background;
                break;
            default:
                // With no tab selected, viewId 0 is looked up.
                viewId = 0;
                break;
        }
        View view = findViewById(viewId);
        if (view != null) {
            view.setSelected(false);
            if (view instanceof Button) {
                ((Button) view).setTextColor(mUnselectColor);
                ((Button) view).getCompoundDrawables()[1].clearColorFilter();
            }
        }
    }

    @Override
    public ArrayList<Bitmap> getPicBitmaps() {
        // Returns the activity's own list, so fragments see later additions and removals.
        return mPicBitmaps;
    }

    @Override
    public void addPicture(final Uri[] uris, final PictureAddCallback pictureCallback) {
        // At most one decode runs at a time; a newer request cancels the older one.
        if (mAddPicTask != null && mAddPicTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAddPicTask.cancel(true);
            mAddPicTask = null;
        }

        // A restore reloads everything, so the lists start empty to avoid duplicates.
        if (mRestoreFlag) {
            mPicBitmaps.clear();
            mPicUris.clear();

            // Wraps the caller's callback so that after loading, the saved tab is re-highlighted
            // and a grid or free fragment rebuilt. This happens only when mCurFragment is
            // positive, that is GRID or FREE.
            final PictureAddCallback callback = new PictureAddCallback() {
                @Override
                public void onPictureAdded(List<Bitmap> pictures) {
                    if (pictureCallback != null) {
                        pictureCallback.onPictureAdded(pictures);
                    }

                    if (mCurFragment > 0) {
                        updateListTabStatus(false);
                        setUpFragment(mCurFragment);
                    }
                }
            };
            Uri[] temp = null;
            if (mSavedInstancesUris != null && mSavedInstancesUris.length > 0) {
                // Saved URIs come first, then the new ones. Three saved plus one new gives four,
                // with the new one last.
                temp = Arrays.copyOf(mSavedInstancesUris, mSavedInstancesUris.length + uris.length);
                for (int i = mSavedInstancesUris.length; i < temp.length; i++) {
                    temp[i] = uris[i - mSavedInstancesUris.length];
                }
            } else if (uris != null && uris.length > 0) {
                temp = uris;
            }

            if (temp != null && temp.length > 0) {
                mAddPicTask = new AddPictureTask(callback);
                mAddPicTask.execute(temp);
            } else { // There is no photos, and then clear mSavedInstancesUris.
                // With nothing to decode, the callback still runs, with null, in a later message,
                // and the restore state is cleared as a finished load would clear it.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onPictureAdded(null);
                        if (mSavedInstancesUris != null) {
                            mSavedInstancesUris = null;
                        }
                        if (mRestoreFlag) {
                            mRestoreFlag = false;
                        }
                    }
                });

            }
        } else {
            // Outside a restore, decoded pictures are appended to the existing lists.
            mAddPicTask = new AddPictureTask(pictureCallback);
            mAddPicTask.execute(uris);
        }
    }

    /**
     * Matches by reference against the bitmaps handed out by getPicBitmaps. The URI at the same
     * index is removed so both lists stay aligned; an unknown bitmap removes nothing.
     */
    @Override
    public boolean removePicture(Bitmap bitmap) {
        int index = 0;
        int size = mPicBitmaps.size();

        for (; index < size; index++) {
            if (mPicBitmaps.get(index) == bitmap) {
                mPicBitmaps.remove(index);
                mPicUris.remove(index);
                return true;
            }
        }

        return false;
    }

    /**
     * Decodes URIs to bitmaps off the UI thread. The result pairs each bitmap, or null on failure,
     * with the URI array, index for index.
     */
    private class AddPictureTask extends AsyncTask<Uri[], Void, Pair<List<Bitmap>, Uri[]>> {

        private PictureAddCallback mPicAddCallback;

        public AddPictureTask(PictureAddCallback callback) {
            mPicAddCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Reuses a dialog that is already showing, for example when a background decode is
            // running too.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = showProgressBar();
            }
        }

        @Override
        protected Pair<List<Bitmap>, Uri[]> doInBackground(Uri[]... params) {
            if (params.length <= 0) {
                return null;
            }

            // The pane size may not be known yet when a load starts before any fragment is set up.
            int shortSide = Math.min(mCollageViewSize[0], mCollageViewSize[1]);
            if (shortSide == 0) { // Just for protection!
                int[] size = getCollageSize();
                shortSide = Math.min(size[0], size[1]);
                mCollageViewSize[0] = size[0];
                mCollageViewSize[1] = size[1];
            }
            int requestLength = (int) (shortSide * IMAGE_SCALE_FACTOR);
            ArrayList<Bitmap> result = new ArrayList<Bitmap>();
            for (Uri uri : params[0]) {
                result.add(ImageUtils.convertBitmap(CollageLaunchActivity.this, uri, requestLength,
                        requestLength, ImageUtils.ScaleMode.FIT));
            }
            return new Pair<List<Bitmap>, Uri[]>(result, params[0]);
        }

        @Override
        protected void onPostExecute(Pair<List<Bitmap>, Uri[]> result) {
            // The result is dropped if the activity is closing or gone.
            if (CollageLaunchActivity.this == null || CollageLaunchActivity.this.isFinishing()
                    || CollageLaunchActivity.this.isDestroyed()) {
                return;
            }
            int validCnt = 0;
            int size = 0;
            ArrayList<Bitmap> valids = new ArrayList<Bitmap>();
            if (result != null) {
                size = result.first.size();
                for (int i = 0; i < size; i++) {
                    Bitmap bitmap = result.first.get(i);
                    // Failed decodes are skipped, and at most 6 are accepted. Each kept bitmap's
                    // URI is appended at the same index.
                    if (bitmap != null && validCnt < MAX_PIC_NUM) {
                        validCnt++;
                        valids.add(bitmap);
                        mPicBitmaps.add(bitmap);
                        mPicUris.add(result.second[i]);
                    }
                }
            }

            // Error handling
            if (validCnt != size || validCnt == 0) {
                if (size < 2) {
                    Toast.makeText(CollageLaunchActivity.this,
                            R.string.collage_toast_could_not_add_image_txt, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(CollageLaunchActivity.this,
                            R.string.collage_toast_could_not_add_all_images_txt, Toast.LENGTH_LONG)
                            .show();
                }
            }

            // The callback gets only this batch's bitmaps, not the whole list.
            if (mPicAddCallback != null) {
                mPicAddCallback.onPictureAdded(valids);
            }

            // Any load that finishes ends the restore phase.
            if (mSavedInstancesUris != null) {
                mSavedInstancesUris = null;
            }
            if (mRestoreFlag) {
                mRestoreFlag = false;
            }
            cancelProgressDialog();
        }
    }

    /**
     * Decodes a picked image into the two background bitmaps. Both must be non-null, otherwise the
     * result is null and a toast reports the failure.
     */
    private class AddBgPictureTask extends AsyncTask<Uri, Void, Pair<Bitmap[], Uri>> {

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = showProgressBar();
            }
        }

        @Override
        protected Pair<Bitmap[], Uri> doInBackground(Uri... params) {
            if (params.length <= 0) {
                return null;
            }
            Uri uri = params[0];
            Pair<Bitmap[], Uri> result = null;
            Bitmap[] bgs = ImageUtils.getBackgroundPics(CollageLaunchActivity.this, uri);
            if (bgs[0] != null && bgs[1] != null) {
                result = new Pair<Bitmap[], Uri>(bgs, uri);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Pair<Bitmap[], Uri> result) {
            if (CollageLaunchActivity.this == null || CollageLaunchActivity.this.isFinishing()
                    || CollageLaunchActivity.this.isDestroyed()) {
                return;
            }
            cancelProgressDialog();
            if (result == null) {
                Toast.makeText(CollageLaunchActivity.this,
                        R.string.collage_toast_could_not_add_image_txt, Toast.LENGTH_LONG)
                        .show();
            } else {
                // The picked image replaces any preset. mSelectedBg is cleared, the background
                // list redrawn and the attached fragment told to update.
                mBgBitmaps = new Pair<Bitmap[], Uri>(result.first, result.second);
                mChangeBg = true;
                mSelectedBg = "";
                updateBackgroundList();

                Fragment frag = getFragmentById(R.id.placeholder);
                if (frag != null) {
                    if (frag instanceof FreeCollageFragment) {
                        ((FreeCollageFragment) frag).updateBackground(mSelectedBg);
                    } else if (frag instanceof GridCollageFragment) {
                        ((GridCollageFragment) frag).updateBackground(mSelectedBg);
                    }
                }
            }
        }
    }

    private ProgressDialog showProgressBar() {
        // ProgressDialog.show creates an indeterminate dialog that cannot be cancelled by the
        // user.
        ProgressDialog progressDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.dlg_content_progress_txt), true, false);
        progressDialog.show();
        return progressDialog;
    }

    private void cancelProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
            // Cleared so the next task creates a new dialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void onShake() {
        if (mSoundFeedback != null) {
            mSoundFeedback.sound();
        }
        randomCollage();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Only main bar buttons carry Integer tags, set in addClickFeedbackForMainBar.
        if (tag != null && tag instanceof Integer) {
            updateListTabStatus((Integer) tag, view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored, and only the background request is handled here.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch(requestCode) {
            case REQUEST_PICK_BACKGROUND:
                if (data != null) {
                    Uri uri = data.getData(); // Uri of input picture
                    if (uri != null && uri.getPath() != null) {
                        new AddBgPictureTask().execute(uri);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Button listeners
    private View.OnClickListener mRecentBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LinearLayout list = (LinearLayout) findViewById(R.id.listRecents);

            // Set second toolbar
            int count = list.getChildCount();
            // The button id is the entry's position, matching the order updateRecentList used.
            int selectedViewId = view.getId();
            for (int i = 0; i < count; i++) {
                View btn = list.getChildAt(i);
                if (selectedViewId == i) {
                    btn.setSelected(true);
                } else {
                    btn.setSelected(false);
                }
            }

            SortedSet<RecentElement> recents = getRecentList();
            int i = 0;
            RecentElement selectedElement = null;
            // Walks to the entry at that position. If the position is past the end, the last entry
            // is used.
            for (RecentElement each : recents) {
                selectedElement = each;
                if (i == selectedViewId) {
                    break;
                }
                i++;
            }

            if (selectedElement != null) {
                boolean isGrid = selectedElement.isGrid;
                int templateId = selectedElement.templateId;
                // Only the fragment changes; the recent list order and the selected tab stay as
                // they are.
                if (templateId != mSelectedTemplate) {
                    mSelectedTemplate = templateId;

                    if (isGrid) {
                        setUpFragment(GRID);
                    } else {
                        setUpFragment(FREE);
                    }
                }
            }

        }
    };

    private View.OnClickListener mGridBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateTemplateBySelect(false, view.getId());
        }
    };

    private View.OnClickListener mFreeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateTemplateBySelect(true, view.getId());
        }
    };

    private View.OnClickListener mBgBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Choosing a preset drops any picked-image background.
            mBgBitmaps = new Pair<Bitmap[], Uri>(new Bitmap[2], Uri.EMPTY);

            int selectedViewId = view.getId();
            LinearLayout list = (LinearLayout) findViewById(R.id.listBackgounds);

            // Set second toolbar
            int count = list.getChildCount();
            for (int i = 0; i < count; i++) {
                View btn = list.getChildAt(i);
                if (selectedViewId == i) {
                    btn.setSelected(true);
                } else {
                    btn.setSelected(false);
                }
            }

            ArrayList<String> bgs = CollageConfigurer.getBackgrounds();

            String selectedBg = bgs.get(selectedViewId);
            // Picking the preset that is already selected changes nothing else.
            if (!selectedBg.equals(mSelectedBg)) {
                mChangeBg = true;
                mSelectedBg = selectedBg;

                Fragment frag = getFragmentById(R.id.placeholder);
                if (frag != null) {
                    if (frag instanceof FreeCollageFragment) {
                        ((FreeCollageFragment) frag).updateBackground(mSelectedBg);
                    } else if (frag instanceof GridCollageFragment) {
                        ((GridCollageFragment) frag).updateBackground(mSelectedBg);
                    }
                }
            }

        }
    };

    /**
     * Shows the shake hint and counts it, up to SHUFFLE_TOAST_POPUP_TIMES showings in total.
     */
    private void updateShuffleToast() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        int times = sp.getInt(KEY_SHUFFLE_TOAST_POPUP_TIMES, 0);
        if (times < SHUFFLE_TOAST_POPUP_TIMES) {
            Toast.makeText(this, R.string.collage_toast_shake_to_shuffle, Toast.LENGTH_LONG)
                    .show();
            sp.edit().putInt(KEY_SHUFFLE_TOAST_POPUP_TIMES, times + 1).apply();
        }
    }

    @Override
    public Bitmap[] getBgPicBitmaps() {
        // Two bitmaps, both null when no picked-image background is loaded.
        return mBgBitmaps.first;
    }
}
