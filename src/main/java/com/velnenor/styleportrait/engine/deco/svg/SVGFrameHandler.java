/*
 * Turns SAX events from an SVG document into a flat list of ImageElement shapes, scaled and offset
 * so the drawing fills a pane of the given size. The svg element must arrive first, because it
 * sets the scale, the offsets and the element width and height that every later shape uses. Each g
 * element adds a GROUP entry to the list and pushes that entry's index on a stack. Shapes inside a
 * group read the stack to multiply in group opacity and to inherit shadow settings, and endElement
 * pops the stack when the group closes. Text content is attached to the latest text element
 * through characters().
 */
package com.velnenor.styleportrait.engine.deco.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.FloatMath;

import com.velnenor.styleportrait.engine.deco.ImageElement;
import com.velnenor.styleportrait.engine.deco.ImageElement.Circle;
import com.velnenor.styleportrait.engine.deco.ImageElement.ElementType;
import com.velnenor.styleportrait.engine.deco.ImageElement.Line;
import com.velnenor.styleportrait.engine.deco.ImageElement.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Load SVG definitions from xml file
 */
public class SVGFrameHandler extends SVGHandler {

    private static final String TAG = SVGFrameHandler.class.getSimpleName();
    private static final boolean DEBUG = false;

    public SVGFrameHandler(List<ImageElement> listImageElements, int width, int height) {
        super(listImageElements, width, height);
    }

