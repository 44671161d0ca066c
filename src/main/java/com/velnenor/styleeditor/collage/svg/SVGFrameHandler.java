/*
 * Parses SVG collage frames with SAX callbacks and appends one ImageElement per rect, polygon,
 * path, line, text or group to the shared element list. The root svg element sets the scale and
 * centering offset that all later geometry passes through, so it must come before the shapes. Open
 * groups are tracked as list indices on a stack. Shapes inherit shadow settings and multiply in
 * opacity from those groups by walking copies of the stack. Text content arrives through
 * characters between the start and end of a text element and is stored in the newest TEXT element.
 */
package com.velnenor.styleeditor.collage.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.Log;

import com.velnenor.styleeditor.collage.ImageElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SVG file parser that adds layout information to ImageElements.
 */
public class SVGFrameHandler extends SVGHandler {

    public static final String CUT_TEXT = "cut-text";
    public static final String DECORATE_TEXT = "decorate-text";

    private static final String TAG = SVGFrameHandler.class.getSimpleName();

    private static final Boolean DEBUG = false;

    /**
     * Centering offset in pane pixels, applied after scaling in pushTransformWitScale; negative
     * when the scaled frame is larger than the pane.
     */
    private float mOffsetX = 0f;
    private float mOffsetY = 0f;

    /**
     * Indices into mElementsList of the open g elements, innermost on top; pushed in startElement
     * and popped in endElement.
     */
    private Stack<Integer> mStack = new Stack<Integer>();

    /**
     * True between the start and end of a <text> element.
     */
    private boolean mInText = false;

    /**
     * Modifies destination for parsed svg files.
     * @param svgElementList List to save ImageElements information to.
     * @param paneViewWidth is used for correct resizing of layouts.
     * @param paneViewHeight is used for correct resizing of layouts.
     */
    public SVGFrameHandler(List<ImageElement> svgElementList, int paneViewWidth, int paneViewHeight) {
        super(svgElementList, paneViewWidth, paneViewHeight);
    }

