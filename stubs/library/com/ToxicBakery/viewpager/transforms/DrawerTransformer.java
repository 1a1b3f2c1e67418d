/*
 * Stand-in for DrawerTransformer of the ViewPagerTransforms library (com.ToxicBakery.viewpager.
 * transforms). The registry serves the library's 1.2.32, built on the support library, which has
 * every transformer the player offers but this one (it came in a later version, built on
 * androidx): the page on the left stays put while the next one slides over it from the right,
 * moving half as fast as the finger, like a drawer opening.
 */
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

public class DrawerTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		if (position <= 0) {
			view.setTranslationX(0);
		} else if (position <= 1) {
			view.setTranslationX(-view.getWidth() / 2 * position);
		}
	}
}
