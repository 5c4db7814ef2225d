/*
 * Replays a saved story: the album name from the intent is looked up in StoryStore, every file in
 * that album's folder becomes a slide, and the saved transition and audio are applied. Audio is
 * opened from a file path when sourceType is 1 and from app assets otherwise, and it loops.
 * Without a stored story, the slider uses the Accordion preset and plays
 * CommonAssets.audioFiles[1]. Lifecycle methods pause, resume and release the one player and
 * forward to the ad view and Chartboost.
 */
package com.quarotia.photo.story.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;

public class ViewSlides extends Activity {
	
	
	SliderLayout slider;
	TextSliderView sliderView;
	ArrayList<File> albumFiles;
	File albumDir;
	String albumName;
	int sourceType,position;
	Story story;
	MediaPlayer mediaPlayer;
	StoryStore store;
	AdController adController;
	PlaybackController playbackController;
	  private Display display;
	  private int screenWidth;
	  private int screenHeight;
	  private Point screenSize;
	 @SuppressLint("NewApi") @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_view_story);
	  adController=new AdController(this);
	  playbackController=new PlaybackController(this);
	  display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize=new Point();
		try {
			display.getSize(screenSize);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		}catch(Exception e) {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
	  albumFiles=new ArrayList<File>();
	  store=new StoryStore(this);
	  // getExtras must not be null here; a missing "position" reads as 0.
	  position=getIntent().getExtras().getInt("position");
	  Log.i("check", "position "+position);
	  albumName=getIntent().getStringExtra("albumName");
	  story =  store.getStory(albumName);
	  Log.i("check", "ab value"+ story);
	  if(story!=null) {
	  // The stored album name selects the Albums folder that ImageImportTask wrote under the app's
	  // external directory.
	  albumName=story.getAlbumName();
	  albumDir=new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)+"/Albums/"+albumName);
	  Log.i("al", albumName+"");
	  Log.i("al", albumDir+"");
		  
	  // listFiles gives no order guarantee, so the slide order follows the file system. It gives
	  // null for a removed or unreadable folder, which leaves the album empty.
	  File[] files=albumDir.listFiles();
	  if(files!=null)
	  for(File f:files) {
		  albumFiles.add(f);
	  }
	  Log.i("al", albumFiles+"");
	  }
	  slider=findViewById(R.id.slider);
	  slider.setHorizontalGravity(Gravity.CENTER);
	  slider.setVerticalGravity(Gravity.CENTER);
	  if(story!=null) {
	  // The saved int is the transition list position from MasterActivity, passed back as an int
	  // preset.
	  slider.setPresetTransformer(story.getTransformer());
	  }else {
		  slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
	  }
	  slider.setDuration(3500);
	  // A square slider as wide as the screen, centred, matching MasterActivity.
	  RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(screenWidth, screenWidth);
	 params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
	  slider.setLayoutParams(params);
	  
	  for(File f:albumFiles) {
			sliderView = new TextSliderView(this);
			sliderView.image(f);
			slider.addSlider(sliderView);
		}
	 Log.i("tag", albumFiles.size()+"");
	 // One player is built here; if a gallery file fails to open it is released and nulled, so the
	 // start below is skipped.
	 mediaPlayer=new MediaPlayer();
	 if(story!=null) {
	 sourceType=story.getSourceType();
	 if(sourceType==1) {
		 try {                                                    
			    mediaPlayer.setDataSource(story.getAudioPath());    
			    mediaPlayer.setLooping(true);                        
			    mediaPlayer.prepare();                               
			} catch (Exception e) {                                  
			    e.printStackTrace();                                 
			    mediaPlayer.release();
			    mediaPlayer=null;
			}
		 
	 }else {
		 //play the music
			try {
				
				AssetFileDescriptor afd = getAssets().openFd(story.getAudioPath());
				FileDescriptor fd = afd.getFileDescriptor();
				mediaPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
	 }
	 }else {
		 //play the music
			try {
				
				AssetFileDescriptor afd = getAssets().openFd(CommonAssets.audioFiles[1]);
				FileDescriptor fd = afd.getFileDescriptor();
				mediaPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
	 }
	 if(mediaPlayer!=null)
	 mediaPlayer.start();
	  
	 }
	@Override
	protected void onResume() {
		super.onResume();
		if (adController != null && adController.adView != null)
			adController.adView.resume();
		if (playbackController != null) {
			playbackController.resume();
		}
		slider.setGravity(Gravity.CENTER);
		// onResume also follows onCreate, so start may run on a player that is already playing,
		// which leaves it playing; after a pause it resumes the music.
		if (mediaPlayer != null)
			mediaPlayer.start();
	}
	@Override
	public void onBackPressed() {
	    // super finishes the activity first; the player is released here only while playing,
	    // otherwise onDestroy frees it.
	    super.onBackPressed();
	    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
	        mediaPlayer.release();
	        mediaPlayer = null;
	    }
		playbackController.show();
	}

	@Override
	protected void onPause() {
		if (adController.adView != null)
			adController.adView.pause();
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
		super.onPause();
	}


	@Override
	public void onDestroy() {
		
		if (adController.adView != null)
			adController.adView.destroy();
		// Nulling after release means a later lifecycle call finds no player to release again.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		Chartboost.onDestroy(this);
		super.onDestroy();
	}
	
}
