package com.velnenor.styleportrait.engine.deco.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.velnenor.styleportrait.engine.deco.ImageElement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SVG handlers: holds the element list and the pane size, and reads attributes,
 * number lists, transforms and path data. Subclasses build the elements.
 */
public class SVGHandler extends DefaultHandler {

    protected List<ImageElement> mElementsList;
    protected float mScale = 1f;
    protected float mPaneViewWidth;
    protected float mPaneViewHeight;
    /** The document size at mScale, set when the svg element is read. */
    protected int mWidth;
    protected int mHeight;

    public SVGHandler(List<ImageElement> elementsList, int paneViewWidth, int paneViewHeight) {
        mElementsList = elementsList;
        mPaneViewWidth = paneViewWidth;
        mPaneViewHeight = paneViewHeight;
    }

    /**
     * The numbers of an attribute value, in order.
     */
    public static class NumberParse {
        public ArrayList<Float> numbers;

        public NumberParse(ArrayList<Float> numbers) {
            this.numbers = numbers;
        }
    }

    protected String getStringAttr(String name, Attributes atts) {
        for (int i = 0; i < atts.getLength(); i++) {
            if (name.equals(atts.getLocalName(i)) || name.equals(atts.getQName(i))) {
                return atts.getValue(i);
            }
        }
        return null;
    }

    /** A number with an optional unit such as "px"; null when absent or not a number. */
    protected Float getFloatAttr(String name, Attributes atts) {
        String v = getStringAttr(name, atts);
        if (v == null) {
            return null;
        }
        ArrayList<Float> numbers = parseNumbers(v);
        return numbers.isEmpty() ? null : numbers.get(0);
    }

    protected Integer getIntegerAttr(String name, Attributes atts) {
        Float v = getFloatAttr(name, atts);
        return v == null ? null : Integer.valueOf(v.intValue());
    }

    protected NumberParse getNumberParseAttr(String name, Attributes atts) {
        String v = getStringAttr(name, atts);
        return v == null ? null : new NumberParse(parseNumbers(v));
    }

    /** The element's own transform followed by the document scale. */
    public Matrix[] pushTransformWitScale(Attributes atts) {
        String transform = getStringAttr("transform", atts);
        Matrix m = transform == null ? new Matrix() : parseTransform(transform);
        m.postScale(mScale, mScale);
        return new Matrix[]{m};
    }

    /** matrix, translate, scale, rotate, skewX and skewY, applied right to left as SVG does. */
    protected Matrix parseTransform(String transform) {
        Matrix result = new Matrix();
        int pos = 0;
        while (true) {
            int open = transform.indexOf('(', pos);
            int close = transform.indexOf(')', open + 1);
            if (open < 0 || close < 0) {
                break;
            }
            String name = transform.substring(pos, open).replace(",", " ").trim();
            ArrayList<Float> n = parseNumbers(transform.substring(open + 1, close));
            Matrix m = new Matrix();
            int count = n.size();
            if (name.equals("matrix") && count >= 6) {
                m.setValues(new float[]{n.get(0), n.get(2), n.get(4), n.get(1), n.get(3), n.get(5),
                        0, 0, 1});
            } else if (name.equals("translate") && count >= 1) {
                m.setTranslate(n.get(0), count > 1 ? n.get(1) : 0f);
            } else if (name.equals("scale") && count >= 1) {
                m.setScale(n.get(0), count > 1 ? n.get(1) : n.get(0));
            } else if (name.equals("rotate") && count >= 1) {
                if (count >= 3) {
                    m.setRotate(n.get(0), n.get(1), n.get(2));
                } else {
                    m.setRotate(n.get(0));
                }
            } else if (name.equals("skewX") && count >= 1) {
                m.setSkew((float) Math.tan(Math.toRadians(n.get(0))), 0);
            } else if (name.equals("skewY") && count >= 1) {
                m.setSkew(0, (float) Math.tan(Math.toRadians(n.get(0))));
            }
            result.preConcat(m);
            pos = close + 1;
        }
        return result;
    }

