package com.quarotia.photo.story.book;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * One row per bundled track. The selected track is marked while no device track is chosen.
 */
public class AudioAdapter extends ArrayAdapter<String> {

	public AudioAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1, CommonAssets.audioFiles);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		boolean selected = !MasterActivity.getInstance().fromGallery && position == MasterActivity.selectedAudioIndex;
		row.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
		return row;
	}
}
