/*
 * Robolectric tests drive Apply_MirrorEditor end to end. Each test stores a square picture split
 * into red, green, blue and yellow quarters, plus a style name, in the "preference" preferences,
 * builds the activity, then clicks its views and checks the bitmaps it shows or writes. Colour
 * checks sample the centre of each cell of an expected grid and allow up to 3 of difference per
 * channel, so rounding doesn't fail them. Save and share tests read back the single file in the
 * Mirror folder on external storage. Tests that need the background save swap in a paused
 * executor, run it by hand, then idle the main looper.
 */
package com.ixralio.imagemirrorphotoeditorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Apply_MirrorEditorTest {
	// The picture's quarters: red top left, green top right, blue bottom left, yellow bottom right.
	static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;
	/**
	 * An even size keeps the halves exact, so each quarter is 32 by 32 pixels.
	 */
	static final int SIZE = 64;

	/** Stores the quartered picture and the style as the picking screen does, then opens the editor. */
	static Apply_MirrorEditor open(String style) {
		Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		Paint paint = new Paint();
		int half = SIZE / 2;
		int[] colours = { RED, GREEN, BLUE, YELLOW };
		for (int i = 0; i < 4; i++) {
			paint.setColor(colours[i]);
			// Index i maps to column i % 2 and row i / 2. For example, i = 2 (blue) fills left 0,
			// top 32, right 32, bottom 64, which is the bottom-left quarter.
			canvas.drawRect(i % 2 * half, i / 2 * half, i % 2 * half + half, i / 2 * half + half, paint);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The PNG bytes are kept as Base64 text under "image". commit() writes synchronously, so
		// the values are in place before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
				.putString("image", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))
				.putString("Style", style).commit();
		// visible() attaches the window so views get laid out; the save test relies on this for
		// rl1's measured width and height.
		return Robolectric.buildActivity(Apply_MirrorEditor.class).setup().visible().get();
	}

	static Bitmap shown(Apply_MirrorEditor activity, int id) {
		// Assumes the view's drawable is a BitmapDrawable; any other drawable makes the cast
		// throw.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	/** Checks the bitmap's size and the colour at the centre of each cell of the given grid. */
	static void assertCells(Bitmap bitmap, int width, int height, int[][] rows) {
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) {
				// Centre of column c out of n columns. For width 128 and 2 columns this gives x =
				// 32 and x = 96; for 4 rows over height 128 it gives y = 16, 48, 80 and 112.
				int x = (2 * c + 1) * width / (2 * rows[r].length);
				int y = (2 * r + 1) * height / (2 * rows.length);
				assertColour("cell " + r + "," + c, rows[r][c], bitmap.getPixel(x, y));
			}
		}
	}

	static void assertColour(String what, int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			// Shifts 0, 8, 16 and 24 pick the blue, green, red and alpha bytes, and each byte may
			// differ by at most 3.
			if (Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) > 3) {
				throw new AssertionError(what + ": expected " + Integer.toHexString(expected) + " but was "
						+ Integer.toHexString(actual));
			}
		}
	}

	/**
	 * Picture on top with its upside-down copy below it: four 32-pixel bands in a 128-pixel-tall
	 * bitmap, where the lower two rows mirror the upper two.
	 */
	static final int[][] TOP = { { RED, GREEN }, { BLUE, YELLOW }, { BLUE, YELLOW }, { RED, GREEN } };

	static File onlySavedPicture() {
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Mirror").listFiles();
		assertEquals(1, saved.length);
		// Requires exactly one file, named "image" followed by digits and ".png".
		assertTrue(saved[0].getName().matches("image\\d+\\.png"));
		return saved[0];
	}

	@Test
	public void style1OpensOnTheTopMirror() {
		Apply_MirrorEditor activity = open("Style1");
		assertCells(shown(activity, R.id.imageView1), 2 * SIZE, 2 * SIZE, TOP);
	}

	@Test
	public void directionButtonsMirrorEachWay() {
		Apply_MirrorEditor activity = open("Style1");
		int image = R.id.imageView1;

		// Sideways mirrors come out 128 by 64: imageView5 puts the flipped copy on the right, and
		// imageView6 puts it on the left.
		activity.findViewById(R.id.imageView5).performClick();
		assertCells(shown(activity, image), 2 * SIZE, SIZE, new int[][] { { RED, GREEN, GREEN, RED }, { BLUE, YELLOW, YELLOW, BLUE } });

		activity.findViewById(R.id.imageView6).performClick();
		assertCells(shown(activity, image), 2 * SIZE, SIZE, new int[][] { { GREEN, RED, RED, GREEN }, { YELLOW, BLUE, BLUE, YELLOW } });

		activity.findViewById(R.id.imageView7).performClick();
		assertCells(shown(activity, image), 2 * SIZE, 2 * SIZE, TOP);

		// imageView8 places the flipped copy above the picture, the reverse of TOP.
		activity.findViewById(R.id.imageView8).performClick();
		assertCells(shown(activity, image), 2 * SIZE, 2 * SIZE,
				new int[][] { { BLUE, YELLOW }, { RED, GREEN }, { RED, GREEN }, { BLUE, YELLOW } });
	}

	@Test
	public void style2OpensOnTheBlurredReflectionUnderTheWave() {
		Apply_MirrorEditor activity = open("Style2");
		Bitmap result = shown(activity, R.id.imageView1_style2);
		assertEquals(SIZE, result.getWidth());
		assertEquals(2 * SIZE, result.getHeight());
		// Samples sit 2 pixels inside the corners to stay clear of the blur near the edges.
		assertColour("picture", RED, result.getPixel(2, 2));
		assertColour("picture", YELLOW, result.getPixel(SIZE - 3, SIZE - 3));
		// The corners of the lower half show the flipped copy; its middle is covered by the wave.
		assertColour("reflection", BLUE, result.getPixel(2, SIZE + 2));
		assertColour("reflection", GREEN, result.getPixel(SIZE - 3, 2 * SIZE - 3));
		Bitmap wave = BitmapFactory.decodeResource(activity.getResources(), R.drawable.rip);
		// The centre of the lower half must match the centre pixel of the rip drawable.
		assertColour("wave", wave.getPixel(wave.getWidth() / 2, wave.getHeight() / 2),
				result.getPixel(SIZE / 2, SIZE + SIZE / 2));
		// Blurred: where blue meets yellow the colours run into each other.
		int edge = result.getPixel(SIZE / 2 - 1, SIZE + 2);
		assertNotEquals(BLUE, edge);
		assertNotEquals(YELLOW, edge);
	}

	@Test
	public void overlayButtonTogglesTheGalleryWhosePicksLayAnOverlay() {
		Apply_MirrorEditor activity = open("Style1");
		Gallery gallery = activity.findViewById(R.id.gallery1);
		View overlay = activity.findViewById(R.id.imageView3);
		int image = R.id.imageView1;
		overlay.performClick();
		assertEquals(View.VISIBLE, gallery.getVisibility());

		// Gallery positions start at 0 and the toast numbers start at 1, so position 3 reports
		// "pic4".
		gallery.performItemClick(null, 3, 3);
		assertEquals("pic4 selected", ShadowToast.getTextOfLatestToast());
		// The expected overlay colour is taken from e3's corner pixel.
		int e3 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.e3).getPixel(0, 0);
		int[][] blended = new int[4][2];
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 2; c++) {
				blended[r][c] = blend(TOP[r][c], e3, 100);
			}
		}
		assertCells(shown(activity, image), 2 * SIZE, 2 * SIZE, blended);

		// Picking position 0 brings the image back to the plain TOP grid.
		gallery.performItemClick(null, 0, 0);
		assertEquals("pic1 selected", ShadowToast.getTextOfLatestToast());
		assertCells(shown(activity, image), 2 * SIZE, 2 * SIZE, TOP);

		overlay.performClick();
		assertEquals(View.INVISIBLE, gallery.getVisibility());
	}

	static int blend(int under, int over, int alpha) {
		int out = 0xff000000;
		for (int shift = 0; shift < 24; shift += 8) {
			// Each colour channel is mixed as (over·alpha + under·(255 − alpha)) / 255, with alpha
			// forced to 0xff. For example, under 255 and over 0 at alpha 100 gives 155. Integer
			// truncation stays within assertColour's tolerance of 3.
			out |= (((over >>> shift & 0xff) * alpha + (under >>> shift & 0xff) * (255 - alpha)) / 255) << shift;
		}
		return out;
	}

	@Test
	public void saveWritesACaptureOfThePictureBehindAProgressDialog() throws Exception {
		PausedExecutorService background = new PausedExecutorService();
		// Background AsyncTask work now waits until runAll(), so the dialog can be checked while
		// the save is still pending.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Apply_MirrorEditor activity = open("Style1");
		activity.findViewById(R.id.imageView4).performClick();

		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Please wait...", shadowOf(dialog).getMessage());
		background.runAll();
		// Idling runs the results posted back to the main thread, which closes the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		View rl1 = activity.findViewById(R.id.rl1);
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(onlySavedPicture()));
		// The saved file has rl1's width and height and shows the TOP grid.
		assertCells(saved, rl1.getWidth(), rl1.getHeight(), TOP);
	}

	@Test
	public void shareWritesThePictureAndOffersItInAChooser() throws Exception {
		Apply_MirrorEditor activity = open("Style2");
		// No executor is overridden here, so the file must already exist when the chooser is
		// started.
		activity.findViewById(R.id.imageView2).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share image using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File file = onlySavedPicture();
		// The shared stream is the file URI of the single saved picture.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
		assertColour("shared picture", RED, saved.getPixel(2, 2));
	}

	@Test
	public void aFailedWriteIsReportedAndNothingIsShared() throws Exception {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// A plain file where the Mirror folder should be makes every write fail.
		new File(Environment.getExternalStorageDirectory(), "Mirror").createNewFile();
		Apply_MirrorEditor activity = open("Style1");
		activity.findViewById(R.id.imageView2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());

		// Clearing the toasts makes the next assertion prove that the save path reports the
		// failure itself.
		ShadowToast.reset();
		activity.findViewById(R.id.imageView4).performClick();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The progress dialog is dismissed even when the write fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnknownStyleSetsNoLayout() {
		Apply_MirrorEditor activity = open("Style3");
		// With no layout set, the content view has no children and the img field stays null.
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		assertNull(activity.img);
	}
}