    /** SVG path data: M L H V C S Q T A Z, absolute and relative. */
    protected Path doPath(String data) {
        Path path = new Path();
        if (data == null) {
            return path;
        }
        List<Object> tokens = tokenize(data);
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char cmd = 'M';
        char last = ' ';
        int i = 0;
        while (i < tokens.size()) {
            if (tokens.get(i) instanceof Character) {
                cmd = (Character) tokens.get(i++);
            }
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0;
            float oy = rel ? y : 0;
            char c = Character.toUpperCase(cmd);
            if (c == 'Z') {
                path.close();
                x = startX;
                y = startY;
                last = c;
                if (i < tokens.size() && !(tokens.get(i) instanceof Character)) {
                    break;
                }
                continue;
            }
            int need = c == 'H' || c == 'V' ? 1 : c == 'C' ? 6 : c == 'S' || c == 'Q' ? 4
                    : c == 'A' ? 7 : 2;
            if (i + need > tokens.size()) {
                break;
            }
            float[] a = new float[need];
            for (int k = 0; k < need; k++) {
                if (!(tokens.get(i + k) instanceof Float)) {
                    return path;
                }
                a[k] = (Float) tokens.get(i + k);
            }
            i += need;
            switch (c) {
                case 'M':
                    x = ox + a[0];
                    y = oy + a[1];
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // further pairs after a move are lines
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + a[0];
                    y = oy + a[1];
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + a[0];
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + a[0];
                    path.lineTo(x, y);
                    break;
                case 'C':
                    path.cubicTo(ox + a[0], oy + a[1], ox + a[2], oy + a[3], ox + a[4], oy + a[5]);
                    ctrlX = ox + a[2];
                    ctrlY = oy + a[3];
                    x = ox + a[4];
                    y = oy + a[5];
                    break;
                case 'S': {
                    float cx = last == 'C' || last == 'S' ? 2 * x - ctrlX : x;
                    float cy = last == 'C' || last == 'S' ? 2 * y - ctrlY : y;
                    path.cubicTo(cx, cy, ox + a[0], oy + a[1], ox + a[2], oy + a[3]);
                    ctrlX = ox + a[0];
                    ctrlY = oy + a[1];
                    x = ox + a[2];
                    y = oy + a[3];
                    break;
                }
                case 'Q':
                    path.quadTo(ox + a[0], oy + a[1], ox + a[2], oy + a[3]);
                    ctrlX = ox + a[0];
                    ctrlY = oy + a[1];
                    x = ox + a[2];
                    y = oy + a[3];
                    break;
                case 'T': {
                    ctrlX = last == 'Q' || last == 'T' ? 2 * x - ctrlX : x;
                    ctrlY = last == 'Q' || last == 'T' ? 2 * y - ctrlY : y;
                    x = ox + a[0];
                    y = oy + a[1];
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                }
                case 'A':
                    arcTo(path, x, y, a[0], a[1], a[2], a[3] != 0, a[4] != 0, ox + a[5], oy + a[6]);
                    x = ox + a[5];
                    y = oy + a[6];
                    break;
                default:
                    return path;
            }
            last = c;
        }
        return path;
    }

    /** An elliptical arc from its end points, turned into centre form for Path.arcTo. */
    private static void arcTo(Path path, float x0, float y0, float rx, float ry, float angle,
            boolean large, boolean sweep, float x1, float y1) {
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0 || (x0 == x1 && y0 == y1)) {
            path.lineTo(x1, y1);
            return;
        }
        double phi = Math.toRadians(angle);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);
        double dx = (x0 - x1) / 2.0;
        double dy = (y0 - y1) / 2.0;
        double px = cos * dx + sin * dy;
        double py = -sin * dx + cos * dy;
        double scale = px * px / (rx * rx) + py * py / (ry * ry);
        if (scale > 1) {
            rx *= Math.sqrt(scale);
            ry *= Math.sqrt(scale);
        }
        double num = rx * rx * ry * ry - rx * rx * py * py - ry * ry * px * px;
        double den = rx * rx * py * py + ry * ry * px * px;
        double coef = Math.sqrt(Math.max(0, num / den)) * (large == sweep ? -1 : 1);
        double cxp = coef * rx * py / ry;
        double cyp = -coef * ry * px / rx;
        double cx = cos * cxp - sin * cyp + (x0 + x1) / 2.0;
        double cy = sin * cxp + cos * cyp + (y0 + y1) / 2.0;
        double start = Math.atan2((py - cyp) / ry, (px - cxp) / rx);
        double end = Math.atan2((-py - cyp) / ry, (-px - cxp) / rx);
        double delta = end - start;
        if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        } else if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        }
        // the arc is drawn unrotated about the centre, then turned by the ellipse's angle
        Matrix unrotate = new Matrix();
        unrotate.setRotate((float) -angle, (float) cx, (float) cy);
        float[] p0 = {x0, y0};
        unrotate.mapPoints(p0);
        Path piece = new Path();
        piece.moveTo(p0[0], p0[1]);
        piece.arcTo(new RectF((float) (cx - rx), (float) (cy - ry), (float) (cx + rx),
                (float) (cy + ry)), (float) Math.toDegrees(start), (float) Math.toDegrees(delta));
        Matrix rotate = new Matrix();
        rotate.setRotate((float) angle, (float) cx, (float) cy);
        piece.transform(rotate);
        path.addPath(piece);
        path.lineTo(x1, y1);
    }

    private static ArrayList<Float> parseNumbers(String s) {
        ArrayList<Float> numbers = new ArrayList<Float>();
        for (Object token : tokenize(s)) {
            if (token instanceof Float) {
                numbers.add((Float) token);
            }
        }
        return numbers;
    }

    /** Splits into Float numbers and Character letters (units such as "px" are dropped). */
    private static List<Object> tokenize(String s) {
        List<Object> tokens = new ArrayList<Object>();
        int i = 0;
        int n = s.length();
        while (i < n) {
            char ch = s.charAt(i);
            if (ch == '-' || ch == '+' || ch == '.' || Character.isDigit(ch)) {
                int start = i++;
                boolean dot = ch == '.';
                while (i < n) {
                    char d = s.charAt(i);
                    if (Character.isDigit(d)) {
                        i++;
                    } else if (d == '.' && !dot) {
                        dot = true;
                        i++;
                    } else if ((d == 'e' || d == 'E') && i + 1 < n
                            && (Character.isDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '-'
                            || s.charAt(i + 1) == '+')) {
                        i += 2;
                        dot = true;
                    } else {
                        break;
                    }
                }
                try {
                    tokens.add(Float.parseFloat(s.substring(start, i)));
                } catch (NumberFormatException e) {
                    // a lone sign or dot
                }
            } else if (Character.isLetter(ch)) {
                int start = i;
                while (i < n && Character.isLetter(s.charAt(i))) {
                    i++;
                }
                if (i - start == 1) {
                    tokens.add(ch);
                }
            } else {
                i++;
            }
        }
        return tokens;
    }
}
