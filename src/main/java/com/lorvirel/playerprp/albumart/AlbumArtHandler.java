package com.lorvirel.playerprp.albumart;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.f.a.a.b.a_2;
import com.lorvirel.playerprp.f.a.a.c.b;
import com.lorvirel.playerprp.f.a.a.c.c;
import com.lorvirel.playerprp.f.a.a.c.f;
import com.lorvirel.playerprp.f.a.a.c_2;
import com.lorvirel.playerprp.f.a.a.d_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public final class AlbumArtHandler extends d_2 {

	private final Context context;
	private final String corsOrigin;
	
	public AlbumArtHandler(Context context, String host, int port) {
    	this(context, host, port, (byte) 0);
    }
	
	private AlbumArtHandler(Context context, String host, int port, byte unused) {
		super(host, port);
		this.context = context;
		this.corsOrigin = null;
	}
	
	private static c buildResponse(b status, String mimeType, String message) {
    	c response = c.a(status, mimeType, message);
    	response.a("Accept-Ranges", "bytes");
    	return response;
    }
	
	private static c serveFile(final Map header, File file, AssetFileDescriptor assetDescriptor, final String mime) {
		c res;

		try {

			String etag = Integer.toHexString((!(file != null) ? "albumart_unknown" + System.currentTimeMillis() + assetDescriptor.getLength() :
				file.getAbsolutePath() + file.lastModified() + file.length()).hashCode());
			long startFrom = 0;
			long endAt = -1;
			String range = (String)header.get("range");

			if (range != null) {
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

			if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < contentLength) {
				if (headerIfNoneMatchPresentAndMatching) {
					res = buildResponse(f.NOT_MODIFIED, mime, "");
				} else {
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
					fis.skip(startFrom);
					res = c.a(f.PARTIAL_CONTENT, mime, fis, newLen);
					res.a("Accept-Ranges", "bytes");
					res.a("Content-Length", String.valueOf(newLen));
					res.a("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + contentLength);
				}
			} else if (headerIfRangeMissingOrMatching && range != null && startFrom >= contentLength) {
				res = buildResponse(f.RANGE_NOT_SATISFIABLE, "text/plain", "");
				res.a("Content-Range", "bytes */" + contentLength);
			} else if (range == null && headerIfNoneMatchPresentAndMatching) {
				res = buildResponse(f.NOT_MODIFIED, mime, "");
			} else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
				res = buildResponse(f.NOT_MODIFIED, mime, "" );
			} else {
				if (file != null) {
					res = c.a(f.OK, mime, new FileInputStream(file), (int)file.length());
				} else {
					res = c.a(f.OK, mime, assetDescriptor.createInputStream(), (int)assetDescriptor.getLength());
				}
				res.a("Accept-Ranges", "bytes");
				res.a("Content-Length", String.valueOf(contentLength));
			}

			res.a("ETag", etag);
		} catch (IOException ioe) {
			res = c.a(f.FORBIDDEN, "text/plain", "FORBIDDEN: " + "Reading file failed.");
		}

		return res;
	}
	
	private c routeRequest(final Map headers, final String uri) {
    	c response = null;
    	
    	if (uri.startsWith("/file")) {
    		
    		int mimeEnd = uri.lastIndexOf("//");
    		String mime = uri.substring(6, mimeEnd);
    		String filename = uri.substring(mimeEnd + 1);
    		
    		File answer = new File(filename);
			if (answer.exists() && answer.canRead()) {
				response = serveFile(headers, answer, null, mime);
			}
    		
    	} else if (uri.startsWith("/album")) {
    		
    		String albumPath = uri.substring(7);
    		
    		if ("albumart_unknown".equals(albumPath)) {
    			
    			Resources res = context.getResources();
    			response = serveFile(headers, null, res.openRawResourceFd(R.drawable.albumart_unknown), "image/png");
    			
    		} else if ("albumart_unknown_list".equals(albumPath)) {
    			
    			Resources res = context.getResources();
    			response = serveFile(headers, null, res.openRawResourceFd(R.drawable.albumart_unknown_list), "image/png");
    			
    		} else {
    			String decodedPath = null;
    			try {
    				decodedPath = URLDecoder.decode(albumPath, "utf-8");
    			} catch (UnsupportedEncodingException ignored) {
    				// Won't happen
    			}
    			if (decodedPath != null) {
        			File f = new File(decodedPath);
        			if (f.exists() && f.canRead()) {
        				response = serveFile(headers, f, null, "image/jpeg");
        			}
    			}
    		}
    	}
    	
    	if (response != null) {
    		return response;
    	}
    	
    	// If nothing found, return a 404
    	return c.a(f.NOT_FOUND, "text/plain", "Error 404, file not found." );

	}
	
	@Override
	public final c b(c_2 request) {
    	
    	final Map headers = request.b();
    	final String uri = request.d();
    	
    	c response = null;
    	
    	if (corsOrigin != null && a_2.OPTIONS.equals(request.c())) {
            response = c.a(f.OK, "text/plain", null, 0L);
        } else {
        	response = routeRequest(headers, uri);
        }
    	
    	if (corsOrigin != null) {
            response.a("Access-Control-Allow-Origin", corsOrigin);
            response.a("Access-Control-Allow-Headers", System.getProperty("AccessControlAllowHeader", "origin,accept,content-type"));
            response.a("Access-Control-Allow-Credentials", "true");
            response.a("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD");
            response.a("Access-Control-Max-Age", "151200");
        }
    	
    	return response;
    }
    
}
