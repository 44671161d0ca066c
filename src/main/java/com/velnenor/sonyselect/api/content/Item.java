package com.velnenor.sonyselect.api.content;

import com.velnenor.sonyselect.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Superclass for all Items.
 */
public abstract class Item {

    /** Id generate by the provider. 0 if not set */
    public long id;
    /** Id of the list this item belongs to. 0 if not set */
    public long listId;
    /** Link objects */
    public List<Link> links;
    /** The content type of this item */
    public String type;


    /**
     * Protect against instantiation of this base class
     */
    protected Item() {

    }

    /**
     * Gets the Url for a particular link.
     * @param rel The rel of the link to find.
     * @return url, never null.
     */
    public String getLinkUrl(String rel) {
        // A blank rel or no links gives "" rather than null, keeping the never-null contract.
        if (Utils.isEmpty(rel) || Utils.isEmpty(links)) {
            return "";
        }

        for (Link link : links) {
            if (!Utils.isEmpty(link.rel) && rel.equals(link.rel)) {
                // Only the first link with a matching rel counts; if its href is empty the search
                // still ends with "".
                return Utils.isEmpty(link.href) ? "" : link.href;
            }
        }

        return "";
    }

    /**
     * Gets the first Link-object for a particular rel.
     *
     * @param rel The rel of the desired link.
     * @return The desired Link, or null if no Link was found.
     */
    public Link getLink(String rel) {
        if (Utils.isEmpty(rel) || Utils.isEmpty(links)) {
            return null;
        }

        for (Link link : links) {
            if (!Utils.isEmpty(link.rel) && rel.equals(link.rel)) {
                return link;
            }
        }

        return null;
    }

    /**
     * Gets all Urls for a particular link type.
     * @param rel The rel of the link to find.
     * @return array of urls, never null.
     */
    public String[] getLinkUrls(String rel) {
        List<String> hrefList = new ArrayList<String>();

        // With a blank rel or no links the result is a zero-length array, never null.
        if (Utils.isEmpty(rel) || Utils.isEmpty(links)) {
            return hrefList.toArray(new String[]{});
        }

        for (Link link : links) {
            if (!Utils.isEmpty(link.rel) && rel.equals(link.rel)) {
                // Unlike getLinkUrl, href is added as is, so entries may be null or empty; the
                // order follows the links list.
                hrefList.add(link.href);
            }
        }
        return hrefList.toArray(new String[]{});
    }

    /**
     * Link contains information of strings for HTTP links.
     */
    public static final class Link {
        /** Href is a HTTP string */
        public String href;

        /** Relation information */
        public String rel;

        /** Id of the link */
        public String id;

        /**
         * Only Item, as the enclosing class, can construct a Link.
         */
        private Link() {}
    }

}
