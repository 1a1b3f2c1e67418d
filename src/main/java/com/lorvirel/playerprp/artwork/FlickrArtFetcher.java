/*
 * Asks the Flickr REST API for photos from one group pool, optionally filtered by a tag, and wraps
 * the first page of results in a PagedArtList returned as an ItemSource. fetchGenreArt builds the
 * query string, opens the connection and streams the XML response through a SAX parser into
 * PhotosXmlHandler. It then reads the total and page counts from the handler and stores the parsed
 * photos in the list. A null tag or any failure during the request or parsing gives null.
 * getInstance returns one shared object, while getGenreArt is static.
 */
package com.lorvirel.playerprp.artwork;

import android.util.Log;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.utils.EncodingUtils;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.SAXParser;

public final class FlickrArtFetcher {

    private static final String SERVICE_URL = "https://api.flickr.com/services/rest/";
    private static final String GROUP_ID = "908425%40N22";
    private static final String API_KEY = "YOUR_FLICKR_API_KEY";
    private static final String PAGE = "&page=";
    private static final String PER_PAGE = "&per_page=";
    private static final String IMG_PARAMS = "&extras=o_dims%2C+url_sq%2C+url_t%2C+url_s%2C+url_m%2C+url_o%2C+views";
    private static final String GROUP_ID_PARAM = "&group_id=";
    private static final String TAGS_PARAM = "&tags=";
    private static final String API_KEY_PREFIX = "&api_key=";
    private static final String METHOD = "?method=flickr.groups.pools.getPhotos";
    private static final FlickrArtFetcher instance = new FlickrArtFetcher();

    private FlickrArtFetcher() {
    }

    public static FlickrArtFetcher getInstance() {
        return instance;
    }

    private static ItemSource fetchGenreArt(String tag) {

        if (tag == null) {
            return null;
        }

        final StringBuilder urlStr = new StringBuilder(SERVICE_URL + METHOD);
        urlStr.append(GROUP_ID_PARAM).append(GROUP_ID);

        // An empty tag adds no tags parameter, so the query goes to the whole pool.
        if (!"".equals(tag)) {
            urlStr.append(TAGS_PARAM).append(EncodingUtils.encodeUrl(tag));
        }

        urlStr.append(IMG_PARAMS);

        // Only the first page of 20 photos is requested; page also appears in the error log below.
        final int perPage = 20;
        final int page = 1;
        urlStr.append(PER_PAGE).append(perPage).append(PAGE).append(page).append(API_KEY_PREFIX).append(API_KEY);

        BufferedInputStream in = null;
        try {
            final URLConnection connection = new URL(urlStr.toString()).openConnection();
            // Connecting may take up to 5 seconds before an exception ends the call.
            connection.setConnectTimeout(5000);
            connection.connect();

            in = new BufferedInputStream(connection.getInputStream(), 8192);

            final SAXParser parser = EncodingUtils.newSaxParser();
            final PhotosXmlHandler handler = new PhotosXmlHandler();
            parser.parse(in, handler);

            int total = 0, pages = 0;
            // Integer.parseInt throws NumberFormatException for a null or non-numeric value. The
            // fallback then counts the parsed photos as the total and reports one page if there
            // are any. If total parses but pages does not, total is still replaced by the photo
            // count.
            try {
                total = Integer.parseInt(handler.getTotal());
                pages = Integer.parseInt(handler.getPages());
            } catch (NumberFormatException e) {
                List photos = handler.getPhotos();
                if (photos != null) {
                    total = photos.size();
                } else {
                    total = 0;
                }
                if (total > 0) {
                    pages = 1;
                }
            }

            // The list is built from the counts even when they are 0, and it keeps the tag.
            final PagedArtList pagedList = new PagedArtList(total, pages, tag);

            // Photos are stored only when getPageCount() is positive; otherwise the list goes back
            // to the caller empty.
            if (pagedList.getPageCount() > 0) {

                final boolean ascendingSort = pagedList.moveToFirstPage();

                List photos;
                if (page <= pagedList.getPageCount()) {
                    if (ascendingSort) {
                        photos = handler.getPhotos();
                    } else {
                        photos = handler.getPhotos();
                    }
                } else {
                    if (ascendingSort) {
                        photos = handler.getPhotos();
                    } else {
                        photos = handler.getPhotos();
                    }
                }
                pagedList.storePage(photos);
            }
            return pagedList;

        } catch (Exception e) {
            // Any exception from the connection, stream or parser lands here, and the caller gets
            // null instead of a partial list.
            Log.e("FlickrArt", "getGenreArt - Flickr call failed: tag=" + tag + ",page=" + page, e);
            return null;

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Public entry point that needs no instance.
     */
    public static ItemSource getGenreArt(String tag) {
        return fetchGenreArt(tag);
    }
}
