/*
 * Builds a photo story from images handed in by the launching intent: a background task
 * downsamples each source image into a per-album folder on external storage, then fills the image
 * grid and the slide show on the main thread. Buttons toggle one shared list between audio choices
 * and slide transitions, start or stop a looping music preview, and open pickers for more images
 * or a gallery track. Saving writes album name, audio choice and transition index to StoryStore,
 * and leaving unsaved offers to save or delete the album folder. Lifecycle calls are forwarded to
 * Chartboost, the ad view and the media player.
 */
package com.quarotia.photo.story.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MasterActivity extends Activity implements OnClickListener, OnSliderClickListener{
	
	/**
	 * Set to true just before the multiple-image picker is launched from the add-image button;
	 * being public static, it can be read without a reference to the activity.
	 */
	public static boolean pickingImages=false;
	
	/**
	 * Assigned in onCreate and returned by getInstance, so it holds the most recently created
	 * activity and stays null until the first onCreate.
	 */
	static MasterActivity instance;
	private StoryStore store;
	
	SliderLayout slider;
	TextSliderView sliderView;
	ListView transformerList;
	private AudioAdapter audioAdapter;
	private TransitionAdapter transitionAdapter;
	private ImageAdapter imageAdapter;
	
	/**
	 * True once a gallery track path was resolved; picking from the audio list clears it.
	 * saveStory and the preview branch on it to choose galleryAudioPath or an asset from
	 * CommonAssets.audioFiles.
	 */
	public boolean fromGallery=false;
	private MediaPlayer mediaPlayer=null;
	/**
	 * True while no preview runs; the play button toggles it, and the grid is shown in that state.
	 */
	private boolean previewStopped=true;
	private String galleryAudioPath=null;
	private GridView imagesGrid;
	ArrayList<String> imagePaths;
	 String[] allPaths;
	private String albumTitle;
	/**
	 * Counts imported images across every ImageImportTask of this activity, so file names keep
	 * climbing instead of overwriting: three images first give image1.jpg to image3.jpg, and a
	 * later pick of two gives image4.jpg and image5.jpg.
	 */
	private int imageCounter=0;
	/**
	 * Set by the ImageImportTask constructor; the discard choice in the back-press dialog deletes
	 * it recursively.
	 */
	File albumDir;
	 private Animation slideDownAnim;
	 private Animation slideUpAnim;
	 Dialog saveDialog;
	 /**
	  * Position in the audio list, used as the index into CommonAssets.audioFiles; being static,
	  * it keeps its value across instances and starts at 0.
	  */
	 static int selectedAudioIndex;
	 /**
	  * Position picked in the transition list; saveStory stores it and ViewSlides hands it back to
	  * the slider as an int preset.
	  */
	 int transformerIndex;
	 /**
	  * Set by the save button so that a back press skips the save dialog.
	  */
	 private boolean saved=false;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_master);
	  // The temp folder is created before the storage state is checked; the temp file falls back
	  // to internal app storage when external storage is not mounted.
	  String root = Environment.getExternalStorageDirectory().toString();
		new File(root+"/"+getString(R.string.app_name)+"/temp").mkdirs();
		if(android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{			
		 tempImageFile =  new File (root+"/"+getString(R.string.app_name)+"/temp/","img_temp.jpg");
		}
		else
		{		 
		 tempImageFile =  new File (getFilesDir(),"img_temp.jpg");
		}
	  instance=this;
	  store=new StoryStore(this);

	  slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
	      R.anim.slide_down);

	  slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
	      R.anim.slide_up);
	  
	  // albumTitle must be read before the task is built, because its constructor names albumDir
	  // after it. The task's result is applied on the main thread only after onCreate returns, so
	  // the grid and slider looked up below already exist by then.
	  allPaths=getIntent().getStringArrayExtra("all_path");
	  albumTitle=getIntent().getStringExtra("Album_title");
	 new ImageImportTask().execute(allPaths);
	  
	  audioAdapter=new AudioAdapter(this);
	  transitionAdapter=new TransitionAdapter(this);
	  slider=findViewById(R.id.slider);
	  transformerList=findViewById(R.id.transformers);
	  imagesGrid=findViewById(R.id.imagesList);
	  imagesGrid.setFastScrollEnabled(true);
	  findViewById(R.id.browseFromGallery).setOnClickListener(this);
	  findViewById(R.id.playpreview).setOnClickListener(this);
	  findViewById(R.id.addImage).setOnClickListener(this);
	  findViewById(R.id.animation).setOnClickListener(this);
	  findViewById(R.id.audio).setOnClickListener(this);
	  findViewById(R.id.save).setOnClickListener(this);
	  display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize=new Point();
		// getSize fills screenSize; if it throws, the older getWidth and getHeight calls supply
		// the size.
		try {
			display.getSize(screenSize);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		}catch(Exception e) {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}	
	  slider.setHorizontalGravity(Gravity.CENTER);
	  slider.setVerticalGravity(Gravity.CENTER);
	    slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
	  slider.setDuration(3500);
	  // The slider becomes a square as wide as the screen, for example 1080 by 1080 on a 1080 by
	  // 1920 display, centred in its parent.
	  RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(screenWidth, screenWidth);
	 params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
	  slider.setLayoutParams(params);
	  adController=new AdController(this);
	  playbackController=new PlaybackController(this);
	  // startWithAppId sets up Chartboost before its onCreate hook is forwarded.
	  Chartboost.startWithAppId(this, getResources().getString(R.string.CHARTBOOST_APP_ID), getResources().getString(R.string.CHARTBOOST_APP_SIGNATURE));
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.onCreate(this);
	  
	 }
	public static MasterActivity getInstance() {
	  return instance;
	 }
	
	 @Override
	 public void onSliderClick(BaseSliderView slider) {
	  // Hides the list if it is open, then toasts the slide's "extra" value, which onPostExecute
	  // sets to the image file path.
	  if (transformerList.getVisibility() == View.VISIBLE) {

	   transformerList.startAnimation(slideDownAnim);
	   transformerList.setVisibility(View.GONE);
	  }
	  Toast.makeText(this, slider.getBundle().get("extra") + "",

	  Toast.LENGTH_SHORT).show();
	 }

	  /**
	   * Deletes depth first: each child of a non-empty directory is removed, then the directory is
	   * listed again and deleted only when nothing is left; an empty directory or a plain file is
	   * deleted at once. A child that cannot be removed leaves its parent directory in place.
	   */
	  public static void deleteRecursive(File fileOrDirectory)
		        throws IOException {
		    if (fileOrDirectory.isDirectory()){
		        if(fileOrDirectory.list().length!=0){
		         for (String child :fileOrDirectory.list())

		            deleteRecursive(new File(fileOrDirectory, child));


		         if(fileOrDirectory.list().length==0){
		            fileOrDirectory.delete();
		            System.out.println("Directory is deleted : "
		                              + fileOrDirectory.getAbsolutePath());
		         }
		        }
		        else {
		          fileOrDirectory.delete();
		          System.out.println("Directory is deleted : "
		                        + fileOrDirectory.getAbsolutePath());
		        }
		    } else {
		        fileOrDirectory.delete();
		        System.out.println("File is deleted : "
		                      + fileOrDirectory.getAbsolutePath());
		    }
		}
	/**
	 * Adds a Story built from the current choices: a gallery track is stored by path with source
	 * type 1, otherwise the asset name at selectedAudioIndex with source type 0. ViewSlides reads
	 * these two values back to decide how to open the audio.
	 */
	final void saveStory() {
		Story album=new Story();
		album.setAlbumName(albumTitle);
		if(fromGallery) {
			album.setAudioPath(galleryAudioPath);
			album.setSourceType(1);
		}else {
			album.setAudioPath(CommonAssets.audioFiles[selectedAudioIndex]);		
			album.setSourceType(0);

		}
		album.setTransformer(transformerIndex);
		store.addStory(album);
		Toast.makeText(this, "Story Saved Sucessfully", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.browseFromGallery:
			// Request code 2 sends the picked track to onActivityResult, which resolves its file
			// path.
			Intent in=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);	
			startActivityForResult(in, 2);
			break;
		case R.id.playpreview:
			resetButtonBackgrounds();
			// Each preview start builds a fresh player. A gallery track that fails to prepare is
			// released, and the preview runs without music.
			if(previewStopped) {
				findViewById(R.id.playpreview).setBackgroundResource(R.drawable.btn_play_hover);
				imagesGrid.setVisibility(View.GONE);
				slider.setVisibility(View.VISIBLE);
				findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
				transformerList.setVisibility(View.GONE);
				mediaPlayer=new MediaPlayer();
				if(fromGallery) {                                            
					try {                                                    
					    mediaPlayer.setDataSource(galleryAudioPath);    
					    mediaPlayer.setLooping(true);                        
					    mediaPlayer.prepare();                               
					} catch (Exception e) {                                  
					    e.printStackTrace();                                 
					    mediaPlayer.release();
					    mediaPlayer=null;
					}                                                         
				}else {
				//play the music
				String audioFile = CommonAssets.audioFiles[selectedAudioIndex] ;
				try {
					Log.i("tag", "selected item "+ audioFile);
					AssetFileDescriptor afd = getAssets().openFd(audioFile);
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
				previewStopped=false;
			}else {
				// Stopping releases the player and clears the field, so the next start builds a
				// new one and onDestroy has nothing left to free.
				findViewById(R.id.playpreview).setBackgroundResource(R.drawable.btn_play);
				imagesGrid.setVisibility(View.VISIBLE);
				slider.setVisibility(View.GONE);
				previewStopped=true;
				if (mediaPlayer != null) {
					mediaPlayer.setLooping(false);
			        mediaPlayer.stop();
			        mediaPlayer.release();
			        mediaPlayer = null;
			    }
			}
			break;
		case R.id.addImage:
			pickingImages=true;
			
			 // Request code 1 makes onActivityResult import the paths returned under "all_path".
			 Intent actionMultiplePick = new Intent("luminous.ACTION_MULTIPLE_PICK");
		        this.startActivityForResult(actionMultiplePick, 1);
		        break;
		case R.id.audio:
			resetButtonBackgrounds();
			// One list view serves both audio and transitions; each button toggles its visibility,
			// then swaps in its own adapter and click listener.
			if (transformerList.getVisibility() == View.GONE) {

				transformerList.startAnimation(slideUpAnim);
				findViewById(R.id.audio).setBackgroundResource(R.drawable.btn_add_sound_hover);
				findViewById(R.id.browseFromGallery).startAnimation(slideUpAnim);
				findViewById(R.id.browseFromGallery).setVisibility(View.VISIBLE);
				transformerList.setVisibility(View.VISIBLE);
				
			} else {
				transformerList.startAnimation(slideDownAnim);
				findViewById(R.id.audio).setBackgroundResource(R.drawable.btn_add_sound);
				transformerList.setVisibility(View.GONE);
				findViewById(R.id.browseFromGallery).startAnimation(slideDownAnim);
				findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
			}

			transformerList.setAdapter(audioAdapter);
			transformerList
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							transformerList.startAnimation(slideDownAnim);
							transformerList.setVisibility(View.GONE);
							findViewById(R.id.browseFromGallery).startAnimation(slideDownAnim);
							findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
							// Choosing a listed track clears fromGallery, so saving and preview
							// use the asset at this index instead of an earlier gallery track.
							selectedAudioIndex=position;
							fromGallery=false;
							resetButtonBackgrounds();
							audioAdapter.notifyDataSetChanged();
						}
					});
			Log.i("tag", "selected position"+selectedAudioIndex);
			break;
		case R.id.animation:
			findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
			resetButtonBackgrounds();
			if (transformerList.getVisibility() == View.GONE) {

				transformerList.startAnimation(slideUpAnim);
				findViewById(R.id.animation).setBackgroundResource(R.drawable.btn_transition_hover);
				transformerList.setVisibility(View.VISIBLE);
				
			} else {
				
				findViewById(R.id.animation).setBackgroundResource(R.drawable.btn_transition);
				transformerList.startAnimation(slideDownAnim);
				transformerList.setVisibility(View.GONE);
			}

			transformerList.setAdapter(transitionAdapter);
			transformerList
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							transformerIndex=position;
							// The clicked row must be a TextView; its text is applied as a preset
							// name, while the position is what saveStory keeps.
							slider.setPresetTransformer(((TextView) view)

									.getText().toString());
							transformerList.startAnimation(slideDownAnim);
							transformerList.setVisibility(View.GONE);
							resetButtonBackgrounds();
						}
					});
			break;
		case R.id.save:
			// Marking saved makes a later back press skip the dialog and go straight to stopping
			// playback and leaving.
			saveStory();
			playbackController.show();
			saved=true;
			break;
		default:
			break;
		}
		
		
	
	}
	public final void resetButtonBackgrounds() {
		findViewById(R.id.playpreview).setBackgroundResource(R.drawable.btn_play);
		findViewById(R.id.audio).setBackgroundResource(R.drawable.btn_add_sound);
		findViewById(R.id.animation).setBackgroundResource(R.drawable.btn_transition);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	  super.onActivityResult(requestCode, resultCode, data);
	  // handle picked images or audio picked from the gallery
	  if (resultCode == RESULT_OK)
	  {
	   switch (requestCode)
	   {
	    case 1:
	     // Each pick starts a new task, whose images are appended to the slider.
	     new ImageImportTask().execute(data.getStringArrayExtra("all_path"));

	     break;

	    
	    case 2:
	  // fromGallery is set only once the lookup gives a path; if it throws, the earlier choice
	  // stays.
	  try{
		  // The content URI is resolved to a file path through the DATA column of the first row
		  // returned.
		  Uri selectedAudioUri = data.getData();
		  String[] filePathColumn = { MediaStore.Audio.Media.DATA };
		  CursorLoader cl = new CursorLoader(this, selectedAudioUri, filePathColumn, null, null, null);                                                                      
		   Cursor c = cl.loadInBackground();                                                     
		   int column_index = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		   c.moveToFirst();                                                    
		   galleryAudioPath=c.getString(column_index);
		   c.close();
		   fromGallery=true;
	 }catch (Exception e) {
		e.printStackTrace();
	}
	    
	    break;

	   }
	  }
	 }
	private PlaybackController playbackController;
	private AdController adController;
	private Display display;
	private int screenWidth;
	private int screenHeight;
	private Point screenSize;
	private File tempImageFile;

	
	@Override
	public void onBackPressed() {
		// Let Chartboost handle the back press first.
		if (Chartboost.onBackPressed())
			return;
		else {
			// Unsaved work gets a non-cancelable dialog: yes saves and finishes, no deletes the
			// whole album folder with its resized images and finishes.
			if(!saved) {
			saveDialog=new Dialog(this, R.style.TemplateDialog);
			saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			saveDialog.setContentView(R.layout.dialog_album_save);
			saveDialog.setCancelable(false);
			saveDialog.findViewById(R.id.yesBtn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveStory();
					saveDialog.cancel();
					finish();
				}
			});
			saveDialog.findViewById(R.id.noBtn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						deleteRecursive(albumDir);
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveDialog.cancel();
					finish();
				}
			});
			saveDialog.show();
			}else {
				
			
			// Only a playing player is stopped here; any other is released in onDestroy.
			if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
		        mediaPlayer.stop();
		        mediaPlayer.release();
		        mediaPlayer = null;
		    }
			super.onBackPressed();
		}

	}
	}
	@Override
	protected void onResume() {
		slider.setGravity(Gravity.CENTER);
		super.onResume();
		if (adController != null && adController.adView != null)
			adController.adView.resume();
		if (playbackController != null) {
			playbackController.resume();
		}
		Chartboost.onResume(this);
	}

	@Override
	protected void onPause() {
		if (adController.adView != null)
			adController.adView.pause();
		// Pausing keeps the player, and onResume does not restart it, so a running preview stays
		// paused after returning.
		if (mediaPlayer!=null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		Chartboost.onPause(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Chartboost.onStop(this);
	}

	@Override
	public void onDestroy() {
		Chartboost.onDestroy(this);
		if (adController.adView != null)
			adController.adView.destroy();
		// Releases whatever player is left, playing or not.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Chartboost.onStart(this);
		// An interstitial is requested on every start, including returns from the image and audio
		// pickers.
		Chartboost.showInterstitial("Default");
		
	}
		
	/**
	 * Runs createResizedImages off the main thread and shows the result in the grid and slider
	 * back on it. The constructor runs on the creating thread and builds albumDir from albumTitle.
	 */
	public final class ImageImportTask extends AsyncTask<String, Void, ArrayList<String>>{
		
		/**
		 * Belongs to one task instance, so the result holds only this batch.
		 */
		private ArrayList<String> savedPaths=new ArrayList<String>();
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		String extStorageState = Environment.getExternalStorageState();
		String imageFileName;
		public ImageImportTask() {
			albumDir =  new File (extStorageDirectory+"/"+getString(R.string.app_name)+"/Albums/"+albumTitle);
			albumDir.mkdirs();
		}
		
		@Override
		protected final void onPreExecute() {
		
			super.onPreExecute();
		}
		@Override
		protected final ArrayList<String> doInBackground(String... params) {
		return createResizedImages(params);
		}
		@Override
		protected final void onPostExecute(ArrayList<String> images) {
		super.onPostExecute(images);
		// imagePaths is replaced by this batch while slides are appended, so after a second pick
		// the slider shows both batches.
		imagePaths=images;
		for(String i:imagePaths)
			Log.i("i", ""+i);
		
		imageAdapter=new ImageAdapter(MasterActivity.this);
		imagesGrid.setAdapter(imageAdapter);
	for(String i:imagePaths) {
		sliderView = new TextSliderView(MasterActivity.this);
		sliderView.image("file://"+i).bundle(new Bundle()).setOnSliderClickListener(MasterActivity.this);
		sliderView.getBundle().putString("extra", i);
		slider.addSlider(sliderView);
	}
	Log.i("tag", ""+imagePaths.size());
		}
		/**
		 * Each source is decoded twice, first for bounds only and then at a reduced sample size,
		 * and written as JPEG at quality 100 into albumDir.
		 */
		private ArrayList<String> createResizedImages(String... toConvert) {
		
		
		for (String sourceFile:toConvert) {
			++imageCounter;
			imageFileName="image"+imageCounter+".jpg";
			// read only the image bounds first
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sourceFile, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			// A 3000 by 2000 image halves to 1500 by 1000 (size 2), 750 by 500 (size 4) and 375 by
			// 250 (size 8), so it is decoded at an eighth; a 1400 by 900 image stops at 700 by 450
			// with size 2, since 700 is not above the limit. An unreadable file reports negative
			// bounds and keeps size 1.
			int iSampleSize = 1;
			final int REQUIRED_SIZE = 700;
			// Find the sample size, a power of 2, that fits both sides within REQUIRED_SIZE.
			while (true) {
			if (width > REQUIRED_SIZE || height > REQUIRED_SIZE) {
			width /= 2;
			height /= 2;
			iSampleSize *= 2;
			} else {
			break;
			}
			}
			// Decode the image downsampled by that size.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = iSampleSize;
			// decodeFile returns null when the file cannot be decoded; compress then throws inside
			// the try, and the catch deletes the file the stream had created.
			Bitmap source = BitmapFactory.decodeFile(sourceFile, options);
			 File file_jpeg =  new File (albumDir,imageFileName);
			try (FileOutputStream out = new FileOutputStream(file_jpeg)) {
			source.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			source.recycle();
			// Only paths whose write finished are returned. Any failure for an image is swallowed,
			// and that image is skipped, its file removed.
			savedPaths.add(file_jpeg.getPath());
			} catch(Exception e) {
			file_jpeg.delete();
			}
			}
		return savedPaths ;
		}
		}
}
