/*
 * Searches Google Images for a text and turns the result page into a PagedArtResult of at most 20
 * ImageInfo entries. searchGoogleArt encodes the text, requests the page with a desktop browser
 * User-Agent and the given size filter, then reads the body in chunks, scanning either imgurl=
 * parameters or the JSON fields oh, ou and ow for URL, height and width. Images wider or taller
 * than maxSize are dropped, a duplicate URL is kept once, and any failure is logged and yields
 * null.
 */
package com.lorvirel.playerprp.artwork;

import android.util.Log;

import org.apache.commons.lang3.StringEscapeUtils;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.artwork.model.ImageInfo;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class GoogleArtSearcher {
	private static final GoogleArtSearcher INSTANCE = new GoogleArtSearcher();

	private GoogleArtSearcher() {
		
	}
	
	public final static GoogleArtSearcher getInstance() {
		return INSTANCE;
	}
	
	public final static ItemSource searchGoogleArt(String searchText, int maxSize, String sizeFilter) {
		if (searchText == null || searchText.length() == 0) {
			return null;
		}
		
		String encodedText;
		try {
			encodedText = URLEncoder.encode(searchText, "utf-8");
		} catch (Exception ex) {
			Log.e("GoogleArt", "Failed to encode: " + searchText);
			return null;
		}
		
		HttpURLConnection connection = null;
		
		// sizeFilter is appended without encoding into the tbs=isz: parameter, so the caller must
		// pass a value already valid in a URL.
		StringBuilder urlBuilder = new StringBuilder("https://www.google.com/search?hl=en&q=")
			.append(encodedText)
			.append("&tbm=isch&tbs=isz:")
			.append(sizeFilter);
		
		try {
			connection = (HttpURLConnection)new URL(urlBuilder.toString()).openConnection();

			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
			connection.setInstanceFollowRedirects(true);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.connect();

			InputStreamReader reader = new InputStreamReader(connection.getInputStream());
			
			int maxImages = 20;
			// Only matches starting before this position are parsed per read
			int scanLength = 30720;
			HashSet imageUrls = new HashSet();
			
			List imageList = new ArrayList();
			
			StringBuilder buffer = new StringBuilder();
			char[] chars = new char[32768];
			int index = 0;
			int lastIndex = 0;
			int size = 0;
			boolean done = false;
			while (!done) {
				size = reader.read(chars, 0, chars.length);
				done = (size == -1);
				if (!done) {
					buffer.append(chars, 0, size);
				}
				// At the end of the stream the whole remaining buffer is parsed.
				int limit = done ? buffer.length() : scanLength;
		
				// Parsing waits until at least scanLength characters have built up, or until
				// the stream ends.
				if (!done && buffer.length() < scanLength) {
					continue;
				}
				
				// Parse imgurl= style results
				index = buffer.indexOf("imgurl=", lastIndex);
				// The format is chosen per pass: if an imgurl= appears at or after lastIndex, only
				// that style is parsed in this pass, otherwise the JSON style.
				if (index != -1) {
					while ((index != -1) && (index < limit) && (imageUrls.size() < maxImages)) {
						// lastIndex moves one past each match so that the next pass, after the
						// buffer is trimmed, resumes after results already parsed.
						lastIndex = index + 1;
						
						// Find end of the image URL
						int end = buffer.indexOf("&amp;", index);
						String text = null;
						// Without a following &amp; the URL is not complete in the buffer; text
						// stays null and the loop ends through index = -1.
						if (end != -1) {
							text = buffer.substring(index + "imgurl=".length(), end);
						}
						if (text != null && text.length() > 0) {
							ImageInfo image = new ImageInfo();
							// Trim image URL after its .jpg or .png extension
							int imageEnd = text.indexOf(".jpg");
							
							// For example, text a.jpg?x=1 is cut to a.jpg; when .jpg already ends
							// the text, imageEnd equals its length and nothing is cut.
							if (imageEnd != -1) {
								imageEnd = imageEnd + ".jpg".length();
								if (imageEnd < text.length()) {
									text = text.substring(0, imageEnd);
								}
							} else {
								// Not .jpg extension, try .png
								imageEnd = text.indexOf(".png");
							
								if (imageEnd != -1) {
									imageEnd = imageEnd + ".png".length();
									if (imageEnd < text.length()) {
										text = text.substring(0, imageEnd);
									}
								}
							}
							
							// Java-style escape sequences in the raw text are converted to
							// characters before the URL is stored.
							image.setUrl(StringEscapeUtils.unescapeJava(text));
							
							// Find image height
							int start = buffer.indexOf("h=", end);
							// h= and w= are searched forward from the URL's end; a missing or
							// non-numeric value leaves 0, which always passes the maxSize check.
							if (start != -1) {
								end = buffer.indexOf("&amp;", start);
								if (end != -1) {
									int height = 0;
									try {
										height = Integer.parseInt(buffer.substring(start + "h=".length(), end));
									} catch (Exception ignore) {}
									
									image.setHeight(height);
								
									// Find image width
									start = buffer.indexOf("w=", end);
									if (start != -1) {
										end = buffer.indexOf("&amp;", start);

										if (end != -1) {
											int width = 0;
											try {
												width = Integer.parseInt(buffer.substring(start + "w=".length(), end));
											} catch (Exception ignore) {}
											image.setWidth(width);
											
											// Each branch starts the next imgurl= search after the
											// last field found, so the fields of this result are
											// not read again.
											index = buffer.indexOf("imgurl=", end);
										} else {
											index = buffer.indexOf("imgurl=", start);
										}
									} else {
										index = buffer.indexOf("imgurl=", end);
									}
								} else {
									index = buffer.indexOf("imgurl=", start);
								}
							} else {
								index = buffer.indexOf("imgurl=", end);
							}
							
							if ((image.getWidth() <= maxSize) && (image.getHeight() <= maxSize)) {
								if (imageUrls.add(image.getUrl())) {
									imageList.add(image);
								}
							}
						} else if (end != -1) {
							index = buffer.indexOf("imgurl=", end);
						} else {
							index = -1;
						}
					}
				} else {
					// Parse JSON style results
					
					index = buffer.indexOf(",\"oh\":", lastIndex);
					// In the JSON style each ,"oh": starts a result, with ,"ou": and ,"ow":
					// expected after it in that order.
					while ((index != -1) && (index < limit) && (imageUrls.size() < maxImages)) {
						lastIndex = index + 1;
						
						int endOh = buffer.indexOf(",\"ou\":", index);
						if (endOh != -1) {
							int height = 0;
							try {
								height = Integer.parseInt(buffer.substring(index + ",\"oh\":".length(), endOh));
							} catch (Exception ignore) {}

							ImageInfo image = new ImageInfo();
							image.setHeight(height);
							
							int endOu = buffer.indexOf(",\"ow\":", endOh);
							
							if (endOu != -1) {
								// Found URL, skip its opening quote
								String url = buffer.substring(endOh + ",\"ou\":".length() + 1, endOu - 1);

								// The end bound endOu - 1 also drops the closing quote, so
								// ,"ou":"x.jpg","ow": gives x.jpg.
								image.setUrl(StringEscapeUtils.unescapeJava(url));

								// Width runs from after ,"ow": to the next comma; with no comma
								// the image is not added and the search moves on past ,"ou":.
								int endOw = buffer.indexOf(",", endOu + 1);
								if (endOw != -1) {
								
									int width = 0;
									try {
										width = Integer.parseInt(buffer.substring(endOu + ",\"ow\":".length(), endOw));
									} catch (Exception ignore) {}

									image.setWidth(width);
									
									if ((image.getWidth() <= maxSize) && (image.getHeight() <= maxSize)) {
										if (imageUrls.add(image.getUrl())) {
											imageList.add(image);
										}
									}
									
									index = buffer.indexOf(",\"oh\":", endOw);
									continue;
								} else {
									index = buffer.indexOf(",\"oh\":", endOu);
									continue;
								}
							}
							
							// Reached only when no ,"ow": follows; this image is not added and the
							// search restarts after its ,"ou":.
							index = buffer.indexOf(",\"oh\":", endOh);
						} else {
							index = -1;
						}
					}
				}
				
				// Reading stops once 20 images are collected or the stream ends.
				if (!done && imageUrls.size() < maxImages) {
					// Keep the last 2048 characters in case a field overlaps reads, and all text
					// past the scan window
					final int delta = 2048;
					// buffer is at least scanLength long here, so removed is positive. For
					// example, with 40000 chars, removed = 30720 and 9280 remain. lastIndex is
					// shifted to match, or reset to 0 if it fell in the deleted part.
					int removed = Math.min(buffer.length() - delta, scanLength);
					buffer.delete(0, removed);
					if (lastIndex > removed) {
						lastIndex -= removed;
					} else {
						lastIndex = 0;
					}
				} else {
					break;
				}
			}
			
			// The images are split into pages of 20 and page 1 is selected when there is one, so
			// getItems works at once; with no images getItems throws IllegalStateException.
			PagedArtResult result = new PagedArtResult(imageList);
			if (result.getPageCount() > 0) {
				result.moveToFirstPage();
			}
			return result;
		} catch (Exception ex) {
			Log.e("GoogleArt", "getArtFromText - Google call failed: " + searchText, ex);
			return null;
		} finally {
			// The connection is released whether parsing succeeded or threw.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
