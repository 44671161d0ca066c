package com.velnenor.styleportrait.engine.deco.svg;

import android.graphics.Matrix;
import android.graphics.Path;

import com.velnenor.styleportrait.engine.deco.ImageElement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SVG handlers: holds the element list and the pane size, and reads attributes,
 * number lists, transforms and path data with the collage's SVG helpers. Subclasses build the
 * elements.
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
        return com.velnenor.styleeditor.collage.svg.SVGHandler.getStringAttr(name, atts);
    }

    /** A number with an optional unit such as "px"; null when absent or not a number. */
    protected Float getFloatAttr(String name, Attributes atts) {
        return com.velnenor.styleeditor.collage.svg.SVGHandler.getFloatAttr(name, atts);
    }

    protected Integer getIntegerAttr(String name, Attributes atts) {
        return com.velnenor.styleeditor.collage.svg.SVGHandler.getIntegerAttr(name, atts);
    }

    protected NumberParse getNumberParseAttr(String name, Attributes atts) {
        String v = getStringAttr(name, atts);
        return v == null ? null : new NumberParse(
                com.velnenor.styleeditor.collage.svg.SVGHandler.parseNumbers(v));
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
        return com.velnenor.styleeditor.collage.svg.SVGHandler.parseTransform(transform);
    }

    /** SVG path data: M L H V C S Q T A Z, absolute and relative. */
    protected Path doPath(String data) {
        return com.velnenor.styleeditor.collage.svg.SVGHandler.doPath(data);
    }
}
