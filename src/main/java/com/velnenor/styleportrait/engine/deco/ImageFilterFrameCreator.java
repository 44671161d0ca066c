/*
 * Renders decorative frame overlays. An SVG template is parsed into an ImageElement list and drawn
 * onto a new ARGB bitmap, text elements are filled from ForegroundInfo and laid along guide lines,
 * and an optional decoration bitmap is drawn on top. Integer SVG ids are cached per instance in
 * mFrameCache, while named SVG byte arrays are cached in static maps shared by every instance,
 * with a helper map recording the rect each list was parsed for. Parsing takes mBitmap's size, so
 * createEx allocates the bitmap before it fetches elements. Cache writes made off the main thread
 * are posted to handlers on the main looper.
 */
package com.velnenor.styleportrait.engine.deco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.velnenor.styleportrait.engine.deco.svg.SVGParser;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageFilterFrameCreator {
    private static final String FONT_BOLD_ITALIC = "BoldItalic";
    private static final String FONT_BOLD = "Bold";
    private static final String FONT_ITALIC = "Italic";
    private static final String FONT_SST = "SST";
    private static final String FONT_MYOUNG = "myoungprc";
    private static final String FONT_FINANCE = "financeprc";
    private static final String FONT_MROCKY = "mrockyprc";

    /**
     * Created lazily by newTypeface on first request and then reused; because they are static,
     * every instance shares them.
     */
    private static Typeface mHWRFont_Young = null;
    private static Typeface mHWRFont_Finance = null;
    private static Typeface mHWRFont_Rocky = null;

    private static final int ALIGN_CENTER = 1;
    private static final int WEATHER_IMAGE_ID = 1;

    private Context mContext;
    /**
     * Per-instance cache keyed by SVG resource id; it is only created by the int constructor,
     * which is why clear checks it for null.
     */
    private Map<Integer, List<ImageElement>> mFrameCache;
    private Bitmap mBitmap;
    private Handler mHandler;
    private Handler mHandlerEx;
    private static final int ADD_CACHE = 1000;
    /**
     * Static, so lists parsed by one instance are reused by every other instance that asks for the
     * same SVG name.
     */
    private static HashMap<String, List<ImageElement>> mFrameCacheEx;
    /**
     * Holds the rect each named list was last drawn into; createEx compares its size with the new
     * rect to decide whether the cached list can still be used.
     */
    private static HashMap<String, Rect> mFrameCacheExHelper;
    private byte[] mSvgRes;
    private String mSvgName;

    private Bitmap mDecoBitmap;
    private int mTargetType;

    private LoadSVGTask mLoadSVGTask;

    private ForegroundInfo mForegroundInfo = new ForegroundInfo();

    /**
     * Lets one Message carry both the list and its name, since the arg fields of a Message hold
     * only ints.
     */
    private class MsgWrapper {
        public List<ImageElement> list;
        public String svgName;
    }

    /**
     * String fields start empty rather than null, so text lookups return "" until a value is set;
     * getRealString and setRealString match the *_LABEL names case-insensitively.
     */
    public static class ForegroundInfo {
        public String date = "";
        public String year = "";
        public String month = "";
        public String day = "";
        public String weekday = "";
        public String location = "";
        public String city = "";
        public String street = "";
        public String district = "";
        public String streetNumber = "";
        public int weather = -1;
        public String weatherType = "";
        public String temperature = "";
        public String highlightLabel;

        public static final String DATE_LABEL = "date";
        public static final String YEAR_LABEL = "year";
        public static final String MONTH_LABEL = "month";
        public static final String DAY_LABEL = "day";
        public static final String WEEKDAY_LABEL = "weekday";
        public static final String LOCATION_LABEL = "location";
        public static final String CITY_LABEL = "city";
        public static final String STREET_LABEL = "street";
        public static final String DISTRICT_LABEL = "district";
        public static final String STREET_NUMBER_LABEL = "streetNumber";
        public static final String WEATHER_LABEL = "weather";
        public static final String TEMPERATURE_LABEL = "temperature";
    }

    public ImageFilterFrameCreator(Context context, int svgId) {
        mContext = context;
        mFrameCache = Collections.synchronizedMap(new HashMap<Integer, List<ImageElement>>());

        // Runs on the main thread, so writes posted from worker threads by addToCache land in the
        // map on that thread.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ADD_CACHE) {
                    @SuppressWarnings("unchecked")
                    List<ImageElement> list = (List<ImageElement>) msg.obj;
                    mFrameCache.put(msg.arg1, list);
                }
            }
        };
    }

    /**
     * Sets up the named-SVG path; the static maps are created only on first use and then kept
     * across instances.
     */
    public ImageFilterFrameCreator(Context context, String svgName, byte[] svgRes, Bitmap decoBitmap,
            int type) {
        mContext = context;
        mSvgRes = svgRes;
        mSvgName = svgName;
        mDecoBitmap = decoBitmap;
        mTargetType = type;

        if (mFrameCacheEx == null) {
            mFrameCacheEx = new HashMap<String, List<ImageElement>>();
        }

        if (mFrameCacheExHelper == null) {
            mFrameCacheExHelper = new HashMap<String, Rect>();
        }

        // Drops null or empty lists, so a failed parse on a worker thread leaves no entry and the
        // next lookup parses again.
        mHandlerEx = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ADD_CACHE) {

                    MsgWrapper wrapper = (MsgWrapper) msg.obj;
                    List<ImageElement> list = wrapper.list;

                    if (list != null && list.size() > 0) {

                        mFrameCacheEx.put(wrapper.svgName, list);

                    }

                }
            }
        };
    }

    /**
     * Switches the source without touching the caches; createEx decides by the helper rect whether
     * a list cached under the new name can be reused.
     */
    public void setSvgEx(String svgName, byte[] svgRes, Bitmap decoBitmap) {
        mSvgRes = svgRes;
        mSvgName = svgName;
        mDecoBitmap = decoBitmap;

    }

    @SuppressWarnings("unused")
    private Bitmap rotate(Bitmap bitmap, int rotate) {
        if (bitmap == null) {
            return null;
        }
        Matrix m = new Matrix();
        m.setRotate(rotate);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
        bitmap.recycle();
        return newBitmap;
    }

    public ForegroundInfo getForegroundInfo() {
        return mForegroundInfo;
    }

    /**
     * Draws the named SVG frame into a new bitmap the size of rect, then the decoration bitmap
     * over it; the returned bitmap is the one clear later recycles.
     */
    public Bitmap createEx(Rect rect) {
        Rect oldRect = mFrameCacheExHelper.get(mSvgName);

        // A list parsed for a different width or height has coordinates for the old size, so it is
        // dropped and parsed again.
        if (oldRect != null) {
            if (!(oldRect.width() == rect.width() && oldRect.height() == rect.height())) {
                mFrameCacheEx.remove(mSvgName);
                mFrameCacheExHelper.remove(mSvgName);
            }

        } else {
            // With no recorded rect the parse size of any cached list is unknown, so it is dropped
            // and parsed again.
            mFrameCacheEx.remove(mSvgName);
        }

        // Must come before the element lookup, because parsing reads its width and height from
        // mBitmap.
        mBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);

        List<ImageElement> list = getImageElementListEx(mSvgName, mSvgRes);
        // Records the size this list now matches; the Rect object itself is stored, not a copy.
        mFrameCacheExHelper.put(mSvgName, rect);

        drawUiElementsOnCanvas(list, canvas, false);

        // The decoration is drawn after the SVG elements so it sits on top of them; rect.right and
        // rect.bottom are used as the target width and height.
        if (mDecoBitmap != null && !mDecoBitmap.isRecycled()) {
            Rect srcRectDecoBitmap = new Rect(0, 0, mDecoBitmap.getWidth(), mDecoBitmap.getHeight());
            Paint paint = new Paint();

            if (mTargetType == DecoFrame.TYPE_CLIP) {
                // Scale to cover the target rect, then crop the centre
                Matrix matrix = new Matrix();
                float widthScale = (float) rect.right / (float) mDecoBitmap.getWidth();
                float heightScale = (float) rect.bottom / (float) mDecoBitmap.getHeight();

                // Picks the larger scale so the scaled bitmap covers rect in both directions. For
                // a 50x100 decoration and a 200x200 rect, widthScale is 4 and heightScale is 2,
                // giving a 200x400 bitmap.
                if (widthScale > heightScale) {

                    matrix.postScale(widthScale, widthScale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(mDecoBitmap, 0, 0,
                            mDecoBitmap.getWidth(), mDecoBitmap.getHeight(), matrix, true);

                    Rect bitmapRect = new Rect(rect);
                    // Half the extra height is trimmed from top and bottom: (400 - 200) / 2 = 100,
                    // so rows 100 to 300 are copied. bitmapRect keeps rect's left and right.
                    int offset = (scaledBitmap.getHeight() - rect.bottom) / 2;
                    bitmapRect.top = offset;
                    bitmapRect.bottom = scaledBitmap.getHeight() - offset;

                    canvas.drawBitmap(scaledBitmap, bitmapRect, rect, paint);

                } else {

                    matrix.postScale(heightScale, heightScale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(mDecoBitmap, 0, 0,
                            mDecoBitmap.getWidth(), mDecoBitmap.getHeight(), matrix, true);

                    Rect bitmapRect = new Rect(rect);
                    // For a 100x50 decoration into 200x200, heightScale 4 wins, the bitmap becomes
                    // 400x200, and offset (400 - 200) / 2 = 100 keeps columns 100 to 300.
                    int offset = (scaledBitmap.getWidth() - rect.right) / 2;
                    bitmapRect.left = offset;
                    bitmapRect.right = scaledBitmap.getWidth() - offset;

                    canvas.drawBitmap(scaledBitmap, bitmapRect, rect, paint);
                }

            } else if (mTargetType == DecoFrame.TYPE_SCALE) {
                // Stretches the whole decoration into rect with no regard for aspect ratio.
                canvas.drawBitmap(mDecoBitmap, srcRectDecoBitmap, rect, paint);

            } else {

                canvas.drawBitmap(mDecoBitmap, srcRectDecoBitmap, rect, paint);
            }

        }
        return mBitmap;
    }

    /**
     * Needs mBitmap to exist already, since the parser is sized from it; an empty cached list
     * counts as missing and is parsed again.
     */
    public List<ImageElement> getImageElementList(Integer svgId) {

        List<ImageElement> list = mFrameCache.get(svgId);

        if (list == null || list.size() == 0) {
            list = SVGParser.getInstance(mContext, mBitmap.getWidth(), mBitmap.getHeight())
                    .parseSVG(svgId, SVGParser.SVGObject.FRAME);
            // On a worker thread the entry only appears after the main thread handles the message,
            // so lookups made before then parse again.
            addToCache(svgId, list);
        }

        return list;
    }

    /**
     * Same cache-or-parse logic as getImageElementList, but keyed by name in the static map and
     * parsed from the given bytes.
     */
    public List<ImageElement> getImageElementListEx(String svgName, byte[] svgRes) {

        List<ImageElement> list = mFrameCacheEx.get(svgName);

        if (list == null || list.size() == 0) {

            list = SVGParser.getInstance(mContext, mBitmap.getWidth(), mBitmap.getHeight())
                    .parseSVGEx(svgRes, SVGParser.SVGObject.FRAME);
            addToCacheEx(svgName, list);
        }

        return list;
    }

    private void addToCache(int svgId, List<ImageElement> list) {
        // Writes directly on the main thread; any other thread posts to mHandler so the map is
        // written from the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mFrameCache.put(svgId, list);
        } else {
            Message msg = mHandler.obtainMessage(ADD_CACHE);
            msg.obj = list;
            msg.arg1 = svgId;
            mHandler.sendMessage(msg);
        }
    }

    private void addToCacheEx(String svgName, List<ImageElement> list) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The direct put stores even an empty list, while the posted path drops it;
            // getImageElementListEx treats both cases as missing.
            mFrameCacheEx.put(svgName, list);
        } else {
            Message msg = mHandlerEx.obtainMessage(ADD_CACHE);
            MsgWrapper wrapper = new MsgWrapper();
            wrapper.list = list;
            wrapper.svgName = svgName;
            msg.obj = wrapper;
            mHandlerEx.sendMessage(msg);
        }
    }

    /**
     * Elements are drawn in list order, so later ones paint over earlier ones.
     */
    public void drawUiElementsOnCanvas(List<ImageElement> uiElements, Canvas canvas,
            boolean editMode) {
        Iterator<ImageElement> i = uiElements.iterator();
        while (i.hasNext()) {
            ImageElement uiElement = i.next();
            switch (uiElement.getType()) {
                case TEXT:
                    drawText(uiElement, uiElements, canvas, editMode);
                    break;
                case PATH:
                case POLYGON:
                    drawPath(uiElement, canvas);
                    break;
                case RECT:
                    drawRect(uiElement, canvas);
                    break;
                case CIRCLE:
                    drawCircle(uiElement, canvas);
                    break;
                // LINE elements and any other types draw nothing here; drawText looks lines up as
                // guides for text.
                default:
                    break;
            }
        }
    }

    public boolean isTextEditable(String text) {
        return false;
    }

    private void drawText(ImageElement uiElement, List<ImageElement> uiElements, Canvas canvas,
            boolean editMode) {
        ImageElement.Text uiText = uiElement.getText();
        // Fields filled in through setRealString can be null, and then the element is skipped.
        String realString = getRealString(mForegroundInfo, uiText);

        if (realString == null) {
            return;
        }

        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        // An empty family keeps the paint's default typeface rather than the SST fallback that
        // newTypeface would return.
        if (!TextUtils.isEmpty(uiText.mFontFamily)) {
            paint.setTypeface(newTypeface(uiText.mFontFamily));
        }

        int alignCenter = uiElement.getAlignCenter();
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;

        paint.setTextSize(uiText.mSize);
        paint.setColor(Color.parseColor(uiElement.getColor()));
        paint.setShadowLayer(uiElement.getShadowRadius(), uiElement.getShadowDx(),
                uiElement.getShadowDy(), Color.parseColor(uiElement.getShadowColor()));

        // Text is only drawn along a guide line whose decorate text matches this template; without
        // one nothing is drawn.
        ImageElement.Line line = findLineForText(uiText.mTemplateText, uiElements);
        if(line==null){
            return;
        }
        Layout.Alignment align;
        // A line drawn right to left has its end points swapped so that x1 <= x2, and the text is
        // aligned to the opposite edge to keep it anchored at the original start.
        if (line.mX2 < line.mX1) {
            x1 = line.mX2;
            y1 = line.mY2;
            x2 = line.mX1;
            y2 = line.mY1;
            align = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            x1 = line.mX1;
            y1 = line.mY1;
            x2 = line.mX2;
            y2 = line.mY2;
            align = Layout.Alignment.ALIGN_NORMAL;
        }
        if (alignCenter == ALIGN_CENTER) {
            align = Layout.Alignment.ALIGN_CENTER;
        }
        int w = 0;
        // The layout width is the line's length; for (0,0) to (30,40) it is sqrt(900 + 1600) = 50.
        if (y2 == y1) {
            w = (int) (x2 - x1);
        } else {
            w = (int) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        }
        // Shrink the font until the text fits on the line
        float oldFontSize = uiText.mSize;
        // Shrinks the size one unit at a time until the text fits in w. Size never goes below 1:
        // when it would reach 0 the loop stops and the text stays wider than the line.
        for (; paint.measureText(realString) > w;) {
            oldFontSize = oldFontSize - 1;
            if (oldFontSize > 0) {
                paint.setTextSize(oldFontSize);
            }else{
                break;
            }

        }
        // Lines are laid out with spacing multiplier 1.0 and no extra spacing, so the height is
        // that of the wrapped lines alone.
        StaticLayout layout = new StaticLayout(realString, paint, w, align, 1.0f, 0, false);
        float cutHeight = 0;
        int bottomHeight = 0;
        // A cut line marks where the text is clipped. cutHeight is the vertical distance between
        // the first points of the two lines.
        ImageElement.Line cutline = findCutLineForText(uiText.mTemplateText, uiElements);
        if (cutline != null) {
            cutHeight = Math.abs(line.mY1 - cutline.mY1);

            // For a sloped cut line the height is divided by sqrt(1/(a*a+1)), where a is the text
            // line's angle in radians. At a = 0 the divisor is 1; at a = 1 it is about 0.707, so
            // the cut grows by about 1.41 times.
            if (cutline.mY1 != cutline.mY2) {

                float radAngle;

                radAngle = (float) Math.atan2(y2 - y1, x2 - x1);

                cutHeight /= (float) Math.sqrt(1 / (radAngle * radAngle + 1));
            }
            // The descent of the first line is removed only when a cut line exists.
            bottomHeight = layout.getLineDescent(0);
        }

        int baseLine = layout.getLineBaseline(0);

        // The bitmap height is the layout minus the cut and the descent, so the layout is clipped
        // at the bottom when drawn into it. createBitmap rejects heights of zero or less, so the
        // cut must leave part of the layout.
        int heightWighCut = layout.getHeight() - (int) cutHeight - bottomHeight;

        Bitmap cutText = Bitmap.createBitmap(layout.getWidth(), heightWighCut, Bitmap.Config.ARGB_8888);
        Canvas cutTextCanvas = new Canvas(cutText);
        layout.draw(cutTextCanvas);

        // save and restore keep the translate and rotate from affecting elements drawn later.
        canvas.save();
        canvas.translate(x1, y1);
        // Rotates by the guide line's angle so the text runs along it.
        float degrees = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        canvas.rotate(degrees);
        // Moves up by the first baseline so that the baseline, not the top of the layout, sits on
        // the guide line.
        canvas.translate(0, 0 - baseLine + 0);

        // Turns on anti-aliasing and bitmap filtering for every paint on this canvas, which
        // smooths the rotated text bitmap.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        Paint pa = new Paint();
        canvas.drawBitmap(cutText, 0, 0, pa);
        canvas.restore();

        // The text has been copied onto the target canvas, so its bitmap is freed at once instead
        // of waiting for the garbage collector.
        cutText.recycle();
        cutText = null;

    }

    private void drawPath(ImageElement uiElement, Canvas canvas) {
        Path path = uiElement.getPath();
        Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        pathPaint.setColor(Color.parseColor(uiElement.getColor()));
        pathPaint.setShadowLayer(uiElement.getShadowRadius(), uiElement.getShadowDx(),
                uiElement.getShadowDy(), Color.parseColor(uiElement.getShadowColor()));
        canvas.drawPath(path, pathPaint);
    }

    private void drawCircle(ImageElement uiElement, Canvas canvas) {
        ImageElement.Circle circle = uiElement.getCircle();
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor(uiElement.getColor()));

        canvas.drawCircle(circle.mCenterX, circle.mCenterY, circle.mRadius, circlePaint);
    }

    private void drawRect(ImageElement uiElement, Canvas canvas) {

        // Rects tagged with the weather image id are skipped, so this method paints nothing for
        // them.
        if (uiElement.getImageId() == WEATHER_IMAGE_ID) {
            // Weather icon rects are not drawn
        } else {
            Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            rectPaint.setColor(Color.parseColor(uiElement.getColor()));
            // The shadow has zero offset, so it forms an even glow around the rect.
            rectPaint.setShadowLayer(uiElement.getShadowRadius(), 0, 0,
                    Color.parseColor(uiElement.getShadowColor()));
            RectF drawingRectF = uiElement.getRectF();

            canvas.drawRect(drawingRectF, rectPaint);
        }
    }

    /**
     * Resolves the text to draw. An empty template or null info gives "", a static label is looked
     * up as a string resource by name, known labels map to ForegroundInfo fields, and any other
     * template is returned as literal text.
     */
    public String getRealString(ForegroundInfo foregroundInfo, ImageElement.Text text) {
        String templateText = text.mTemplateText;

        if (TextUtils.isEmpty(templateText) || null == foregroundInfo) {
            return "";
        }
        String defaultString = "I am here";

        // A static label whose resource is not found skips the label checks below and ends up
        // returning the template text itself.
        if (!TextUtils.isEmpty(text.mStaticTextLabel)) {
            int resourceId = mContext.getResources().getIdentifier(text.mStaticTextLabel,
                    "string", mContext.getPackageName());

            if (resourceId != 0) {
                return mContext.getResources().getString(resourceId);
            }

        } else {
            if (templateText.equalsIgnoreCase(ForegroundInfo.DATE_LABEL)) {
                return foregroundInfo.date;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.YEAR_LABEL)) {
                return foregroundInfo.year;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.MONTH_LABEL)) {
                return foregroundInfo.month;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.DAY_LABEL)) {
                return foregroundInfo.day;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.WEEKDAY_LABEL)) {
                return foregroundInfo.weekday;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.LOCATION_LABEL)) {
                // An empty location or city falls back to a fixed phrase, so the frame never shows
                // a blank place name.
                if (TextUtils.isEmpty(foregroundInfo.location)) {
                    return defaultString;
                }
                return foregroundInfo.location;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.CITY_LABEL)) {
                if (TextUtils.isEmpty(foregroundInfo.city)) {
                    return defaultString;
                }
                return foregroundInfo.city;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.STREET_LABEL)) {
                return foregroundInfo.street;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.STREET_NUMBER_LABEL)) {
                return foregroundInfo.streetNumber;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.DISTRICT_LABEL)) {
                return foregroundInfo.district;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.WEATHER_LABEL)) {
                return foregroundInfo.weatherType;

            } else if (templateText.equalsIgnoreCase(ForegroundInfo.TEMPERATURE_LABEL)) {
                return foregroundInfo.temperature;
            }
        }
        return templateText;
    }

    /**
     * Mirror of getRealString's label matching. Unknown labels are ignored, and a null realString
     * is stored as given.
     */
    public void setRealString(ForegroundInfo foregroundInfo, String templateText, String realString) {
        if (null == templateText || TextUtils.isEmpty(templateText) || null == foregroundInfo) {
            return;
        }

        if (templateText.equalsIgnoreCase(ForegroundInfo.DATE_LABEL)) {
            foregroundInfo.date = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.YEAR_LABEL)) {
            foregroundInfo.year = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.MONTH_LABEL)) {
            foregroundInfo.month = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.DAY_LABEL)) {
            foregroundInfo.day = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.WEEKDAY_LABEL)) {
            foregroundInfo.weekday = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.LOCATION_LABEL)) {
            foregroundInfo.location = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.CITY_LABEL)) {
            foregroundInfo.city = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.STREET_LABEL)) {
            foregroundInfo.street = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.STREET_NUMBER_LABEL)) {
            foregroundInfo.streetNumber = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.DISTRICT_LABEL)) {
            foregroundInfo.district = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.WEATHER_LABEL)) {
            foregroundInfo.weatherType = realString;

        } else if (templateText.equalsIgnoreCase(ForegroundInfo.TEMPERATURE_LABEL)) {
            foregroundInfo.temperature = realString;
        }
    }

    public void setForegroundInfo(ForegroundInfo foregroundInfo) {
        mForegroundInfo = foregroundInfo;
    }

    /**
     * Starts from SST normal. The three handwriting families are matched case-insensitively and
     * cached, while the style words are matched as case-sensitive substrings.
     */
    private Typeface newTypeface(String fontFamily) {
        Typeface typeFace = Typeface.create(FONT_SST, Typeface.NORMAL);
        if (FONT_MYOUNG.equalsIgnoreCase(fontFamily)) {
            if (mHWRFont_Young == null) {
                mHWRFont_Young = Typeface.create(FONT_MYOUNG, Typeface.NORMAL);
                typeFace = mHWRFont_Young;
            } else {
                typeFace = mHWRFont_Young;
            }
        } else if (FONT_FINANCE.equalsIgnoreCase(fontFamily)) {
            if (mHWRFont_Finance == null) {
                mHWRFont_Finance = Typeface.create(FONT_FINANCE, Typeface.NORMAL);
                typeFace = mHWRFont_Finance;
            } else {
                typeFace = mHWRFont_Finance;
            }
        } else if (FONT_MROCKY.equalsIgnoreCase(fontFamily)) {
            if (mHWRFont_Rocky == null) {
                mHWRFont_Rocky = Typeface.create(FONT_MROCKY, Typeface.NORMAL);
                typeFace = mHWRFont_Rocky;
            } else {
                typeFace = mHWRFont_Rocky;
            }
        } else if (fontFamily.contains(FONT_BOLD_ITALIC)) {
            typeFace = Typeface.create(FONT_SST, Typeface.BOLD_ITALIC);
        } else if (fontFamily.contains(FONT_BOLD)) {
            typeFace = Typeface.create(FONT_SST, Typeface.BOLD);
        } else if (fontFamily.contains(FONT_ITALIC)) {
            typeFace = Typeface.create(FONT_SST, Typeface.ITALIC);
        }

        return typeFace;
    }

    /**
     * Returns the first LINE element whose decorate text equals text ignoring case. Matching
     * elements of other types are passed over, and text must not be null.
     */
    public ImageElement.Line findLineForText(String text, List<ImageElement> elementList) {
        Iterator<ImageElement> i = elementList.iterator();
        while (i.hasNext()) {
            ImageElement uiElement = i.next();

            if (!text.equalsIgnoreCase(uiElement.getDecorateText())) {
                continue;
            }

            switch (uiElement.getType()) {
                case LINE:
                    return uiElement.getLine();
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Same search as findLineForText, but it matches on the element's cut text, so it finds the
     * line that clips the text.
     */
    public ImageElement.Line findCutLineForText(String text, List<ImageElement> elementList) {
        Iterator<ImageElement> i = elementList.iterator();
        while (i.hasNext()) {
            ImageElement uiElement = i.next();

            if (!text.equalsIgnoreCase(uiElement.getCutText())) {
                continue;
            }

            switch (uiElement.getType()) {
                case LINE:
                    return uiElement.getLine();
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * An AsyncTask may execute only once, so a new task is created whenever the previous one has
     * already been started.
     */
    public void loadInBackground(int ratio, int angle) {
        if (mLoadSVGTask == null || mLoadSVGTask.getStatus() != AsyncTask.Status.PENDING) {
            mLoadSVGTask = new LoadSVGTask();
        }
        mLoadSVGTask.execute(ratio, angle);
    }

    /**
     * Preloads element lists for every frame template matching the requested ratio and angle into
     * mFrameCache.
     */
    class LoadSVGTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            Integer ratio = (Integer) params[0];
            Integer angle = (Integer) params[1];
            // Returns early when nothing has been drawn yet, because parsing needs mBitmap's size.
            if (ImageFilterFrameManager.getInstance().getFrames() == null
                    || mBitmap == null) {
                return null;
            }
            for (ImageFilterFrameManager.Frame frame : ImageFilterFrameManager.getInstance().getFrames()) {
                if (frame.getTemplates() != null) {
                    for (ImageFilterFrameManager.FrameTemplate template : frame.getTemplates()) {
                        // -1 matches any ratio or angle
                        if ((ratio == -1 || ratio == template.mRatio)
                                && (angle == -1 || angle == template.mAngle)) {
                            // The list is not kept here; getImageElementList fills the cache, and
                            // from this worker thread that happens by posting to the main thread.
                            getImageElementList(template.mSvgId);
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Recycles both bitmaps, so a bitmap returned by createEx cannot be used afterwards, and
     * clears the shared parser singleton.
     */
    public void clear() {
        if (mFrameCache != null) {
            mFrameCache.clear();
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        if (mDecoBitmap != null && !mDecoBitmap.isRecycled()) {
            mDecoBitmap.recycle();
        }

        mSvgRes = null;
        SVGParser svgParser = SVGParser.getInstance();
        if (svgParser != null) {
            svgParser.clear();
        }
    }

    /**
     * The map is static, so this drops cached lists for every instance.
     */
    public void clearCache() {
        if (mFrameCacheEx != null) {
            mFrameCacheEx.clear();
        }
    }

}
