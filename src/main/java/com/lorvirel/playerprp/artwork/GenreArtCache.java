/*
 * Keeps a disk cache of genre artwork in a Genres directory on external storage, using one
 * full-size file and several square resized copies per genre. Genre names are reduced by
 * toGenreKey to lowercase letters and digits, and that key is used both for the built-in
 * key-to-URL table and in every cache file name. Artwork enters through a URL, a file or a stream,
 * and every route ends in writeGenreArt, which writes the base file first and then derives the
 * grid and list copies from it. A zero-length file is a placeholder meaning "looked, nothing
 * found": loadGenreArt turns it into the shared blank bitmap, while hasGenreArt and getGenreArt
 * treat it as no art.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.artwork.model.ImageSizeMap;
import com.lorvirel.playerprp.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static; the only shared state is the URL table and the files in the Genres
 * directory, so callers on any thread meet through the file system.
 */
public final class GenreArtCache {

	/**
	 * Keys must already be in toGenreKey form, because lookups always normalize the genre before
	 * calling get. Several spellings and word orders point to the same URL, so for example "Rock &
	 * Roll" and "rocknroll" both resolve through the key rocknroll.
	 */
	private static Map genreArtUrls = new HashMap<String, String>();
	static {
		// Filled once when the class loads; nothing in this class adds or removes entries later.
		genreArtUrls.put("alternative", "http://c2.staticflickr.com/2/1453/25622612101_8824e708aa_z.jpg");
		genreArtUrls.put("alternatif", "http://c2.staticflickr.com/2/1453/25622612101_8824e708aa_z.jpg");
		genreArtUrls.put("alternrock", "http://c2.staticflickr.com/2/1453/25622612101_8824e708aa_z.jpg");
		genreArtUrls.put("altrock", "http://c2.staticflickr.com/2/1453/25622612101_8824e708aa_z.jpg");
		genreArtUrls.put("latin", "http://c2.staticflickr.com/4/3201/2865040301_6ebdf5fd22.jpg");
		genreArtUrls.put("latinfunk", "http://c2.staticflickr.com/2/1714/25087245444_347031de7f_z.jpg");
		genreArtUrls.put("acoustic", "http://c2.staticflickr.com/4/3022/2857399782_7f57d9d2d2.jpg");
		genreArtUrls.put("soul", "http://c2.staticflickr.com/2/1657/25596677742_1573d67efc_z.jpg");
		genreArtUrls.put("beat", "http://farm4.staticflickr.com/3118/3209052876_974200231f.jpg");
		genreArtUrls.put("blues", "http://c2.staticflickr.com/4/3474/3200179755_d15b800e64.jpg");
		genreArtUrls.put("live", "http://c2.staticflickr.com/4/3203/3052374896_08919f68ae.jpg");
		genreArtUrls.put("celtic", "http://farm4.static.flickr.com/3223/3065888060_f486f49e33.jpg");
		genreArtUrls.put("newage", "http://c2.staticflickr.com/2/1592/25091049453_3c062001f4_z.jpg");
		genreArtUrls.put("rave", "http://c2.staticflickr.com/4/3361/4562201432_60c279301d.jpg");
		genreArtUrls.put("cabaret", "http://c1.staticflickr.com/9/8522/8610746057_6cb92c4b42.jpg");
		genreArtUrls.put("thrash", "http://farm4.static.flickr.com/3350/3203199974_d1e849c46c.jpg");
	    genreArtUrls.put("gothic", "http://c1.staticflickr.com/9/8235/8563602847_6c83c7ebdd.jpg");
	    genreArtUrls.put("lounge", "http://farm4.staticflickr.com/3289/3029892055_b92dde2ab7.jpg");
	    genreArtUrls.put("fusion", "http://farm4.static.flickr.com/3069/3048906508_a10974d1f0.jpg");
	    genreArtUrls.put("trance", "http://c2.staticflickr.com/4/3042/2968927510_af4be7a506.jpg");
		genreArtUrls.put("house", "http://c2.staticflickr.com/4/3047/2882199791_cb5e3477b9.jpg");
		genreArtUrls.put("rap", "http://c2.staticflickr.com/6/5080/5898434294_ca6e034de1.jpg");
		genreArtUrls.put("ska", "http://farm4.static.flickr.com/3243/2870996103_1ee7107400.jpg");
		genreArtUrls.put("opera", "http://c2.staticflickr.com/4/3028/2884775458_d305d66eff.jpg");
		genreArtUrls.put("disco", "http://c2.staticflickr.com/4/3269/2857669608_f01ffeb82f.jpg");
		genreArtUrls.put("classical", "http://c2.staticflickr.com/2/1512/25717647665_6a21552484_z.jpg");
		genreArtUrls.put("classic", "http://c2.staticflickr.com/2/1512/25717647665_6a21552484_z.jpg");
		genreArtUrls.put("rnb", "http://c2.staticflickr.com/4/3542/3300023184_30a918554f.jpg");
		genreArtUrls.put("r&b", "http://c2.staticflickr.com/4/3542/3300023184_30a918554f.jpg");
	    genreArtUrls.put("rb", "http://c2.staticflickr.com/4/3542/3300023184_30a918554f.jpg");
	    genreArtUrls.put("metal", "http://c2.staticflickr.com/2/1541/25091073453_a9ab6a40bd_z.jpg");
	    genreArtUrls.put("jazz", "http://c2.staticflickr.com/2/1502/25691602576_bb61c8460e_z.jpg");
	    genreArtUrls.put("band", "http://farm4.static.flickr.com/3553/3468463460_3d85991804.jpg");
	    genreArtUrls.put("dance", "http://c1.staticflickr.com/3/2547/3695304553_14022a0223_o.jpg");
	    genreArtUrls.put("electronic", "http://c2.staticflickr.com/2/1475/25416907290_0451abca95_b.jpg");
	    genreArtUrls.put("electronica", "http://c2.staticflickr.com/2/1475/25416907290_0451abca95_b.jpg");
	    genreArtUrls.put("electro", "http://c2.staticflickr.com/2/1475/25416907290_0451abca95_b.jpg");
	    genreArtUrls.put("jazzrock", "http://farm5.static.flickr.com/4001/4205190215_9c62efe2a6.jpg");
	    genreArtUrls.put("chillout", "http://c2.staticflickr.com/4/3021/2867687916_18fb5509ac_o.jpg");
	    genreArtUrls.put("funk", "http://c2.staticflickr.com/4/3410/3181278596_512e39e212_o.jpg");
	    genreArtUrls.put("classicrock", "http://c2.staticflickr.com/2/1699/25087258704_a6d387062a_z.jpg");
	    genreArtUrls.put("folkrock", "http://c2.staticflickr.com/4/3579/3550407777_671a2548d1_o.jpg");
	    genreArtUrls.put("garagerock", "http://c1.staticflickr.com/9/8070/8282189964_75560c3ce2.jpg");
	    genreArtUrls.put("punkrock", "http://farm4.staticflickr.com/3111/2850690895_e028cbaa78.jpg");
		genreArtUrls.put("reggae", "http://c2.staticflickr.com/2/1540/25622608131_a49e29ae83_z.jpg");
		genreArtUrls.put("pop", "http://c2.staticflickr.com/2/1492/25416955740_662d4e689f_z.jpg");
		genreArtUrls.put("retro", "http://farm6.staticflickr.com/5200/5898434558_588f3e791c.jpg");
		genreArtUrls.put("african", "http://c2.staticflickr.com/4/3142/3292967802_71426ddd47_o.jpg");
		genreArtUrls.put("rock", "http://c2.staticflickr.com/2/1699/25087258704_a6d387062a_z.jpg");
		genreArtUrls.put("grunge", "http://c1.staticflickr.com/9/8045/8147164697_f7e1007af8.jpg");
		genreArtUrls.put("techno", "http://farm4.staticflickr.com/3210/2883979041_997f5fffe5.jpg");
		genreArtUrls.put("soundtrack", "http://farm4.staticflickr.com/3181/3047871409_9da927f4e8.jpg");
		genreArtUrls.put("triphop", "http://c1.staticflickr.com/5/4043/4203211134_dbe0e4bd77_o.jpg");
		genreArtUrls.put("hardrock", "http://c2.staticflickr.com/4/3055/2900090124_df4cbfdd6c_o.jpg");
		genreArtUrls.put("ambient", "http://farm4.static.flickr.com/3310/4591300893_83c1ecb7e8.jpg");
		genreArtUrls.put("hiphop", "http://farm4.static.flickr.com/3152/2877609305_ef58dd72d2.jpg");
		genreArtUrls.put("underground", "http://farm4.static.flickr.com/3522/3467635877_e31c3ccfff.jpg");
		genreArtUrls.put("instrumental", "http://farm4.staticflickr.com/3028/2873880340_8e4ee63c19.jpg");
		genreArtUrls.put("country", "http://farm4.staticflickr.com/3145/3048910754_73d425ca00.jpg");
		genreArtUrls.put("ballad", "http://c1.staticflickr.com/9/8457/8035801191_e7a8084016.jpg");
		genreArtUrls.put("ballads", "http://c1.staticflickr.com/9/8457/8035801191_e7a8084016.jpg");
		genreArtUrls.put("industrial", "http://farm5.staticflickr.com/4059/4429027135_db91f5d15c.jpg");
		genreArtUrls.put("easy", "http://farm4.staticflickr.com/3139/2859321007_c9aca62951.jpg");
		genreArtUrls.put("easylistening", "http://farm4.staticflickr.com/3139/2859321007_c9aca62951.jpg");
		genreArtUrls.put("podcast", "http://farm4.static.flickr.com/3173/2872826492_368c4019f8.jpg");
		genreArtUrls.put("podcasts", "http://farm4.static.flickr.com/3173/2872826492_368c4019f8.jpg");
		genreArtUrls.put("swing", "http://farm4.static.flickr.com/3228/2855402524_ab7f42ddd8.jpg");
		genreArtUrls.put("gospel", "http://farm5.static.flickr.com/4115/4868428953_516a0b3947.jpg");
		genreArtUrls.put("oldies", "http://farm4.static.flickr.com/3216/2952340736_120cc85477_m.jpg");
		genreArtUrls.put("hindi", "http://c1.staticflickr.com/9/8092/8564706032_84049b86dc_o.jpg");
		genreArtUrls.put("bollywood", "http://c1.staticflickr.com/9/8092/8564706032_84049b86dc_o.jpg");
		genreArtUrls.put("fitness", "http://c2.staticflickr.com/6/5176/5491280804_614bb53577_o.jpg");
		genreArtUrls.put("unknown", "http://c1.staticflickr.com/7/6073/6077374481_c9a0dd1b30_o.jpg");
		genreArtUrls.put("other", "http://c1.staticflickr.com/7/6073/6077374481_c9a0dd1b30_o.jpg");
	    genreArtUrls.put("pianorock", "http://farm4.static.flickr.com/3599/3696114496_b6a3446c32.jpg");
	    genreArtUrls.put("rockpiano", "http://farm4.static.flickr.com/3599/3696114496_b6a3446c32.jpg");
	    genreArtUrls.put("raprock", "http://c2.staticflickr.com/4/3445/3696114046_34075570dc_o.jpg");
	    genreArtUrls.put("rockrap", "http://c2.staticflickr.com/4/3445/3696114046_34075570dc_o.jpg");
	    genreArtUrls.put("alternativerock", "http://c2.staticflickr.com/2/1453/25622612101_8824e708aa_z.jpg");
	    genreArtUrls.put("rockalternative", "http://c2.staticflickr.com/2/1453/25622612101_8824e708aa_z.jpg");
	    genreArtUrls.put("alternativemusic", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
	    genreArtUrls.put("indierock", "http://c2.staticflickr.com/2/1646/25622623691_68b3f72e16_z.jpg");
	    genreArtUrls.put("rockindie", "http://c2.staticflickr.com/2/1646/25622623691_68b3f72e16_z.jpg");
	    genreArtUrls.put("indie", "http://c2.staticflickr.com/4/3288/2866855117_f3570bd5b1_o.jpg");
	    genreArtUrls.put("poprock", "http://c2.staticflickr.com/4/3139/2955381696_4605fb98c2.jpg");
	    genreArtUrls.put("rockpop", "http://c2.staticflickr.com/4/3139/2955381696_4605fb98c2.jpg");
	    genreArtUrls.put("thrashmetal", "http://farm4.static.flickr.com/3350/3203199974_d1e849c46c.jpg");
	    genreArtUrls.put("jazzband", "http://farm4.static.flickr.com/3553/3468463460_3d85991804.jpg");
	    genreArtUrls.put("bandjazz", "http://farm4.static.flickr.com/3553/3468463460_3d85991804.jpg");
	    genreArtUrls.put("deathmetal", "http://farm4.static.flickr.com/3175/2880312363_95fcac3004.jpg");
	    genreArtUrls.put("metaldeath", "http://farm4.static.flickr.com/3175/2880312363_95fcac3004.jpg");
	    genreArtUrls.put("rockroll", "http://c2.staticflickr.com/6/5039/5898433982_37a17afdd3.jpg");
	    genreArtUrls.put("rocknroll", "http://c2.staticflickr.com/6/5039/5898433982_37a17afdd3.jpg");
	    genreArtUrls.put("gangstarap", "http://farm4.staticflickr.com/3405/4599589513_94eace8e92.jpg");
	    genreArtUrls.put("rapgangsta", "http://farm4.staticflickr.com/3405/4599589513_94eace8e92.jpg");
	    genreArtUrls.put("jazzvocal", "http://farm8.staticflickr.com/7019/6401603607_af3debb87b.jpg");
	    genreArtUrls.put("jazzvocals", "http://farm8.staticflickr.com/7019/6401603607_af3debb87b.jpg");
	    genreArtUrls.put("deephouse", "http://farm4.static.flickr.com/3478/3906358823_332fe46b1e.jpg");
	    genreArtUrls.put("electronicadance", "http://c2.staticflickr.com/2/1475/25416907290_0451abca95_b.jpg");
	    genreArtUrls.put("electronicdance", "http://c2.staticflickr.com/2/1475/25416907290_0451abca95_b.jpg");
	    genreArtUrls.put("electronicrock", "http://c2.staticflickr.com/2/1570/25717671255_c8d0d0318c_z.jpg");
	    genreArtUrls.put("electropop", "http://c1.staticflickr.com/9/8065/8281134679_c45b640286.jpg");
	    genreArtUrls.put("hiphoprap", "http://farm4.static.flickr.com/3522/3467635877_e31c3ccfff.jpg");
	    genreArtUrls.put("raphiphop", "http://farm4.static.flickr.com/3522/3467635877_e31c3ccfff.jpg");
	    genreArtUrls.put("hiphoprock", "http://c2.staticflickr.com/2/1682/25717676065_bf59856e9d_z.jpg");
	    genreArtUrls.put("rockhiphop", "http://c2.staticflickr.com/2/1682/25717676065_bf59856e9d_z.jpg");
	    genreArtUrls.put("glamrock", "http://farm4.static.flickr.com/3039/2885713243_255825cdba.jpg");
	    genreArtUrls.put("acousticrock", "http://c2.staticflickr.com/2/1672/25622609151_36b7c3aa80_z.jpg");
	    genreArtUrls.put("oldschoolrock", "http://farm4.static.flickr.com/3039/2885713243_255825cdba.jpg");
	    genreArtUrls.put("acidjazz", "http://c1.staticflickr.com/9/8529/8614747540_fcef53a656.jpg");
	}
	
	/**
	 * Returns the cached bitmap, the shared blank bitmap for a placeholder file, or null when
	 * storage is not mounted, the directory can't be made, or no matching file exists. A width or
	 * height of zero or less asks for the base file decoded as stored.
	 */
	public static Bitmap loadGenreArt(final String genre, final int width, final int height, final BitmapFactory.Options opts) {
		final String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
    	    File artworkCacheDir = new File(Environment.getExternalStorageDirectory(),
    	    		"/PlayerPro/Genres");
    	    if (!artworkCacheDir.exists()) {
    	    	if (!artworkCacheDir.mkdirs()) {
    	    		return null;
    	    	}
    	    }
			// File names follow prefix.key.ppo for the base image and prefix.key.W.H.ppo for a
			// resized copy, and the other methods here build the same names the same way.
			final StringBuilder sb = new StringBuilder("playerpro.genre");
			sb.append(".");
			sb.append(toGenreKey(genre));
			// With a size, an exact pre-scaled copy is tried first; for "Hip-Hop" at 200 by 200
			// that is the file for key hiphop with .200.200 before the extension.
			if (width > 0 && height > 0) {
				sb.append(".");
				sb.append(width);
				sb.append(".");
				sb.append(height);
				sb.append(".ppo");
				final File artFile = new File(artworkCacheDir, sb.toString());
				// An empty sized file returns the blank bitmap at once, without falling back to
				// the base file, so a placeholder for one size hides that size even if the base
				// file has real data.
				if (artFile.exists()) {
					if (artFile.length() > 0) {
						return BitmapHelper.decodeFile(artFile, opts);
					}
					return ArtworkHelper2.blankBitmap;
				}		
				// No copy of that size exists, so the name is rebuilt for the base file, which is
				// then sampled down to the requested size below.
				sb.delete(0, sb.length());
				sb.append("playerpro.genre");
				sb.append(".");
				sb.append(toGenreKey(genre));
				sb.append(".ppo");
			} else {
				sb.append(".ppo");				
			}
			// Reached for both branches; the sized branch has already reset sb to the base name,
			// so this is always the base file here.
			final File artFile = new File(artworkCacheDir, sb.toString());
			if (artFile.exists()) {
				if (artFile.length() > 0) {
					// Width and height are passed through as given, so an unsized call hands on -1
					// for both.
					return BitmapHelper.decodeSampledFileExact(artFile, -1, -1, width, height, true, opts);
				}
				return ArtworkHelper2.blankBitmap;
			}
		}
		return null;
	}