    /**
     * Adds current element information to internal layout list.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException {

        // Chooses a cover scale and centers the overflow. Example: pane 400x600, svg 200x200:
        // width-fit gives 2, but 2*200 < 600, so the scale becomes 3, offsetX = (400 - 600) / 2 =
        // -100, offsetY = 0 and mWidth = mHeight = 600.
        if (localName.equals("svg")) {
            Float width = getFloatAttr("width", atts);
            if (width == null) {
                width = 0f;
            }

            Float height = getFloatAttr("height", atts);
            if (height == null) {
                height = 0f;
            }

            // A zero or missing width keeps scale 1 instead of dividing by zero.
            if (width == 0) {
                mScale = 1;
            } else {
                mScale = mPaneViewWidth / width;
            }

            if (height != 0 && (mScale * height) < mPaneViewHeight) {
                mScale = mPaneViewHeight / height;

                mOffsetX = (mPaneViewWidth - (mScale * width)) / 2;
                mOffsetY = 0;
            } else {
                mOffsetY = (mPaneViewHeight - (mScale * height)) / 2;
                mOffsetX = 0;
            }

            // Rounded up so the scaled frame size never comes out smaller than the exact product.
            mWidth = (int) FloatMath.ceil(width * mScale);
            mHeight = (int) FloatMath.ceil(height * mScale);
        } else if (localName.equals("rect")) {
            Float x = getFloatAttr("x", atts);
            if (x == null) {
                x = 0f;
            }

            Float y = getFloatAttr("y", atts);
            if (y == null) {
                y = 0f;
            }

            Float width = getFloatAttr("width", atts);
            Float height = getFloatAttr("height", atts);
            if (width == null) {
                width = 0f;
            }
            if (height == null) {
                height = 0f;
            }

            // Missing coordinates default to 0; the rectangle is built in SVG units and then
            // mapped into pane pixels.
            RectF orgRect = new RectF(x, y, x + width, y + height);
            // Only the combined matrix (index 0) is used for geometry.
            Matrix matrixT = pushTransformWitScale(atts)[0];
            if (matrixT != null) {
                matrixT.mapRect(orgRect);
            }

            // The list size is the index this element is about to take, so each element's id is
            // its list position.
            ImageElement imgElement = new ImageElement(
                    orgRect,
                    ImageElement.ElementType.RECT,
                    mWidth,
                    mHeight,
                    mElementsList.size(),
                    false);
            imgElement.setColor(getARGB(localName, atts));
            imgElement.setDecorateText(getStringAttr(DECORATE_TEXT, atts));

            // image-id is optional; without it the element keeps its own default.
            Integer imageId = getIntegerAttr("image-id", atts);
            if (imageId != null) {
                imgElement.setImageId(imageId);
            }

            imgElement.setShadowRadius(getShadowRadius(localName, atts));
            imgElement.setShadowColor(getShadowARGB(localName, atts));
            mElementsList.add(imgElement);
        } else if (localName.equals("polygon")) {
            // Points are read as x,y pairs: the first pair starts the path, each later pair adds a
            // line, and the shape is closed. With fewer than two numbers no element is added.
            NumberParse numbers = getNumberParseAttr("points", atts);

            if (numbers != null) {
                Path p = new Path();
                ArrayList<Float> points = numbers.numbers;
                if (points.size() > 1) {
                    p.moveTo(points.get(0), points.get(1));
                    for (int i = 2; i < points.size(); i += 2) {
                        float x = points.get(i);
                        float y = points.get(i + 1);
                        p.lineTo(x, y);
                    }

                    p.close();

                    Matrix matrixT = pushTransformWitScale(atts)[0];
                    if (matrixT != null) {
                        p.transform(matrixT);
                    }

                    ImageElement imgElement = new ImageElement(
                            p,
                            ImageElement.ElementType.POLYGON,
                            mWidth,
                            mHeight,
                            mElementsList.size(),
                            false);
                    imgElement.setColor(getARGB(localName, atts));
                    imgElement.setDecorateText(getStringAttr(DECORATE_TEXT, atts));
                    imgElement.setShadowRadius(getShadowRadius(localName, atts));
                    imgElement.setShadowColor(getShadowARGB(localName, atts));
                    mElementsList.add(imgElement);
                }
            }
        } else if (localName.equals("path")) {

            // Path data is passed to doPath, and the resulting path is mapped with the same
            // transform, scale and offset as the other shapes.
            Path p = doPath(getStringAttr("d", atts));

            Matrix matrixT = pushTransformWitScale(atts)[0];
            if (matrixT != null) {
                p.transform(matrixT);
            }

            ImageElement imgElement = new ImageElement(
                    p,
                    ImageElement.ElementType.PATH,
                    mWidth,
                    mHeight,
                    mElementsList.size(),
                    false);
            imgElement.setColor(getARGB(localName, atts));
            imgElement.setDecorateText(getStringAttr(DECORATE_TEXT, atts));
            imgElement.setShadowRadius(getShadowRadius(localName, atts));
            // Only path and text elements read shadow offsets; rect, polygon and line elements set
            // radius and color only.
            imgElement.setShadowDx(getShadowOffset("shadow-dx", atts));
            imgElement.setShadowDy(getShadowOffset("shadow-dy", atts));
            imgElement.setShadowColor(getShadowARGB(localName, atts));

            mElementsList.add(imgElement);
        } else if (localName.equals("line")) {
            Float x1 = getFloatAttr("x1", atts);
            Float y1 = getFloatAttr("y1", atts);
            Float x2 = getFloatAttr("x2", atts);
            Float y2 = getFloatAttr("y2", atts);

            // A line with any coordinate missing is skipped entirely.
            if ((x1 != null) && (x2 != null) && (y1 != null) && (y2 != null)) {
                Matrix matrixT = pushTransformWitScale(atts)[0];
                float lineStart[] = new float[] {x1, y1};
                float lineEnd[] = new float[] {x2, y2};

                if (matrixT != null) {
                    matrixT.mapPoints(lineStart);
                    matrixT.mapPoints(lineEnd);
                }

                ImageElement.Line line = new ImageElement.Line(
                        lineStart[0],
                        lineStart[1],
                        lineEnd[0],
                        lineEnd[1]);
                ImageElement imgElement = new ImageElement(
                        line,
                        ImageElement.ElementType.LINE,
                        mWidth,
                        mHeight,
                        mElementsList.size(),
                        false);
                imgElement.setColor(getARGB(localName, atts));
                imgElement.setDecorateText(getStringAttr(DECORATE_TEXT, atts));
                // Cut text is read only for line elements.
                imgElement.setCutText(getStringAttr(CUT_TEXT, atts));
                imgElement.setShadowRadius(getShadowRadius(localName, atts));
                imgElement.setShadowColor(getShadowARGB(localName, atts));
                mElementsList.add(imgElement);
            }
        } else if (localName.equals("text")) {
            ImageElement.Text text = new ImageElement.Text();
            Float fontSize = getFloatAttr("font-size", atts);
            if (fontSize == null) {
                fontSize = 0f;
            }
            // Font size is multiplied by the frame scale directly, since text has no geometry
            // passed through the transform matrix.
            text.mSize = fontSize * mScale;
            text.mFontFamily = getStringAttr("font-family", atts);
            text.mStaticTextLabel = getStringAttr("text-id", atts);

            ImageElement imgElement = new ImageElement(
                    text,
                    ImageElement.ElementType.TEXT,
                    mWidth,
                    mHeight,
                    mElementsList.size(),
                    false);

            Integer alignCenter = getIntegerAttr("align-center", atts);
            if (alignCenter != null) {
                imgElement.setAlignCenter(alignCenter);
            }
            imgElement.setColor(getARGB(localName, atts));
            imgElement.setShadowRadius(getShadowRadius(localName, atts));
            imgElement.setShadowDx(getShadowOffset("shadow-dx", atts));
            imgElement.setShadowDy(getShadowOffset("shadow-dy", atts));
            imgElement.setShadowColor(getShadowARGB(localName, atts));
            mElementsList.add(imgElement);
            // Lets characters fill in this element's template text until the matching end tag.
            mInText = true;
        } else if (localName.equals("g")) {
            // The group's future list index is pushed before it is added, so its descendants can
            // look it up.
            Integer id = mElementsList.size();
            mStack.push(id);

            ImageElement imgElement = new ImageElement(
                    null,
                    ImageElement.ElementType.GROUP,
                    mWidth,
                    mHeight,
                    mElementsList.size(),
                    false);

            Float opacity = getFloatAttr("opacity", atts);
            // Opacity defaults to 1 and is later multiplied into the alpha of every color inside
            // the group.
            opacity = opacity == null ? 1 : opacity;
            imgElement.setOpacity(opacity);

            Float shadowRadius = getFloatAttr("shadow-radius", atts);
            // Stored already scaled, so values inherited from groups are in pane pixels and are
            // not scaled again.
            shadowRadius = shadowRadius == null ? 0 : shadowRadius * mScale;
            imgElement.setShadowRadius(shadowRadius);

            String color = getStringAttr("shadow-fill", atts);
            // An empty value or "none" is stored as an empty string, which the shadow lookups
            // treat as unset.
            if (TextUtils.isEmpty(color) || color.equalsIgnoreCase("none")) {
                color = "";
            }

            imgElement.setShadowColor(color);

            mElementsList.add(imgElement);

        } else {
            // Unknown elements add nothing to the list.
            if (DEBUG) {
                Log.d(TAG, "UNRECOGNIZED SVG COMMAND: " + localName);
            }
        }
    }


    @Override
    public Matrix[] pushTransformWitScale(Attributes atts) {
        Matrix[] matrixs;
        String transform = getStringAttr("transform", atts);
        boolean pushed = transform != null;

        if (pushed) {
            // Parsed transform first, then scale and offset
            Matrix previous = parseTransform(transform);
            Matrix current = new Matrix(previous);

            current.postScale(mScale, mScale);
            current.postTranslate(mOffsetX, mOffsetY);

            matrixs = new Matrix[] {current, previous};
        } else {
            Matrix current = new Matrix();
            current.postScale(mScale, mScale);
            current.postTranslate(mOffsetX, mOffsetY);
            matrixs = new Matrix[] {current};
        }
        return matrixs;
    }


    /**
     * The element's own value is scaled; otherwise the nearest enclosing group with a non-zero
     * radius supplies it, and 0 is used if none does.
     */
    private float getShadowRadius(String style, Attributes atts) {
        Float shadowRadius = getFloatAttr("shadow-radius", atts);

        if (shadowRadius == null) {
            Stack<Integer> temp = (Stack<Integer>) mStack.clone();
            // Zero counts as unset, so a group with radius 0 does not hide an outer group's
            // radius.
            while (!temp.isEmpty() && (shadowRadius == null || shadowRadius == 0f)) {
                Integer id = temp.pop();
                shadowRadius = mElementsList.get(id).getShadowRadius();
            }

            shadowRadius = shadowRadius == null ? 0f : shadowRadius;

        } else {
            shadowRadius *= mScale;
        }

        return shadowRadius;
    }

