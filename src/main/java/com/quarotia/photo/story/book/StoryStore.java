/*
 * Keeps stories in one SQLite table keyed by album name. addStory writes all five fields with
 * replace-on-conflict, so saving the same album a second time overwrites its row instead of
 * failing. getStory reads that row back into a Story, or gives null when the album has none. The
 * table is created at version 1, and onUpgrade leaves it as it is.
 */
package com.quarotia.photo.story.book;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Saved stories, one per album name. Saving an album again replaces its story.
 */
public final class StoryStore extends SQLiteOpenHelper {
	private static final String TABLE = "stories";

	public StoryStore(Context context) {
		// Version 1. Raising this number would call onUpgrade, which changes nothing.
		super(context, "stories.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// albumName as the primary key is what makes the replace in addStory act per album.
		db.execSQL("CREATE TABLE " + TABLE + " (albumName TEXT PRIMARY KEY, title TEXT, audioPath TEXT,"
				+ " sourceType INTEGER, transformer INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public final void addStory(Story story) {
		ContentValues values = new ContentValues();
		values.put("albumName", story.getAlbumName());
		values.put("title", story.getTitle());
		values.put("audioPath", story.getAudioPath());
		values.put("sourceType", story.getSourceType());
		values.put("transformer", story.getTransformer());
		// CONFLICT_REPLACE removes any row with the same albumName before inserting, so exactly
		// one row per album remains.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns the story saved for albumName, or null when there is none.
	 */
	public final Story getStory(String albumName) {
		// The primary key allows at most one match, so only the first row is read.
		Cursor c = getReadableDatabase().query(TABLE, null, "albumName=?", new String[] { albumName }, null, null, null);
		try {
			if (!c.moveToFirst())
				return null;
			Story story = new Story();
			story.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
			story.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
			story.setAudioPath(c.getString(c.getColumnIndexOrThrow("audioPath")));
			story.setSourceType(c.getInt(c.getColumnIndexOrThrow("sourceType")));
			story.setTransformer(c.getInt(c.getColumnIndexOrThrow("transformer")));
			return story;
		} finally {
			// Closed in finally, so the cursor is released on the null return and on a
			// missing-column exception as well.
			c.close();
		}
	}
}