	/**
	 * Caches the art of a known genre from its download URL. If no art could be
	 * cached, empty placeholder files are created for the genre.
	 * 
	 * @param context The Context.
	 * @param genre The genre.
	 * @return true if the art was cached
	 */
	public static boolean cacheGenreArt(final Context context, final String genre) {
		// Any exception from the lookup, download or file creation lands in the catch below and
		// turns into a false result.
		try {
			boolean success = false;
			// A null genre would throw inside toGenreKey and be caught below; a genre with no
			// table entry skips the download and goes on to write placeholders.
			final String url = (String) genreArtUrls.get(toGenreKey(genre));
			if (url != null) {
				success = writeGenreArt(context, genre, url, null);
			}
			// Placeholders are written only when nothing was cached and storage is mounted; a
			// successful download returns true here without touching the placeholder step.
			if (success || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return success;
			}
	        final File distPath = new File(Environment.getExternalStorageDirectory(),
	        		"/PlayerPro/Genres");
    		if (!distPath.exists()) {
    			if (!distPath.mkdirs()) {
    				return success;
    			}
    		}
    		// From here the method creates an empty file for the base name and for each of the
    		// three resized names, matching the names writeGenreArt would produce, so later loads
    		// see a placeholder and return the blank bitmap instead of null.
    		final String genreKey = toGenreKey(genre);
    		final StringBuilder sb = new StringBuilder("playerpro.genre");
			sb.append(".");
			sb.append(genreKey);
			sb.append(".ppo");
			File artFile = new File(distPath, sb.toString());
			// Existing files are left alone, so a real cached image is never replaced by an empty
			// one; a failed create is ignored and that name simply stays missing.
			if (!artFile.exists()) {
				try {
					artFile.createNewFile();
				} catch (Exception ex) {
					// Ignore
				}
			}
			// The two grid sizes and the list size give the same three square sizes that
			// writeGenreArt writes, so every name it could create gets a placeholder.
			final int[] bounds = ArtworkHelper2.getGridSizeBounds(context);
			final int listSize = context.getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
			sb.delete(0, sb.length());
			sb.append("playerpro.genre");
			sb.append(".");
			sb.append(genreKey);
			sb.append(".");
			sb.append(bounds[0]);
			sb.append(".");
			sb.append(bounds[0]);
			sb.append(".ppo");
			artFile = new File(distPath, sb.toString());
			if (!artFile.exists()) {
				try {
					artFile.createNewFile();
				} catch (Exception ex) {
					// Ignore
				}
			}
			sb.delete(0, sb.length());
			sb.append("playerpro.genre");
			sb.append(".");
			sb.append(genreKey);
			sb.append(".");
			sb.append(bounds[1]);
			sb.append(".");
			sb.append(bounds[1]);
			sb.append(".ppo");
			artFile = new File(distPath, sb.toString());
			if (!artFile.exists()) {
				try {
					artFile.createNewFile();
				} catch (Exception ex) {
					// Ignore
				}
			}
			sb.delete(0, sb.length());
			sb.append("playerpro.genre");
			sb.append(".");
			sb.append(genreKey);
			sb.append(".");
			sb.append(listSize);
			sb.append(".");
			sb.append(listSize);
			sb.append(".ppo");
			artFile = new File(distPath, sb.toString());
			if (!artFile.exists()) {
				try {
					artFile.createNewFile();
				} catch (Exception ex) {
					// Ignore
				}
			}
			// Always false on this path, because the true case returned above; the placeholders
			// are a side effect, not a success.
			return success;
		} catch (Exception ex) {
			// The log text names loadGenreArt although this is the caching method.
			Log.e("ArtworkHelper", "loadGenreArt: genre=" + genre, ex);
		}
		return false;
	}

