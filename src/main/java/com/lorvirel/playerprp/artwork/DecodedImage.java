/*
 * Carries a decoded thumbnail bitmap with the image's full width and height from the loader's
 * background step to its UI step.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;

final class DecodedImage {

	int width;
	int height;
	Bitmap bitmap;

}