    private float mOffsetX = 0;
    private float mOffsetY = 0;
    /**
     * Holds the list indexes of the GROUP entries for the currently open g elements, innermost on
     * top.
     */
    private Stack<Integer> mStack = new Stack<Integer>();
    /** True between the start and end of a <text> element. */
    private boolean mInText = false;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {

        if (localName.equals("svg")) {
            // A missing width or height counts as 0. A zero width keeps scale 1, and a zero height
            // takes the else branch, which centres vertically by half the pane height.
            Float w = getFloatAttr("width", atts);
            if (w == null) w = 0f;
            Float h = getFloatAttr("height", atts);
            if (h == null) h = 0f;

            // calculate scale
            mScale = w == 0f ? 1f : mPaneViewWidth / w;

            // fill surface
            // reset scale along the FitXY mode
            if (h != 0f && h * mScale < mPaneViewHeight) {
                mScale = mPaneViewHeight / h;
                mOffsetX = (mPaneViewWidth - mScale * w) / 2f;
                mOffsetY = 0f;
            } else {
                mOffsetX = 0f;
                mOffsetY = (mPaneViewHeight - mScale * h) / 2f;
            }

            mWidth = (int)FloatMath.ceil(w * mScale);
            mHeight = (int)FloatMath.ceil(h * mScale);
        } else if (localName.equals("rect")) {
            Float _x = getFloatAttr("x", atts);
            if (_x == null) _x = 0f;
            Float _y = getFloatAttr("y", atts);
            if (_y == null) _y = 0f;
            Float _w = getFloatAttr("width", atts);
            Float _h = getFloatAttr("height", atts);
            if (_w == null) _w = 0f;
            if (_h == null) _h = 0f;
            RectF rect = new RectF(_x, _y, _x + _w, _y + _h);
            Matrix m[] = pushTransformWitScale(atts);

            // m[0] always exists here. Android's mapRect stores the bounding box of the mapped
            // rectangle, so a rotated rect becomes its axis-aligned bounds.
            if (m[0] != null) m[0].mapRect(rect);

            ImageElement element = new ImageElement(rect, ElementType.RECT,
                    mWidth, mHeight, mElementsList.size(), false);
            element.setColor(getARGB(localName, atts));
            element.setDecorateText(getStringAttr(SVGFrameHandler.DECORATE_TEXT, atts));

            Integer imageId = getIntegerAttr("image-id", atts);
            if (imageId != null) element.setImageId(imageId);

            element.setShadowRadius(getShadowRadius(localName, atts));
            element.setShadowColor(getShadowARGB(localName, atts));

            mElementsList.add(element);
        } else if (localName.equals("polygon")) {
            NumberParse e = getNumberParseAttr("points", atts);
            if (e != null) {
                Path path = new Path();
                ArrayList<Float> points = e.numbers;
                // Coordinates are read as x,y pairs, and at least two numbers are needed before
                // anything is drawn.
                if (points.size() > 1) {
                    path.moveTo(points.get(0), points.get(1));
                    for (int i = 2; i < points.size(); i += 2) {
                        float x = points.get(i);
                        float y = points.get(i + 1);
                        path.lineTo(x, y);
                    }
                    path.close();

                    Matrix m[] = pushTransformWitScale(atts);
                    if (m[0] != null) path.transform(m[0]);

                    ImageElement element = new ImageElement(path, ElementType.POLYGON, mWidth, mHeight,
                            mElementsList.size(), false);
                    element.setColor(getARGB(localName, atts));
                    element.setDecorateText(getStringAttr(SVGFrameHandler.DECORATE_TEXT, atts));

                    element.setShadowRadius(getShadowRadius(localName, atts));
                    element.setShadowColor(getShadowARGB(localName, atts));

                    mElementsList.add(element);
                }
            }

        } else if (localName.equals("path")) {
            Path path = doPath(getStringAttr("d", atts));
            Matrix m[] = pushTransformWitScale(atts);
            if (m[0] != null) path.transform(m[0]);

            ImageElement element = new ImageElement(path, ElementType.PATH, mWidth, mHeight,
                    mElementsList.size(), false);
            element.setColor(getARGB(localName, atts));
            element.setDecorateText(getStringAttr(SVGFrameHandler.DECORATE_TEXT, atts));

            element.setShadowRadius(getShadowRadius(localName, atts));
            // Only path and text elements read shadow-dx and shadow-dy.
            element.setShadowDx(getShadowOffset("shadow-dx", atts));
            element.setShadowDy(getShadowOffset("shadow-dy", atts));
            element.setShadowColor(getShadowARGB(localName, atts));

            mElementsList.add(element);
        } else if (localName.equals("line")) {
            Float x1 = getFloatAttr("x1", atts);
            Float y1 = getFloatAttr("y1", atts);
            Float x2 = getFloatAttr("x2", atts);
            Float y2 = getFloatAttr("y2", atts);
            // A line missing any of its four coordinates is skipped completely, so no element is
            // added for it.
            if (x1 != null && x2 != null && y1 != null && y2 != null) {
                Matrix m[] = pushTransformWitScale(atts);
                float src[] = {x1, y1};
                float dst[] = {x2, y2};

                if (m[0] != null) {
                    m[0].mapPoints(src);
                    m[0].mapPoints(dst);
                }

                Line l = new Line(src[0], src[1], dst[0], dst[1]);

                ImageElement element = new ImageElement(l, ElementType.LINE, mWidth, mHeight,
                        mElementsList.size(), false);

                element.setColor(getARGB(localName, atts));
                element.setDecorateText(getStringAttr(SVGFrameHandler.DECORATE_TEXT, atts));
                element.setCutText(getStringAttr(SVGFrameHandler.CUT_TEXT, atts));

                element.setShadowRadius(getShadowRadius(localName, atts));
                element.setShadowColor(getShadowARGB(localName, atts));

                mElementsList.add(element);
            }
        } else if (localName.equals("text")) {

            Text text = new Text();
            Float fontSize = getFloatAttr("font-size", atts);
            if (fontSize == null) fontSize = 0f;
            // Font size is multiplied by the document scale only. Any transform attribute is not
            // read for text.
            text.mSize = fontSize * mScale;
            text.mFontFamily = getStringAttr("font-family", atts);
            text.mStaticTextLabel = getStringAttr("text-id", atts);

            ImageElement element = new ImageElement(text, ElementType.TEXT, mWidth, mHeight,
                    mElementsList.size(), false);

            Integer align = getIntegerAttr("align-center", atts);
            if (align != null) element.setAlignCenter(align);

            element.setColor(getARGB(localName, atts));

            element.setShadowRadius(getShadowRadius(localName, atts));
            element.setShadowDx(getShadowOffset("shadow-dx", atts));
            element.setShadowDy(getShadowOffset("shadow-dy", atts));
            element.setShadowColor(getShadowARGB(localName, atts));

            mElementsList.add(element);
            // Marks that text is open, so the character data that follows is stored on this
            // element.
            mInText = true;
        } else if (localName.equals("g")) {

            // The group's own list index is pushed before it is added, so that children can find
            // it through the stack.
            Integer id = mElementsList.size();
            mStack.push(id);
            ImageElement element = new ImageElement(null, ElementType.GROUP,
                    mWidth, mHeight, mElementsList.size(), false);

            Float alpha = getFloatAttr("opacity", atts);
            if (alpha == null) alpha = 1f;
            element.setOpacity(alpha);

            Float radius = getFloatAttr("shadow-radius", atts);
            // The radius is stored already scaled, so children that inherit it use it without
            // scaling it again.
            if (radius == null)
                radius = 0f;
            else
                radius *= mScale;
            element.setShadowRadius(radius);

            String color = getStringAttr("shadow-fill", atts);

            // A missing or "none" shadow color is stored as empty, so the shadow lookups skip this
            // group and keep searching outward.
            if (TextUtils.isEmpty(color) || color.equalsIgnoreCase("none")) {
                color = "";
            }
            element.setShadowColor(color);

            mElementsList.add(element);
        } else if (localName.equals("circle")) {
            Float cx = getFloatAttr("cx", atts);
            Float cy = getFloatAttr("cy", atts);
            Float r = getFloatAttr("r", atts);

            if (cx != null && cy != null && r != null) {
                Matrix m[] = pushTransformWitScale(atts);
                float src[] = {cx, cy};

                if (m[0] != null) {
                    m[0].mapPoints(src);
                    // mapRadius gives a single radius under the matrix, which also covers
                    // non-uniform scales.
                    r = m[0].mapRadius(r);
                }

                Circle l = new Circle(src[0], src[1], r);

                ImageElement element = new ImageElement(l, ElementType.CIRCLE, mWidth, mHeight,
                        mElementsList.size(), false);

                element.setColor(getARGB(localName, atts));

                mElementsList.add(element);
            }
        }
    }

