package com.velnenor.styleeditor.collage.svg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.ImageElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A parser which parses SVG files and produces a list with image elements to display on screen.
 */
public final class SVGParser {

    /**
     * Enum describing the kind of SVG object to parse.
     */
    public enum SVGObject { COLLAGE, FRAME }

    private Context mContext;

    private int mPaneViewWidth;
    private int mPaneViewHeight;

    private final int[] mCrossIconSize = new int[2];

    private final int[] mDeleteIconSize = new int[2];

    /**
     * The singleton instance.
     */
    private static SVGParser mSVGParser;

    /**
     * Context and both icon sizes are fixed by the first call; later getInstance calls only
     * replace the pane size.
     */
    private SVGParser(Context context, int paneViewWidth, int paneViewHeight) {
        super();

        mContext = context;
        mPaneViewWidth = paneViewWidth;
        mPaneViewHeight = paneViewHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap is allocated; outWidth and outHeight receive
        // the drawable's size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.collage_plus, options);

        mCrossIconSize[0] = options.outWidth;
        mCrossIconSize[1] = options.outHeight;

        // The same options object is reused: inJustDecodeBounds is still true and the out fields
        // are overwritten with the delete icon's size.
        BitmapFactory.decodeResource(context.getResources(), R.drawable.collage_delete, options);

        mDeleteIconSize[0] = options.outWidth;
        mDeleteIconSize[1] = options.outHeight;
    }

    /**
     * Returns the SVGParser instance, creating it on first use.
     *
     * @param context - The Context.
     * @param paneViewWidth - The width of the parse pane.
     * @param paneViewHeight - The height of the parse pane.
     * @return the instance of the SVGParser class
     */
    public static SVGParser getInstance(Context context, int paneViewWidth, int paneViewHeight) {
        if (mSVGParser == null) {
            mSVGParser = new SVGParser(context, paneViewWidth, paneViewHeight);
        } else {
            // The context passed here is ignored once the instance exists.
            mSVGParser.update(paneViewWidth, paneViewHeight);
        }

        return mSVGParser;
    }

    /**
     * Method to updates the view sizes.
     *
     * @param paneViewWidth - The width of the parse pane.
     * @param paneViewHeight - The height of the parse pane.
     */
    private void update(int paneViewWidth, int paneViewHeight) {
        mPaneViewWidth = paneViewWidth;
        mPaneViewHeight = paneViewHeight;
    }

    /**
     * Parses an SVG file to an image element list.
     *
     * @param resId - Resource id of the SVG resource
     * @param svgObject - Could be a collage or a frame object.
     *
     * @return an ImageElement list to later be able to display it.
     */
    public List<ImageElement> parseSVG(int resId, SVGObject svgObject) {
        List<ImageElement> list = new ArrayList<ImageElement>();

        // A resource id of 0 is never valid, so an empty list is returned without parsing.
        if (resId != 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // The handlers match element names by local name, which only a namespace-aware parser
            // reports (Android's own parser does so by default).
            spf.setNamespaceAware(true);

            try {
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                SVGHandler handler;
                if (svgObject == SVGObject.FRAME) {
                    // Frames are parsed without the icon sizes, which only the collage handler
                    // uses.
                    handler = new SVGFrameHandler(list, mPaneViewWidth, mPaneViewHeight);
                } else {
                    handler = new SVGHandler(list, mPaneViewWidth, mPaneViewHeight, mCrossIconSize,
                            mDeleteIconSize);
                }
                xr.setContentHandler(handler);
                InputStream is = mContext.getResources().openRawResource(resId);
                try {
                    InputSource inSource = new InputSource(is);
                    // The handler appends to the list while parsing, so after a failure the list may
                    // still hold the elements read before it.
                    xr.parse(inSource);
                } finally {
                    is.close();
                }
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Parses an SVG file to an image element list.
     *
     * @param resId resource id of the SVG resource
     * @return An ImageElement list that can be displayed
     */
    public List<ImageElement> parseSVG(int resId) {
        return parseSVG(resId, SVGObject.COLLAGE);
    }
}
