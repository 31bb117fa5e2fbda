/*
 * Shows a single document whose name, DocumentType, remote address and local path arrive as intent
 * extras. onCreate reads them, derives a MIME type from the local file's extension, and makes one
 * of the layout's views visible. A HYPERLINK is loaded in the WebView. An IMAGE is routed by MIME
 * type to the image view, the WebView for plain text, the PDF viewer, the video view for MP4, or
 * play and pause buttons for audio. The audio MediaPlayer is held in a field that the button
 * listeners, onBackPressed and onDestroy share.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.fragments.DocumentsFragment;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;

public class ShowDocumentsActivity extends FragmentActivity {
	protected Context context;
	protected ImageView ivPlay, ivPause;
	protected WebView webview;
	protected ImageView imageview;
	protected PDFView pdfview;
	protected VideoView videoView;
	protected RelativeLayout rlVideo, audioView;
	private MediaPlayer mPlayer;
	protected String address, localPath, mimeType, documentName;
	protected DocumentsFragment.DocumentType type;

	private static final String DOCUMENT_NAME = "documentName";
	private static final String TYPE = "type";
	private static final String URI = "uri";
	private static final String LOCAL_PATH = "localPath";

	public static void startActivity(Context context, String documentName, DocumentsFragment.DocumentType type,
									 String uri, String localPath) {
		Intent i = new Intent(context, ShowDocumentsActivity.class);
		i.putExtra(DOCUMENT_NAME, documentName);
		i.putExtra(TYPE, type);
		i.putExtra(URI, uri);
		i.putExtra(LOCAL_PATH, localPath);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_documents);
		context = this;
		Intent intent = getIntent();

		if (intent != null) {
			address = intent.getStringExtra(URI);
			localPath = intent.getStringExtra(LOCAL_PATH);
			documentName = intent.getStringExtra(DOCUMENT_NAME);
			type = (DocumentsFragment.DocumentType) intent.getSerializableExtra(TYPE);
		}

		webview = findViewById(R.id.webview);
		imageview = findViewById(R.id.imageview);
		pdfview = findViewById(R.id.pdfview);
		videoView = findViewById(R.id.videoview);
		rlVideo = findViewById(R.id.rlVideo);
		audioView = findViewById(R.id.audioView);
		ivPlay = findViewById(R.id.ivPlay);
		ivPause = findViewById(R.id.ivPause);

		// The action bar must exist or requireNonNull throws; its title is the document name, and
		// up navigation is handled in onOptionsItemSelected.
		Objects.requireNonNull(getActionBar()).setTitle(documentName);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The MIME type is only derived when a local path is given; for example, a path ending in
		// report.pdf gives extension pdf and application/pdf. Otherwise mimeType stays null, and
		// no view inside the IMAGE branch is shown.
		if (!Strings.isNullOrEmpty(localPath)) {
			Uri fileUri = Uri.fromFile(new File(localPath));
			String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}

		if (type == DocumentsFragment.DocumentType.HYPERLINK) {
			webview.setVisibility(View.VISIBLE);
			imageview.setVisibility(View.GONE);
			pdfview.setVisibility(View.GONE);
			rlVideo.setVisibility(View.GONE);
			audioView.setVisibility(View.GONE);

			// Setting a WebViewClient keeps navigation to links inside this WebView and out of an
			// external browser.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					view.loadUrl(request.getUrl().toString());
					return false;
				}
			});

			WebSettings webSettings = webview.getSettings();
			// JavaScript stays off for both the hyperlink and plain-text pages.
			webSettings.setJavaScriptEnabled(false);
			webview.loadUrl(address);

		} else if (type == DocumentsFragment.DocumentType.IMAGE) {
			webview.setVisibility(View.GONE);

			if (!Strings.isNullOrEmpty(mimeType)
					&& (mimeType.equals("image/jpeg") || mimeType.equals("image/png") || mimeType.equals("image/jpg"))) {
				imageview.setVisibility(View.VISIBLE);
				pdfview.setVisibility(View.GONE);
				rlVideo.setVisibility(View.GONE);
				audioView.setVisibility(View.GONE);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A one-element array lets the lambda below read a value assigned after its
				// declaration, because captured locals must be effectively final.
				final Bitmap[] image = new Bitmap[1];

				if (!Strings.isNullOrEmpty(localPath)) {
					// The file is decoded synchronously on the main thread; if decoding fails the
					// array holds null and the image view gets no bitmap.
					image[0] = BitmapFactory.decodeFile(localPath, options);
				}

				Handler handler = new Handler();
				// The bitmap is set 100 ms later through a Handler on the main thread's looper.
				handler.postDelayed(() -> imageview.setImageBitmap(image[0]), 100);

			} else if (!Strings.isNullOrEmpty(mimeType) && mimeType.equals("text/plain")) {
				webview.setVisibility(View.VISIBLE);
				imageview.setVisibility(View.GONE);
				pdfview.setVisibility(View.GONE);
				rlVideo.setVisibility(View.GONE);
				audioView.setVisibility(View.GONE);

				webview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						view.loadUrl(request.getUrl().toString());
						return false;
					}
				});
				WebSettings webSettings = webview.getSettings();
				webSettings.setJavaScriptEnabled(false);
				// Plain text is shown by loading the local file as a file URI in the WebView.
				Uri uri = Uri.fromFile(new File(localPath));
				webview.loadUrl(uri.toString());

			} else if (!Strings.isNullOrEmpty(mimeType) && mimeType.equals("application/pdf")) {
				imageview.setVisibility(View.GONE);
				pdfview.setVisibility(View.VISIBLE);
				audioView.setVisibility(View.GONE);
				rlVideo.setVisibility(View.GONE);
				File file = new File(localPath);

				// The PDF opens at the first page with vertical swiping and double-tap zoom; page
				// errors are ignored.
				pdfview.fromFile(file)
						.password(null)
						.defaultPage(0)
						.enableSwipe(true)
						.swipeHorizontal(false)
						.enableDoubletap(true)
						.onPageError(new OnPageErrorListener() {
							@Override
							public void onPageError(int page, Throwable t) {

							}
						})
						.load();

			} else if (!Strings.isNullOrEmpty(mimeType) && mimeType.equals("video/mp4")) {
				imageview.setVisibility(View.GONE);
				pdfview.setVisibility(View.GONE);
				audioView.setVisibility(View.GONE);
				rlVideo.setVisibility(View.VISIBLE);
				// The controller is anchored to the video view, and playback starts as soon as the
				// URI is set.
				MediaController mediaController = new MediaController(this);
				mediaController.setAnchorView(videoView);
				Uri uri = Uri.parse(localPath);
				videoView.setMediaController(mediaController);
				videoView.setVideoURI(uri);
				videoView.requestFocus();
				videoView.start();

			} else if (!Strings.isNullOrEmpty(mimeType) && mimeType.contains("audio")) {
				imageview.setVisibility(View.GONE);
				pdfview.setVisibility(View.GONE);
				rlVideo.setVisibility(View.GONE);
				audioView.setVisibility(View.VISIBLE);

				ivPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each Play tap releases the previous player and creates a new one, so
						// playback restarts from the beginning and does not resume from a pause.
						if (mPlayer != null) {
							mPlayer.release();
						}
						mPlayer = MediaPlayer.create(ShowDocumentsActivity.this, Uri.parse(localPath));
						// create returns null when the file cannot be opened, and then the Play
						// button simply stays visible.
						if (mPlayer == null) {
							return;
						}
						mPlayer.setLooping(false);

						if (!mPlayer.isPlaying()) {
							ivPlay.setVisibility(View.GONE);
							ivPause.setVisibility(View.VISIBLE);
							mPlayer.start();
						}
					}
				});

				ivPause.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Pause acts only while audio is playing and swaps the buttons
								// back so the next tap shows Play.
								if (mPlayer.isPlaying()) {
									mPlayer.pause();
									ivPlay.setVisibility(View.VISIBLE);
									ivPause.setVisibility(View.GONE);
								}
							}
						});
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops audio on Back; the player itself is released later in onDestroy.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Releasing and clearing the field frees the player when the activity is destroyed.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
