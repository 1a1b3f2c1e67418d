/*
 * Queries the Last.fm web API over HTTPS and turns its JSON replies into Artwork and
 * ArtworkCatalog models, or, for album searches, into a PagedAlbumList. getAlbumInfo and
 * getArtistInfo each build a lookup URL, read the whole body with fixed timeouts and pass the
 * matching JSON object to parseAlbum or parseArtist. searchAlbums either delegates to getAlbumInfo
 * when an artist is known or runs album.search and parses each match with parseAlbum. The two
 * lookups share a three-way result: a parsed model, the model class's shared INSTANCE when there
 * is nothing to parse, or null when building the URL, connecting, reading or parsing throws.
 */
package com.lorvirel.playerprp.artwork;

import android.util.Log;

import com.lorvirel.playerprp.ItemSource;

import com.lorvirel.playerprp.artwork.model.Artwork;
import com.lorvirel.playerprp.artwork.model.ArtworkCatalog;
import com.lorvirel.playerprp.artwork.model.Cover;
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.artwork.model.ImageSizeMap;
import com.lorvirel.playerprp.artwork.model.Preview;
import com.lorvirel.playerprp.artwork.model.Thumbnail;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LastFmClient {

    /**
     * Sent as the api_key query parameter on every request.
     */
    private static final String API_KEY = "YOUR_LASTFM_API_KEY";

    /**
     * getInstance returns this one object; every lookup method is static and keeps no state in it.
     */
    private static final LastFmClient INSTANCE = new LastFmClient();

    private LastFmClient() {
    }

    /**
     * Looks up a single album by artist and title; only null arguments are rejected, so empty
     * strings are still sent.
     */
    public static Artwork getAlbumInfo(final String albumArtist, final String albumName) {
        if (albumArtist == null || albumName == null) {
            return Artwork.INSTANCE;
        }
        // Strips angle brackets and turns each '@' into a space in the artist name only, e.g.
        // "A<b>@C" becomes "Ab C"; the album title is sent unchanged apart from URL encoding.
        String a = albumArtist.replace("<", "").replace(">", "").replace("@", " ");
        String uri = null;
        try {
            // URLEncoder uses form encoding, so spaces become '+'. If encoding throws, uri stays
            // null and the method returns null below.
            uri = "https://ws.audioscrobbler.com/2.0/?method=album.getInfo&artist="
                    + URLEncoder.encode(a, "UTF-8")
                    + "&album="
                    + URLEncoder.encode(albumName, "UTF-8")
                    + "&lang=en&autocorrect=1&api_key=" + API_KEY + "&format=json";
        } catch (Exception ex) {
            Log.e("LastFmArt", "Failed to get URL from artist and album ", ex);
        }

        if (uri == null) {
            return null;
        }

        HttpURLConnection urlConnection = null;
        try {
            // The inner try keeps opening the connection apart from using it; both map
            // FileNotFoundException to the shared INSTANCE and any other exception to a logged
            // null.
            try {
                URL url = new URL(uri);
                urlConnection = (HttpURLConnection)url.openConnection();
            } catch (FileNotFoundException e) {
                return Artwork.INSTANCE;
            } catch (Exception e) {
                Log.e("LastFmArt", "getAlbumInfo - LastFm call failed: artist=" + a + ", album=" + albumName, e);
                return null;
            }

            try {
                urlConnection.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
                urlConnection.setInstanceFollowRedirects(true);
                // 5 s to connect and 10 s per read, so a stalled server ends in a timeout
                // exception that the catch below turns into null.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();
                // HttpURLConnection.getInputStream throws FileNotFoundException for a 404 or 410
                // reply, which is treated as "nothing found" rather than a failure. The reader
                // decodes with the platform default charset.
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                StringBuilder sb = new StringBuilder();
                char[] buff = new char[1024 * 32];
                int chars;

                // Reads in 32768-char chunks until end of stream, appending only the chars
                // actually read, so the whole body is in sb before parsing.
                while ((chars = in.read(buff, 0, buff.length)) != -1) {
                    sb.append(buff, 0, chars);
                }
                JSONObject jobj = new JSONObject(sb.toString());
                // A reply without an "album" key yields the shared INSTANCE. A malformed body, or
                // a JSONException from parseAlbum, lands in the generic catch and yields null.
                if (jobj.has("album")) {
                    return parseAlbum(jobj.getJSONObject("album"));
                }

                return Artwork.INSTANCE;
            } catch (FileNotFoundException e) {
                return Artwork.INSTANCE;
            } catch (Exception e) {
                Log.e("LastFmArt", "getAlbumInfo - LastFm call failed: artist=" + a + ", album=" + albumName, e);
                return null;
            }
        } finally {
            // Runs on every exit once the connection object exists, including the early returns
            // inside both try blocks.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Same flow as getAlbumInfo for the artist.getInfo method. An empty name also counts as
     * missing and returns the shared INSTANCE without a request.
     */
    public static ArtworkCatalog getArtistInfo(final String artistName) {
        if (artistName == null || artistName.length() == 0) {
            return ArtworkCatalog.INSTANCE;
        }
        String a = artistName.replace("<", "").replace(">", "").replace("@", " ");
        String uri = null;
        try {
            uri = "https://ws.audioscrobbler.com/2.0/?method=artist.getInfo&artist="
                    + URLEncoder.encode(a, "UTF-8")
                    + "&lang=en&autocorrect=1&api_key=" + API_KEY + "&format=json";
        } catch (Exception ex) {
            Log.e("LastFmArt", "Failed to get URL from artist and album ", ex);
        }

        if (uri == null) {
            return null;
        }

        HttpURLConnection urlConnection = null;
        try {
            try {
                URL url = new URL(uri);
                urlConnection = (HttpURLConnection)url.openConnection();
            } catch (FileNotFoundException e) {
                return ArtworkCatalog.INSTANCE;
            } catch (Exception e) {
                Log.e("LastFmArt", "getArtistInfo - LastFm call failed: artist=" + a, e);
                return null;
            }

            try {
                urlConnection.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                StringBuilder sb = new StringBuilder();
                char[] buff = new char[1024 * 32];
                int chars;

                while ((chars = in.read(buff, 0, buff.length)) != -1) {
                    sb.append(buff, 0, chars);
                }
                JSONObject jobj = new JSONObject(sb.toString());
                if (jobj.has("artist")) {
                    return parseArtist(jobj.getJSONObject("artist"));
                }

                return ArtworkCatalog.INSTANCE;
            } catch (FileNotFoundException e) {
                return ArtworkCatalog.INSTANCE;
            } catch (Exception e) {
                Log.e("LastFmArt", "getArtistInfo - LastFm call failed: artist=" + a, e);
                return null;
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Builds an ArtworkCatalog from an artist object: name, page URL, images keyed by size, tags
     * as Preview entries and the bio as one Thumbnail. optString gives empty strings, not null,
     * for absent fields.
     */
    private static ArtworkCatalog parseArtist(JSONObject jobj) throws JSONException {
        ArtworkCatalog artwork = new ArtworkCatalog();
        artwork.setName(jobj.optString("name"));
        artwork.setSource(jobj.optString("url"));
        JSONArray images = jobj.optJSONArray("image");
        if (images != null && images.length() > 0) {
            ImageSizeMap sizeMap = new ImageSizeMap();
            for (int i = 0; i < images.length(); i++) {
                JSONObject thumb = images.getJSONObject(i);
                ImageInfo imageInfo = new ImageInfo();
                String size = thumb.optString("size");
                String url = thumb.optString("#text");
                // Entries with an empty "#text" are skipped. Only the five size names below set a
                // URL and size, and the getSize check then decides whether the entry goes into
                // sizeMap.
                if (url != null && url.length() > 0) {
                    if ("small".equals(size)) {
                        imageInfo.setUrl(url);
                        imageInfo.setSize(ImageSize.SMALL);
                    } else if ("medium".equals(size)) {
                        imageInfo.setUrl(url);
                        imageInfo.setSize(ImageSize.MEDIUM);
                    } else if ("large".equals(size)) {
                        imageInfo.setUrl(url);
                        imageInfo.setSize(ImageSize.LARGE);
                    } else if ("extralarge".equals(size)) {
                        imageInfo.setUrl(url);
                        imageInfo.setSize(ImageSize.SQUARE);
                    } else if ("mega".equals(size)) {
                        // Drops the "/300x300/" path segment, e.g. ".../u/300x300/abc.png" becomes
                        // ".../u/abc.png"; a URL without that segment is kept as is.
                        imageInfo.setUrl(url.replace("/300x300/", "/"));
                        imageInfo.setSize(ImageSize.ORIGINAL);
                    }
                    if (imageInfo.getSize() != null) {
                        sizeMap.putImage(imageInfo.getSize(), imageInfo);
                    }
                }
            }
            // sizes is set only when the reply had at least one image entry.
            artwork.setSizes(sizeMap);
        }
        if (jobj.has("tags")) {
            // getJSONObject throws if "tags" is not an object, which aborts the whole parse and
            // makes the caller return null; a missing or empty "tag" array just adds no previews.
            JSONObject tags = jobj.getJSONObject("tags");
            JSONArray tagArray = tags.optJSONArray("tag");
            if (tagArray != null && tagArray.length() > 0) {
                for (int i = 0; i < tagArray.length(); i++) {
                    JSONObject tag = tagArray.getJSONObject(i);
                    Preview preview = new Preview();
                    preview.setName(tag.optString("name"));
                    preview.setLink(tag.optString("url"));
                    artwork.addPreview(preview);
                }
            }
        }

        if (jobj.has("bio")) {
            // The bio becomes a single Thumbnail holding its published date, full content and
            // summary.
            JSONObject thumbObj = jobj.getJSONObject("bio");
            Thumbnail thumbnail = new Thumbnail();
            thumbnail.setPublishedDate(thumbObj.optString("published"));
            thumbnail.setContent(thumbObj.optString("content"));
            thumbnail.setSummary(thumbObj.optString("summary"));
            artwork.addThumbnail(thumbnail);
        }

        return artwork;
    }

    public static LastFmClient getInstance() {
        return INSTANCE;
    }

    /**
     * Builds an Artwork from an album object, both for album.getInfo replies and for each
     * album.search match. Every section is optional, but a section that is present must have the
     * expected JSON type, or the JSONException reaches the caller.
     */
    private static Artwork parseAlbum(JSONObject jobj) throws JSONException {
        Artwork artwork = new Artwork();
        artwork.setArtistName(jobj.optString("artist"));
        artwork.setName(jobj.optString("name"));
        artwork.setSource(jobj.optString("url"));
        if (jobj.has("releasedate")) {
            // Checked with has() first so that a missing date leaves the field unset instead of
            // throwing.
            artwork.setReleaseDate(jobj.getString("releasedate"));
        }
        JSONArray images = jobj.optJSONArray("image");
        if (images != null && images.length() > 0) {
            ImageSizeMap sizeMap = new ImageSizeMap();
            for (int i = 0; i < images.length(); i++) {
                JSONObject thumb = images.getJSONObject(i);
                ImageInfo imageInfo = new ImageInfo();
                String size = thumb.optString("size");
                String url = thumb.optString("#text");
                if (url != null && url.length() > 0) {
                    if ("small".equals(size)) {
                        imageInfo.setUrl(url);
                        imageInfo.setSize(ImageSize.SMALL);
                    } else if ("medium".equals(size)) {
                        imageInfo.setUrl(url);
                        imageInfo.setSize(ImageSize.MEDIUM);
                    } else if ("large".equals(size)) {
                        imageInfo.setUrl(url);
                        imageInfo.setSize(ImageSize.LARGE);
                    } else if ("extralarge".equals(size)) {
                        imageInfo.setUrl(url.replace("/300x300/", "/"));
                        imageInfo.setSize(ImageSize.ORIGINAL);
                    }
                    if (imageInfo.getSize() != null) {
                        sizeMap.putImage(imageInfo.getSize(), imageInfo);
                    }
                }
            }
            artwork.setSizes(sizeMap);
        }
        if (jobj.has("tags")) {
            JSONObject tags = jobj.getJSONObject("tags");
            JSONArray tagArray = tags.optJSONArray("tag");
            if (tagArray != null && tagArray.length() > 0) {
                for (int i = 0; i < tagArray.length(); i++) {
                    JSONObject tag = tagArray.getJSONObject(i);
                    Preview preview = new Preview();
                    preview.setName(tag.optString("name"));
                    preview.setLink(tag.optString("url"));
                    artwork.addPreview(preview);
                }
            }
        }
        if (jobj.has("tracks")) {
            JSONObject tracks = jobj.getJSONObject("tracks");
            JSONArray trackList = tracks.optJSONArray("track");
            if (trackList != null && trackList.length() > 0) {
                for (int i = 0; i < trackList.length(); i++) {
                    // Each track becomes a Cover: its name as title, its duration as description,
                    // its URL as credit, and the "@attr" rank, when present, as url.
                    JSONObject track = trackList.getJSONObject(i);
                    Cover cover = new Cover();
                    cover.setTitle(track.optString("name"));
                    cover.setDescription(track.optString("duration"));
                    cover.setCredit(track.optString("url"));
                    if (track.has("@attr")) {
                        JSONObject attr = track.getJSONObject("@attr");
                        cover.setUrl(attr.optString("rank"));
                    }
                    artwork.addCover(cover);
                }
            }
        }

        // The album wiki becomes one Thumbnail with the same shape as an artist bio.
        if (jobj.has("wiki")) {
            JSONObject thumbObj = jobj.getJSONObject("wiki");
            Thumbnail thumbnail = new Thumbnail();
            thumbnail.setPublishedDate(thumbObj.optString("published"));
            thumbnail.setContent(thumbObj.optString("content"));
            thumbnail.setSummary(thumbObj.optString("summary"));
            artwork.addThumbnail(thumbnail);
        }

        return artwork;
    }

    /**
     * Returns null for a missing title, a failed lookup or no search matches. With an artist, the
     * single getAlbumInfo result is wrapped as a one-page list, even when that result is the
     * shared INSTANCE; without an artist, album.search is used instead.
     */
    public static ItemSource searchAlbums(final String artistName, final String albumName) {
        if (albumName == null || albumName.length() == 0) {
            return null;
        }

        if (artistName != null && artistName.length() > 0) {
            Artwork a = getAlbumInfo(artistName, albumName);
            if (a == null) {
                return null;
            }
            List<Artwork> newList = new ArrayList<Artwork>();
            newList.add(a);
            PagedAlbumList pageAlbumList = new PagedAlbumList(newList);
            // Move to the first page if there is one
            if (pageAlbumList.getPageCount() > 0) {
                pageAlbumList.moveToFirstPage();
            }
            return pageAlbumList;
        }

        String uri = null;
        try {
            // limit=20 equals PagedAlbumList's page size, so a full reply fills exactly one page.
            uri = "https://ws.audioscrobbler.com/2.0/?method=album.search&album="
                    + URLEncoder.encode(albumName, "UTF-8")
                    + "&limit=20&page=1&api_key=" + API_KEY + "&format=json";
        } catch (Exception ex) {
            Log.e("LastFmArt", "Failed to get URL from artist and album ", ex);
        }

        if (uri == null) {
            return null;
        }

        HttpURLConnection urlConnection = null;
        try {
            try {
                URL url = new URL(uri);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                List<Artwork> newList = new ArrayList<Artwork>();
                StringBuilder sb = new StringBuilder();
                char[] buff = new char[1024 * 32];
                int chars;

                while ((chars = in.read(buff, 0, buff.length)) != -1) {
                    sb.append(buff, 0, chars);
                }
                JSONObject jobj = new JSONObject(sb.toString());
                // getJSONObject throws if "results" or "albummatches" is absent, and the catch
                // below turns that into null.
                JSONObject results = jobj.getJSONObject("results");
                JSONObject albummatches = results.getJSONObject("albummatches");
                JSONArray albumList = albummatches.optJSONArray("album");
                if (albumList == null || albumList.length() <= 0) {
                    return null;
                }

                // Matches are parsed in reply order; a JSONException on any one of them drops the
                // whole result to null.
                for (int i = 0; i < albumList.length(); i++) {
                    JSONObject myAlbum = albumList.getJSONObject(i);
                    Artwork a = parseAlbum(myAlbum);
                    newList.add(a);
                }

                PagedAlbumList pageAlbumList = new PagedAlbumList(newList);
                // Move to the first page if there is one
                if (pageAlbumList.getPageCount() > 0) {
                    pageAlbumList.moveToFirstPage();
                }
                return pageAlbumList;
            } catch (Exception e) {
                Log.e("LastFmArt", "Failed to get URL - album.search for album=" + albumName + ": ", e);
                return null;
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
