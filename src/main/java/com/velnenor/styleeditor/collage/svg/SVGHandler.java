/*
 * Turns a template SVG, read through SAX, into ImageElement panes. The svg root is handled first
 * and sets the scale and scaled size from the pane view; each later shape whose fill
 * SVGParserRules recognizes is mapped through its own transform plus that scale, and its result is
 * stored at the fill's index in fixed arrays (pane shape, type, stroke, unrotated rect and
 * rotation, or an icon center). endDocument then walks the indices in order and appends one
 * element per stored pane to the caller's list, placing the icon rects. Shapes are scaled with
 * whatever mScale holds when they are read, so the root's size must come before them. Static
 * helpers parse numbers, transform lists and path data.
 */
package com.velnenor.styleeditor.collage.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.velnenor.styleeditor.collage.ImageElement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SVG handler for collage templates, and the parsing helpers its subclasses and the style
 * engine's deco SVGHandler share.
 * <p>
 * A template is scaled to fit the pane view, keeping its aspect ratio; the scaled size is the
 * parent size of every element. Shapes (rect, circle, ellipse, polygon, path) whose fill is a grid
 * color of {@link SVGParserRules} are the panes, ordered by that rule; ids are their positions in
 * the list. A shape filled with the rule's cross or delete color marks where the pane's plus or
 * delete icon is centered. Without a mark the plus icon sits in the middle of the pane and the
 * delete icon in its top right corner. A pane with a stroke other than "none" is drawn with an
 * outline. A rotated shape keeps its unrotated rect (the original rect) and its rotation angle.
 */
public class SVGHandler extends DefaultHandler {

    /**
     * A list of numbers read from an attribute such as points.
     */
    public static class NumberParse {
        /**
         * Values in the order they appear; the list may be empty.
         */
        public ArrayList<Float> numbers;

        public NumberParse(ArrayList<Float> numbers) {
            this.numbers = numbers;
        }
    }

    /**
     * Size of every per-index array: an index from SVGParserRules outside 0..5 would raise
     * ArrayIndexOutOfBoundsException.
     */
    private static final int MAX_PANES = 6;

    /**
     * The caller's list. endDocument appends to it, and its size at that moment becomes each new
     * element's id, so elements already in it offset the ids.
     */
    protected List<ImageElement> mElementsList;
    /**
     * Template-to-view factor; it stays 1 when the root lacks a positive width and height.
     */
    protected float mScale = 1;
    /**
     * Scaled template size, rounded up and handed to each element as its parent size; 0 when the
     * root has no usable size.
     */
    protected int mWidth;
    protected int mHeight;
    protected int mPaneViewWidth;
    protected int mPaneViewHeight;

    /**
     * Icon sizes as {width, height}; the short constructor passes zeros, so every icon rect
     * collapses to a point.
     */
    private final int[] mCrossIconSize;
    private final int[] mDeleteIconSize;

    /**
     * Indexed by the number the fill rule yields; a later shape with the same index overwrites the
     * earlier one.
     */
    private final Object[] mPaneShapes = new Object[MAX_PANES];
    private final ImageElement.ElementType[] mPaneTypes = new ImageElement.ElementType[MAX_PANES];
    private final boolean[] mPaneStrokes = new boolean[MAX_PANES];
    private final RectF[] mPaneOriginalRects = new RectF[MAX_PANES];
    private final float[] mPaneRotations = new float[MAX_PANES];
    /**
     * Null until a mark with that index is read; endDocument then falls back to a default
     * position.
     */
    private final float[][] mCrossCenters = new float[MAX_PANES][];
    private final float[][] mDeleteCenters = new float[MAX_PANES][];

    public SVGHandler(List<ImageElement> elements, int paneViewWidth, int paneViewHeight) {
        this(elements, paneViewWidth, paneViewHeight, new int[2], new int[2]);
    }

