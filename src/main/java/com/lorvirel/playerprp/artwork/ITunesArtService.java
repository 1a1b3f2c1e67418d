/*
 * Searches the iTunes Search API for albums or songs matching the given artist, album or song
 * text, and returns the results as an ItemSource of Artwork entries. searchArtwork builds one
 * query URL and reads the whole JSON response. Each result with a 60-pixel artwork URL becomes an
 * Artwork whose image URL asks for a size-by-size image instead. These are wrapped in an
 * ArtPagedList positioned on its first page, and any failure is logged and yields null.
 */
package com.lorvirel.playerprp.artwork;

import android.util.Log;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.artwork.model.Artwork;
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.artwork.model.ImageSizeMap;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ITunesArtService
 * 
 * This class gets a list of artwork from querying iTunes
 * 
 */
public final class ITunesArtService
{
   /**
    * The single instance is created in the static initializer; searchArtwork is static and does
    * not need it.
    */
   private static final ITunesArtService INSTANCE;

   static {
      INSTANCE = new ITunesArtService();
   }

   private ITunesArtService()
   {
   }

   public static ITunesArtService getInstance()
   {
      return ITunesArtService.INSTANCE;
   }

   public static ItemSource searchArtwork(final String artist, final String album, final String song, final int size)
   {
      String url;
      // At least one argument must be non-empty, or null is returned. The branches below test only
      // for null, so an empty album still selects its branch; for example, artist "A" with album
      // "" builds the term "A+".
      if ((artist != null && artist.length() != 0) || (album != null && album.length() != 0) || (song != null && song.length() != 0)) {
         // The query is chosen in this order: artist and album together, then album alone, then
         // song, then artist alone. The last branch is reached only when album and song are null,
         // so artist is the non-empty argument there.
         if (album != null && artist != null) {
            try {
               url = String.format("https://itunes.apple.com/search?term=%s+%s&entity=album&media=music&limit=20",
                     URLEncoder.encode(artist, "UTF-8"), URLEncoder.encode(album, "UTF-8"));
            }
            catch (final Exception ex) {
               Log.e("ITunesArt", "Failed to get URL from artist and album ", ex);
               // An encoding failure leaves url null, which makes the method return null below.
               url = null;
            }
         } else if (album != null) {
            try {
               url = String.format("https://itunes.apple.com/search?term=%s&entity=album&media=music&limit=20",
                     URLEncoder.encode(album, "UTF-8"));
            }
            catch (final Exception ex) {
               Log.e("ITunesArt", "Failed to get URL from album ", ex);
               url = null;
            }
         } else if (song != null) {
            try {
               url = String.format("https://itunes.apple.com/search?term=%s&entity=song&media=music&limit=20",
                     URLEncoder.encode(song, "UTF-8"));
            }
            catch (final Exception ex) {
               Log.e("ITunesArt", "Failed to get URL from song: ", ex);
               url = null;
            }
         } else {
            try {
               url = String.format("https://itunes.apple.com/search?term=%s&entity=album&media=music&limit=20",
                     URLEncoder.encode(artist, "UTF-8"));
            }
            catch (final Exception ex) {
               Log.e("ITunesArt", "Failed to get URL from artist: ", ex);
               url = null;
            }
         }
      } else {
         return null;
      }
      if (url == null) {
         return null;
      }

      HttpURLConnection urlConnection = null;
      try {
         urlConnection = (HttpURLConnection) new URL(url).openConnection();
         urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
         urlConnection.setInstanceFollowRedirects(true);
         // The connect attempt times out after 5 seconds and each read after 10; a timeout throws,
         // and the catch turns it into null.
         urlConnection.setConnectTimeout(5000);
         urlConnection.setReadTimeout(10000);
         urlConnection.connect();
         // The response is read with the platform default charset and accumulated into one string
         // before parsing.
         final InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
         final List<Artwork> list = new ArrayList<Artwork>();
         final StringBuilder sb = new StringBuilder();
         final char[] buffer = new char[32768];
         while (true) {
            final int read = inputStreamReader.read(buffer, 0, buffer.length);
            if (read == -1) {
               break;
            }
            sb.append(buffer, 0, read);
         }
         // getJSONArray throws when "results" is missing, which also ends in null; an empty array
         // returns null directly, and the finally block still disconnects.
         final JSONArray results = new JSONObject(sb.toString()).getJSONArray("results");
         if (results == null || results.length() <= 0) {
            return null;
         }
         for (int i = 0; i < results.length(); ++i) {
            final JSONObject jsonObject = results.getJSONObject(i);
            // Results without artworkUrl60 are skipped; if all are skipped, the empty list still
            // becomes a source with zero pages rather than null.
            if (jsonObject != null && jsonObject.has("artworkUrl60")) {
               final Artwork artwork = new Artwork();
               final ImageSizeMap images = new ImageSizeMap();
               final ImageInfo image = new ImageInfo();
               // Ask for the requested size instead of the 60x60 thumbnail
               image.setUrl(jsonObject.getString("artworkUrl60").replace("60x60bb.jpg", size + "x" + size + "bb.jpg"));
               images.putImage(ImageSize.ORIGINAL, image);
               artwork.setSizes(images);
               if (jsonObject.has("artistName")) {
                  artwork.setArtistName(jsonObject.getString("artistName"));
               }
               if (jsonObject.has("releaseDate")) {
                  artwork.setReleaseDate(jsonObject.getString("releaseDate"));
               }
               if (jsonObject.has("trackCount")) {
                  artwork.setExplicitCount(jsonObject.getInt("trackCount"));
               }
               if (jsonObject.has("collectionName")) {
                  artwork.setName(jsonObject.getString("collectionName"));
               }
               if (jsonObject.has("collectionViewUrl")) {
                  artwork.setSource(jsonObject.getString("collectionViewUrl"));
               }
               list.add(artwork);
            }
         }
         final ItemSource source = new ArtPagedList(list);
         // moveToFirstPage moves the source to page 1 so getItems works on it at once. With no items
         // it is not called and getItems would throw.
         if (source.getPageCount() > 0) {
            source.moveToFirstPage();
         }
         return source;
      }
      catch (final Exception ex) {
         Log.e("ITunesArt", new StringBuilder().append("Failed to get URL - ").append(url).append(": ").toString(), ex);
         return null;
      } finally {
         if (urlConnection != null) {
            // This runs on every path once the connection was opened, including the early return
            // and exceptions.
            urlConnection.disconnect();
         }
      }
   }
}
