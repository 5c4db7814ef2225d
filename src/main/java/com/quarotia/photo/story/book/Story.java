/*
 * Holds one saved story's album name, audio reference, source type and transition index, written
 * by MasterActivity.saveStory through StoryStore and read back by ViewSlides.
 */
package com.quarotia.photo.story.book;

public final class Story {
	private String title,albumName,audioPath;
	/**
	 * sourceType 1 means audioPath is a file path and 0 an asset name; transformer is a transition
	 * list position.
	 */
	private int transformer,sourceType;
	public final int getSourceType() {
		return sourceType;
	}
	public final void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final String getAlbumName() {
		return albumName;
	}
	public final void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	
	public final String getAudioPath() {
		return audioPath;
	}
	public final void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
	public final int getTransformer() {
		return transformer;
	}
	public final void setTransformer(int transformer) {
		this.transformer = transformer;
	}	
}