    /**
     * The icon size arrays are kept as passed, so changes the caller makes before endDocument
     * affect the icon rects.
     */
    public SVGHandler(List<ImageElement> elements, int paneViewWidth, int paneViewHeight,
            int[] crossIconSize, int[] deleteIconSize) {
        mElementsList = elements;
        mPaneViewWidth = paneViewWidth;
        mPaneViewHeight = paneViewHeight;
        mCrossIconSize = crossIconSize;
        mDeleteIconSize = deleteIconSize;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
            Attributes atts) throws SAXException {
        if (localName.equals("svg")) {
            Float width = getFloatAttr("width", atts);
            Float height = getFloatAttr("height", atts);
            if (width != null && height != null && width > 0 && height > 0) {
                // The smaller ratio keeps the aspect: a view of 600x400 and a template of 300x100
                // give min(2, 4) = 2, so mWidth = 600 and mHeight = 200.
                mScale = Math.min(mPaneViewWidth / width, mPaneViewHeight / height);
                mWidth = (int) Math.ceil(width * mScale);
                mHeight = (int) Math.ceil(height * mScale);
            }
            // The root itself never becomes a pane or mark.
            return;
        }
        String fill = getStringAttr("fill", atts);
        // A fill matching several rules counts as a pane first, then as a cross mark, then as a
        // delete mark, following the branch order below.
        int pane = SVGParserRules.getGridIndex(fill);
        int cross = SVGParserRules.getCrossIndex(fill);
        int delete = SVGParserRules.getDeleteIndex(fill);
        if (pane < 0 && cross < 0 && delete < 0) {
            return;
        }
        String transform = getStringAttr("transform", atts);
        // The element's transform alone, without the scale; it is used only to read the rotation
        // angle.
        Matrix own = transform == null ? new Matrix() : parseTransform(transform);
        // Only the first entry, transform plus scale, is used.
        Matrix matrix = pushTransformWitScale(atts)[0];

        Object shape = null;
        ImageElement.ElementType type = null;
        RectF bounds = new RectF();
        if (localName.equals("rect")) {
            // A missing x, y, width or height counts as 0.
            bounds.set(floatOr(getFloatAttr("x", atts)), floatOr(getFloatAttr("y", atts)), 0, 0);
            bounds.right = bounds.left + floatOr(getFloatAttr("width", atts));
            bounds.bottom = bounds.top + floatOr(getFloatAttr("height", atts));
            // True for translations, scales and quarter-turn rotations; any other rotation or a
            // skew turns the rect into a path typed POLYGON.
            if (matrix.rectStaysRect()) {
                RectF rect = new RectF();
                matrix.mapRect(rect, bounds);
                shape = rect;
                type = ImageElement.ElementType.RECT;
            } else {
                Path path = new Path();
                path.addRect(bounds, Path.Direction.CW);
                path.transform(matrix);
                shape = path;
                type = ImageElement.ElementType.POLYGON;
            }
        } else if (localName.equals("circle") || localName.equals("ellipse")) {
            float cx = floatOr(getFloatAttr("cx", atts));
            float cy = floatOr(getFloatAttr("cy", atts));
            Float r = getFloatAttr("r", atts);
            // r wins over rx and ry, so an ellipse given r is read as round.
            float rx = r != null ? r : floatOr(getFloatAttr("rx", atts));
            float ry = r != null ? r : floatOr(getFloatAttr("ry", atts));
            bounds.set(cx - rx, cy - ry, cx + rx, cy + ry);
            float[] center = {cx, cy};
            matrix.mapPoints(center);
            if (localName.equals("circle") && matrix.rectStaysRect()) {
                // mapRadius yields one mean radius, so under an uneven scale such as scale(2,1)
                // the shape stays a circle instead of becoming an oval.
                shape = new ImageElement.Circle(center[0], center[1], matrix.mapRadius(rx));
                type = ImageElement.ElementType.CIRCLE;
            } else if (matrix.rectStaysRect()) {
                RectF oval = new RectF();
                matrix.mapRect(oval, bounds);
                shape = oval;
                type = ImageElement.ElementType.OVAL;
            } else {
                Path path = new Path();
                path.addOval(bounds, Path.Direction.CW);
                path.transform(matrix);
                shape = path;
                // Under a rotation or skew, circles and ellipses become PATH, while rects in the
                // same case are typed POLYGON.
                type = ImageElement.ElementType.PATH;
            }
        } else if (localName.equals("polygon") || localName.equals("path")) {
            Path path;
            if (localName.equals("polygon")) {
                path = new Path();
                NumberParse points = getNumberParseAttr("points", atts);
                // With fewer than two numbers the element is dropped, so no pane or mark is
                // recorded for it.
                if (points == null || points.numbers.size() < 2) {
                    return;
                }
                ArrayList<Float> p = points.numbers;
                path.moveTo(p.get(0), p.get(1));
                // Numbers are taken in pairs; an odd trailing number is ignored.
                for (int i = 2; i + 1 < p.size(); i += 2) {
                    path.lineTo(p.get(i), p.get(i + 1));
                }
                path.close();
                type = ImageElement.ElementType.POLYGON;
            } else {
                // A missing d attribute gives an empty path.
                path = doPath(getStringAttr("d", atts));
                type = ImageElement.ElementType.PATH;
            }
            // Bounds are taken before the transform, in the element's own units, so their width
            // and height feed the unrotated rect below.
            path.computeBounds(bounds, false);
            path.transform(matrix);
            shape = path;
        } else {
            return;
        }

        // The center of the untransformed bounds, mapped into view coordinates; for marks this is
        // the icon center.
        float[] center = {bounds.centerX(), bounds.centerY()};
        matrix.mapPoints(center);
        if (pane >= 0) {
            float[] v = new float[9];
            matrix.getValues(v);
            // Each factor is the length of a mapped unit axis, so rotation does not change it:
            // rotate(90) with a scale of 2 gives MSCALE_X 0 and MSKEW_Y 2, hence sx = 2.
            float sx = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
            float sy = (float) Math.hypot(v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]);
            float halfW = bounds.width() * sx / 2;
            float halfH = bounds.height() * sy / 2;
            own.getValues(v);
            mPaneShapes[pane] = shape;
            mPaneTypes[pane] = type;
            mPaneStrokes[pane] = isStroked(atts);
            // An axis-aligned rect of the scaled size around the mapped center. A 100x50 rect at
            // the origin with rotate(90) and scale 1 has its center (50,25) mapped to (-25,50),
            // giving (-75, 25, 25, 75).
            mPaneOriginalRects[pane] = new RectF(center[0] - halfW, center[1] - halfH,
                    center[0] + halfW, center[1] + halfH);
            // Angle of the mapped x axis of the element's own transform, in degrees: rotate(30)
            // gives 30.
            mPaneRotations[pane] = (float) Math.toDegrees(
                    Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
        } else if (cross >= 0) {
            mCrossCenters[cross] = center;
        } else {
            mDeleteCenters[delete] = center;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Indices are walked in ascending order and empty ones are skipped, so with panes 0 and 2
        // only, they get the consecutive ids n and n+1, where n is the list's starting size.
        for (int i = 0; i < MAX_PANES; i++) {
            if (mPaneShapes[i] == null) {
                continue;
            }
            ImageElement element = new ImageElement(mPaneShapes[i], mPaneTypes[i], mWidth, mHeight,
                    mElementsList.size(), mPaneStrokes[i]);
            RectF position = element.getPositionRectFForDraw();
            element.setOrignalRect(mPaneOriginalRects[i]);
            element.setRotation(mPaneRotations[i]);

            // Without a cross mark the plus icon is centered in the element's draw rect.
            float[] plus = mCrossCenters[i] != null ? mCrossCenters[i]
                    : new float[] {position.centerX(), position.centerY()};
            element.setPlusRect(iconRect(plus[0], plus[1], mCrossIconSize));

            float[] delete = mDeleteCenters[i];
            if (delete == null) {
                // The default delete icon sits a quarter of its width in from the top right
                // corner: with a 40x40 icon and a draw rect whose right is 300 and top is 100, the
                // center is (270,130) and the rect runs from 250 to 290 and from 110 to 150.
                float inset = mDeleteIconSize[0] / 4f;
                delete = new float[] {position.right - inset - mDeleteIconSize[0] / 2f,
                        position.top + inset + mDeleteIconSize[1] / 2f};
            }
            element.setDeleteRect(iconRect(delete[0], delete[1], mDeleteIconSize));
            mElementsList.add(element);
        }
    }

    /**
     * A rect of the given {width, height} centered on (cx, cy).
     */
    private static RectF iconRect(float cx, float cy, int[] size) {
        return new RectF(cx - size[0] / 2f, cy - size[1] / 2f, cx + size[0] / 2f,
                cy + size[1] / 2f);
    }

    private static float floatOr(Float value) {
        return value == null ? 0f : value;
    }

    private boolean isStroked(Attributes atts) {
        String stroke = getStringAttr("stroke", atts);
        // Any value but "none", in any case, counts as stroked, an empty value included.
        return stroke != null && !stroke.equalsIgnoreCase("none");
    }

    /**
     * Returns the element's matrix: its own transform, if any, followed by the template's scale.
     * The second entry, present only with a transform, is the transform alone.
     */
    public Matrix[] pushTransformWitScale(Attributes atts) {
        String transform = getStringAttr("transform", atts);
        Matrix current = new Matrix();
        if (transform == null) {
            // postScale comes after the element's transform, so its translations are scaled as
            // well.
            current.postScale(mScale, mScale);
            return new Matrix[] {current};
        }
        Matrix previous = parseTransform(transform);
        current.set(previous);
        current.postScale(mScale, mScale);
        return new Matrix[] {current, previous};
    }

    public static String getStringAttr(String name, Attributes attributes) {
        int n = attributes.getLength();
        for (int i = 0; i < n; i++) {
            // Matches either the local or the qualified name; the first matching attribute wins.
            if (attributes.getLocalName(i).equals(name) || attributes.getQName(i).equals(name)) {
                return attributes.getValue(i);
            }
        }
        return null;
    }

    /**
     * Reads a number, ignoring a unit after it ("12px" gives 12). Null when absent or not a
     * number.
     */
    public static Float getFloatAttr(String name, Attributes attributes) {
        String value = getStringAttr(name, attributes);
        if (value == null) {
            return null;
        }
        ArrayList<Float> numbers = parseNumbers(value);
        // Only the first number counts: "12px" gives 12, and "px" gives null.
        return numbers.isEmpty() ? null : numbers.get(0);
    }

    public static Integer getIntegerAttr(String name, Attributes attributes) {
        Float value = getFloatAttr(name, attributes);
        // intValue truncates toward zero: "2.9" gives 2 and "-2.9" gives -2.
        return value == null ? null : Integer.valueOf(value.intValue());
    }

    protected NumberParse getNumberParseAttr(String name, Attributes attributes) {
        String value = getStringAttr(name, attributes);
        return value == null ? null : new NumberParse(parseNumbers(value));
    }

    /**
     * Reads the numbers of a list separated by spaces or commas, also where a sign or a second
     * decimal point starts the next number ("1-2.5.5" is 1, -2.5, 0.5).
     */
    public static ArrayList<Float> parseNumbers(String s) {
        ArrayList<Float> numbers = new ArrayList<Float>();
        // One-element array used as a cursor that nextNumber advances between calls.
        int[] pos = {0};
        Float f;
        // Stops at the first text that is not a number, as nextNumber does not move past it: "1 2
        // x 3" gives [1, 2].
        while ((f = nextNumber(s, pos)) != null) {
            numbers.add(f);
        }
        return numbers;
    }

    private static Float nextNumber(String s, int[] pos) {
        int i = pos[0];
        int n = s.length();
        // Any run of whitespace and commas separates numbers, so "1,,2" gives [1, 2].
        while (i < n && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')) {
            i++;
        }
        int start = i;
        // A sign is accepted only as the first character of a number.
        if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
            i++;
        }
        boolean digits = false;
        boolean dot = false;
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                digits = true;
            } else if (c == '.' && !dot) {
                dot = true;
            } else if ((c == 'e' || c == 'E') && digits && i + 1 < n
                    && (Character.isDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '-'
                    || s.charAt(i + 1) == '+')) {
                // Skips the e; the step at the end of the loop then takes the sign or digit after
                // it. Setting dot means a later '.' ends the number: "1e-3.5" gives 0.001 and then
                // 0.5.
                i++;
                dot = true;
            } else {
                break;
            }
            i++;
        }
        if (!digits) {
            // A lone sign or dot is not a number: null is returned and the cursor stays put.
            return null;
        }
        // The cursor moves only when a number is returned.
        pos[0] = i;
        return Float.parseFloat(s.substring(start, i));
    }

    /**
     * Parses a transform list (matrix, translate, scale, rotate, skewX, skewY), applied as SVG
     * does: the rightmost transform acts on the points first.
     */
    public static Matrix parseTransform(String s) {
        Matrix matrix = new Matrix();
        int i = 0;
        while (i < s.length()) {
            int open = s.indexOf('(', i);
            int close = s.indexOf(')', open + 1);
            // Parsing stops at the first function without a matching pair of parentheses;
            // functions read before it are kept.
            if (open < 0 || close < 0) {
                break;
            }
            // Commas between functions are dropped from the name, so "translate(10,0), scale(2)"
            // reads both.
            String name = s.substring(i, open).replace(",", " ").trim();
            ArrayList<Float> a = parseNumbers(s.substring(open + 1, close));
            Matrix m = new Matrix();
            if (name.equals("matrix") && a.size() == 6) {
                // SVG's matrix(a b c d e f) maps to the rows [a c e; b d f; 0 0 1] of an Android
                // matrix.
                m.setValues(new float[] {a.get(0), a.get(2), a.get(4), a.get(1), a.get(3), a.get(5),
                        0, 0, 1});
            } else if (name.equals("translate") && a.size() > 0) {
                m.setTranslate(a.get(0), a.size() > 1 ? a.get(1) : 0);
            } else if (name.equals("scale") && a.size() > 0) {
                m.setScale(a.get(0), a.size() > 1 ? a.get(1) : a.get(0));
            } else if (name.equals("rotate") && a.size() > 0) {
                if (a.size() > 2) {
                    // A center is used only with three numbers; with two, the rotation is about
                    // the origin and the second number is ignored.
                    m.setRotate(a.get(0), a.get(1), a.get(2));
                } else {
                    m.setRotate(a.get(0));
                }
            } else if (name.equals("skewX") && a.size() > 0) {
                m.setSkew((float) Math.tan(Math.toRadians(a.get(0))), 0);
            } else if (name.equals("skewY") && a.size() > 0) {
                m.setSkew(0, (float) Math.tan(Math.toRadians(a.get(0))));
            }
            // An unknown name or a wrong number of arguments leaves m as identity, so that
            // function has no effect. preConcat makes later functions act on points first:
            // "translate(10,0) scale(2)" maps (1,0) to (12,0).
            matrix.preConcat(m);
            i = close + 1;
        }
        return matrix;
    }

    /**
     * Builds a path from SVG path data: moves, lines, cubic and quadratic curves with their smooth
     * forms, elliptical arcs and close, absolute and relative.
     */
    public static Path doPath(String d) {
        Path path = new Path();
        if (d == null) {
            return path;
        }
        int[] pos = {0};
        // Numbers before any letter are read as a moveto.
        char command = 'M';
        float x = 0, y = 0, startX = 0, startY = 0, lastCtrlX = 0, lastCtrlY = 0;
        char previous = ' ';
        int n = d.length();
        while (true) {
            while (pos[0] < n && (Character.isWhitespace(d.charAt(pos[0]))
                    || d.charAt(pos[0]) == ',')) {
                pos[0]++;
            }
            if (pos[0] >= n) {
                break;
            }
            char c = d.charAt(pos[0]);
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                command = c;
                pos[0]++;
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            } else if (command == 'Z' || command == 'z') {
                break; // numbers after a close are an error: the path ends there
            }
            boolean rel = Character.isLowerCase(command);
            // Relative commands add the current point as it was before this segment.
            float ox = rel ? x : 0;
            float oy = rel ? y : 0;
            char upper = Character.toUpperCase(command);
            if (upper == 'Z') {
                // Close returns the current point to the subpath start, so the next relative
                // command measures from there.
                path.close();
                x = startX;
                y = startY;
                previous = 'Z';
                continue;
            }
            // Arguments per command: 7 for A, 6 for C, 4 for S and Q, 1 for H and V, and 2 for the
            // rest.
            float[] a = new float[upper == 'A' ? 7 : upper == 'C' ? 6 : upper == 'S' || upper == 'Q'
                    ? 4 : upper == 'H' || upper == 'V' ? 1 : 2];
            for (int k = 0; k < a.length; k++) {
                Float f = nextNumber(d, pos);
                if (f == null) {
                    // A missing argument ends parsing, keeping the segments already added.
                    return path;
                }
                a[k] = f;
            }
            switch (upper) {
                case 'M':
                    x = a[0] + ox;
                    y = a[1] + oy;
                    startX = x;
                    startY = y;
                    path.moveTo(x, y);
                    break;
                case 'L':
                    x = a[0] + ox;
                    y = a[1] + oy;
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = a[0] + ox;
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = a[0] + oy;
                    path.lineTo(x, y);
                    break;
                case 'C':
                    path.cubicTo(a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy, a[4] + ox, a[5] + oy);
                    lastCtrlX = a[2] + ox;
                    lastCtrlY = a[3] + oy;
                    x = a[4] + ox;
                    y = a[5] + oy;
                    break;
                case 'S': {
                    // Only after C or S is the first control point the reflection of the last one
                    // about the current point: ending at (10,0) with a last control at (8,2), the
                    // next S starts with control (12,-2). Otherwise it is the current point.
                    boolean smooth = previous == 'C' || previous == 'S';
                    float c1x = smooth ? 2 * x - lastCtrlX : x;
                    float c1y = smooth ? 2 * y - lastCtrlY : y;
                    path.cubicTo(c1x, c1y, a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy);
                    lastCtrlX = a[0] + ox;
                    lastCtrlY = a[1] + oy;
                    x = a[2] + ox;
                    y = a[3] + oy;
                    break;
                }
                case 'Q':
                    path.quadTo(a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy);
                    lastCtrlX = a[0] + ox;
                    lastCtrlY = a[1] + oy;
                    x = a[2] + ox;
                    y = a[3] + oy;
                    break;
                case 'T': {
                    boolean smooth = previous == 'Q' || previous == 'T';
                    // The reflected control is stored so that a following T can reflect it again.
                    lastCtrlX = smooth ? 2 * x - lastCtrlX : x;
                    lastCtrlY = smooth ? 2 * y - lastCtrlY : y;
                    x = a[0] + ox;
                    y = a[1] + oy;
                    path.quadTo(lastCtrlX, lastCtrlY, x, y);
                    break;
                }
                case 'A':
                    // A nonzero flag counts as true; the radii and angle are never offset, even
                    // for the relative a.
                    arcTo(path, x, y, a[0], a[1], a[2], a[3] != 0, a[4] != 0, a[5] + ox, a[6] + oy);
                    x = a[5] + ox;
                    y = a[6] + oy;
                    break;
                default:
                    // A letter that is not an SVG path command ends the path with what was built
                    // so far.
                    return path;
            }
            // Remembered so that S and T know whether the previous segment was a curve of their
            // kind.
            previous = upper;
        }
        return path;
    }

    /**
     * Adds an SVG elliptical arc, converted to its center form (SVG 1.1, appendix F.6.5).
     */
    private static void arcTo(Path path, float x1, float y1, float rx, float ry, float angle,
            boolean largeArc, boolean sweep, float x2, float y2) {
        // A zero radius or identical end points fall back to a straight line.
        if (rx == 0 || ry == 0 || (x1 == x2 && y1 == y2)) {
            path.lineTo(x2, y2);
            return;
        }
        double phi = Math.toRadians(angle);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);
        double dx = (x1 - x2) / 2.0;
        double dy = (y1 - y2) / 2.0;
        // Half the chord, rotated by minus the ellipse angle into the ellipse's own axes.
        double x1p = cos * dx + sin * dy;
        double y1p = -sin * dx + cos * dy;
        double arx = Math.abs(rx);
        double ary = Math.abs(ry);
        double lambda = (x1p * x1p) / (arx * arx) + (y1p * y1p) / (ary * ary);
        // lambda above 1 means the radii are too small to reach the end point; both are scaled by
        // sqrt(lambda) until the end points just fit.
        if (lambda > 1) {
            arx *= Math.sqrt(lambda);
            ary *= Math.sqrt(lambda);
        }
        double num = arx * arx * ary * ary - arx * arx * y1p * y1p - ary * ary * x1p * x1p;
        double den = arx * arx * y1p * y1p + ary * ary * x1p * x1p;
        // max(0, ...) keeps rounding from giving a negative root; equal large-arc and sweep flags
        // take the center on the other side of the chord.
        double coef = Math.sqrt(Math.max(0, num / den)) * (largeArc == sweep ? -1 : 1);
        double cxp = coef * arx * y1p / ary;
        double cyp = -coef * ary * x1p / arx;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0;
        double cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;
        double start = Math.atan2((y1p - cyp) / ary, (x1p - cxp) / arx);
        double end = Math.atan2((-y1p - cyp) / ary, (-x1p - cxp) / arx);
        double sweepAngle = end - start;
        // Sweep true needs a positive angle and sweep false a negative one; a full turn is added
        // or removed to meet that.
        if (sweep && sweepAngle < 0) {
            sweepAngle += 2 * Math.PI;
        } else if (!sweep && sweepAngle > 0) {
            sweepAngle -= 2 * Math.PI;
        }
        // Up to four cubic segments of at most 90 degrees each.
        int segments = (int) Math.ceil(Math.abs(sweepAngle) / (Math.PI / 2) - 1e-6);
        double delta = sweepAngle / segments;
        // Control point distance for a cubic that follows a circular arc of angle delta: a 90
        // degree segment gives 4/3 * tan(22.5 degrees), about 0.5523.
        double k = 4.0 / 3.0 * Math.tan(delta / 4);
        double t = start;
        for (int i = 0; i < segments; i++) {
            double t2 = t + delta;
            // Points on the unrotated ellipse relative to its center; each is then rotated by the
            // ellipse angle and moved to the center when passed to cubicTo.
            double ax = arx * Math.cos(t), ay = ary * Math.sin(t);
            double bx = arx * Math.cos(t2), by = ary * Math.sin(t2);
            double c1x = ax - k * arx * Math.sin(t), c1y = ay + k * ary * Math.cos(t);
            double c2x = bx + k * arx * Math.sin(t2), c2y = by - k * ary * Math.cos(t2);
            path.cubicTo((float) (cx + cos * c1x - sin * c1y), (float) (cy + sin * c1x + cos * c1y),
                    (float) (cx + cos * c2x - sin * c2y), (float) (cy + sin * c2x + cos * c2y),
                    (float) (cx + cos * bx - sin * by), (float) (cy + sin * bx + cos * by));
            t = t2;
        }
    }
}
