/*
 * Extends TapTarget so every setter returns this builder's own type, letting a chain continue into
 * the methods added here. The four colour setters override TapTarget's but only store the value;
 * the matching apply method later passes it to TapTarget's int variant, so the setter must run
 * before its apply. The no-argument flag methods can only switch their option on, and the
 * remaining overrides delegate to TapTarget unchanged.
 */
package com.lorvirel.playerprp.help;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.getkeepsafe.taptargetview.TapTarget;

/**
 * What a help overlay shows: TapTarget with its setters returning the builder. The colours are
 * colour values, given first and then applied.
 */
public class HelpOverlayBuilder extends TapTarget {

	/**
	 * Each field is written only by its overriding setter and read only by its apply method; until
	 * the setter runs it holds the int default 0.
	 */
	private int outerCircleColor;
	private int targetCircleColor;
	private int titleTextColor;
	private int descriptionTextColor;

	protected HelpOverlayBuilder(Rect bounds, String title, String description) {
		super(bounds, title, description);
	}

	/** A target at the given bounds on the screen. */
	public static HelpOverlayBuilder forBounds(Rect bounds, String title, String description) {
		return new HelpOverlayBuilder(bounds, title, description);
	}

	/**
	 * Does not call super: nothing reaches TapTarget until applyOuterCircleColor runs.
	 */
	@Override
	public HelpOverlayBuilder outerCircleColor(int color) {
		outerCircleColor = color;
		return this;
	}

	/**
	 * Calling this without outerCircleColor first passes 0, the field's default.
	 */
	public HelpOverlayBuilder applyOuterCircleColor() {
		outerCircleColorInt(outerCircleColor);
		return this;
	}

	/**
	 * Same store-then-apply pair as the outer circle colour.
	 */
	@Override
	public HelpOverlayBuilder targetCircleColor(int color) {
		targetCircleColor = color;
		return this;
	}

	public HelpOverlayBuilder applyTargetCircleColor() {
		targetCircleColorInt(targetCircleColor);
		return this;
	}

	@Override
	public HelpOverlayBuilder titleTextColor(int color) {
		titleTextColor = color;
		return this;
	}

	public HelpOverlayBuilder applyTitleTextColor() {
		titleTextColorInt(titleTextColor);
		return this;
	}

	@Override
	public HelpOverlayBuilder descriptionTextColor(int color) {
		descriptionTextColor = color;
		return this;
	}

	public HelpOverlayBuilder applyDescriptionTextColor() {
		descriptionTextColorInt(descriptionTextColor);
		return this;
	}

	/**
	 * Delegates to TapTarget and narrows the return type so the chain can go on.
	 */
	@Override
	public HelpOverlayBuilder textTypeface(Typeface typeface) {
		super.textTypeface(typeface);
		return this;
	}

	/**
	 * Always passes true: the shadow cannot be switched off through this builder.
	 */
	public HelpOverlayBuilder drawShadow() {
		super.drawShadow(true);
		return this;
	}

	/**
	 * Always passes true: the overlay can only be made cancelable here.
	 */
	public HelpOverlayBuilder cancelable() {
		super.cancelable(true);
		return this;
	}

	public HelpOverlayBuilder tintTarget() {
		super.tintTarget(true);
		return this;
	}

	@Override
	public HelpOverlayBuilder icon(Drawable icon) {
		super.icon(icon);
		return this;
	}

	@Override
	public HelpOverlayBuilder transparentTarget(boolean transparent) {
		super.transparentTarget(transparent);
		return this;
	}

	@Override
	public HelpOverlayBuilder targetRadius(int radius) {
		super.targetRadius(radius);
		return this;
	}
}
