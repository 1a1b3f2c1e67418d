/*
 * SAX handler for a photos XML response: the photos element's pages and total attributes are kept
 * as strings, and each photo element inside it becomes one ImageSizeMap holding a single
 * ImageInfo. startElement builds the entry when a photo opens and endElement appends it when that
 * photo closes, so the two calls must pair in document order. Photo elements outside a photos
 * element are ignored.
 */
package com.lorvirel.playerprp.artwork;

import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.artwork.model.ImageSizeMap;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class PhotosXmlHandler extends DefaultHandler {
	/**
	 * True between the start and end of a photos element; photo elements count only while it is
	 * set.
	 */
	private boolean parsingPhotos;
	private String pages;
	private String total;
	/**
	 * The photo being built; it stays null when a photo has no usable URL, so nothing is added for
	 * that photo.
	 */
	private ImageSizeMap currentPhoto;
	private List photos = new ArrayList();
	
	/**
	 * Returns the live list, which keeps growing while parsing continues.
	 */
	public final List getPhotos() {
		return this.photos;
	}
	
	public final String getPages() {
		return this.pages;
	}
	
	public final String getTotal() {
		return this.total;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// Handle when characters are returned - not used
	}

	@Override
	public final void endElement(String uri, String name, String qName) {
		if ((this.parsingPhotos) && (name.equals("photos"))) {
			this.parsingPhotos = false;
		}
		else if ((this.parsingPhotos) && (name.equals("photo"))) {
			// Finish building current item and add it to list
			if (this.currentPhoto != null) {
				this.photos.add(this.currentPhoto);
				this.currentPhoto = null;
			}
		}
	}

	@Override
	public final void startElement(String uri, String name, String qName, Attributes attributes) {
		// Handle start of XML element
		if (name.equals("photos")) {
			this.parsingPhotos = true;
			
			this.pages = attributes.getValue("pages");
			this.total = attributes.getValue("total");
		}
		else if ((this.parsingPhotos) && (name.equals("photo"))) {
			// Use the first size that has a URL
			ImageSize size = ImageSize.MEDIUM;
			// Sizes are tried in the order s, m, o, t, sq, and the first non-empty url_ value
			// brings its matching width and height; s maps to MEDIUM, m to LARGE, o to ORIGINAL,
			// and both t and sq to SMALL.
			String value = attributes.getValue("url_s");
			String width = attributes.getValue("width_s");
			String height = attributes.getValue("height_s");
			
			if (value == null || value.length() == 0) {
				size = ImageSize.LARGE;
				value = attributes.getValue("url_m");
				width = attributes.getValue("width_m");
				height = attributes.getValue("height_m");
				
				if (value == null || value.length() == 0) {
					size = ImageSize.ORIGINAL;
					value = attributes.getValue("url_o");
					width = attributes.getValue("width_o");
					height = attributes.getValue("height_o");
					
					if (value == null || value.length() == 0) {
						size = ImageSize.SMALL;
						value = attributes.getValue("url_t");
						width = attributes.getValue("width_t");
						height = attributes.getValue("height_t");

						if (value == null || value.length() == 0) {
							size = ImageSize.SMALL;
							value = attributes.getValue("url_sq");
							width = attributes.getValue("width_sq");
							height = attributes.getValue("height_sq");
						}
					}
				}
			}
			
			if (value != null && value.length() > 0) {
				this.currentPhoto = new ImageSizeMap();
				
				ImageInfo info = new ImageInfo();
				info.setUrl(value);
				// A missing or non-numeric width or height becomes -1 through parseIntOrDefault.
				info.setWidth(parseIntOrDefault(width));
				info.setHeight(parseIntOrDefault(height));
				info.setSize(size);
				info.setFormat(attributes.getValue("title"));
				info.setSampleSize(parseIntOrDefault(attributes.getValue("views")));
				info.clearRotation();
				
				this.currentPhoto.putImage(size, info);
			}
		}
	}
	
	/**
	 * Also returns -1 for null, since Integer.parseInt throws NumberFormatException on null.
	 */
	private static int parseIntOrDefault(String value) {
		int result = -1;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			// Assume the value is invalid, remain at -1
		}
		
		return result;
	}
}
