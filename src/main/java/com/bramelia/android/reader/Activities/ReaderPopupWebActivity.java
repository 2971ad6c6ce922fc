/*
 * Opens the TAG_LINK extra in a WebView with JavaScript and DOM storage on, half a second after
 * creation, and hides a loading view when a page finishes. Link clicks are sorted by scheme.
 * mailto goes to an outside app, data is decoded and written as a JPEG into the Downloads folder,
 * and attachment starts a DownloadManager download of one of three fixed files picked by a
 * substring of the link.
 */
package com.bramelia.android.reader.Activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class ReaderPopupWebActivity extends AppCompatActivity
{
	WebView webView;
	String url;
	String bookKey;
	String encryptKey;

	private final int retryCount = 0;
	private final String[] mediaExtensions = {".mp4", ".3gp"};

	private void loadPage() {
		webView.loadUrl(url);
	}

	public void close(View view)
	{
		onBackPressed();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.layoutReaderPopupWeb);

		// url stays null when the intent has no extras or no TAG_LINK, and the screen then closes.
		if (getIntent()!=null && getIntent().getExtras()!=null)
		{
			bookKey = getIntent().getExtras().getString("bookKey", null);
			encryptKey = getIntent().getExtras().getString("encryptKey", null);
			url = getIntent().getExtras().getString("TAG_LINK", null);
		}
		if (url==null) finish();
		else
		{
			webView = findViewById(ViewIds.popupWebView);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setDomStorageEnabled(true);

			// File URLs may not read other files or origins, while media may play without a tap.
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setMediaPlaybackRequiresUserGesture(false);
			webView.onCheckIsTextEditor();

			webView.setWebViewClient(new WebViewClient()
			{


				@Override
				public void onPageFinished(WebView webView, String url)
				{
					super.onPageFinished(webView, url);
					findViewById(ViewIds.popupLoadingView).setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);

					Log.v("ReaderPopupTTT", url);

					// Uses the page's jQuery after each load to give every .iframe_parent element
					// an explicit height: its own height, or 1024 when it measures 0.
					ReaderPopupWebActivity.this.webView.evaluateJavascript("$('.iframe_parent').each(function () {\n" +
							"    $(this).css('height', $(this).height() == 0 ? '1024' : $(this).height());\n" +
							"});", null);

				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Returning false for null lets the WebView load as usual. Any link containing
					// http, which includes https, is loaded into the same view, and the method
					// then goes on. Its scheme is neither mailto nor data, so it falls through to
					// the last branch and returns true.
					if (url == null)return false;
					else
					{
						if (url.contains("https")||url.contains("http"))view.loadUrl(url);
					}

					try {

						// getScheme returns null for a link without a scheme, which throws here
						// and is caught below, returning true.
						if(Uri.parse(url).getScheme().equals("mailto"))
						{
							Log.v("ReaderPopupTTT", String.valueOf(Uri.parse(url)));
							Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
							startActivity(intent);

							return true;

						}
					else
					{
						if(Uri.parse(url).getScheme().equals("data"))
						{
							// Takes everything after the first comma as Base64:
							// data:image/png;base64,AAAA yields AAAA. The bitmap is then
							// re-encoded as JPEG at quality 0, the lowest setting.
							String data = url.substring(url.indexOf(',') + 1);
							byte[] decodedString = Base64.decode(data.getBytes(), Base64.DEFAULT);
							Bitmap decodeByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							decodeByte.compress(Bitmap.CompressFormat.JPEG, 0, bytes);
							byte[] byteArray = bytes.toByteArray();

							String imgSaveFolder = Environment.getExternalStorageDirectory() + File.separator + android.os.Environment.DIRECTORY_DOWNLOADS;
							File destDir = new File(imgSaveFolder);
							if (!destDir.exists()) destDir.mkdirs();


							// Every save uses the same name, so each one overwrites the previous
							// screenshot.jpg.
							File imgFileDest = new File(imgSaveFolder, "screenshot" + ".jpg");
							FileOutputStream fos = new FileOutputStream(imgFileDest);
							fos.write(byteArray);
							fos.flush();
							fos.close();

							Toast.makeText(getApplicationContext(), "Download complete", Toast.LENGTH_SHORT).show();
							return true;
						}
						else{
						if(Uri.parse(url).getScheme().equals("attachment"))
						{

							Log.v("ReaderPopupTTT", String.valueOf(Uri.parse(url)));


							String downloadUrl = "";
							// The checks run in order, so a link that matches more than one takes
							// the last match.
							if(url.contains("37"))
							    downloadUrl = "https://files.example/stu_media/btdixm/ms37-uji_minda.iframe/37-soalan2.jpg";
							if(url.contains("5cartaalir"))
								downloadUrl = "https://files.example/stu_media/btdixm/ms63-ujiminda.iframe/soalan5ca1.jpg";
							if(url.contains("5pseudokod"))
								downloadUrl = "https://files.example/stu_media/btdixm/ms63-ujiminda.iframe/soalan5pk1.jpg";

							DownloadManager downloadManager;
							downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

							Uri downloadUri = Uri.parse(downloadUrl);
							DownloadManager.Request request = new DownloadManager.Request(downloadUri);
							request.setVisibleInDownloadsUi(true);
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							// The file lands in the public Downloads folder under the address's
							// last path segment. The toast shows when the download is queued, not
							// when it finishes.
							request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUri.getLastPathSegment());
							downloadManager.enqueue(request);
							Toast.makeText(getApplicationContext(), "Download complete", Toast.LENGTH_LONG).show();

						}

							return true;
						}
					}
					}
					catch (Exception e)
					{
						// Any exception in these branches, from a null scheme to a failed write,
						// is logged with its cause, and the link is still reported as handled.
						Throwable cause = e.getCause() != null ? e.getCause() : e;
						Log.i(":ReaderPopupTTT", "Exception: " + cause.getLocalizedMessage());
						return true;
					}
				}
			});

			new Handler().postDelayed(() -> loadPage(), 500);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Loading about:blank stops scripts and media of the current page when the screen goes
		// away; without a link the screen closed before it had a page.
		if (webView != null) webView.loadUrl("about:blank");
	}

}
