package com.quarotia.photo.story.book;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.daimajia.slider.library.SliderLayout;

/**
 * One TextView row per slider transformer, in the slider's preset order, showing its name.
 */
public class TransitionAdapter extends ArrayAdapter<SliderLayout.Transformer> {

	public TransitionAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1, SliderLayout.Transformer.values());
	}
}