    /**
     * Same inheritance as getShadowRadius, choosing dx or dy by the attribute name.
     */
    private float getShadowOffset(String type, Attributes atts) {
        Float shadowOffset = getFloatAttr(type, atts);
        if (shadowOffset == null) {
            Stack<Integer> temp = (Stack<Integer>) mStack.clone();
            while (!temp.isEmpty() && (shadowOffset == null || shadowOffset == 0f)) {
                Integer id = temp.pop();
                shadowOffset = type.equals("shadow-dx") ? mElementsList.get(id).getShadowDx()
                        : mElementsList.get(id).getShadowDy();
            }
            shadowOffset = shadowOffset == null ? 0f : shadowOffset;
        } else {
            shadowOffset *= mScale;
        }
        return shadowOffset;
    }

    /**
     * Color comes from the element's own shadow-fill, else from the nearest group with a shadow
     * color, else from the element's fill via getARGB, which already has its alpha. Otherwise the
     * alpha is shadow-opacity times every enclosing group's opacity.
     */
    private String getShadowARGB(String style, Attributes atts) {
        String color = getStringAttr("shadow-fill", atts);

        if (TextUtils.isEmpty(color) || color.equalsIgnoreCase("none")) {
            color = "";
            Stack<Integer> temp = (Stack<Integer>) mStack.clone();
            while (!temp.isEmpty() && TextUtils.isEmpty(color)) {
                Integer id = temp.pop();
                color = mElementsList.get(id).getShadowColor();
            }

            if (TextUtils.isEmpty(color)) {
                return getARGB(style, atts);
            }
        }

        // Example: shadow-opacity 0.5 inside a group with opacity 0.5 gives 0.25, so 255 * 0.25 =
        // 63.75, truncated to 63, which is "3f"; "#000000" becomes "#3f000000".
        Float opacity = getFloatAttr("shadow-opacity", atts);
        opacity = opacity == null ? 1 : opacity;
        Stack<Integer> temp = (Stack<Integer>) mStack.clone();
        while (!temp.isEmpty()) {
            Integer id = temp.pop();
            opacity *= mElementsList.get(id).getOpacity();
        }

        String hex = Integer.toHexString((int) (255 * opacity));
        // A one-digit hex value is padded so the alpha is always two characters, e.g. 5 becomes
        // "05".
        String alpha = "#" + ((hex.length() == 1) ? "0" + hex : hex);

        return color.replace("#", alpha);
    }


