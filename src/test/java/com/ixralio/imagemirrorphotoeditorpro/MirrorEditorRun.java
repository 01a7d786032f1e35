package com.ixralio.imagemirrorphotoeditorpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the editor from the command line, with Robolectric standing in for the device:
 * does the picking screen's part (the picture and style in the "preference" preferences), opens
 * Apply_MirrorEditor and writes what its window shows as a PNG. Left out of mvn test; run as
 * mvn -B test -Dtest=MirrorEditorRun -Dimage=photo.png -Dstyle=Style1 -Dout=screen.png
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorEditorRun {
	@Test
	public void run() throws Exception {
		// The image, style and out properties are required; a missing one fails the run.
		byte[] picture = Files.readAllBytes(Paths.get(System.getProperty("image")));
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
				.putString("image", Base64.encodeToString(picture, Base64.DEFAULT))
				.putString("Style", System.getProperty("style")).commit();
		// The decor view covers the whole window, and visible() lays it out so it has a size for
		// the bitmap.
		View screen = Robolectric.buildActivity(Apply_MirrorEditor.class).setup().visible().get()
				.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("out"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
