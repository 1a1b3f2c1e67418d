/*
 * Runs a small NanoHTTPD server that hands local files and album art to clients over HTTP. serve
 * passes each request to routeRequest, which turns the URI into a disk file or a bundled drawable
 * and calls serveFile. serveFile reads the Range, If-Range and If-None-Match headers and answers
 * with a full, partial, not-modified or unsatisfiable response. Disk files are served only when
 * their exact path string was registered through share first. The set holding those paths is
 * synchronized because share and the server's request threads can touch it at the same time.
 */
package com.lorvirel.playerprp.albumart;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import com.lorvirel.playerprp.R;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.IStatus;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AlbumArtHandler extends NanoHTTPD {

	private final Context context;
	private final String corsOrigin;
	// The paths handed to the receiver (CastAwarePlayer.buildMediaInfo); no other file is served.
	private final Set<String> sharedPaths = Collections.synchronizedSet(new HashSet<String>());
	
	public AlbumArtHandler(Context context, String host, int port) {
    	this(context, host, port, (byte) 0);
    }
	
	private AlbumArtHandler(Context context, String host, int port, byte unused) {
		super(host, port);
		this.context = context;
		this.corsOrigin = null;
	}
	
	/**
	 * Paths match by exact string, so a later request must carry the same path, after URI
	 * decoding, for routeRequest to serve it. Adding a path twice keeps one entry.
	 */
	public final void share(String path) {
		sharedPaths.add(path);
	}

	/**
	 * Used for bodyless answers such as 304 and 416. The Accept-Ranges header tells the client it
	 * may send byte-range requests.
	 */
	private static Response buildResponse(IStatus status, String mimeType, String message) {
    	Response response = newFixedLengthResponse(status, mimeType, message);
    	response.addHeader("Accept-Ranges", "bytes");
    	return response;
    }
	
	/**
	 * Each call in routeRequest passes exactly one of file and assetDescriptor as non-null. Header
	 * names in the map are lower case, so the lookups use "range", "if-range" and "if-none-match".
	 */
	private static Response serveFile(final Map header, File file, AssetFileDescriptor assetDescriptor, final String mime) {
		Response res;

		try {

			// The tag is the hex hashCode of a string. For a disk file that string joins the
			// absolute path, modification time and length, so the tag follows those three values.
			// For a bundled asset it includes the current time, so each request gets a new tag.
			String etag = Integer.toHexString((!(file != null) ? "albumart_unknown" + System.currentTimeMillis() + assetDescriptor.getLength() :
				file.getAbsolutePath() + file.lastModified() + file.length()).hashCode());
			long startFrom = 0;
			long endAt = -1;
			String range = (String)header.get("range");

			if (range != null) {
				// Only "bytes=a-b" with a digit before the dash sets the bounds. "bytes=100-199"
				// gives 100 and 199. "bytes=100-" sets startFrom to 100 before the empty end fails
				// to parse, which leaves endAt at -1. "bytes=-500" has its dash at index 0 and
				// keeps 0 and -1, as does any header not starting with "bytes="; both still count
				// as range requests below.
				if (range.startsWith("bytes=")) {
					range = range.substring("bytes=".length());
					int minus = range.indexOf('-');

					try {
						if (minus > 0) {
							startFrom = Long.parseLong(range.substring(0, minus));
							endAt = Long.parseLong(range.substring(minus + 1));
						}
					} catch (NumberFormatException ignored) {
					}
				}
			}

			String ifRange = (String)header.get("if-range");
			boolean headerIfRangeMissingOrMatching = ifRange == null || etag.equals(ifRange);
			String ifNoneMatch = (String)header.get("if-none-match");
			boolean headerIfNoneMatchPresentAndMatching =
				ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));
			long contentLength = (file != null) ? file.length() : assetDescriptor.getLength();

			// A range is served when its start lies inside the content and If-Range is either
			// absent or equal to the tag.
			if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < contentLength) {
				if (headerIfNoneMatchPresentAndMatching) {
					res = buildResponse(Status.NOT_MODIFIED, mime, "");
				} else {
					// An open end means through the last byte: "bytes=100-" on a 1000-byte file
					// gives endAt 999 and newLen 900. An end before the start, as in
					// "bytes=200-100", yields a zero-length body.
					if (endAt < 0) {
						endAt = contentLength - 1;
					}

					long newLen = endAt - startFrom + 1;
					if (newLen < 0) {
						newLen = 0;
					}

					FileInputStream fis;
					if (file != null) {
						fis = new FileInputStream(file);
					} else {
						fis = assetDescriptor.createInputStream();
					}
					// This moves the stream to the first requested byte, and the response sends
					// newLen bytes from there.
					fis.skip(startFrom);
					res = newFixedLengthResponse(Status.PARTIAL_CONTENT, mime, fis, newLen);
					res.addHeader("Accept-Ranges", "bytes");
					res.addHeader("Content-Length", String.valueOf(newLen));
					res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + contentLength);
				}
			} else if (headerIfRangeMissingOrMatching && range != null && startFrom >= contentLength) {
				// A start at or past the end, such as "bytes=1000-" on a 1000-byte file, gets a
				// 416 that carries the total size in Content-Range.
				res = buildResponse(Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
				res.addHeader("Content-Range", "bytes */" + contentLength);
			} else if (range == null && headerIfNoneMatchPresentAndMatching) {
				res = buildResponse(Status.NOT_MODIFIED, mime, "");
			} else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
				// When If-Range names a different tag the range is ignored, but a matching
				// If-None-Match still answers 304.
				res = buildResponse(Status.NOT_MODIFIED, mime, "" );
			} else {
				// Every other case, including a stale If-Range, gets the whole body with status
				// 200.
				if (file != null) {
					res = newFixedLengthResponse(Status.OK, mime, new FileInputStream(file), (int)file.length());
				} else {
					res = newFixedLengthResponse(Status.OK, mime, assetDescriptor.createInputStream(), (int)assetDescriptor.getLength());
				}
				res.addHeader("Accept-Ranges", "bytes");
				res.addHeader("Content-Length", String.valueOf(contentLength));
			}

			// The descriptor is closed only when none of its streams went into the response. For
			// 200 and 206 the response still reads from that stream.
			if (file == null && res.getStatus() != Status.OK && res.getStatus() != Status.PARTIAL_CONTENT) {
				try {
					assetDescriptor.close();
				} catch (IOException ignored) {
				}
			}

			res.addHeader("ETag", etag);
		} catch (IOException ioe) {
			// Any read failure, such as the file disappearing between the checks in routeRequest
			// and the open, becomes a 403 text reply.
			res = newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "FORBIDDEN: " + "Reading file failed.");
		}

		return res;
	}
	
	/**
	 * Returns 404 when the URI matches no route, or when a path fails the share, existence or
	 * readability check.
	 */
	private Response routeRequest(final Map headers, final String uri) {
    	Response response = null;
    	
    	if (uri.startsWith("/file")) {
    		
    		// The form is "/file/<mime>//<path>". "/file/image/png//music/a.png" gives mime
    		// "image/png" and filename "/music/a.png", because the split uses the last "//" and
    		// keeps its second slash. If the path itself contains "//", the split moves there. A
    		// URI with no "//" makes substring throw.
    		int mimeEnd = uri.lastIndexOf("//");
    		String mime = uri.substring(6, mimeEnd);
    		String filename = uri.substring(mimeEnd + 1);
    		
    		File answer = new File(filename);
			if (sharedPaths.contains(filename) && answer.exists() && answer.canRead()) {
				response = serveFile(headers, answer, null, mime);
			}
    		
    	} else if (uri.startsWith("/album")) {
    		
    		// Drops the leading "/album/" (seven characters). The two names checked next are
    		// bundled placeholders, served without being shared.
    		String albumPath = uri.substring(7);
    		
    		if ("albumart_unknown".equals(albumPath)) {
    			
    			Resources res = context.getResources();
    			response = serveFile(headers, null, res.openRawResourceFd(R.drawable.albumart_unknown), "image/png");
    			
    		} else if ("albumart_unknown_list".equals(albumPath)) {
    			
    			Resources res = context.getResources();
    			response = serveFile(headers, null, res.openRawResourceFd(R.drawable.albumart_unknown_list), "image/png");
    			
    		} else {
    			// NanoHTTPD hands the URI over already decoded.
    			File f = new File(albumPath);
    			if (sharedPaths.contains(albumPath) && f.exists() && f.canRead()) {
    				// Art read from disk is labelled image/jpeg whatever its actual format.
    				response = serveFile(headers, f, null, "image/jpeg");
    			}
    		}
    	}
    	
    	if (response != null) {
    		return response;
    	}
    	
    	// If nothing found, return a 404
    	return newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found." );

	}
	
	@Override
	public final Response serve(IHTTPSession request) {
    	
    	// NanoHTTPD stores header names in lower case, which is the form serveFile's lookups
    	// expect.
    	final Map headers = request.getHeaders();
    	final String uri = request.getUri();
    	
    	Response response = null;
    	
    	if (corsOrigin != null && Method.OPTIONS.equals(request.getMethod())) {
            response = newFixedLengthResponse(Status.OK, "text/plain", null, 0L);
        } else {
        	response = routeRequest(headers, uri);
        }
    	
    	if (corsOrigin != null) {
            response.addHeader("Access-Control-Allow-Origin", corsOrigin);
            response.addHeader("Access-Control-Allow-Headers", System.getProperty("AccessControlAllowHeader", "origin,accept,content-type"));
            response.addHeader("Access-Control-Allow-Credentials", "true");
            response.addHeader("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD");
            response.addHeader("Access-Control-Max-Age", "151200");
        }
    	
    	return response;
    }
    
}
