/*
 * Draws a frame overlay onto a bitmap from an SVG template. SVGParser turns the template into
 * ImageElement lists scaled to the target bitmap, and these lists are cached per SVG id. Each
 * element is then painted as text, a path, a rectangle or a weather icon. The target bitmap comes
 * from setRect, setBytes or setBitmap and must exist before getImageElementList, since parsing
 * uses its width and height; a size change empties the cache. Text content is filled from a shared
 * ForegroundInfo, looked up by each text element's template label, and loadInBackground pre-parses
 * matching templates on a worker thread whose cache writes are posted to the main looper.
 */
package com.velnenor.styleeditor.filtershow.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.ImageElement;
import com.velnenor.styleeditor.collage.svg.SVGParser;
import com.velnenor.uniformnatureinfo.resource.WeatherMapper;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Manage to create frames
 */
public class ImageFilterFrameCreator {
    /**
     * Family names passed to Typeface.create; SST is the fallback family, and the style markers
     * below are matched against an element's font family in newTypeface.
     */
    private static final String FONT_SST = "SST";
    private static final String FONT_BOLD_ITALIC = "BoldItalic";
    private static final String FONT_BOLD = "Bold";
    private static final String FONT_ITALIC = "ITALIC";

    /**
     * Matched case-insensitively against the whole font family; each gets one Typeface kept in the
     * static fields below.
     */
    private static final String FONT_MYOUNG = "myoungprc";
    private static final String FONT_FINANCE = "financeprc";
    private static final String FONT_MROCKY = "mrockyprc";

    /**
     * Value of ImageElement.getAlignCenter that forces centered text whatever the direction of the
     * text line.
     */
    private static final int ALIGN_CENTER = 1;

    /**
     * Message code for handing a parsed list to the main-thread handler, which stores it in the
     * cache.
     */
    private static final int ADD_CACHE = 1000;
    /**
     * Image id that marks a RECT element as the weather icon slot in drawRect.
     */
    private static final int WEATHER_IMAGE_ID = 1;

    /**
     * Static, so the handwriting typefaces are shared by all instances and created lazily, once
     * each, in newTypeface.
     */
    private static Typeface mHWRFont_Young = null;
    private static Typeface mHWRFont_Finance = null;
    private static Typeface mHWRFont_Rocky = null;

    private Context mContext;
    private Rect mRect = null;
    /**
     * Target of all drawing; its size is the size given to SVGParser, so cached element lists
     * match only this size.
     */
    private Bitmap mBitmap;
    /**
     * When non-empty, createBitmap decodes this encoded image instead of building a blank bitmap
     * from mRect.
     */
    private byte[] mBytes;
    private int mSvgId;

    /**
     * Parsed element lists keyed by SVG id; synchronized because the background task reads it
     * while the main-thread handler writes to it.
     */
    private Map<Integer, List<ImageElement>> mFrameCache;

    private Handler mHandler;

    /**
     * Starts as an empty info whose weather is -1, so until setForegroundInfo replaces it, labels
     * resolve to empty strings and the weather slot shows the sunny icon.
     */
    private ForegroundInfo mForegroundInfo = new ForegroundInfo();

    /**
     * Most recent preload task; see loadInBackground for when it is replaced.
     */
    private LoadSVGTask mLoadSVGTask;

