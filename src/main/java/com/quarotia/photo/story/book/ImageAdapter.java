/*
 * Supplies a grid with square thumbnails of the editor's images. It keeps a reference to the
 * editor's imagePaths list taken at construction, so getCount and getView follow changes to that
 * same list, but not to a list assigned later. Each cell is a fixed square, and Picasso loads each
 * file, resized and center-cropped to that square, into a new or recycled ImageView.
 */
package com.quarotia.photo.story.book;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * One grid cell per image of the editor's imagePaths, shown as a small thumbnail.
 */
public class ImageAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> paths;
	private final int size;

	public ImageAdapter(Context context) {
		this.context = context;
		paths = MasterActivity.getInstance().imagePaths;
		// 100 dp in pixels. For example, at density 2.0 this is 200 px, and the cast truncates any
		// fraction.
		size = (int) (100 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = (ImageView) convertView;
		// Only a fresh cell gets the size and scale type here. A recycled cell already has them
		// from its first use.
		if (cell == null) {
			cell = new ImageView(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		Picasso.with(context).load(new File(paths.get(position))).resize(size, size).centerCrop().into(cell);
		return cell;
	}
}