	/**
	 * Cache a genre artwork bitmap to the PlayerPro data directory.
	 * 
	 * @param context The Context.
	 * @param genre The genre.
	 * @param art A map of the artwork images for the genre.
	 * @return boolean
	 */
	public static boolean cacheGenreArtwork(final Context context, final String genre, final ImageSizeMap art) {
		// A null map, or a map holding none of the four sizes, returns false without touching
		// storage.
		if (art != null) {
			// Sizes are tried in the order medium, large, original, small, so a map with only
			// large and small uses large.
			ImageInfo image = art.getImage(ImageSize.MEDIUM);
			if (image == null) {
				image = art.getImage(ImageSize.LARGE);
				if (image == null) {
					image = art.getImage(ImageSize.ORIGINAL);
					if (image == null) {
						image = art.getImage(ImageSize.SMALL);
					}
				}
			}
			if (image != null) {
				// The chosen image is fetched by URL, so it goes through the same download, resize
				// and copy steps as the built-in table.
				return writeGenreArt(context, genre, image.getUrl(), null);
			}
		}
		return false;
	}
	
	/**
	 * Cache a genre artwork bitmap to the PlayerPro data directory.
	 * 
	 * @param context The Context.
	 * @param genre The genre.
	 * @param file The artwork file.
	 * @return boolean
	 */
	public static boolean cacheGenreArtFile(final Context context, final String genre, final File file) {
		// With a file and no URL, writeGenreArt copies or re-encodes the given file into the cache
		// instead of downloading.
		return writeGenreArt(context, genre, null, file);
	}
	
