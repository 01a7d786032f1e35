package com.ixralio.imagemirrorphotoeditorpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class Apply_MirrorEditor extends Activity {
	Bitmap received_Bitmap,result_Bitmap;
	ImageView save;
	ImageView img,share,overlay_image,left,right,top,down;
	File file;
	int imageView_height,imageView_width;
	String effect,mImagename;
	RelativeLayout rl1;
	ProgressDialog progress;
	GlobalMirrorEditor global;
	Integer[] imageIDs = { R.drawable.e0, R.drawable.e1,
			R.drawable.e2, R.drawable.e3, R.drawable.e4, R.drawable.e5,
			R.drawable.e6, R.drawable.e7, R.drawable.e8, R.drawable.e9,
			R.drawable.e10};
	static Bitmap wavebitmap;
	private static final String PREFS_NAME = "preference";
		@SuppressLint("NewApi")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// requestFeature must run before setContentView, which happens further down; calling
			// it after content is set throws.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

			getActionBar().hide();
				global = (GlobalMirrorEditor) getApplicationContext();
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String Style = settings.getString("Style", "Style1");
			String image_String=settings.getString("image", "default");
			// The source image comes from preferences as a Base64 string under "image".
			byte[] decodedByte = Base64.decode(image_String, Base64.DEFAULT); 
			// decodeByteArray returns null when the bytes are not a decodable image, and the width
			// and height logs below need a non-null bitmap.
			received_Bitmap = BitmapFactory.decodeByteArray(decodedByte , 0, decodedByte.length);

			Log.i("style", ""+Style);
			Log.i("image", ""+received_Bitmap);
			Log.i("image width...", ""+received_Bitmap.getWidth());
			Log.i("image height...", ""+received_Bitmap.getHeight());
		// matches() treats its argument as a regex, but these literals have no special characters,
		// so this is an exact comparison. A value other than Style1 or Style2 sets no layout and
		// wires no views.
		if (Style.matches("Style1")) {
			setContentView(R.layout.activity_apply__style_1);
			
			Gallery gallery = findViewById(R.id.gallery1);
			gallery.setAdapter(new ImageAdapter(this));
			
			rl1 = findViewById(R.id.rl1);
			img = findViewById(R.id.imageView1);
			share = findViewById(R.id.imageView2);
			overlay_image = findViewById(R.id.imageView3);
			save = findViewById(R.id.imageView4);
			left = findViewById(R.id.imageView5);
			right = findViewById(R.id.imageView6);
			top = findViewById(R.id.imageView7);
			down = findViewById(R.id.imageView8);
			
			
			// The measured size of img is only known once layout has run, so it is read in the
			// first pre-draw pass rather than here.
			ViewTreeObserver vto = img.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			    @Override
			    public boolean onPreDraw() {
			        // The listener removes itself so the size is read once. Returning true lets
			        // that first frame draw.
			        img.getViewTreeObserver().removeOnPreDrawListener(this);
			          imageView_height = img.getMeasuredHeight();
			          imageView_width = img.getMeasuredWidth();
					    Log.i("image_view width...", ""+imageView_width);
					    Log.i("image_view height...", ""+imageView_height);

			        return true;
			    }
			});
			
			
			effect="top";
			result_Bitmap=Reflection_1(received_Bitmap,effect);
			img.setImageBitmap(result_Bitmap);
			
			
			left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				// The previous result is recycled before it is replaced; img is given the new
				// bitmap right after, so it never draws the recycled one.
				if (result_Bitmap!=null) {
					result_Bitmap.recycle();
					result_Bitmap=null;
				}
				effect="left";
				result_Bitmap=Reflection_1(received_Bitmap,effect);
				img.setImageBitmap(result_Bitmap);
				}
			});
			
			
			right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				if (result_Bitmap!=null) {
					result_Bitmap.recycle();
					result_Bitmap=null;
				}
				effect="right";
				// mirror the source horizontally before reflecting it
				Matrix matrix = new Matrix();
				// preScale(-1, 1) mirrors the source left to right. Reflection_1 then puts this
				// mirrored copy on the left and its own flip, which is the original orientation,
				// on the right.
				matrix.preScale(-1.0f, 1.0f);
				Bitmap temp_=Bitmap.createBitmap(received_Bitmap, 0, 0, received_Bitmap.getWidth(), received_Bitmap.getHeight(),matrix, true);
				result_Bitmap=Reflection_1(temp_,effect);
				img.setImageBitmap(result_Bitmap);
				// temp_ is the copy made by createBitmap above, not received_Bitmap, so recycling
				// it leaves the source intact for later clicks.
				if (temp_!=null) {
					temp_.recycle();
				}
				}
			});
			
			
			
			top.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				if (result_Bitmap!=null) {
					result_Bitmap.recycle();
					result_Bitmap=null;
				}
				effect="top";
				result_Bitmap=Reflection_1(received_Bitmap,effect);
				img.setImageBitmap(result_Bitmap);
				}
			});
			
			
			
			
			down.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				if (result_Bitmap!=null) {
					result_Bitmap.recycle();
					result_Bitmap=null;
				}
				effect="down";

				// mirror the source vertically before reflecting it
				Matrix matrix = new Matrix();
				// preScale(1, -1) mirrors the source top to bottom. Reflection_1 treats "down"
				// like "top", so this pre-flip is what makes the two results differ.
				matrix.preScale(1.0f, -1.0f);
				Bitmap temp_=Bitmap.createBitmap(received_Bitmap, 0, 0, received_Bitmap.getWidth(), received_Bitmap.getHeight(),matrix, true);
				result_Bitmap=Reflection_1(temp_,effect);

				img.setImageBitmap(result_Bitmap);
				if (temp_!=null) {
					temp_.recycle();
				}
				}
			});
			
			
			

			share.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// captureImage runs synchronously here so that file points at the freshly
					// written PNG before the share intent is built.
					captureImage();
					if (file == null) {
						Toast.makeText(getBaseContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					Uri screenshotUri = Uri.fromFile(file);

					sharingIntent.setType("image/*");
					sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM,
							screenshotUri);

					startActivity(Intent.createChooser(sharingIntent,
							"Share image using"));

				}
			});
			
			
			
			overlay_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (gallery.getVisibility() == View.VISIBLE) {
						   gallery.setVisibility(View.INVISIBLE); 
						}else{
							gallery.setVisibility(View.VISIBLE); 
						}

				}
			});
			
			
			save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			});
			
			
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Toast.makeText(getBaseContext(),
							"pic" + (position + 1) + " selected", Toast.LENGTH_SHORT)
							.show();
					
					// position indexes imageIDs directly. It is always in range because the
					// adapter's count is imageIDs.length.
					int id_image = imageIDs[position];
					wavebitmap = BitmapFactory
							.decodeResource(getApplicationContext().getResources(), id_image);
					int alpha_value;
					// Item 0 gets alpha 0, which makes the overlay invisible and shows the plain
					// result again. Other items draw at 100/255, about 39% opacity.
					if (position==0) {
						alpha_value=0;
					}
					else {
						alpha_value=100;
					}
					// The overlay is always built from result_Bitmap, not from the image currently
					// shown, so successive picks replace each other instead of stacking.
					Bitmap mediate = overlay_transparent(result_Bitmap,alpha_value);
					img.setImageBitmap(mediate);
					
				}
			});
			
			
		} else if (Style.matches("Style2")) {
			setContentView(R.layout.activity_apply__style_2);
			
			Gallery gallery = findViewById(R.id.gallery1);
			gallery.setAdapter(new ImageAdapter(this));
			rl1 = findViewById(R.id.rl1);
			img = findViewById(R.id.imageView1_style2);
			share = findViewById(R.id.imageView2);
			overlay_image = findViewById(R.id.imageView3);
			save = findViewById(R.id.imageView4);
			// overlay() in Reflection_2 reads the static wavebitmap, so it must be set before
			// Reflection_2 is called.
			wavebitmap = BitmapFactory
					.decodeResource(getResources(), R.drawable.rip);
			
			result_Bitmap=Reflection_2(received_Bitmap);
			img.setImageBitmap(result_Bitmap);
					

			share.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					captureImage();
					if (file == null) {
						Toast.makeText(getBaseContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent sharingIntent1 = new Intent(Intent.ACTION_SEND);
					Uri screenshotUri1 = Uri.fromFile(file);
					sharingIntent1.setType("image/*");
					sharingIntent1.putExtra(android.content.Intent.EXTRA_STREAM,
							screenshotUri1);
					startActivity(Intent.createChooser(sharingIntent1,
							"Share image using"));
				}
			});

			overlay_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (gallery.getVisibility() == View.VISIBLE) {
					   gallery.setVisibility(View.INVISIBLE); 
					}else{
						gallery.setVisibility(View.VISIBLE); 
					}
				
				}
			});
			
			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			});


			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Toast.makeText(getBaseContext(),
							"pic" + (position + 1) + " selected", Toast.LENGTH_SHORT)
							.show();
					
					int id_image = imageIDs[position];
					wavebitmap = BitmapFactory
							.decodeResource(getApplicationContext().getResources(), id_image);
					int alpha_value;
					if (position==0) {
						alpha_value=0;
					}
					else {
						alpha_value=100;
					}
					Bitmap mediate = overlay_transparent(result_Bitmap,alpha_value);
					img.setImageBitmap(mediate);
					
				}
			});

			
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.apply__style, menu);
		return true;
	}
	
	
	
	/**
	 * For "top" and "down" the result is twice as wide and twice as tall; for example, 300x200
	 * becomes 600x400. For "left" and "right" it is twice as wide only, so 300x200 becomes
	 * 600x200. The input bitmap is not modified.
	 */
	public static Bitmap Reflection_1(Bitmap imageBitmap, String effect) {
		int width = imageBitmap.getWidth();
		int height = imageBitmap.getHeight();

		Matrix matrix = new Matrix();
		// if effect is top or down flip vertically
		// if effect is right or left flip horizontally
		if (effect.matches("top")) {
			matrix.preScale(1.0f, -1.0f);
		}

		else if (effect.matches("down")) {
			matrix.preScale(1.0f, -1.0f);

		}

		else if (effect.matches("right")) {
			matrix.preScale(-1.0f, 1.0f);

		}
		
		else if (effect.matches("left")) {
			matrix.preScale(-1.0f, 1.0f);

		}

		// Create a Bitmap with the flip matrix applied to it.
		// original bitmap passed in remains the same
		Bitmap reflectionImage = Bitmap.createBitmap(imageBitmap, 0, 0, width,
				height, matrix, false);

		Bitmap reflectedBitmap;
		// Any effect other than "left" or "right" takes the vertical path.
		if ((!effect.matches("left")) && (!effect.matches("right"))) {
			reflectionImage = Bitmap.createScaledBitmap(reflectionImage,
					width * 2, height, false);
			Bitmap scaled_imageBitmap = Bitmap.createScaledBitmap(imageBitmap,
					width * 2, height, false);

			// Create a new bitmap twice as wide and twice as tall to fit the reflection below
			reflectedBitmap = Bitmap.createBitmap((width * 2), (height
					+ height), Bitmap.Config.ARGB_8888);

			// Create a new Canvas with the reflectedBitmap
			Canvas canvas = new Canvas(reflectedBitmap);

			// Draw the original image on the top
			canvas.drawBitmap(scaled_imageBitmap, 0, 0, null);

			Paint defaultPaint = new Paint();
			// This rectangle has zero height (top equals bottom), so it paints nothing.
			canvas.drawRect(0, height, width, height,
					defaultPaint);

			// Draw the reflection below the original image
			canvas.drawBitmap(reflectionImage, 0, height,
					null);

			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// DST_IN with the default opaque paint multiplies the destination by an alpha of 1, so
			// pixels in this rectangle keep their values.
			canvas.drawRect(0, height, width, reflectedBitmap.getHeight(), paint);

		} else {
			Log.i("enter", "ok");
			// Create a new bitmap twice as wide to fit the reflection on the right
			reflectedBitmap = Bitmap.createBitmap((width + width),
					(height), Bitmap.Config.ARGB_8888);

			// Create a new Canvas with the reflectedBitmap
			Canvas canvas = new Canvas(reflectedBitmap);

			// Draw the original image on the left
			canvas.drawBitmap(imageBitmap, 0, 0, null);

			Paint defaultPaint = new Paint();
			canvas.drawRect(0, height, width, height,
					defaultPaint);

			// Draw the reflection to the right of the original image
			canvas.drawBitmap(reflectionImage, width, 0,
					null);

			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// This rectangle starts at y = height, which is the full bitmap height here, so it
			// covers no pixels.
			canvas.drawRect(0, height, width, reflectedBitmap.getHeight(), paint);

			Log.i("exit", "ok");
		}

		return reflectedBitmap;
	}
	
	/**
	 * Builds the original on top and a blurred, wave-covered, flipped copy below it, at width x (2
	 * * height). Both sides must be at least 8 pixels, because dividing by 8 would otherwise give
	 * a zero size, which createScaledBitmap rejects.
	 */
	public static Bitmap Reflection_2(Bitmap imageBitmap) {
		int width = imageBitmap.getWidth();
		int height = imageBitmap.getHeight();

		Matrix matrix = new Matrix();
		// flip vertically
		matrix.preScale(1.0f, -1.0f);
		// Create a Bitmap with the flip matrix applied to it.
		// original bitmap passed in remains the same
		Bitmap reflectionImage = Bitmap.createBitmap(imageBitmap, 0, 0, width,
				height, matrix, false);
		
		// shrink and enlarge again to blur the reflection
		Bitmap newbit = Bitmap.createScaledBitmap(reflectionImage, reflectionImage.getWidth()/8,
		reflectionImage.getHeight()/8,true);
		// Scaling up by 8 after integer division can lose up to 7 pixels. For example, a width of
		// 803 becomes 100 and then 800, and the next step restores it to 803.
		Bitmap newbit1= Bitmap.createScaledBitmap(newbit, newbit.getWidth()*8,
				newbit.getHeight()*8,true);
		Bitmap scalednew= Bitmap.createScaledBitmap(newbit1, width,
				height,true);

		// lay the wave image over the blurred reflection
		reflectionImage=overlay(scalednew);
		// Create a new bitmap with same width but twice as tall to fit the reflection
		Bitmap reflectedBitmap = Bitmap.createBitmap((width), (height
		 + height), Bitmap.Config.ARGB_8888);

		 // Create a new Canvas with the reflectedBitmap
		 Canvas canvas = new Canvas(reflectedBitmap);
		
		 // Draw the original image on the top
		 canvas.drawBitmap(imageBitmap, 0, 0, null);
		
		 Paint defaultPaint = new Paint();
		 canvas.drawRect(0, height, width, height,
		 defaultPaint);
		
		 // Draw the reflection below the original image
		 canvas.drawBitmap(reflectionImage, 0,
		 height,null);
		
		 Paint paint = new Paint();
		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		 canvas.drawRect(0, height, width, reflectedBitmap.getHeight(), paint);

		return reflectedBitmap;
	}
	
	/**
	 * Draws wavebitmap, stretched to bmp2's size and fully opaque, on top of bmp2. The output uses
	 * the wave image's pixel config.
	 */
	private static Bitmap overlay(Bitmap bmp2) {
		Bitmap bmp1new = Bitmap.createScaledBitmap(wavebitmap, bmp2.getWidth(), bmp2.getHeight(), true);
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1new.getWidth(), bmp1new.getHeight(), bmp1new.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp2, new Matrix(), null);
		canvas.drawBitmap(bmp1new, new Matrix(), null);
		return bmOverlay;
	}
	
	/**
	 * alpha_value is applied to the overlay layer only, on the 0 to 255 Paint scale. bmp2
	 * underneath is always drawn at full opacity.
	 */
	private static Bitmap overlay_transparent(Bitmap bmp2,int alpha_value) {
		Bitmap bmp1new = Bitmap.createScaledBitmap(wavebitmap, bmp2.getWidth(), bmp2.getHeight(), true);
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1new.getWidth(), bmp1new.getHeight(), bmp1new.getConfig());

		// for alpha channel
		Canvas canvas = new Canvas(bmOverlay);
		Paint paint = new Paint();
		paint.setAlpha(alpha_value);
		canvas.drawBitmap(bmp2, new Matrix(), null);
		canvas.drawBitmap(bmp1new, new Matrix(),paint);//pass alpha

		return bmOverlay;
	}
	
	
	
	/**
	 * Renders rl1 exactly as it is laid out on screen, not just the result bitmap. The PNG is
	 * written to a "Mirror" folder on external storage, named from the current time in
	 * milliseconds.
	 */
	private void captureImage() {
		Calendar cal = Calendar.getInstance();
		Bitmap bitmap = Bitmap.createBitmap(rl1.getWidth(), rl1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		rl1.draw(canvas);
		
		File filepath = Environment.getExternalStorageDirectory();
		File dir = new File(filepath.getAbsolutePath() + "/Mirror/");
		// mkdirs returns false when the folder already exists, and the result is not checked.
		dir.mkdirs();
		mImagename = "image" + cal.getTimeInMillis() + ".png";
		
		file = new File(dir, mImagename);
		// On a write error file is set to null, so that save and share can report it.
		try (OutputStream output = new FileOutputStream(file)) {
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
				throw new IOException("PNG not written: " + file);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
	
		
	}
	
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	       
	 
	    }  
	 
	 
	 /**
	  * Shows a progress dialog on the UI thread, runs captureImage on the thread pool, and
	  * dismisses the dialog afterwards, telling the user when the picture could not be written.
	  */
	 class SaveImageTask extends
		AsyncTask<Void, Void, Void> {
	
			@SuppressWarnings("deprecation")
		@Override
			protected void onPreExecute() {
				super.onPreExecute();
	
				progress = ProgressDialog.show(Apply_MirrorEditor.this, "", "Please wait...");
	
			}
	
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try{
				// Any exception from dismissing the dialog is swallowed, so the task ending never
				// propagates it.
				progress.dismiss();
				}catch(Exception e){}
				if (file == null) {
					Toast.makeText(getBaseContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
				}

				
			}
	
			@Override
			protected Void doInBackground(Void... args) {
				Log.i("asynk call ", "from");
				captureImage();
				return null;
			}
	 }
	 
	 
	 
	 
	 public class ImageAdapter extends BaseAdapter {
		 private int itemBackground;
			/** The parent context */
			private Context context;

			/** Simple Constructor saving the 'parent' context. */
			public ImageAdapter(Context c) {
				this.context = c;

				// Styling attributes
				TypedArray styledAttributes = obtainStyledAttributes(R.styleable.Gallery1);
				// The default 0 means no background resource.
				itemBackground = styledAttributes.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
				styledAttributes.recycle();
			}

			/** Returns the amount of images we have defined. */
			public int getCount() {
				return imageIDs.length;
			}

			/*
			 * Use the array-Position as the item.
			 */
			public Object getItem(int position) {
				return position;
			}

			/*
			 * Use the array-Position as unique id.
			 */
			public long getItemId(int position) {
				return position;
			}

			/*
			 * Return an ImageView for each item referenced by the Adapter
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				// This will define the size and style of the single
				// items in the gallery.
				ImageView i = new ImageView(context);

				// Associate a Resource-Image to the ImageView.
				i.setImageResource(imageIDs[position]);

				// Set the LayoutParameters for the ImageView
				i.setLayoutParams(new Gallery.LayoutParams(150, 150));

				// A new ImageView is created on every call, and convertView is never reused.
				i.setBackgroundResource(itemBackground);

				return i;
			}

		}

}
