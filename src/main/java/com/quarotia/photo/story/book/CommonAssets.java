package com.quarotia.photo.story.book;

/**
 * The bundled tracks: file names in the app's assets.
 */
public final class CommonAssets {
	public static final String[] audioFiles = { "tone_a.ogg", "tone_c.ogg", "tone_e.ogg" };
}
