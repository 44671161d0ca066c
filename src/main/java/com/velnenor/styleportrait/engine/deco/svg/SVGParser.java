package com.velnenor.styleportrait.engine.deco.svg;

import android.content.Context;

import com.velnenor.styleportrait.engine.deco.ImageElement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Parses deco frame SVGs, from a raw resource or from bytes, into image elements laid out for
 * the pane size given to getInstance.
 */
public final class SVGParser {

    /**
     * Enum describing the kind of SVG object to parse; the deco engine parses frames.
     */
    public enum SVGObject { FRAME }

    private static SVGParser mSVGParser;

    private Context mContext;
    private int mPaneViewWidth;
    private int mPaneViewHeight;

    private SVGParser(Context context, int paneViewWidth, int paneViewHeight) {
        mContext = context;
        mPaneViewWidth = paneViewWidth;
        mPaneViewHeight = paneViewHeight;
    }

    public static synchronized SVGParser getInstance(Context context, int paneViewWidth,
            int paneViewHeight) {
        if (mSVGParser == null) {
            mSVGParser = new SVGParser(context, paneViewWidth, paneViewHeight);
        } else {
            mSVGParser.mContext = context;
            mSVGParser.mPaneViewWidth = paneViewWidth;
            mSVGParser.mPaneViewHeight = paneViewHeight;
        }
        return mSVGParser;
    }

    /**
     * @return the instance, or null when none was made yet
     */
    public static synchronized SVGParser getInstance() {
        return mSVGParser;
    }

    public List<ImageElement> parseSVG(int resId, SVGObject svgObject) {
        if (resId == 0 || mContext == null) {
            return new ArrayList<ImageElement>();
        }
        return parse(mContext.getResources().openRawResource(resId));
    }

    public List<ImageElement> parseSVGEx(byte[] svgRes, SVGObject svgObject) {
        if (svgRes == null) {
            return new ArrayList<ImageElement>();
        }
        return parse(new ByteArrayInputStream(svgRes));
    }

    /**
     * Drops the context; the next getInstance with a context sets it again.
     */
    public void clear() {
        mContext = null;
    }

    /** A document that fails to parse gives the elements read before the fault. */
    private List<ImageElement> parse(InputStream in) {
        List<ImageElement> list = new ArrayList<ImageElement>();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            XMLReader xr = spf.newSAXParser().getXMLReader();
            xr.setContentHandler(new SVGFrameHandler(list, mPaneViewWidth, mPaneViewHeight));
            xr.parse(new InputSource(in));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // nothing to release
            }
        }
        return list;
    }
}
