/*
 * A singleton that turns a saved or supplied style description into an ordered list of image
 * effect engines, then runs them over preview frames and captured pictures. A prepare method binds
 * the collection manager service, builds the list and a map from effect mode to engine, and moves
 * the state from INIT to CREATED. Every render entry point returns false until then. Face
 * rectangles found by the face engine are stored and handed to the defocus engine on a later call
 * or later in the same pass. release() finishes the engines at once, or marks them so the picture
 * render that is still using them finishes them at its end.
 */
package com.velnenor.styleportrait.engine;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.velnenor.styleportrait.collectionmanager.service.ICollectionManagerService;
import com.velnenor.styleportrait.engine.colorfilter.ColorFilterEngine;
import com.velnenor.styleportrait.engine.deco.DecoEngine;
import com.velnenor.styleportrait.engine.defocus.DefocusEngine;
import com.velnenor.styleportrait.engine.faces.FaceRect;
import com.velnenor.styleportrait.engine.faces.NativeFaceEngine;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect;
import com.velnenor.styleportrait.neo.addonapi.addon.Instruction;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.service.ServiceHelper;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The same instance serves every caller. Its engines stay in place until release() or the next
 * name-based prepare replaces them.
 */
public class RendererManager{

    public static final String TAG = "RendererManager";

    /**
     * Created once in the constructor. Each prepareEngine call binds through it and stores the
     * result in mService, which is then passed to the engines' parseStyle calls.
     */
    private ServiceHelper<ICollectionManagerService, ICollectionManagerService.Stub> mServiceHelper = null;
    /**
     * Stays null until a bind succeeds. prepareForFacePara passes whatever value it holds at that
     * moment.
     */
    ICollectionManagerService mService = null;
    String mCurrentStyleName;
    /**
     * The render methods check this before touching the engines. Only the prepare methods set
     * CREATED, and release() sets it back to INIT first thing.
     */
    private State mState = State.INIT;
    /**
     * True while a render holds engines. release() reads it under the mEngines lock to choose
     * between finishing the engines now and deferring that to endPictureRender.
     */
    private boolean mEngineUsing = false;
    /**
     * Keyed by effect mode, so each put replaces the earlier engine of that mode. The map holds
     * the last engine created for each mode. The Ex render methods and the face, frame and filter
     * helpers look engines up here.
     */
    private Map<EngineEffectMode, AbstractEngine> mEffectEnginePacks
            = new ConcurrentHashMap<EngineEffectMode, AbstractEngine>();
    /**
     * Reset at the start of each createEngineSequence call. It becomes true once any color filter
     * instruction asks for defocus.
     */
    private boolean mDefocus = false;
    /**
     * Set by release() when a render is in progress. endPictureRender reads it to finish the
     * copied engines and then clears it.
     */
    private boolean mReleaseEngine = false;
    /**
     * Engines in render order, and also the lock object. Instruction engines come first in style
     * order, followed by any appended face engine and then the defocus engine.
     */
    private ArrayList<AbstractEngine> mEngines = new ArrayList<AbstractEngine>();

    /**
     * The deco engine parsed with the preview flag false. It is the one placed in the list and the
     * map.
     */
    private DecoEngine mDecoEnginePicture;
    /**
     * A second deco engine parsed with the preview flag true. It exists only when currentType is
     * 1, is never put in the list, and replaces the picture deco engine on preview.
     */
    private DecoEngine mDecoEnginePreview;

    /**
     * Faces from the last face engine run on a preview. Defocus reads them in
     * startRenderOnPreviewEx.
     */
    private FaceRect[] mPreviewfaces;
    /**
     * Faces from the last face engine run on a picture. The defocus engine consumes them on that
     * path. createEngineSequence resets both face arrays to null.
     */
    private FaceRect[] mPicturefaces;

    private static RendererManager mInstance;

