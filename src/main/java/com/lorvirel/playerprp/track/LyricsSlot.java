/*
 * Holds lyrics and the only LyricsCallback whose result is accepted.
 */
package com.lorvirel.playerprp.track;

final class LyricsSlot
{
	public LyricsCallback callback;
	public LyricsInfo lyrics;
}