    @Override
    public Matrix[] pushTransformWitScale(Attributes atts) {
        Matrix m[] = null;
        String transform = this.getStringAttr("transform", atts);
        boolean pushTransform = transform != null;

        if (pushTransform) {
            // The SVG transform is applied first in document units, then the pane scale, then the
            // offset in pane pixels. Using postTranslate after postScale keeps the offset from
            // being scaled. The raw parsed matrix is returned as the second entry.
            Matrix temp = parseTransform(transform);
            Matrix transformMatrix = new Matrix(temp);
            transformMatrix.postScale(mScale, mScale);
            transformMatrix.postTranslate(mOffsetX, mOffsetY);
            m = new Matrix[]{transformMatrix, temp};
        } else {
            m = new Matrix[]{new Matrix()};
            m[0].postScale(mScale, mScale);
            m[0].postTranslate(mOffsetX, mOffsetY);
        }

        return m;
    }

    private float getShadowRadius(String localName, Attributes atts) {
        Float radius = getFloatAttr("shadow-radius", atts);
        if (radius == null) {
            // Scans a copy of the stack from the innermost group outward, so mStack is not
            // changed. The first non-null, non-zero radius wins, and if every group has 0 the
            // result is 0. An attribute on the element itself is scaled here, while values
            // inherited from groups were scaled when they were stored.
            Stack<Integer> s = (Stack<Integer>)mStack.clone();
            int id = -1;
            while (!s.isEmpty() && (radius == null || radius == 0)) {
                id = s.pop();
                radius = mElementsList.get(id).getShadowRadius();
            }
            if (radius == null) radius = 0f;
        } else {
            radius *= mScale;
        }
        return radius;
    }