    /**
     * Only the first call constructs the instance. Later calls return it and ignore their context
     * argument.
     */
    public static synchronized RendererManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RendererManager(context);
        }

        return mInstance;
    }

    /**
     * The context is not kept. Binding waits for prepareEngine, which uses the application
     * context.
     */
    private RendererManager(Context context) {
        mServiceHelper = ServiceHelper.create(ICollectionManagerService.Stub.class,
                "com.velnenor.styleportrait.collectionmanager.service.CollectionManagerService");
    }

    /**
     * Catchlight values passed through to the face engine. Any value other than NO_CATCHLIGHT
     * makes createEngineSequence add a face engine even when the style has no face effect.
     */
    public static final int CATCHLIGHT_0 = 0;
    public static final int CATCHLIGHT_1 = 1;
    public static final int CATCHLIGHT_2 = 2;
    public static final int CATCHLIGHT_3 = 3;
    public static final int NO_CATCHLIGHT = -1;

    /**
     * Builds a face engine with no style effect and no catchlight, and appends it without clearing
     * the list. It uses mService as it stands, null before any bind. The state becomes CREATED
     * even though no service was bound here.
     */
    public void prepareForFacePara(Context context, int displayWidth, int displayHeight) {
        NativeFaceEngine faceEngine = new NativeFaceEngine(context);
        faceEngine.parseStyle(null, displayWidth, displayHeight, mService, context, NO_CATCHLIGHT, 0);
        synchronized (mEngines) {
            mEngines.add(faceEngine);
        }
        mEffectEnginePacks.put(EngineEffectMode.FACEBEAUTY, faceEngine);

        mState = State.CREATED;

        RenderLog.d(TAG, "prepareForFacePara faceEffect init success");
    }

    /**
     * Looks up a stored style by name. If binding returns null it only logs, leaving the state and
     * engines as they were.
     */
    public void prepareEngine(Context context, int displayWidth, int displayHeight, String styleName, int catchlight, int currentType) {
        mCurrentStyleName = styleName;
        RenderLog.d(TAG, "prepareEngine1: width=" + displayWidth + " height=" + displayHeight + " styleName=" + styleName + " catchlight=" + catchlight);

        mService = mServiceHelper.bindService(context.getApplicationContext());

        if (null == mService) {
            RenderLog.e(TAG, "bindService time out!");
        } else {
            synchronized (mEngines) {
                // The whole rebuild happens under the mEngines lock, so a concurrent list render
                // cannot see a half-built list.
                createEngineSenquenceForStyle(context, displayWidth, displayHeight, mCurrentStyleName, catchlight, currentType);
            }
            mState = State.CREATED;
        }
    }

    /**
     * Parses the given JSON before binding. It does not clear mEngines or reset the flags, so any
     * engines still in the list from an earlier prepare stay ahead of the new ones unless
     * release() ran first. mCurrentStyleName is left unchanged.
     */
    public void prepareEngine(Context context, int displayWidth, int displayHeight, String styleName, String styleJson, int catchlight, int currentType) {
        Style style = Style.fromJson(styleJson);

        RenderLog.d(TAG, "prepareEngine2: width=" + displayWidth + " height=" + displayHeight + " styleName=" + styleName + " catchlight=" + catchlight + ", styleJason:" + styleJson);

        mService = mServiceHelper.bindService(context.getApplicationContext());

        if (null == mService) {
            RenderLog.e(TAG, "new:  bindService time out, not get");
        } else {
            synchronized (mEngines) {
                createEngineSequence(context, styleName, displayWidth, displayHeight, style, catchlight, currentType);
            }
            mState = State.CREATED;
        }
    }

    /**
     * Clears the list and builds it from the cursor row whose name matches styleName, falling back
     * to the first row. For example, with rows A and B and styleName C, the loop runs out of rows
     * and the list is built from A using A's name. A null or empty cursor leaves the list empty,
     * and the render methods then return false.
     */
    private void createEngineSenquenceForStyle(Context context, int displayWidth, int displayHeight, String styleName, int catchlight, int currentType) {
        mEngines.clear();
        // The list was just emptied, so there is no render in use and no release pending for it.
        mReleaseEngine = false;
        mEngineUsing = false;
        Cursor cur = StyleRecord.query(context);

        if(cur != null) {
            if (cur.moveToFirst()) {

                boolean styleExist = false;
                // Stops on the first row with a matching name, or when moveToNext reports that
                // there are no more rows.
                while (true) {
                    StyleRecord sr = new StyleRecord(cur);

                    if (styleName.equals(sr.name)) {
                        styleExist = true;

                        Style style = Style.fromJson(sr.object);

                        //find style
                        createEngineSequence(context, styleName, displayWidth, displayHeight, style, catchlight, currentType);
                        break;
                    } else if (!cur.moveToNext()) {
                        break;
                    }
                }

                if (!styleExist) {
                    RenderLog.w(TAG, "last saved selected dose not exist,use first one");
                    // Rewinds to the first row, because the search loop left the cursor on the
                    // last row.
                    cur.moveToFirst();
                    StyleRecord sr = new StyleRecord(cur);
                    Style style = Style.fromJson(sr.object);
                    createEngineSequence(context, sr.name, displayWidth, displayHeight, style, catchlight, currentType);
                }
            }
        }

        // The cursor is closed on both the match and the fallback paths.
        if(cur != null){
            cur.close();
        }
    }

    /**
     * Walks the style's instructions in order and appends one engine per recognised category. The
     * list order is the order the engines run in. The instruction's category string is compared
     * with a class's simple name before the instruction is cast to that class. Categories that
     * match none of the three are skipped.
     */
    private void createEngineSequence(Context context, String sytleName, int displayWidth, int displayHeight, Style style, int catchlight, int currentType) {
        boolean hasFace = false;
        FaceEffect faceEffect = null;

        mDefocus = false;
        mPreviewfaces = null;
        mPicturefaces = null;

        for (Instruction ins : style.instructions) {
            if (ins.category.equals(FaceEffect.class.getSimpleName())) {
                faceEffect = (FaceEffect) ins;
                // Each FaceEffect instruction gets its own engine. If there were two, both would
                // stay in the list, but the map would point only to the second.
                NativeFaceEngine faceEngine = new NativeFaceEngine(context);
                hasFace = true;
                faceEngine.parseStyle(faceEffect, displayWidth, displayHeight, mService, context, catchlight, currentType);
                mEngines.add(faceEngine);
                mEffectEnginePacks.put(EngineEffectMode.FACEBEAUTY, faceEngine);
                RenderLog.d(TAG, "faceEffect init success");
            } else if (ins.category.equals(ColorFilter.class.getSimpleName())) {
                ColorFilter colorFilter = (ColorFilter) ins;

                // Every filter is scanned. Once one filter sets the flag, later filters cannot
                // clear it.
                for (int i = 0; i < colorFilter.filters.length; i++) {
                    //a filter of type "8" turns on the defocus engine
                    mDefocus = "8".equals(colorFilter.filters[i].type) ? true : mDefocus;
                }

                ColorFilterEngine filterEngine = new ColorFilterEngine();
                // The filter engine joins the list and the map only when parsing succeeds.
                boolean succ = filterEngine.parseStyle(colorFilter, displayWidth, displayHeight);
                if (succ) {
                    mEngines.add(filterEngine);
                    mEffectEnginePacks.put(EngineEffectMode.COLOR_FILTER, filterEngine);
                }

                RenderLog.d(TAG, "color filter init success");
            } else if (ins.category.equals(DecoFrame.class.getSimpleName())) {
                DecoFrame decoFrame = (DecoFrame) ins;
                DecoEngine decoEngine = new DecoEngine(context);

                // Only currentType 1 builds the preview deco engine.
                if(currentType == 1){
                    mDecoEnginePreview = new DecoEngine(context);
                    mDecoEnginePreview.parseStyle(decoFrame, sytleName, displayWidth, displayHeight, mService, true);
                }

                // The picture deco engine is always parsed and added, whatever currentType is.
                decoEngine.parseStyle(decoFrame, sytleName, displayWidth, displayHeight, mService, false);
                mDecoEnginePicture = decoEngine;
                mEngines.add(decoEngine);
                mEffectEnginePacks.put(EngineEffectMode.DECO, decoEngine);
                RenderLog.d(TAG, "deco init success");
            }
        }
        // Covers catchlight without a face instruction. A face engine with a null effect is
        // appended after all instruction engines.
        if (!hasFace && catchlight != NO_CATCHLIGHT){
            NativeFaceEngine faceEngine = new NativeFaceEngine(context);
            hasFace = true;
            faceEngine.parseStyle(null, displayWidth, displayHeight, mService, context, catchlight, currentType);
            mEngines.add(faceEngine);
            mEffectEnginePacks.put(EngineEffectMode.FACEBEAUTY, faceEngine);
            RenderLog.d(TAG, "faceEffect init success");
        }


        //DefocusEngine is added last so it runs after the other engines
        if (mDefocus) {
            // Reaching this branch means no face instruction was seen, so faceEffect is still
            // null. The added face engine sits before defocus and supplies the face rectangles
            // that defocus reads.
            if(!hasFace){
                //DefocusEngine use native face engine for picture face detect
                NativeFaceEngine faceEngine = new NativeFaceEngine(context);
                faceEngine.parseStyle(faceEffect, displayWidth, displayHeight, mService, context, catchlight, currentType);
                mEngines.add(faceEngine);
                mEffectEnginePacks.put(EngineEffectMode.FACEBEAUTY, faceEngine);
            }

            DefocusEngine defocusEngine = new DefocusEngine(context);
            mEngines.add(defocusEngine);
            mEffectEnginePacks.put(EngineEffectMode.DEFOCUS, defocusEngine);
        }
    }

    /**
     * Runs every listed engine in order on the same buffer, holding the lock for the whole pass.
     * The return value is only the last engine's result. On this path defocus runs without the
     * stored preview faces.
     */
    public boolean startRenderOnPreview(byte[] buffer, int previewWidth, int previewHeight) {
        AbstractEngine engine = null;
        boolean isInterrupted = false;

        if (mState == State.INIT) {
            RenderLog.w(TAG, "startRenderOnPreview, not init yet");
            return false;
        }

        // Checked before taking the lock. A list emptied by release() reads as size zero here.
        if (null == mEngines || mEngines.size() == 0) {
            RenderLog.w(TAG, "startRenderOnPreview, engine is empty, not install the style add-on?");
            return false;
        }

        synchronized (mEngines) {
            mEngineUsing = true;
            for (int i=0; i<mEngines.size(); i++) {
                engine = mEngines.get(i);
                // Identity comparison: only the picture deco engine is replaced, and only when a
                // preview deco engine was built.
                if((engine == mDecoEnginePicture) && (mDecoEnginePreview != null)){
                    isInterrupted = mDecoEnginePreview.doEffectOnPreview(buffer, previewWidth, previewHeight);
                }else{
                    isInterrupted = engine.doEffectOnPreview(buffer, previewWidth, previewHeight);
                }
            }
            mEngineUsing = false;
        }

        return isInterrupted;
    }

    /**
     * Runs one stage chosen by engine_id, so the caller decides the order. To give defocus current
     * faces, call ENG_FACE before ENG_DEFOCUS. If no engine is registered for the mode, it logs
     * and returns false.
     */
    public boolean startRenderOnPreviewEx(byte[] buffer, int previewWidth, int previewHeight, int engine_id) {
        AbstractEngine engine = null;
        boolean isInterrupted = false;

        if (mState == State.INIT) {
            RenderLog.w(TAG, "startRenderOnPreviewEx, not init yet");
            return false;
        }

        if (null == mEngines || mEngines.size() == 0) {
            RenderLog.w(TAG, "startRenderOnPreviewEx, engine is empty, not install the style add-on?");
            return false;
        }

        mEngineUsing = true;

        switch(engine_id)
        {
            case ENG_FACE:
                RenderLog.i(TAG, "startRenderOnPreviewEx, get FACEBEAUTY engine");
                engine = mEffectEnginePacks.get(EngineEffectMode.FACEBEAUTY);
                break;
            case ENG_DECO:
                RenderLog.i(TAG, "startRenderOnPreviewEx, get DECO engine");
                engine = mEffectEnginePacks.get(EngineEffectMode.DECO);
                // The preview-flagged deco engine wins whenever it exists.
                if(mDecoEnginePreview != null){
                    engine = mDecoEnginePreview;
                }
                break;
            case ENG_COLOR:
                RenderLog.i(TAG, "startRenderOnPreviewEx, get COLOR_FILTER engine");
                engine = mEffectEnginePacks.get(EngineEffectMode.COLOR_FILTER);
                break;
            case ENG_DEFOCUS:
                RenderLog.i(TAG, "startRenderOnPreviewEx, get DEFOCUS engine");
                engine = mEffectEnginePacks.get(EngineEffectMode.DEFOCUS);
                break;
            default:
                RenderLog.e(TAG, "startRenderOnPreviewEx, not use correct engine id");
                mEngineUsing = false;
                return false;
        }

        if (null != engine) {
            // mPreviewfaces is null until some ENG_FACE call has run since the last prepare.
            if(engine instanceof DefocusEngine){
                isInterrupted = ((DefocusEngine)engine).doEffectOnPreview(buffer, previewWidth, previewHeight, mPreviewfaces);
            }else {
                isInterrupted = engine.doEffectOnPreview(buffer, previewWidth, previewHeight);
                if(engine instanceof NativeFaceEngine){
                    // The faces are kept for a later ENG_DEFOCUS call on the preview path.
                    mPreviewfaces = engine.getFaceDetectResult();
                }
            }
        } else {
            RenderLog.w(TAG, "startRenderOnPreviewEx, fail to get the engine");
        }

        mEngineUsing = false;

        return isInterrupted;
    }

    /**
     * Runs only the first face engine in a snapshot of the list and returns its result. The other
     * engines are untouched, and mPicturefaces is not updated.
     */
    public boolean startRenderOnPictureForFace(byte[] rgb, int width, int height) {
        if (mState == State.INIT) {
            RenderLog.w(TAG, "startRenderOnPictureForFace, not init yet");
            return false;
        }

        if (null == mEngines || mEngines.size() == 0) {
            RenderLog.w(TAG, "startRenderOnPictureForFace, engine is empty, not install the style add-on?");
            return false;
        }

        boolean isInterrupted = false;

        int engine_size = 0;
        AbstractEngine[] engine_temp = null;
        // Copying under the lock lets the render run outside it. Setting mEngineUsing makes a
        // concurrent release() defer finishing to endPictureRender.
        synchronized (mEngines) {
            engine_size = mEngines.size();
            // Read again under the lock, because release() may have emptied the list after the
            // unlocked size check.
            if(engine_size == 0){
                return false;
            }
            engine_temp = new AbstractEngine[engine_size];
            mEngineUsing = true;
            for(int i=0; i<mEngines.size(); i++){
                engine_temp[i] = mEngines.get(i);
            }
        }

        AbstractEngine engine;
        long start = System.currentTimeMillis();
        for (int i=0; i<engine_size; i++) {
            engine = engine_temp[i];
            if(engine instanceof NativeFaceEngine){
                isInterrupted = engine.doOneShotEffectPicture(rgb, width, height, null, false);
                break;
            }
        }
        endPictureRender(engine_temp);

        RenderLog.d(TAG, "EnginePerformance time = " + (System.currentTimeMillis() - start));

        return isInterrupted;
    }

    /**
     * Runs all engines on the picture buffer. When the list has more than one engine and ends with
     * a deco engine, the frame bitmap is prepared on another thread while the earlier engines
     * modify rgb, and then painted last. Otherwise every engine runs in list order. For example,
     * ColorFilter plus DecoFrame with NO_CATCHLIGHT gives [filter, deco] and the threaded path.
     * The same style with catchlight 0 gives [filter, deco, face] and the plain loop.
     */
    public boolean startRenderOnPicture(byte[] rgb, int width, int height, boolean picture_rotated){

        if (mState == State.INIT) {
            RenderLog.w(TAG, "startRenderOnPicture, not init yet");
            return false;
        }

        if (null == mEngines || mEngines.size() == 0) {
            RenderLog.w(TAG, "startRenderOnPicture, engine is empty, not install the style add-on?");
            return false;
        }

        boolean isInterrupted = false;

        int engine_size = 0;
        AbstractEngine[] engine_temp = null;
        synchronized (mEngines) {
            engine_size = mEngines.size();
            if (engine_size == 0) {
                return false;
            }

            engine_temp = new AbstractEngine[engine_size];

            mEngineUsing = true;
            for (int i=0; i<mEngines.size(); i++) {
                engine_temp[i] = mEngines.get(i);
            }
        }

        AbstractEngine engine;
        long start = System.currentTimeMillis();
        // A lone deco engine skips the thread and goes through the plain loop.
        if(engine_size > 1){
            engine = engine_temp[engine_size-1];
            if(engine instanceof DecoEngine) {

                AbstractEngine localEngine;
                DecoEngine decoEngine = (DecoEngine)engine;

                //create decobitmap while doing preset effect
                DecoThread decoPrepareThread = new DecoThread(decoEngine, width, height, picture_rotated);
                // The thread gets only the size and rotation, not rgb, so preparing the frame does
                // not depend on the earlier engines' output.
                decoPrepareThread.start();

                for(int i=0; i<engine_size-1; i++) {
                    localEngine = engine_temp[i];
                    isInterrupted = localEngine.doOneShotEffectPicture(rgb, width, height, null, picture_rotated);
                }

                //wait until the deco-bitmap is done
                try {
                    // join() also makes mDecoBitmap, written by the thread, visible here. If the
                    // wait is interrupted, the field may still be null when painted.
                    decoPrepareThread.join();
                } catch (InterruptedException e) {
                    //do nothing
                }

                // The frame is painted onto rgb only after every earlier engine has finished with
                // the buffer.
                decoEngine.onShotEffectPaint(rgb, width, height, null, picture_rotated, decoPrepareThread.mDecoBitmap);

                // The prepared bitmap is handed back only after painting, as the last use of it.
                decoEngine.recycleResource(picture_rotated, decoPrepareThread.mDecoBitmap);

                RenderLog.d(TAG, "EnginePerformance time = " + (System.currentTimeMillis() - start));

                endPictureRender(engine_temp);
                // The result comes from the last engine before the deco engine. The paint step's
                // outcome is not part of it.
                return isInterrupted;
            }
        }

        for (int i=0; i<engine_size; i++) {
            engine = engine_temp[i];
            // Defocus is appended after any face engine, so mPicturefaces was set by the face
            // engine earlier in this same pass.
            if(engine instanceof DefocusEngine) {
                isInterrupted = ((DefocusEngine) engine).doOneShotEffectPicture(rgb, width, height, mPicturefaces, false);
            }else{
                isInterrupted = engine.doOneShotEffectPicture(rgb, width, height, null, picture_rotated);
                if(engine instanceof NativeFaceEngine){
                    mPicturefaces = engine.getFaceDetectResult();
                }
            }
        }

        endPictureRender(engine_temp);
        RenderLog.d(TAG, "EnginePerformance time = " + (System.currentTimeMillis() - start));

        return isInterrupted;
    }


    /**
     * The picture counterpart of startRenderOnPreviewEx, with the same engine ids. ENG_DECO always
     * picks the picture deco engine from the map. This path neither takes the lock nor calls
     * endPictureRender.
     */
    public boolean startRenderOnPictureEx(byte[] rgb, int width, int height, int engine_id, boolean picture_rotated) {
        AbstractEngine engine = null;
        boolean isInterrupted = false;

        if (mState == State.INIT) {
            RenderLog.w(TAG, "startRenderOnPictureEx, not init yet");
            return false;
        }

        if (null == mEngines || mEngines.size() == 0) {
            RenderLog.w(TAG, "startRenderOnPictureEx, engine is empty, not install the style add-on?");
            return false;
        }

        mEngineUsing = true;

        switch(engine_id)
        {
            case ENG_FACE:
                RenderLog.i(TAG, "startRenderOnPictureEx, get FACEBEAUTY engine");
                engine = mEffectEnginePacks.get(EngineEffectMode.FACEBEAUTY);
                break;
            case ENG_DECO:
                RenderLog.i(TAG, "startRenderOnPictureEx, get DECO engine");
                engine = mEffectEnginePacks.get(EngineEffectMode.DECO);
                break;
            case ENG_COLOR:
                RenderLog.i(TAG, "startRenderOnPictureEx, get COLOR_FILTER engine");
                engine = mEffectEnginePacks.get(EngineEffectMode.COLOR_FILTER);
                break;
            case ENG_DEFOCUS:
                RenderLog.i(TAG, "startRenderOnPictureEx, get DEFOCUS engine");
                engine = mEffectEnginePacks.get(EngineEffectMode.DEFOCUS);
                break;
            default:
                RenderLog.e(TAG, "startRenderOnPictureEx, not use correct engine id");
                mEngineUsing = false;
                return false;
        }

        if (null != engine) {
            if(engine instanceof DefocusEngine){
                // Faces come from the latest ENG_FACE picture call, or from a full picture render.
                isInterrupted = ((DefocusEngine)engine).doOneShotEffectPicture(rgb, width, height, mPicturefaces, false);
            }else {
                isInterrupted = engine.doOneShotEffectPicture(rgb, width, height, null, picture_rotated);
                if(engine instanceof NativeFaceEngine){
                    mPicturefaces = engine.getFaceDetectResult();
                }
            }
        } else {
            RenderLog.w(TAG, "startRenderOnPictureEx, fail to get the engine");
        }

        mEngineUsing = false;

        return isInterrupted;
    }

    /**
     * Ends a picture render on the engines it copied. If release() ran during the render, it left
     * finishing to this call, so finish() runs on the copied engines after their last use.
     */
    private void endPictureRender(AbstractEngine[] engines) {
        synchronized (mEngines) {
            // Cleared under the same lock that release() checks. A release either sees true and
            // defers, or sees false and finishes the engines itself.
            mEngineUsing = false;
            if (mReleaseEngine) {
                for (AbstractEngine engine : engines) {
                    engine.finish();
                }
                // Cleared so later renders do not finish the engines a second time.
                mReleaseEngine = false;
            }
        }
    }

    /**
     * Marks the manager uninitialised before locking so new renders are refused. Under the lock it
     * finishes the listed engines, or leaves that to the render in progress, then empties the
     * list. The map and both deco references are cleared outside the lock. The preview deco engine
     * is not in the list, so no finish() runs on it here.
     */
    public void release() {
        RenderLog.d(TAG, "release start");
        mState = State.INIT;
        synchronized (mEngines) {
            if (!mEngineUsing) {
                for (AbstractEngine each : mEngines){
                    each.finish();
                }
            } else {
                mReleaseEngine = true;
            }
            mEngines.clear();
        }
        mEffectEnginePacks.clear();
        mDecoEnginePicture = null;
        mDecoEnginePreview = null;
        RenderLog.d(TAG, "release end");
    }

    /**
     * Asks the picture deco engine from the map for a frame, passing true as its third argument.
     * Returns null when the style had no deco frame or after release().
     */
    public Bitmap getFrame(int width, int height) {
        Bitmap result = null;
        DecoEngine decoEngine = (DecoEngine) mEffectEnginePacks.get(EngineEffectMode.DECO);
        RenderLog.d(TAG, "getFrame entered");
        if(decoEngine == null){
            RenderLog.d(TAG, "deco engine not init yet");
        }else {
            result = decoEngine.getFrame(width ,height, true);
        }
        return result;
    }

    public void whiteBalance(Bitmap bmp){
        RenderLog.d(TAG, "whiteBalance");
        // Delegates to Optimize, which works on the bitmap passed in.
        Optimize.whiteBalance(bmp);
    }

    /**
     * Uses the preview deco engine, which exists only after a prepare with currentType 1.
     * Otherwise it returns null.
     */
    public Bitmap getFrameSnapshot(int sizeIndex) {
        Bitmap result = null;

        DecoEngine decoEngine = mDecoEnginePreview;
        RenderLog.d(TAG, "getFrameSnapshot entered");
        if(decoEngine == null){
            RenderLog.d(TAG, "deco engine not init yet");
        }else {
            result = decoEngine.getFrameSnapshot(sizeIndex);
        }

        return result;
    }

    /**
     * Reparses the map's color filter engine with the given JSON. That is the same object as the
     * one in the list, so later full renders use the new filter too. Without a registered engine,
     * a temporary one is used and then dropped. Rendering happens only when rgb is non-empty, and
     * the parse result is ignored.
     */
    public void renderColorFilter(String jsonColorFlter, byte[] rgb, int width, int height) {
        RenderLog.d(TAG, "renderColorFilter entered");
        ColorFilter colorFilter = ColorFilter.fromJson(jsonColorFlter);

        ColorFilterEngine clorFilterEngine = (ColorFilterEngine) mEffectEnginePacks.get(EngineEffectMode.COLOR_FILTER);

        if(clorFilterEngine == null){
            RenderLog.w(TAG,"colorFilter is not prepared, create a temp instance for render");
            clorFilterEngine = new ColorFilterEngine();
        }

        if(colorFilter != null && clorFilterEngine != null) {
            clorFilterEngine.parseStyle(colorFilter, width, height);
            if(rgb != null && rgb.length > 0) {
                clorFilterEngine.doOneShotEffectPicture(rgb, width, height, null, false);
            }
        }

        RenderLog.d(TAG, "renderColorFilter return");
    }

    /**
     * Takes faces packed as groups of 5 ints (left, top, right, bottom, index) and returns groups
     * of 6 with roll added. It uses the registered face engine, or a new one when none is
     * registered. It returns null when detection returns null.
     */
    public int[] doFaceDetect(byte[] input, int width, int height, int[] faces){

        int[] result = null;
        RenderLog.d(TAG, "doFaceDetect entered");

        NativeFaceEngine nativeFaceEngine = (NativeFaceEngine) mEffectEnginePacks.get(EngineEffectMode.FACEBEAUTY);
        if(nativeFaceEngine == null) {
            RenderLog.w(TAG,"faceEngine is not prepared, create a temp instance for do face detect");
            nativeFaceEngine = new NativeFaceEngine();
        }

        // Integer division drops a partial group. For example, 11 ints give 2 faces and the last
        // int is ignored.
        int face_size = (faces == null) ? 0 : (faces.length)/5;

        FaceRect[] facesTemp = (face_size == 0) ? null : new FaceRect[face_size];
        for(int i=0; i<face_size; i++){
            facesTemp[i] = new FaceRect();
            facesTemp[i].left = faces[i*5 + 0];
            facesTemp[i].top = faces[i*5 + 1];
            facesTemp[i].right = faces[i*5 + 2];
            facesTemp[i].bottom = faces[i*5 + 3];
            facesTemp[i].index = faces[i*5 + 4];
        }

        FaceRect[] results = null;
        results = nativeFaceEngine.doFaceDetect(input, width, height, facesTemp);
        if(results != null) {
            // Each face fills 6 ints. Two faces give 12 ints, with the second face's roll at index
            // 11.
            result = new int[results.length*6];
            for (int i = 0; i < results.length; i++) {
                result[i*6 + 0] = results[i].left;
                result[i*6 + 1] = results[i].top;
                result[i*6 + 2] = results[i].right;
                result[i*6 + 3] = results[i].bottom;
                result[i*6 + 4] = results[i].index;
                result[i*6 + 5] = results[i].roll;
            }
        }

        RenderLog.d(TAG, "doFaceDetect finish");
        return result;
    }


    /**
     * Packs the face engine's stored result in the same 6-int layout as doFaceDetect. Returns null
     * when there is no face engine or it holds no result.
     */
    public int[] getFaceDetectResult(){
        int[] result = null;
        NativeFaceEngine nativeFaceEngine = (NativeFaceEngine) mEffectEnginePacks.get(EngineEffectMode.FACEBEAUTY);
        if(nativeFaceEngine != null){
            //get face detect result
            FaceRect[] results = nativeFaceEngine.getFaceDetectResult();
            if(results != null) {
                result = new int[results.length*6];
                for (int i = 0; i < results.length; i++) {
                    result[i*6 + 0] = results[i].left;
                    result[i*6 + 1] = results[i].top;
                    result[i*6 + 2] = results[i].right;
                    result[i*6 + 3] = results[i].bottom;
                    result[i*6 + 4] = results[i].index;
                    result[i*6 + 5] = results[i].roll;
                }
            }
        }
        return result;
    }

    /**
     * Forwards the part and value to the registered face engine. Without one it only logs.
     */
    public void setFaceParameter(int facePart, int value){
        NativeFaceEngine nativeFaceEngine = (NativeFaceEngine) mEffectEnginePacks.get(EngineEffectMode.FACEBEAUTY);
        if(nativeFaceEngine == null){
            RenderLog.e(TAG, "doFaceDetect: no faceEngine.");
        }else{
            RenderLog.i(TAG, "setFaceParameter facePart:"+facePart+", value:" + value);
            nativeFaceEngine.setPartParameter(facePart, value);
        }
    }

    /**
     * Treats the bytes as ARGB_8888 pixels, 4 per pixel, so width times height times 4 bytes are
     * read. It writes them as a quality-100 PNG into a fixed directory. A missing directory ends
     * in FileNotFoundException, whose stack trace is printed.
     */
    private void dumpDecoBitmap(byte[] tempPixels, int width, int height, String filename) {
        if(tempPixels != null) {
            Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ByteBuffer inData = ByteBuffer.wrap(tempPixels);
            inData.position(0);
            src.copyPixelsFromBuffer(inData);

            try {
                File path = new File("/sdcard/dumppng/");
                File file = new File(path, filename);

                FileOutputStream fOut = new FileOutputStream(file);
                src.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                // Flush and close sit in their own try so that close runs even when flush fails.
                try {
                    fOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * INIT refuses every render. CREATED allows renders once a prepare method has run.
     */
    private enum State {
        INIT, CREATED
    }

    /**
     * Ids for the Ex render methods. Any other value logs an error and returns false.
     */
    public static final int ENG_FACE = 0;
    public static final int ENG_COLOR = 1;
    public static final int ENG_DECO = 2;
    public static final int ENG_DEFOCUS = 3;

    /**
     * Prepares the deco frame bitmap off the calling thread. The caller reads mDecoBitmap only
     * after join().
     */
    static class DecoThread extends Thread {
        private DecoEngine mDecoEngine;
        private int mWidth;
        private int mHeight;
        private boolean mRotate;

        /**
         * Null until run() returns. It is published to the joining thread by join().
         */
        public Bitmap mDecoBitmap;

        DecoThread(DecoEngine decoEngine, int width, int height, boolean rotate) {
            mDecoEngine = decoEngine;

            mWidth = width;
            mHeight = height;
            mRotate = rotate;
        }

        @Override
        public void run() {
            mDecoBitmap = mDecoEngine.prepareOnShotEffectPicture(mWidth, mHeight, mRotate);
        }
    }
}
