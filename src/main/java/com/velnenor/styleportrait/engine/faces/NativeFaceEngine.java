/*
 * Applies native face beautification through FaceBeautyJni, working from style byte arrays ("cng")
 * that are each tagged with a FACE_WITH_CNG slot. parseStyle collects these arrays from the
 * collection service and from raw resources, fills a FaceBeautyAdjuster from a FaceEffect, and
 * then calls initialize. initialize creates the long-lived native handle that doEffectOnPreview
 * needs; until it has run, mInitialized is false and preview frames are left untouched. Face
 * detection, style-setting loading and one-shot pictures each open and release their own temporary
 * handle instead. finish releases the long-lived handle, and the synchronized methods serialize
 * all native work on one instance.
 */
package com.velnenor.styleportrait.engine.faces;

import android.content.Context;

import com.velnenor.styleportrait.collectionmanager.R;
import com.velnenor.styleportrait.collectionmanager.service.ICollectionManagerService;
import com.velnenor.styleportrait.engine.AbstractEngine;
import com.velnenor.styleportrait.engine.EngineEffectMode;
import com.velnenor.styleportrait.engine.RenderLog;
import com.velnenor.styleportrait.engine.RendererManager;
import com.velnenor.styleportrait.engine.parameter.AbstractAdjuster;
import com.velnenor.styleportrait.engine.parameter.faces.FaceBeautyAdjuster;
import com.velnenor.styleportrait.engine.parameter.faces.FaceBeautyAdjuster.FACE_PART;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeFaceEngine extends AbstractEngine {

	Context mContext;
	/**
	 * Native handle from FaceBeautyJni.init, where 0 means none is held; initialize and finish
	 * release a nonzero handle before replacing or clearing it.
	 */
	private int mEngine = 0;
	/**
	 * Faces from the last preview frame or one-shot picture, handed out by getFaceDetectResult;
	 * set to null when a preview frame finds no faces.
	 */
	private FaceRect[] mFaceRects;
	/**
	 * Set only at the end of initialize and cleared by finish, so preview work happens only while
	 * an engine and its parameters are in place.
	 */
	volatile boolean mInitialized;
	InitParaSet mInitParaSet;
	/**
	 * Selects the blank raw resource in getLocalCng; it must differ from the RendererManager
	 * CATCHLIGHT constants, or that switch would not compile.
	 */
	private final int LOCAL_CNG = 1003;

	/**
	 * Parameter bundle for initialize. In mCngSet each value list holds the FACE_WITH_CNG slot at
	 * index 0; because the keys are arrays, they hash by identity, so two arrays with equal
	 * content are separate entries.
	 */
	public static class InitParaSet {

		public Map<byte[], ArrayList<Integer>>  mCngSet;
		public int mWidth;
		public int mHeight;
		public FaceBeautyAdjuster mFaceBeautyAdjuster;


		public InitParaSet(Map<byte[], ArrayList<Integer>> cngSet,
				int width, int height, FaceBeautyAdjuster faceBeautyAdjuster) {
			mCngSet = cngSet;
			mWidth = width;
			mHeight = height;
			mFaceBeautyAdjuster = faceBeautyAdjuster;
		}
	}

	private int mDataType = 0;

	public NativeFaceEngine() {

	}

	public NativeFaceEngine(Context context) {

		this.mContext = context;
	}

	/**
	 * Opens a temporary engine with data type 0, lets the native call fill the 24-slot array in
	 * place in the order listed, then releases the engine; slots start at -1.
	 */
	public int[] loadCngSettings(byte[] cngByte) {

		int ngId = FaceBeautyJni.init(0);
		int TYPE_BASE = -1;
		int TYPE_FACE_WARM_LIGHT = -1;
		int TYPE_FACE_BRIGHT = -1;
		int TYPE_FACE_DENOISING = -1;
		int TYPE_SKIN_SOFTEN = -1;
		int TYPE_SKIN_BRIGHT = -1;
		int TYPE_SUNTAN = -1;
		int TYPE_LIP_COLOR = -1;
		int TYPE_IRIS = -1;
		int TYPE_SLENDER_FACE = -1;
		int TYPE_SLENDER_NOSE = -1;
		int TYPE_CHIN = -1;
		int TYPE_CHEEK = -1;
		int TYPE_TEETH = -1;
		int TYPE_CATCH_LIGHT = -1;
		int TYPE_BROW = -1;
		int TYPE_EYE_LINER = -1;
		int TYPE_EYE_LASH = -1;
		int TYPE_EYE_SHADOW = -1;
		int TYPE_BLUSH = -1;
		int TYPE_EYE_COLOR = -1;
		int TYPE_USER_STYLE = -1;
		int TYPE_VIGNETTING = -1;
		int TYPE_ON_OFF = -1;

		int[] result = { TYPE_BASE, TYPE_FACE_WARM_LIGHT, TYPE_FACE_BRIGHT, TYPE_FACE_DENOISING,
				TYPE_SKIN_SOFTEN, TYPE_SKIN_BRIGHT, TYPE_SUNTAN, TYPE_LIP_COLOR, TYPE_IRIS,
				TYPE_SLENDER_FACE, TYPE_SLENDER_NOSE, TYPE_CHIN, TYPE_CHEEK, TYPE_TEETH,
				TYPE_CATCH_LIGHT, TYPE_BROW, TYPE_EYE_LINER, TYPE_EYE_LASH, TYPE_EYE_SHADOW,
				TYPE_BLUSH, TYPE_EYE_COLOR, TYPE_USER_STYLE, TYPE_VIGNETTING, TYPE_ON_OFF };

		FaceBeautyJni.loadStyleSettings(ngId, cngByte, result);

		FaceBeautyJni.release(ngId);
		return result;

	}

	/**
	 * Independent of mEngine, so it works before initialize; previousFaces goes to the native
	 * detector unchanged.
	 */
	public synchronized FaceRect[] doFaceDetect(byte[] image, int width, int height,
			FaceRect[] previousFaces) {
		int engineId = FaceBeautyJni.init(0);
		FaceRect[] faceRects = FaceBeautyJni.faceDetect(engineId, image, width, height,
				previousFaces);
		FaceBeautyJni.release(engineId);
		return faceRects;

	}

	/**
	 * Processes the caller's buffer in place and always returns true, even when the engine is not
	 * initialized.
	 */
	@Override
	public synchronized boolean doEffectOnPreview(byte[] inputImage, int width, int height) {
		if (mInitialized == true) {

			RenderLog.i("RendererManager", "NativeFaceEngine: doEffectOnPreview");
			FaceRect[] faces = FaceBeautyJni.beautyStyleYuvFaceDetect(mEngine, inputImage, width,
					height, null);
			if (faces != null) {
				mFaceRects = faces;
				// With several style arrays, each one is loaded with the current adjuster values
				// and its slot, and beauty then runs, so a frame with three arrays is processed
				// three times in map order. Because the adjuster is read on each frame,
				// setPartParameter changes show up on the next frame.
				if (mInitParaSet != null && mInitParaSet.mCngSet.keySet() != null
						&& mInitParaSet.mCngSet.keySet().size() > 1) {
					for (Map.Entry<byte[], ArrayList<Integer>> entry : mInitParaSet.mCngSet
							.entrySet()) {
						byte[] cng = entry.getKey();
						ArrayList<Integer> element = entry.getValue();

						FaceBeautyJni.beautyStyleYuvLoadStyle(mEngine, cng,
								mInitParaSet.mFaceBeautyAdjuster.getFaceEffectPartsValue(),
								element.get(0));
						RenderLog.i("RendererManager", "load cng: beautyStyleYuvLoadStyle");
						FaceBeautyJni.beautyStyleYuvBeauty(mEngine, inputImage, width, height);
						RenderLog.i("RendererManager", "run beauty: beautyStyleYuvBeauty");
					}
				} else {

					FaceBeautyJni
							.beautyStyleYuvBeauty(mEngine, inputImage, width, height);
					RenderLog.i("RendererManager",
							"size == 1 then load cng only on init, jsut run beauty: beautyStyleYuvBeauty");

				}
			} else {
				mFaceRects = null;
			}
		}
		return true;
	}

	/**
	 * Uses its own temporary handle, not mEngine, so it does not disturb the preview engine. When
	 * no style set is present, nothing is rendered and mFaceRects is left unchanged, yet the
	 * method still returns true.
	 */
	@Override
	public synchronized boolean doOneShotEffectPicture(byte[] inputImage, int width, int height,
			FaceRect[] faceRects, boolean isBackCamera) {
		int engineid = FaceBeautyJni.init(0);
		RenderLog.d("RendererManager", "doOneShotEffectPicture mEngine = " + mEngine);

		if (mInitParaSet != null && mInitParaSet.mCngSet != null
				&& mInitParaSet.mCngSet.keySet() != null
				&& mInitParaSet.mCngSet.keySet().size() > 0) {
			RenderLog.i("RendererManager", "NativeFaceEngine: doOneShotEffectPicture");
			byte[] blush = null;
			byte[] baseStyle = null;
			byte[] makeup = null;
			byte[] light = null;
			int elementBlush = -1;
			int elementBase = -1;
			int elementMakeup = -1;
			int elementLight = -1;
			for (Map.Entry<byte[], ArrayList<Integer>> entry : mInitParaSet.mCngSet.entrySet()) {
				byte[] cng = entry.getKey();
				ArrayList<Integer> element = entry.getValue();
				// Sorts arrays by slot 0 to 3. A slot with no array goes to native as null with
				// -1; other slot values are ignored, and when two arrays share a slot, the one
				// iterated last wins.
				switch (element.get(0)) {
				case 0:
					baseStyle = cng;
					elementBase = element.get(0);
					break;
				case 1:
					makeup = cng;
					elementMakeup = element.get(0);
					break;
				case 2:
					blush = cng;
					elementBlush = element.get(0);
					break;
				case 3:
					light = cng;
					elementLight = element.get(0);
					break;
				}
			}

			// faceRects is passed as a detection input, and the faces the native call returns
			// replace mFaceRects.
			mFaceRects = FaceBeautyJni.faceDetectAndBeautyFaceFull(engineid, inputImage,
					mInitParaSet.mFaceBeautyAdjuster.getFaceEffectPartsValue(), baseStyle,
					elementBase, makeup, elementMakeup, blush, elementBlush, light, elementLight,
					width, height, faceRects);
			RenderLog.i("RendererManager", "run beauty: faceDetectAndBeautyFaceFull");
		}

		FaceBeautyJni.release(engineid);
		return true;
	}

	/**
	 * Resetting mEngine to 0 means a second call releases nothing more.
	 */
	@Override
	public synchronized void finish() {
		mInitialized = false;
		if (mEngine != 0) {
			RenderLog.i("RendererManager", "Release mEngine = " + mEngine);
			FaceBeautyJni.release(mEngine);
			mEngine = 0;
		}
	}

	/**
	 * Releases the native handle if the owner never called finish.
	 */
	@Override
	protected void finalize() throws Throwable {
		finish();
		super.finalize();
	}

	/**
	 * Throws for any other parameter type. mCngSet must be non-null here because its key set is
	 * read directly.
	 */
	@Override
	public synchronized void initialize(Object enginePara, int dataType) {
		if (enginePara instanceof NativeFaceEngine.InitParaSet) {
			mInitParaSet = (NativeFaceEngine.InitParaSet) enginePara;
			if (mEngine != 0) {
				FaceBeautyJni.release(mEngine);
			}
			mEngine = FaceBeautyJni.init(dataType);
			mDataType = dataType;
			RenderLog.d("RendererManager", "initialize mEngine = " + mEngine);
			// A single array is loaded once here, using the adjuster values as they are now;
			// doEffectOnPreview then only runs beauty.
			if (mInitParaSet.mCngSet.keySet().size() == 1) {
				byte[] cng = mInitParaSet.mCngSet.keySet().iterator().next();
				FaceBeautyJni.beautyStyleYuvLoadStyle(mEngine, cng,
						mInitParaSet.mFaceBeautyAdjuster.getFaceEffectPartsValue(),
						mInitParaSet.mCngSet.get(cng).get(0));
			}
			mInitialized = true;
		} else {
			throw new RuntimeException("Cannot init engine by the parameter"
					+ "for NativeFaceEngine");
		}

	}
	
	public void initialize2(byte[] cng, int effect[]) {}


	public int getFaceMode(EngineEffectMode effectMode) {

		return 3;
	}

	/**
	 * The preview beauty calls receive the caller's buffer and no separate output buffer.
	 */
	@Override
	public boolean isShareInputBuffer() {

		return true;
	}

	@Override
	public String getOutputFormat() {

		return "RGB888";
	}

	/**
	 * Accepts exactly one FaceBeautyAdjuster and throws for null, for more than one, or for any
	 * other type. The stored array is not read by rendering, which takes its adjuster from
	 * mInitParaSet.
	 */
	@Override
	public void setAdjusters(AbstractAdjuster[] adjusters) {

		if (adjusters == null || adjusters.length > 1) {
			throw new RuntimeException(
					"Cannot setAdjusters for NativeFaceEngine, too many adjusters");
		}
		if (adjusters[0] instanceof FaceBeautyAdjuster) {
			mAdjusters = adjusters;
		} else {
			throw new RuntimeException(
					"Cannot setAdjustersfor NativeFaceEngine, type is incorrect");
		}

	}

	@Override
	public AbstractAdjuster[] getAdjusters() {

		// no need for NativeFaceEngine
		return null;
	}

	/**
	 * Each resource fetch is tried separately, and a failure is logged and skipped, so the set can
	 * be partial. For example, base and blush from the service plus one catchlight give three
	 * entries, which sends the preview into its per-frame loading path.
	 */
	public void parseStyle(FaceEffect faceEffect, int width, int height, ICollectionManagerService service,         Context context, int lightId, int type) {

		// ConcurrentHashMap rejects null keys and values, which is why each put is guarded by res
		// != null.
		Map<byte[], ArrayList<Integer>> cngSet = new ConcurrentHashMap<byte[], ArrayList<Integer>>();

		byte[] res;

		RenderLog.d("RendererManager", "start analyze faceEffect");
		if (faceEffect != null && faceEffect.baseCng != null) {

			try {
				RenderLog.d("RendererManager", "faceEffect: try to get BASE cng");
				res = service.getRes(faceEffect.baseCng);
				if (res != null) {
					ArrayList<Integer> element = new ArrayList<Integer>();
					element.add(FaceBeautyJni.FACE_WITH_CNG.BASE.toInt());
					cngSet.put(res, element);
					RenderLog.d("RendererManager", "faceEffect: success to get BASE cng");
				}
			} catch (Exception e) {
				RenderLog.d("RendererManager", "faceEffect: fail to get BASE cng");
				e.printStackTrace();

			}
		} else {

			RenderLog.d("RendererManager",
					"faceEffect: don't have BASE cng, use local blank one");
			// Without a base style, the local blank resource fills the BASE slot, so a base entry
			// is present whenever that resource reads.
			res = getLocalCng(context, LOCAL_CNG);
			if (res != null) {
				ArrayList<Integer> element = new ArrayList<Integer>();
				element.add(FaceBeautyJni.FACE_WITH_CNG.BASE.toInt());
				cngSet.put(res, element);
				RenderLog.d("RendererManager", "faceEffect: success to get blank cng");
			}
		}

		if (faceEffect != null && faceEffect.eye != null && faceEffect.eye.eyeMakeup != null
				&& faceEffect.eye.eyeMakeup.res != null) {

			try {
				RenderLog.d("RendererManager", "faceEffect: try to get EYE_MAKEUP cng");
				res = service.getRes(faceEffect.eye.eyeMakeup.res);
				if (res != null) {
					ArrayList<Integer> element = new ArrayList<Integer>();
					element.add(FaceBeautyJni.FACE_WITH_CNG.EYE_MAKEUP.toInt());
					cngSet.put(res, element);
					RenderLog.d("RendererManager", "faceEffect: success to get EYE_MAKEUP cng");
				}
			} catch (Exception e) {
				e.printStackTrace();
				RenderLog.d("RendererManager", "faceEffect: fail to get EYE_MAKEUP cng");
			}
		} else {
			RenderLog.d("RendererManager", "faceEffect: don't have EYE_MAKEUP cng");
		}

		if (faceEffect != null && faceEffect.face != null && faceEffect.face.blush != null
				&& faceEffect.face.blush.res != null) {
			try {
				RenderLog.d("RendererManager", "faceEffect: try to get BLUSH cng");
				res = service.getRes(faceEffect.face.blush.res);
				if (res != null) {
					ArrayList<Integer> element = new ArrayList<Integer>();
					element.add(FaceBeautyJni.FACE_WITH_CNG.BLUSH.toInt());
					cngSet.put(res, element);
					RenderLog.d("RendererManager", "faceEffect: success to get BLUSH cng");
				}
			} catch (Exception e) {
				e.printStackTrace();
				RenderLog.d("RendererManager", "faceEffect: fail to get BLUSH cng");

			}
		} else {
			RenderLog.d("RendererManager", "faceEffect: don't have BLUSH cng");
		}

		try {
			RenderLog.d("RendererManager", "faceEffect: try to get CATCHLIGHT cng");
			// Tried on every call; an unknown lightId makes getLocalCng return null, and no
			// catchlight entry is added.
			res = getLocalCng(context, lightId);
			if (res != null) {
				ArrayList<Integer> element = new ArrayList<Integer>();
				element.add(FaceBeautyJni.FACE_WITH_CNG.CATCHLIGHT.toInt());
				cngSet.put(res, element);
				RenderLog.d("RendererManager", "faceEffect: success to get CATCHLIGHT cng");
			}
		} catch (Exception e) {
			e.printStackTrace();
			RenderLog.d("RendererManager", "faceEffect: fail to get CATCHLIGHT cng");
		}

		byte[] cng;
		int[] int_element;
		for (Iterator<byte[]> iter = cngSet.keySet().iterator(); iter.hasNext();) {
			cng = iter.next();
			ArrayList<Integer> element = cngSet.get(cng);
			int_element = new int[element.size()];
			for (int i = 0; i < element.size(); i++) {
				int_element[i] = element.get(i).intValue();
			}

		}

		// With an empty set, initialize is skipped and any earlier engine state stays in place.
		if (cngSet.size() > 0) {
			FaceBeautyAdjuster adjuster = new FaceBeautyAdjuster();
			NativeFaceEngine.InitParaSet faceParaSet = new NativeFaceEngine.InitParaSet(cngSet,
					width, height, adjuster);
			// Must come before initialize, because initialize reads the adjuster values when it
			// loads a single array.
			setParameters(faceEffect, adjuster);
			
			initialize(faceParaSet, type);
		}

	}
	
	/**
	 * Copies FaceEffect values into the adjuster; for any null sub-object, those parts keep the
	 * adjuster's own values.
	 */
	private void setParameters(FaceEffect faceEffect, FaceBeautyAdjuster faceBeautyAdjuster) {
		if (faceEffect != null) {
			if (faceEffect.face != null) {
				faceBeautyAdjuster.setFaceEffectValue(FACE_PART.SKIN_SOFT_LEVEL.toInt(),
						faceEffect.face.smoothnessLevel);
				faceBeautyAdjuster.setFaceEffectValue(FACE_PART.SKIN_BRIGHT_LEVEL.toInt(),
						faceEffect.face.brightLevel);
				faceBeautyAdjuster.setFaceEffectValue(FACE_PART.SUNTAN_LEVEL.toInt(),
						faceEffect.face.suntanLevel);
				faceBeautyAdjuster.setFaceEffectValue(FACE_PART.SUNTAN_COLOR.toInt(),
						faceEffect.face.suntanColor);
				faceBeautyAdjuster.setFaceEffectValue(FACE_PART.SLENDER_FACE_LEVEL.toInt(),
						faceEffect.face.size);
				if (faceEffect.face.blush != null) {
					faceBeautyAdjuster.setFaceEffectValue(FACE_PART.BLUSH_LEVEL.toInt(),
							faceEffect.face.blush.level);
				}
			}
			if (faceEffect.eye != null) {
				faceBeautyAdjuster.setFaceEffectValue(FACE_PART.EYE_ENLARGEMENT_LEVEL.toInt(),
						faceEffect.eye.largeEye);

				if (faceEffect.eye.iris != null) {
					faceBeautyAdjuster.setFaceEffectValue(FACE_PART.EYE_COLOR_COLOR.toInt(),
							faceEffect.eye.iris.color);
					faceBeautyAdjuster.setFaceEffectValue(FACE_PART.EYE_COLOR_LEVEL.toInt(),
							faceEffect.eye.iris.level);
				}

				if (faceEffect.eye.eyeMakeup != null) {
					// The coefficient is a percentage; with 50, an eyeLinerLevel of 75 gives 37.5,
					// and the int cast truncates it to 37.
					float eyeMakeupLevelCoefficient = faceEffect.eye.eyeMakeup.eyeMakeupLevelCoefficient / 100.0F;
					int eyeLinerLevel = (int) (faceEffect.eye.eyeMakeup.eyeLinerLevel * eyeMakeupLevelCoefficient);
					faceBeautyAdjuster.setFaceEffectValue(FACE_PART.EYE_LINER_LEVEL.toInt(),
							eyeLinerLevel);
					if (faceEffect.eye.eyeMakeup.linerColor != null
							&& faceEffect.eye.eyeMakeup.linerColor.colors != null) {
						// eyeMakeup.index selects one entry from each color table; for shadows it
						// selects a row whose first three entries fill SHADOW_COLOR0 to
						// SHADOW_COLOR2.
						faceBeautyAdjuster.setFaceEffectValue(FACE_PART.EYE_LINER_COLOR.toInt(),
								faceEffect.eye.eyeMakeup.linerColor.colors[faceEffect.eye.eyeMakeup.index]);
					}
					int eyeLashLevel = (int) (faceEffect.eye.eyeMakeup.eyeLashLevel * eyeMakeupLevelCoefficient);
					faceBeautyAdjuster.setFaceEffectValue(FACE_PART.EYE_LASH_LEVEL.toInt(),
							eyeLashLevel);
					if (faceEffect.eye.eyeMakeup.lashColor != null
							&& faceEffect.eye.eyeMakeup.lashColor.colors != null) {
						faceBeautyAdjuster.setFaceEffectValue(FACE_PART.EYE_LASH_COLOR.toInt(),
								faceEffect.eye.eyeMakeup.lashColor.colors[faceEffect.eye.eyeMakeup.index]);
					}

					int eyeShadowLevel = (int) (faceEffect.eye.eyeMakeup.eyeShadowLevel * eyeMakeupLevelCoefficient);
					faceBeautyAdjuster.setFaceEffectValue(FACE_PART.SHADOW_LEVEL.toInt(),
							eyeShadowLevel);

					if (faceEffect.eye.eyeMakeup.shadowColorGroup != null
							&& faceEffect.eye.eyeMakeup.shadowColorGroup.colors != null) {
						faceBeautyAdjuster.setFaceEffectValue(FACE_PART.SHADOW_COLOR0.toInt(),
								faceEffect.eye.eyeMakeup.shadowColorGroup.colors[faceEffect.eye.eyeMakeup.index][0]);
						faceBeautyAdjuster.setFaceEffectValue(FACE_PART.SHADOW_COLOR1.toInt(),
								faceEffect.eye.eyeMakeup.shadowColorGroup.colors[faceEffect.eye.eyeMakeup.index][1]);
						faceBeautyAdjuster.setFaceEffectValue(FACE_PART.SHADOW_COLOR2.toInt(),
								faceEffect.eye.eyeMakeup.shadowColorGroup.colors[faceEffect.eye.eyeMakeup.index][2]);
					}
				}
			}
			if (faceEffect.lip != null) {
				faceBeautyAdjuster.setFaceEffectValue(FACE_PART.LIP_STICK_COLOR.toInt(),
						faceEffect.lip.color);
				faceBeautyAdjuster.setFaceEffectValue(FACE_PART.LIP_STICK_LEVEL.toInt(),
						faceEffect.lip.level);
			}

		}
	}

	/**
	 * Maps an identifier to a raw resource and returns its whole content, or null for an
	 * identifier the switch does not list.
	 */
	private byte[] getLocalCng(Context context, int identify) {

		InputStream input = null;
		BufferedInputStream bis = null;
		int buffer_size = 1024 * 1024; // read from stream by 1M bytes at a time
		int resource_id;
		switch (identify) {
		case RendererManager.CATCHLIGHT_0:
			resource_id = R.raw.catchlight_0;
			break;
		case RendererManager.CATCHLIGHT_1:
			resource_id = R.raw.catchlight_1;
			break;
		case RendererManager.CATCHLIGHT_2:
			resource_id = R.raw.catchlight_2;
			break;
		case RendererManager.CATCHLIGHT_3:
			resource_id = R.raw.catchlight_3;
			break;
		case LOCAL_CNG:
			resource_id = R.raw.blank;
			break;
		default:
			return null;
		}

		ArrayList<byte[]> bufferArray = new ArrayList<byte[]>();
		input = context.getResources().openRawResource(resource_id);
		bis = new BufferedInputStream(input);
		int count = 0;
		byte[] tempBuffer = new byte[buffer_size];
		try {
			// Each read may return fewer bytes than the buffer holds, so only count bytes are
			// copied into a chunk of exact size.
			while ((count = bis.read(tempBuffer)) != -1) {
				byte[] oneTimeBuffer = new byte[count];
				System.arraycopy(tempBuffer, 0, oneTimeBuffer, 0, count);
				bufferArray.add(oneTimeBuffer);

			}
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				bis.close();
				RenderLog.d("RendererManager", "faceEffect: success to get BLUSH cng");
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		byte[] res_buffer = null;

		// A single chunk is returned without copying. A resource of 2.5 MiB read in full chunks
		// becomes 1 MiB, 1 MiB and 0.5 MiB, which are copied one after another into a 2.5 MiB
		// array. An empty resource yields no chunks and a zero-length array.
		if (bufferArray.size() == 1) {
			res_buffer = bufferArray.get(0);
		} else {
			int countItem = 0;
			for (int i = 0; i < bufferArray.size(); i++) {
				countItem += bufferArray.get(i).length;
			}

			res_buffer = new byte[countItem];

			int itemWritePosition = 0;
			for (int i = 0; i < bufferArray.size(); i++) {
				System.arraycopy(bufferArray.get(i), 0, res_buffer, itemWritePosition, bufferArray
						.get(i).length);
				itemWritePosition += bufferArray.get(i).length;
			}
		}

		return res_buffer;

	}

	/**
	 * Accepts part IDs in the inclusive range from SKIN_SOFT_LEVEL to SHADOW_COLOR3 and logs a
	 * warning for any other. The value is always stored in the adjuster, but the style is reloaded
	 * at once only when there is a single array; with several, the next preview frame reloads
	 * them.
	 */
	public synchronized void setPartParameter(int partEffectID, int effectValude) {
		if (partEffectID >= FACE_PART.SKIN_SOFT_LEVEL.toInt()
				&& partEffectID <= FACE_PART.SHADOW_COLOR3.toInt()) {
			if (mInitParaSet != null && mInitParaSet.mFaceBeautyAdjuster != null) {
				
				mInitParaSet.mFaceBeautyAdjuster.setFaceEffectValue(partEffectID, effectValude);
				int[] result = mInitParaSet.mFaceBeautyAdjuster.getFaceEffectPartsValue();
				
				if (mInitParaSet.mCngSet != null) {
					if (mInitParaSet.mCngSet.keySet().size() == 1) {
						byte[] cng = mInitParaSet.mCngSet.keySet().iterator().next();
						FaceBeautyJni.beautyStyleYuvLoadStyle(mEngine, cng, result,
								mInitParaSet.mCngSet.get(cng).get(0));

					}
				}

			}
		} else {

			RenderLog.w("RendererManager", "setPartParameter: not valid face part.");
		}
	}

	/**
	 * Returns the stored array itself, which the next preview or one-shot call replaces.
	 */
	@Override
	public FaceRect[] getFaceDetectResult() {

		return mFaceRects;
	}

}
