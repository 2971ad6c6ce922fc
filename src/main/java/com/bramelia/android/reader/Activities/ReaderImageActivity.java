/*
 * Shows one image full-screen in a zoomable frame, taking its location from the TAG_LINK extra,
 * and a tap anywhere closes the screen. The link loses its file scheme and is URL-decoded. The
 * file is then read from the app's private storage by name, falling back to the decoded path, and
 * decoded into a bitmap.
 */
package com.bramelia.android.reader.Activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramelia.android.common.Views.ZoomableFrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import app.util.FullscreenHelper;

public class ReaderImageActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.layoutReaderImage);

		String link = null;
		try {
			// Missing extras throw here; the catch leaves link null, and the activity closes
			// below.
			link = getIntent().getExtras().getString("TAG_LINK", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ZoomableFrameLayout zoomableLayout = findViewById(ViewIds.readerImageZoomLayout);
		zoomableLayout.setMaxZoom(4f); // Set max zoom to 4x

		// Force resize to fit the screen
		ViewGroup.LayoutParams params = zoomableLayout.getLayoutParams();
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.height = getResources().getDisplayMetrics().heightPixels;
		zoomableLayout.setLayoutParams(params);

		zoomableLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Silences the click sound that the closing tap would otherwise play.
		zoomableLayout.setSoundEffectsEnabled(false);


		// finish only schedules the close, so it is the else branch that keeps a null link from
		// being used below.
		if (link == null) finish();
		else {

			// Hide system bars immediately
			FullscreenHelper helper = new FullscreenHelper(this, getWindow().getDecorView(),
					View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			helper.applyWindowFlags();
			helper.hide();


			ImageView image = findViewById(ViewIds.readerImageView);

			String filename = link.replace("file://", "");
			try {
				filename = URLDecoder.decode(filename, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			File file = new File(filename);

			String imageName = file.getName();
			FileInputStream fis = null;

			try {
				// openFileInput takes only a bare name, so a copy in private storage wins over the
				// file at the original path.
				fis = openFileInput(imageName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				try {
					fis = new FileInputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}

			// If neither file can be opened, the screen stays open with an empty image view.
			if (fis==null) return;

			Bitmap bmp = BitmapFactory.decodeStream(fis);
			image.setImageBitmap(bmp);

			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}


	}

}