    /**
     * Constructor
     * @param context the context
     * @param svgId the SVG ID
     */
    public ImageFilterFrameCreator(final Context context, final int svgId) {
        mContext = context;
        mSvgId = svgId;
        mFrameCache = Collections.synchronizedMap(new HashMap<Integer, List<ImageElement>>());
        // The message carries the list in obj and the SVG id in arg1, matching what addToCache
        // sends.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == ADD_CACHE) {
                    @SuppressWarnings("unchecked")
                    final List<ImageElement> list = (List<ImageElement>) msg.obj;
                    mFrameCache.put(msg.arg1, list);
                }
            }
        };
    }

    /**
     * Set rect
     * @param rect the Rect
     */
    public void setRect(final Rect rect) {
        // A null rect keeps whatever bitmap is already set; only the rect's width and height are
        // used, not its position.
        mRect = rect;
        if (mRect != null) {
            // Goes through setBitmap so the cache is cleared when the new size differs from the
            // previous bitmap.
            setBitmap(Bitmap.createBitmap(mRect.width(), mRect.height(),
                    Bitmap.Config.ARGB_8888));
            final Canvas canvas = new Canvas(mBitmap);
            // Alpha 0 leaves the bitmap fully transparent, so only drawn elements show; the RGB
            // values have no visible effect.
            canvas.drawARGB(0, 255, 255, 255);
        }
    }

    /**
     * Set bitmap
     * @param bitmap the bitmap
     */
    public void setBitmap(final Bitmap bitmap) {
        // Only a size change clears the cache, because SVGParser scales elements to the bitmap's
        // width and height; the first bitmap set never clears it.
        if (mBitmap != null && (bitmap.getHeight() != mBitmap.getHeight()
                || bitmap.getWidth() != mBitmap.getWidth())) {
            mFrameCache.clear();
        }
        mBitmap = bitmap;
    }

    /**
     * Set SVG
     * @param svgId the SVG ID
     */
    public void setSvg(final int svgId) {
        mSvgId = svgId;
    }

    /**
     * Set bytes
     * @param bytes the byte array
     * @param width the width
     * @param height the height
     * @param angle the angle
     */
    public void setBytes(final byte[] bytes, final int width, final int height, final int angle) {
        // Null or empty input leaves the current bitmap untouched.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 255, 255, 255);
        // The bytes are raw ARGB_8888 pixels read from the buffer start, not an encoded image;
        // copyPixelsFromBuffer needs at least width*height*4 bytes, e.g. 20000 for 100x50.
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.position(0);
        bitmap.copyPixelsFromBuffer(buffer);
        // Rotated by the negated angle, so createBytes with the same angle turns the result back;
        // a 90 or 270 degree turn swaps width and height, which setBitmap treats as a size change.
        bitmap = rotate(bitmap, -angle);
        setBitmap(bitmap);
    }

    /**
     * Rotate the bitmap a with angle
     * @param bitmap the bitmap
     * @param angle the angle
     * @return the rotated bitmap
     */
    private Bitmap rotate(final Bitmap bitmap, final int angle) {
        // Rotates about the origin; createBitmap with a matrix sizes the result to the rotated
        // bounds and filters pixels. The input is recycled, so callers must pass a bitmap they no
        // longer need.
        Bitmap rotatedBitmap = null;
        if (bitmap == null) {
            rotatedBitmap = null;
        } else {
            final Matrix m = new Matrix();
            m.setRotate(angle);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * Get foreground info
     * @return the ForegroundInfo
     */
    public ForegroundInfo getForegroundInfo() {
        return mForegroundInfo;
    }

    /**
     * Create frame
     * @return the Bitmap
     */
    public Bitmap create() {
        // Draws into mBitmap itself and returns that same object; nothing clears it first, so each
        // call paints the elements over what the bitmap already holds.
        Bitmap result = null;
        if (mBitmap == null) {
            createBitmap();
        }
        if (mBitmap == null) {
             result = null;
        } else {
            final Canvas canvas = new Canvas(mBitmap);
            final List<ImageElement> elementList = getImageElementList(mSvgId);
            drawUiElementsOnCanvas(elementList, canvas, false);
            result = mBitmap;
        }
        return result;
    }

    /**
     * Get image element list
     * @param svgId the SVG ID
     * @return the List of ImageElement
     */
    public List<ImageElement> getImageElementList(final Integer svgId) {
        // A null or empty list counts as a miss, so a template that parses to nothing is parsed
        // again on every call; mBitmap must be non-null here.
        List<ImageElement> list = mFrameCache.get(svgId);
        if (list == null || list.size() == 0) {
            list = SVGParser.getInstance(mContext, mBitmap.getWidth(), mBitmap.getHeight())
                    .parseSVG(svgId, SVGParser.SVGObject.FRAME);
            // Off the main thread the store is posted, so the list is returned at once but cached
            // later; a second request before the message runs parses again.
            addToCache(svgId, list);
        }
        return list;
    }

    /**
     * Add list to Cache
     * @param svgId the SVG ID
     * @param list the List of ImageElement
     */
    private void addToCache(final int svgId, final List<ImageElement> list) {
        // Main-thread callers write directly; other threads go through mHandler so cache writes
        // happen on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mFrameCache.put(svgId, list);
        } else {
            final Message msg = mHandler.obtainMessage(ADD_CACHE);
            msg.obj = list;
            msg.arg1 = svgId;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Create frame drawable
     * @return frame drawable
     */
    public Drawable createDrawable() {
        final Bitmap bitmap = create();
        // The drawable wraps mBitmap itself, so later drawing into mBitmap also changes it.
        return (bitmap == null) ? null : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /**
     * Create byte array
     * @param angle angle rotate
     * @return byte of array
     */
    public byte[] createBytes(final int angle) {
        byte[] result;
        Bitmap bitmap = create();
        if (bitmap == null) {
            result = null;
        } else {
            // The copy is needed because rotate recycles its input, which here is mBitmap; angle 0
            // reads mBitmap's pixels directly.
            if (angle != 0) {
                bitmap = rotate(bitmap.copy(bitmap.getConfig(), false), angle);
            }
            // For ARGB_8888 the count is width*height*4, e.g. 80000 bytes for 200x100; the array
            // holds raw pixels in the layout setBytes reads.
            final int byteCnt = bitmap.getByteCount();
            final ByteBuffer byteBuffer = ByteBuffer.allocate(byteCnt);
            bitmap.copyPixelsToBuffer(byteBuffer);
            result = byteBuffer.array();
        }
        return result;
    }

    /**
     * Create bitmap
     */
    private void createBitmap() {
        // With no bytes and no rect, mBitmap stays null and create returns null.
        if (mBytes == null || mBytes.length == 0) {
            if (mRect != null) {
                setBitmap(Bitmap.createBitmap(mRect.width(), mRect.height(),
                        Bitmap.Config.ARGB_8888));
                final Canvas canvas = new Canvas(mBitmap);
                canvas.drawARGB(0, 255, 255, 255);
            }
        } else {
            setBitmap(BitmapFactory
                    .decodeByteArray(mBytes, 0, mBytes.length));
        }
    }

    /**
     * Draw UI elements on canvas
     * @param uiElementList the UI element List
     * @param canvas the canvas
     * @param isEditMode isEditMode
     */
    public void drawUiElementsOnCanvas(final List<ImageElement> uiElementList, final Canvas canvas,
            final boolean isEditMode) {
        // Elements are drawn in list order, so later ones cover earlier ones; LINE elements are
        // not drawn here and only serve as text baselines and cut lines.
        for (final ImageElement uiElement : uiElementList) {
            switch (uiElement.getType()) {
            case TEXT:
                drawText(uiElement, uiElementList, canvas, isEditMode);
                break;
            case POLYGON:
            case PATH:
                drawPath(uiElement, canvas);
                break;
            case RECT:
                drawRect(uiElement, canvas);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Whether the text with the given label is editable
     * @param label the text label
     * @return true if the text is editable
     */
    public boolean isTextEditable(final String label) {
        return false;
    }

    /**
     * Draw Text
     * @param uiElement the ImageElement
     * @param uiElementList the UI element List
     * @param canvas the Canvas
     * @param isEditMode isEditMode
     */
    private void drawText(final ImageElement uiElement, final List<ImageElement> uiElementList,
            final Canvas canvas, final boolean isEditMode) {
        final ImageElement.Text textElement = uiElement.getText();
        // A null result, which happens when the matching ForegroundInfo field is null, skips this
        // element.
        final String realString = getRealString(mForegroundInfo, textElement);
        if (realString == null) {
            return;
        }
        final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        if (!TextUtils.isEmpty(textElement.mFontFamily)) {
            textPaint.setTypeface(newTypeface(textElement.mFontFamily));
        }

        final int alginCenter = uiElement.getAlignCenter();

        textPaint.setTextSize(textElement.mSize);

        // Color.parseColor throws IllegalArgumentException for an unrecognised color string, which
        // aborts the whole draw.
        textPaint.setColor(Color.parseColor(uiElement.getColor()));

        textPaint.setShadowLayer(uiElement.getShadowRadius(),
                uiElement.getShadowDx(), uiElement.getShadowDy(),
                Color.parseColor(uiElement.getShadowColor()));
        // Text is drawn only when a LINE element carries the same label as its decorate text;
        // without one nothing is drawn.
        final ImageElement.Line textLine = findLineForText(textElement.mTemplateText,
                uiElementList);

        if (textLine != null) {
            float x0, y0, x1, y1;
            Layout.Alignment align;
            // Endpoints are ordered so x0 is the left end; for a leftward line they are swapped
            // and the text is aligned opposite, so it sits against the line's first point, now the
            // right end.
            if (textLine.mX2 < textLine.mX1) {
                x0 = textLine.mX2;
                y0 = textLine.mY2;
                x1 = textLine.mX1;
                y1 = textLine.mY1;
                align = Layout.Alignment.ALIGN_OPPOSITE;
            } else {
                x0 = textLine.mX1;
                y0 = textLine.mY1;
                x1 = textLine.mX2;
                y1 = textLine.mY2;
                align = Layout.Alignment.ALIGN_NORMAL;
            }
            // Center alignment overrides either direction.
            if (alginCenter == ALIGN_CENTER) {
                align = Layout.Alignment.ALIGN_CENTER;
            }

            int width;
            // The layout width is the line length, e.g. (0,0) to (30,40) gives 50; a horizontal
            // line skips the square root.
            if (y1 - y0 == 0) {
                width = (int) (x1 - x0);
            } else {
                width = (int) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
            }

            // Shrink the text until it fits the line length
            float textResize = textElement.mSize;
            // Shrinks one unit per step, e.g. size 40 that fits at 32 takes 8 steps; the size
            // never goes below 1, which is kept even if the text is still too wide.
            while (textPaint.measureText(realString) > width) {
                textResize = textResize - 1;
                if (textResize > 0) {
                    textPaint.setTextSize(textResize);
                } else {
                    break;
                }
            }

            // Text still too wide wraps inside the width; spacing multiplier 1, no extra spacing
            // and no font padding.
            StaticLayout sl = new StaticLayout(realString, textPaint, width, align, 1.0f, 0.0f,
                    false);

            float additionY = 0;
            int descent = 0;

            // A cut line trims the bottom of the text: additionY is the vertical distance between
            // the first points of the text line and the cut line.
            final ImageElement.Line cutLine = findCutLineForText(textElement.mTemplateText,
                    uiElementList);
            if (cutLine != null) {
                additionY = Math.abs(textLine.mY1 - cutLine.mY1);
                if (cutLine.mY1 != cutLine.mY2) {
                    final float angle = (float) Math.atan2(y1 - y0, x1 - x0);
                    final float sin = (float) Math.sqrt(1 / (1 + angle * angle));
                    additionY = additionY / sin;
                }
                descent = sl.getLineDescent(0);
            }

            final int baselineOffset = sl.getLineBaseline(0);

            // For example, layout height 60, additionY 10 and descent 12 give a 38 pixel bitmap,
            // so the lowest 22 pixels of the layout are not drawn; the result must stay above
            // zero, as createBitmap rejects zero or negative heights.
            final int heightWighCut = sl.getHeight() - (int) additionY - descent;
            final Bitmap cutText = Bitmap.createBitmap(sl.getWidth(), heightWighCut,
                    Bitmap.Config.ARGB_8888);
            final Canvas cutCavas = new Canvas(cutText);

            // The layout is drawn into its own bitmap so the cut works by the bitmap's height
            // clipping the layout.
            sl.draw(cutCavas);

            // Moves the origin to the line start, turns it to the line's direction, then lifts by
            // the first baseline so that baseline lies on the template line; save and restore keep
            // these transforms and the draw filter to this element.
            canvas.save();
            canvas.translate(x0, y0);
            canvas.rotate((float) Math.toDegrees((Math.atan2(y1 - y0, x1 - x0))));
            canvas.translate(0, 0 - baselineOffset);

            // In edit mode, the label named by highlightLabel gets a solid fill and other labels
            // get a dashed outline (6 on, 2 off) over the full, uncut layout area.
            if (isEditMode && isTextEditable(textElement.mTemplateText)) {
                final int highlightColor = mContext.getResources().getColor(33947651);
                final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                highlightPaint.setColor(highlightColor);
                if (!textElement.mTemplateText.equalsIgnoreCase(mForegroundInfo.highlightLabel)) {
                    highlightPaint.setStyle(Paint.Style.STROKE);
                    highlightPaint.setStrokeWidth(mContext.getResources().getDimensionPixelSize(
                            R.dimen.frame_text_highlight_border));
                    final PathEffect effect = new DashPathEffect(new float[] {
                            6, 2 }, 1);
                    highlightPaint.setPathEffect(effect);
                }
                final RectF areaRect = new RectF(0, 0, sl.getWidth(), sl.getHeight());
                canvas.drawRect(areaRect, highlightPaint);
            }
            // Clears no flags and turns on anti-aliasing and bitmap filtering for the rotated
            // bitmap draw.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            final Paint p = new Paint();
            canvas.drawBitmap(cutText, 0, 0, p);
            canvas.restore();
            // The temporary text bitmap is only needed for this draw.
            cutText.recycle();
        }
    }

    /**
     * Draw Path
     * @param uiElement the ImageElement
     * @param canvas the Canvas
     */
    private void drawPath(final ImageElement uiElement, final Canvas canvas) {
        // Uses the paint's default fill style, so closed paths are filled with the element color
        // and shadow.
        final Path drawPath = uiElement.getPath();
        final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setColor(Color.parseColor(uiElement.getColor()));
        pathPaint.setShadowLayer(uiElement.getShadowRadius(),
                uiElement.getShadowDx(), uiElement.getShadowDy(),
                Color.parseColor(uiElement.getShadowColor()));
        canvas.drawPath(drawPath, pathPaint);
    }

    /**
     * Draw Rect
     * @param uiElement the ImageElement
     * @param canvas the Canvas
     */
    private void drawRect(final ImageElement uiElement, final Canvas canvas) {
        final int fillColor = Color.parseColor(uiElement.getColor());
        if (uiElement.getImageId() == WEATHER_IMAGE_ID) {
            // Weather -1 means no code is set and falls back to the sunny icon; otherwise
            // WeatherMapper.mapIcons gives the drawable resource for the code.
            if (mForegroundInfo.weather != -1) {
                final Bitmap weatherBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        WeatherMapper.mapIcons(mForegroundInfo.weather));
                final RectF drawingRectF = uiElement.getRectF();
                final Paint weatherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                weatherPaint.setFilterBitmap(true);
                // The icon keeps its aspect ratio: the rect's width is used and its bottom
                // ignored, e.g. a 64x48 icon in a 100 wide rect draws 100 by 75 from the rect's
                // top.
                final float radio = (float) weatherBitmap.getHeight() / weatherBitmap.getWidth();
                // A color with non-zero alpha tints the icon with SRC_IN, keeping the icon's
                // shape; a fully transparent fill leaves its own colors.
                if ((fillColor & 0xff000000) != 0) {
                    weatherPaint.setColorFilter(new PorterDuffColorFilter(fillColor,
                            PorterDuff.Mode.SRC_IN));
                }
                canvas.drawBitmap(
                        weatherBitmap,
                        new Rect(0, 0, weatherBitmap.getWidth(), weatherBitmap.getHeight()),
                        new RectF(drawingRectF.left, drawingRectF.top, drawingRectF.right,
                                drawingRectF.top + drawingRectF.width() * radio), weatherPaint);
            } else {
                final Bitmap weatherBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.ic_weather_sunny);
                final RectF drawingRectF = uiElement.getRectF();
                final Paint weatherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                weatherPaint.setFilterBitmap(true);
                final float radio = (float) weatherBitmap.getHeight() / weatherBitmap.getWidth();
                if ((fillColor & 0xff000000) != 0) {
                    weatherPaint.setColorFilter(new PorterDuffColorFilter(fillColor,
                            PorterDuff.Mode.SRC_IN));
                }
                canvas.drawBitmap(
                        weatherBitmap,
                        new Rect(0, 0, weatherBitmap.getWidth(), weatherBitmap.getHeight()),
                        new RectF(drawingRectF.left, drawingRectF.top, drawingRectF.right,
                                drawingRectF.top + drawingRectF.width() * radio), weatherPaint);
            }
        } else {
            // Unlike text and paths, the rectangle shadow always has zero offsets.
            final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setColor(Color.parseColor(uiElement.getColor()));
            rectPaint.setShadowLayer(uiElement.getShadowRadius(), 0, 0,
                    Color.parseColor(uiElement.getShadowColor()));
            final RectF drawingRectF = uiElement.getRectF();
            canvas.drawRect(drawingRectF, rectPaint);
        }
    }

    /**
     * Get the real string
     * @param foregroundInfo the foreground info
     * @param text the text
     * @return the string
     */
    public String getRealString(final ForegroundInfo foregroundInfo, final ImageElement.Text text) {
        // Resolves a text label in priority order. An empty label or null info gives "". A static
        // label is looked up by name among string resources, falling back to the label text. Known
        // labels give their ForegroundInfo field, and any other label is returned as written.
        String result = "";
        final String label = text.mTemplateText;
        if (TextUtils.isEmpty(label) || foregroundInfo == null) {
            result = "";
        } else {
            // Default for location and city when their fields are empty; every other field is
            // returned as is, even when empty or null.
            result = mContext.getResources().getString(R.string.cam_strings_default_location);
            if (!TextUtils.isEmpty(text.mStaticTextLabel)) {
                final int stringId = mContext.getResources().getIdentifier(text.mStaticTextLabel,
                        "string", mContext.getPackageName());
                if (stringId != 0) {
                    result = mContext.getResources().getString(stringId);
                } else {
                    result = label;
                }
            } else if (label.equalsIgnoreCase(ForegroundInfo.DATE_LABEL)) {
                result = foregroundInfo.date;
            } else if (label.equalsIgnoreCase(ForegroundInfo.YEAR_LABEL)) {
                result = foregroundInfo.year;
            } else if (label.equalsIgnoreCase(ForegroundInfo.MONTH_LABEL)) {
                result = foregroundInfo.month;
            } else if (label.equalsIgnoreCase(ForegroundInfo.DAY_LABEL)) {
                result = foregroundInfo.day;
            } else if (label.equalsIgnoreCase(ForegroundInfo.WEEKDAY_LABEL)) {
                result = foregroundInfo.weekday;
            } else if (label.equalsIgnoreCase(ForegroundInfo.LOCATION_LABEL)) {
                if (!TextUtils.isEmpty(foregroundInfo.location)) {
                    result = foregroundInfo.location;
                }
            } else if (label.equalsIgnoreCase(ForegroundInfo.CITY_LABEL)) {
                if (!TextUtils.isEmpty(foregroundInfo.city)) {
                    result = foregroundInfo.city;
                }
            } else if (label.equalsIgnoreCase(ForegroundInfo.STREET_LABEL)) {
                result = foregroundInfo.street;
            } else if (label.equalsIgnoreCase(ForegroundInfo.STREET_NUMBER_LABEL)) {
                result = foregroundInfo.streetNumber;
            } else if (label.equalsIgnoreCase(ForegroundInfo.DISTRICT_LABEL)) {
                result = foregroundInfo.district;
            } else if (label.equalsIgnoreCase(ForegroundInfo.WEATHER_LABEL)) {
                result = foregroundInfo.weatherType;
            } else if (label.equalsIgnoreCase(ForegroundInfo.TEMPERATURE_LABEL)) {
                result = foregroundInfo.temperature;
            } else {
                result = label;
            }
        }
        return result;
    }

    /**
     * Set the real string
     * @param foregroundInfo the foreground info
     * @param label the label
     * @param string the string
     */
    public void setRealString(final ForegroundInfo foregroundInfo, final String label,
            final String string) {
        // Uses the same case-insensitive label matching as getRealString; unknown labels are
        // ignored, static labels are not handled and the integer weather code is never set here.
        if (TextUtils.isEmpty(label) || foregroundInfo == null) {
            return;
        }
        if (label.equalsIgnoreCase(ForegroundInfo.DATE_LABEL)) {
            foregroundInfo.date = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.YEAR_LABEL)) {
            foregroundInfo.year = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.MONTH_LABEL)) {
            foregroundInfo.month = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.DAY_LABEL)) {
            foregroundInfo.day = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.WEEKDAY_LABEL)) {
            foregroundInfo.weekday = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.LOCATION_LABEL)) {
            foregroundInfo.location = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.CITY_LABEL)) {
            foregroundInfo.city = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.STREET_LABEL)) {
            foregroundInfo.street = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.STREET_NUMBER_LABEL)) {
            foregroundInfo.streetNumber = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.DISTRICT_LABEL)) {
            foregroundInfo.district = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.WEATHER_LABEL)) {
            foregroundInfo.weatherType = string;
        } else if (label.equalsIgnoreCase(ForegroundInfo.TEMPERATURE_LABEL)) {
            foregroundInfo.temperature = string;
        }

    }

    /**
     * Set foreground info
     * @param foregroundInfo the foreground info
     */
    public void setForegroundInfo(final ForegroundInfo foregroundInfo) {
        // Replaces the object drawText reads; the caller keeps a reference, so later field changes
        // show on the next draw.
        mForegroundInfo = foregroundInfo;
    }

    /**
     * Get new typeface
     * @param fontFamily the font family
     * @return the new Typeface
     */
    private Typeface newTypeface(final String fontFamily) {
        // Order matters. Handwriting names are matched whole, ignoring case, and then "BoldItalic"
        // is tested before "Bold", which it contains. The bold tests are case-sensitive, while the
        // italic test upper-cases first. Styles 0 to 3 are normal, bold, italic and bold italic,
        // e.g. "SST-BoldItalic" gives 3, "sst-italic" gives 2 and "sst-bold" stays normal.
        Typeface tf = Typeface.create(FONT_SST, 0);
        if (FONT_MYOUNG.equalsIgnoreCase(fontFamily)) {
            if (mHWRFont_Young == null) {
                tf = Typeface.create(FONT_MYOUNG, 0);
                mHWRFont_Young = tf;
            } else {
                tf = mHWRFont_Young;
            }
        } else if (FONT_FINANCE.equalsIgnoreCase(fontFamily)) {
            if (mHWRFont_Finance == null) {
                tf = Typeface.create(FONT_FINANCE, 0);
                mHWRFont_Finance = tf;
            } else {
                tf = mHWRFont_Finance;
            }
        } else if (FONT_MROCKY.equalsIgnoreCase(fontFamily)) {
            if (mHWRFont_Rocky == null) {
                tf = Typeface.create(FONT_MROCKY, 0);
                mHWRFont_Rocky = tf;
            } else {
                tf = mHWRFont_Rocky;
            }
        } else if (fontFamily.contains(FONT_BOLD_ITALIC)) {
            tf = Typeface.create(FONT_SST, 3);
        } else if (fontFamily.contains(FONT_BOLD)) {
            tf = Typeface.create(FONT_SST, 1);
        } else if (fontFamily.toUpperCase(Locale.ROOT).contains(FONT_ITALIC)) {
            tf = Typeface.create(FONT_SST, 2);
        }
        return tf;
    }

    /**
     * Find line for text
     * @param text the template text
     * @param uiElementList the UI element List
     * @return line the line
     */
    public ImageElement.Line findLineForText(final String text,
            final List<ImageElement> uiElementList) {
        // Returns the first LINE element whose decorate text equals the label ignoring case, or
        // null if none; other element types with a matching label are skipped; text must be
        // non-null.
        ImageElement.Line line = null;
        for (final ImageElement uiElement : uiElementList) {
            if (!text.equalsIgnoreCase(uiElement.getDecorateText())) {
                continue;
            }
            switch (uiElement.getType()) {
            case LINE:
                line = uiElement.getLine();
                return line;
            default:
                break;
            }
        }
        return line;
    }

    /**
     * Find cut line for text
     * @param text the template text
     * @param uiElementList the UI element List
     * @return line the line
     */
    public ImageElement.Line findCutLineForText(final String text,
            final List<ImageElement> uiElementList) {
        // Same search as findLineForText, but matches on the element's cut text.
        ImageElement.Line line = null;
        for (final ImageElement uiElement : uiElementList) {
            if (!text.equalsIgnoreCase(uiElement.getCutText())) {
                continue;
            }
            switch (uiElement.getType()) {
            case LINE:
                line = uiElement.getLine();
                return line;
            default:
                break;
            }
        }
        return line;
    }

    /**
     * Load in background
     * @param ratio the ratio
     * @param angle the angle
     */
    public void loadInBackground(final int ratio, final int angle) {
        // An AsyncTask can execute only once, so a new task is created whenever the previous one
        // has already been started.
        if (mLoadSVGTask == null || mLoadSVGTask.getStatus() != AsyncTask.Status.PENDING) {
            mLoadSVGTask = new LoadSVGTask();
        }
        // Arguments are boxed as Object varargs and read back in doInBackground as ratio, then
        // angle; execute must be called from the main thread.
        mLoadSVGTask.execute(ratio, angle);
    }

    /**
     * Clear list
     */
    public void clear() {
        // Empties the cache and frees the bitmap's pixels; the mBitmap reference itself is kept.
        if (mFrameCache != null) {
            mFrameCache.clear();
        }
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    /**
     * LoadSVGTask
     */
    class LoadSVGTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(final Object... params) {
            // A value of -1 matches any template, e.g. ratio -1 with angle 90 parses every
            // template whose angle is 90.
            final Integer ratio = (Integer) params[0];
            final Integer angle = (Integer) params[1];
            // Skipped while mBitmap is null, since parsing needs its size; the results reach the
            // cache through the posted messages in addToCache.
            if (ImageFilterFrameManager.getInstance().getFrames() != null && mBitmap != null) {
                for (final ImageFilterFrameManager.Frame frame
                        : ImageFilterFrameManager.getInstance().getFrames()) {
                    if (frame.getTemplates() != null) {
                        for (final ImageFilterFrameManager.FrameTemplate template
                                : frame.getTemplates()) {
                            if ((ratio == -1 || ratio == template.mRatio)
                                    && (angle == -1 || angle == template.mAngle)) {
                                getImageElementList(template.mSvgId);
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Holds the date, location and weather info shown in frames
     */
    public static class ForegroundInfo {
        /**
         * Template labels, compared ignoring case against each text element's template text.
         */
        public static final String DATE_LABEL = "date";
        public static final String YEAR_LABEL = "year";
        public static final String MONTH_LABEL = "month";
        public static final String DAY_LABEL = "day";
        public static final String WEEKDAY_LABEL = "weekday";
        public static final String LOCATION_LABEL = "location";
        public static final String CITY_LABEL = "city";
        public static final String STREET_LABEL = "street";
        public static final String STREET_NUMBER_LABEL = "streetNumber";
        public static final String DISTRICT_LABEL = "district";
        public static final String WEATHER_LABEL = "weather";
        public static final String TEMPERATURE_LABEL = "temperature";

        /**
         * Empty defaults make unset fields draw as empty text rather than being skipped as null
         * would be.
         */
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
        /**
         * Weather code for drawRect's icon; -1 means none and shows the sunny fallback.
         */
        public int weather = -1;
        public String weatherType = "";
        public String temperature = "";
        /**
         * Null by default, which matches no label, so in edit mode every editable text gets the
         * dashed outline.
         */
        public String highlightLabel;
    }
}