	/**
	 * Cache a genre artwork bitmap to the PlayerPro data directory.
	 * 
	 * @param context The Context.
	 * @param genre The genre.
	 * @param artworkStream The artwork stream.
	 * @return boolean
	 */
	public static boolean cacheGenreArtStream(final Context context, final String genre,
			final InputStream artworkStream) {
		// The stream is first spooled to a temporary file in the app cache directory, because
		// writeGenreArt needs a file it can read more than once: once for bounds and again for
		// decoding.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        final File tmpPath = new File(Environment.getExternalStorageDirectory(),
	        		"/Android/data/com.lorvirel.playerprp/cache/");
    		if (!tmpPath.exists()) {
    			if (!tmpPath.mkdirs()) {
    				return false;
    			}
    		}
    		// If the temp file can't be created the IOException is swallowed, tmpFile stays null
    		// and the method returns false.
    		File tmpFile = null;
			try {
				tmpFile = File.createTempFile("playerpro.tmp.", ".ppo", tmpPath);
			} catch (IOException ex) {
				// Ignore
			}
			if (tmpFile != null) {
				try {
					// A failed copy returns false without calling writeGenreArt.
					if (ArtworkHelper2.copyStreamToFile(tmpFile, artworkStream)) {
						return writeGenreArt(context, genre, null, tmpFile);
					}
				} finally {
					// The temp file is deleted on every path, including after writeGenreArt
					// returns, since by then the base file in the Genres directory holds its own
					// copy.
					tmpFile.delete();
				}
			}
		}
		return false;
	}

	/**
	 * Takes either a URL, downloaded straight into the base file, or an existing file used as the
	 * source; with both null it returns false. On success the base file and the three resized
	 * copies exist; the cleanup code below tries to avoid leaving only a partial set.
	 */
	private static boolean writeGenreArt(final Context context, final String genre,
			final String imageUrl, File artFile) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        final File distPath = new File(Environment.getExternalStorageDirectory(),
	        		"/PlayerPro/Genres");
    		if (!distPath.exists()) {
    			if (!distPath.mkdirs()) {
    				return false;
    			}
    		}
    		final StringBuilder sb = new StringBuilder("playerpro.genre");
    		sb.append(".");
    		sb.append(toGenreKey(genre));
    		// A given file wins over a URL; the URL is only downloaded when no file is passed.
    		if (artFile == null && imageUrl != null) {
    			sb.append(".ppo");
    			// For a download, artFile and genreArtFile below name the same base file, so the
    			// source is already in place.
    			artFile = new File(distPath, sb.toString());
        		if (!ArtworkHelper2.downloadFile(artFile, imageUrl)) {
        			return false;
        		}
    		}
    		// A missing source file returns false without creating anything.
    		if (artFile != null && artFile.exists()) {
    			sb.delete(0, sb.length());
    			sb.append("playerpro.genre");
    			sb.append(".");
	    		sb.append(toGenreKey(genre));
    			sb.append(".ppo");
	    		final File genreArtFile = new File(distPath, sb.toString());
		        final BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inPreferredConfig = Bitmap.Config.RGB_565;
		        // Only the image size is read here, with no pixel data, so a very large image can
		        // be checked without allocating it.
		        options.inJustDecodeBounds = true;
	    		BitmapFactory.decodeFile(artFile.getAbsolutePath(), options);
	    		// A size of -1 means the file could not be decoded as an image, and the method
	    		// falls through to return false.
	    		if ((options.outWidth != -1) && (options.outHeight != -1)) {
	    			BufferedOutputStream fos = null;
	    			// The default artwork size is used as the limit for both sides, so the base
	    			// image fits in a square of that size.
	    			final int newBounds = ArtworkHelper2.getDefaultArtworkSize(context);
	    			// Only images larger on either side are re-encoded; for a 600 limit, 1200 by
	    			// 800 is shrunk, while 500 by 500 is kept as is.
	    			if (options.outWidth > newBounds || options.outHeight > newBounds) {
		        		// Scale down artwork larger than the default artwork size
    	    			final Bitmap genreArtwork = BitmapHelper.decodeSampledFile(artFile, options.outWidth,
    	    					options.outHeight, newBounds, newBounds, options);
		    			// If decoding for the downscale fails, false is returned before anything
		    			// is written to the base file.
		    			if (genreArtwork == null) {
		    				return false;
		    			}
		    			boolean success = false;
		    			try {
		    				// The scaled image is written as JPEG at quality 75 through a 32 KB
		    				// buffered stream; on the download route this overwrites the
		    				// downloaded original.
		    				fos = new BufferedOutputStream(new FileOutputStream(genreArtFile),
		    						32768);
		    				success = genreArtwork.compress(Bitmap.CompressFormat.JPEG, 75, fos);
		    			} catch (Exception ex) {
		    				Log.e("ArtworkHelper", "Failed to update/create genre art: ", ex);
		    			} finally {
		    				if (fos != null) {
		    					try {
		    						fos.close();
		    					} catch (Exception ex) {
		    						// Ignore
		    					}
		    				}        				
		    			}
		    			// The scaled bitmap is recycled before the result is checked, because it
		    			// is no longer needed on either path.
		    			genreArtwork.recycle();
		    			// A failed compress deletes the base file so no half-written image is left
		    			// as cache.
		    			if (!success) {
		    				genreArtFile.delete();
		    				return false;
		    			}
	    			} else if (imageUrl == null) {
	    				// A small image from a file is copied byte for byte into the cache; a
	    				// small download needs no copy because it was saved under the base name
	    				// already.
	    				if (!FileUtils.copyFile(artFile, genreArtFile)) {
	    					return false;
	    				}
	    			}
	    			// All later copies are decoded from the finished base file, not from the
	    			// original source.
	    			final int[] bounds = ArtworkHelper2.getGridSizeBounds(context);
	    			final int listSize = context.getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
	    			// Create scaled down copies of the artwork for grids and lists
	    			final Bitmap genreArtwork1 = BitmapHelper.decodeSampledFileExact(genreArtFile, -1, -1, bounds[1],
	    					bounds[1], true, options);
	    			// If this decode fails, the else branch deletes the base file, so a genre
	    			// never keeps a base file without at least this grid copy.
	    			if (genreArtwork1 != null) {
						sb.delete(0, sb.length());
						sb.append("playerpro.genre");
						sb.append(".");
						sb.append(toGenreKey(genre));
						sb.append(".");
						sb.append(bounds[1]);
						sb.append(".");
						sb.append(bounds[1]);
						sb.append(".ppo");
						// This copy is named by the second grid size, bounds[1], for both width
						// and height.
						File gridFile = new File(distPath, sb.toString());
		    			boolean success = false;
		    			try {
		    				fos = new BufferedOutputStream(new FileOutputStream(gridFile), 32768);
		    				success = genreArtwork1.compress(Bitmap.CompressFormat.JPEG, 75, fos);
		    			} catch (Exception ex) {
		    				Log.e("ArtworkHelper",
		    						"Failed to create a resized grid copy of bitmap for genre: " + genre);
		    			} finally {
		    				if (fos != null) {
		    					try {
		    						fos.close();
		    					} catch (Exception ex) {
		    						// Ignore
		    					}
		    				}        				
		    			}
		    			genreArtwork1.recycle();
	    				// Failing to write the first grid copy deletes both it and the base file,
	    				// and returns false.
	    				if (!success) {
	    					gridFile.delete();
	    		    		genreArtFile.delete();
	    					return false;
	    				}
	    				// The second grid copy uses bounds[0], and the list copy below is scaled
	    				// from this bitmap.
	    				final Bitmap genreArtwork2 = BitmapHelper.decodeSampledFileExact(genreArtFile, -1, -1,
	    		    			bounds[0], bounds[0], true, options);	    				
	    				// A failed decode here returns true, leaving the base file and the
	    				// bounds[1] copy; loadGenreArt can still serve other sizes by sampling the
	    				// base file.
	    				if (genreArtwork2 == null) {
	    					return true;
	    				}
	    				sb.delete(0, sb.length());
	    				sb.append("playerpro.genre");
	    				sb.append(".");
		    			sb.append(toGenreKey(genre));
	    				sb.append(".");
	    				sb.append(bounds[0]);
	    				sb.append(".");
	    				sb.append(bounds[0]);
	    				sb.append(".ppo");
	    				File gridFile1 = new File(distPath, sb.toString());
		    			// success is reset because the variable still holds true from the first
		    			// grid write.
		    			success = false;
		    			try {
		    				fos = new BufferedOutputStream(new FileOutputStream(gridFile1), 32768);
		    				success = genreArtwork2.compress(Bitmap.CompressFormat.JPEG, 75, fos);
		    			} catch (Exception ex) {
		    				Log.e("ArtworkHelper",
		    						"Failed to create a resized grid copy of bitmap for genre: " + genre);
		    			} finally {
		    				if (fos != null) {
		    					try {
		    						fos.close();
		    					} catch (Exception ex) {
		    						// Ignore
		    					}
		    				}        				
		    			}
	    				// The list copy is made only after the bounds[0] copy is written; for a
	    				// list size of 48 this bitmap is scaled to exactly 48 by 48.
	    				if (success) {
	    			    	final Bitmap genreArtwork3 = Bitmap.createScaledBitmap(genreArtwork2, listSize,
	    			    			listSize, true);
	    					// A null scaled bitmap returns true with the base file and both grid
	    					// copies kept, and no list copy.
	    					if (genreArtwork3 == null) {
	    						genreArtwork2.recycle();
	    						return true;
	    					}
	    					sb.delete(0, sb.length());
	    					sb.append("playerpro.genre");
	    					sb.append(".");
	    					sb.append(toGenreKey(genre));
	    					sb.append(".");
	    					sb.append(listSize);
	    					sb.append(".");
	    					sb.append(listSize);
	    					sb.append(".ppo");
		    				File listFile = new File(distPath, sb.toString());
			    			success = false;
			    			try {
			    				fos = new BufferedOutputStream(new FileOutputStream(listFile), 32768);
			    				success = genreArtwork3.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			    			} catch (Exception ex) {
			    				Log.e("ArtworkHelper",
			    						"Failed to create a resized list copy of bitmap for genre: " + genre);
			    			} finally {
			    				if (fos != null) {
			    					try {
			    						fos.close();
			    					} catch (Exception ex) {
			    						// Ignore
			    					}
			    				}        				
			    			}
	    					genreArtwork3.recycle();
	    		    		// A failed list write deletes the list file and falls through to the
	    		    		// shared cleanup below; success recycles the grid bitmap and returns
	    		    		// true.
	    		    		if (!success) {
	    		    			listFile.delete();
	    		    		} else {
	    		    			genreArtwork2.recycle();
	    		    			return true;
	    		    		}
	    		    		genreArtwork2.recycle();	    		    		
	    				} else {
	    					genreArtwork2.recycle();
	    				}
	    				// Reached when either the bounds[0] grid write or the list write failed:
	    				// both grid copies and the base file are deleted so loads don't find a
	    				// partial set, and the method returns false.
	    				gridFile1.delete();
	    	    		gridFile.delete();
	    	    		genreArtFile.delete();
	    			} else {
	    	    		// The first grid decode failed, so the base file is removed.
	    	    		genreArtFile.delete();
	    			}
	    		}
			}
		}
		return false;
	}
	
	/**
	 * True only for a base file that exists and is not empty, so placeholders count as no art.
	 * Resized copies are not checked, and the directory is created as a side effect when missing.
	 */
	public static boolean hasGenreArt(final String genre) {
		File artFile = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			final File distPath = new File(Environment.getExternalStorageDirectory(),
	        		"/PlayerPro/Genres");
			// If the directory can't be created, artFile stays null and the result is false.
			if (distPath.exists() || distPath.mkdirs()) {
	    		final StringBuilder sb = new StringBuilder("playerpro.genre");
	    		sb.append(".");
	    		sb.append(toGenreKey(genre));
	    		sb.append(".ppo");
	    		artFile = new File(distPath, sb.toString());
	    		if (!artFile.exists() || artFile.length() <= 0) {
	    			artFile = null;
	    		}
    		}
		}
		if (artFile != null) {
			return true;
		}
		return false;
	}

	/**
	 * Loads the full base image with no scaling, and maps the blank placeholder bitmap to null, so
	 * callers can't tell a placeholder from a missing file.
	 */
	public static Bitmap getGenreArt(final String genre) {
		final Bitmap bitmap = loadGenreArt(genre, -1, -1, null);
		return bitmap == ArtworkHelper2.blankBitmap ? null : bitmap;
	}

	/**
	 * Returns true when the directory doesn't exist, since there is nothing to delete, and false
	 * when storage is not mounted. Files are emptied rather than removed, so afterwards the genre
	 * reads as a placeholder: loadGenreArt gives the blank bitmap and hasGenreArt gives false.
	 */
	public static boolean deleteGenreArt(final String genre) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    	    final File artworkCacheDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Genres");
    	    if (!artworkCacheDir.exists()) {
    	    	return true;
    	    }
    		final StringBuilder sb = new StringBuilder("playerpro.genre");
    		sb.append(".");
    		sb.append(toGenreKey(genre));
    		sb.append(".");
    		// The prefix ends with a dot after the key, so the name prefix for rock is not a
    		// leading part of the names stored for rockpop; it covers the base file and every
    		// sized copy.
    		final FilenameFilter filter = new PrefixFilenameFilter(sb.toString());
    		final File[] files = artworkCacheDir.listFiles(filter);
    		boolean success = true;
    		if (files != null) {
	    		// Every file is handled even after one delete fails, and any failure makes the
	    		// result false.
	    		for (int i = 0; i < files.length; ++i) {
	    			if (!files[i].delete()) {
	    				success = false;
	    			}
	    			try {
	    				// The file is recreated whether or not the delete worked; if the delete
	    				// failed, the old file is still there and createNewFile leaves it as it
	    				// is.
	    				files[i].createNewFile(); // Recreate as an empty file
	    			} catch (Exception ex) {
	    				// Ignore
	    			}
	    		}
    		}
    		return success;
		}
		return false;
	}

	/**
	 * Strips everything but ASCII letters and digits, then lowercases, so "Hip-Hop" and "hip hop"
	 * both become hiphop; a null genre throws NullPointerException, and a name with no letters or
	 * digits gives an empty key.
	 */
	private static String toGenreKey(final String genre) {
		return genre.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
	}
}