    private float getShadowOffset(String attr, Attributes atts) {
        Float offset = getFloatAttr(attr, atts);
        if (offset == null) {
            Stack<Integer> s = (Stack<Integer>)mStack.clone();
            int id = -1;
            while (!s.isEmpty() && (offset == null || offset == 0)) {
                id = s.pop();
                // The attribute name chooses whether the group's horizontal or vertical shadow
                // offset is inherited.
                offset = attr.equals("shadow-dx") ? mElementsList.get(id).getShadowDx()
                        : mElementsList.get(id).getShadowDy();
            }
            if (offset == null) offset = 0f;
        } else {
            offset *= mScale;
        }
        return offset;
    }

    private String getShadowARGB(String localName, Attributes atts) {

        String argb = getStringAttr("shadow-fill", atts);

        boolean noAlpha = TextUtils.isEmpty(argb) || argb.equalsIgnoreCase("none");

        if (noAlpha) {
            argb = "";
            Stack<Integer> s = (Stack<Integer>)mStack.clone();
            int id = -1;
            // Uses the nearest enclosing group that has a non-empty shadow color. If none is
            // found, the element's fill together with its opacity becomes the shadow color.
            while (!s.isEmpty() && TextUtils.isEmpty(argb)) {
                id = s.pop();
                argb = mElementsList.get(id).getShadowColor();
            }
            if (TextUtils.isEmpty(argb)) {
                // use fill as default if 'shadow-fill' not found
                return getARGB(localName, atts);
            }
        }

        Float alpha = getFloatAttr("shadow-opacity", atts);
        if (alpha == null) alpha = 1f;

        Stack<Integer> s = (Stack<Integer>)mStack.clone();
        // Shadow alpha is shadow-opacity times every enclosing group's opacity. For example, 0.5
        // times 0.8 gives 0.4, and 0.4*255 = 102, so "#ff0000" becomes "#66ff0000".
        while (!s.isEmpty()) {
            int id = s.pop();
            alpha *= mElementsList.get(id).getOpacity();
        }

        String su = Integer.toHexString((int)(alpha * 0xFF));
        // Pads a one-digit alpha, so 0.05 gives 12, written as "0c", which keeps the alpha at two
        // hex digits.
        if (su.length() == 1) {
            su = "0" + su;
        }
        String value = "#" + su;

        argb = argb.replace("#", value);

        return argb;
    }

    private String getARGB(String localName, Attributes atts) {

        String argb = getStringAttr("fill", atts);

        boolean noAlpha = TextUtils.isEmpty(argb) || argb.equalsIgnoreCase("none");

        if (noAlpha) {
            // A missing or "none" fill becomes white with zero alpha.
            argb = "#00FFFFFF";
        } else {
            // group style can take effect
            Float alpha = getFloatAttr("opacity", atts);
            if (alpha == null) alpha = 1f;

            Stack<Integer> s = (Stack<Integer>)mStack.clone();
            while (!s.isEmpty()) {
                int id = s.pop();
                alpha *= mElementsList.get(id).getOpacity();
            }

            String value = Integer.toHexString((int)(alpha * 0xFF));
            if (value.length() == 1) {
                value = "0" + value;
            }
            value = "#" + value;

            // Inserts the alpha bytes right after '#', so that the string reads as ARGB.
            argb = argb.replace("#", value);
        }

        return argb;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("g")) mStack.pop();
        if (localName.equals("text")) mInText = false;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // the first character chunk becomes the template text of the last text element
        if (mInText && mElementsList.size() > 0) {
            ImageElement element = mElementsList.get(mElementsList.size() - 1);

            // Checking for empty keeps any later chunks that SAX delivers for the same text from
            // overwriting the first one.
            if (element.getType() == ElementType.TEXT
                    && TextUtils.isEmpty(element.getText().mTemplateText))
                element.getText().mTemplateText = new String(ch, start, length);
        }
    }

    /**
     * Attribute names read from shapes; cut-text is read only on line elements.
     */
    public static final String CUT_TEXT = "cut-text";
    public static final String DECORATE_TEXT = "decorate-text";
}