    /**
     * A missing fill or "none" gives fully transparent white. Otherwise the element's opacity
     * times all enclosing group opacities becomes an alpha byte placed after the "#".
     */
    private String getARGB(String style, Attributes atts) {
        String color = getStringAttr("fill", atts);

        if (TextUtils.isEmpty(color) || color.equalsIgnoreCase("none")) {
            return "#00FFFFFF";
        }

        Float opacity = getFloatAttr("opacity", atts);
        opacity = opacity == null ? 1 : opacity;
        Stack<Integer> temp = (Stack<Integer>) mStack.clone();
        while (!temp.isEmpty()) {
            Integer id = temp.pop();
            opacity *= mElementsList.get(id).getOpacity();
        }

        String hex = Integer.toHexString((int) (255 * opacity));
        String alpha = "#" + ((hex.length() == 1) ? "0" + hex : hex);

        return color.replace("#", alpha);
    }

    @Override
    public void endElement(String namespaceURI, String localName,
                           String qName) throws SAXException {
        if (localName.equals("g")) {
            // Balances the push made when the group started, so later siblings do not inherit from
            // a closed group.
            mStack.pop();
        }
        if (localName.equals("text")) {
            mInText = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (mInText && mElementsList.size() > 0) {
            ImageElement temp = mElementsList.get(mElementsList.size() - 1);
            if (temp.getType() == ImageElement.ElementType.TEXT && TextUtils.isEmpty(temp.getText().mTemplateText)) {
                temp.getText().mTemplateText = new String(ch, start, length);
            }
        }
    }

}
