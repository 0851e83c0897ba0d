/*
 * Plays a video from a URL or an app asset on a TextureView child and scales that view to the
 * video's aspect ratio. setVideo must store the path before the texture's surface becomes
 * available, because onSurfaceTextureAvailable reads it to build the MediaPlayer. Once the player
 * is prepared, the texture is resized and playback starts. When the surface is destroyed, the
 * player is stopped and released.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.util.Logger;

import java.io.IOException;

public class AzimovVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener {

	private TextureView textureView;
	private MediaPlayer mediaPlayer;
	private String videoPath;


	public AzimovVideoView(Context context) {
		super(context);
		initTextureView(context);
	}

	private void initTextureView(Context context) {
		textureView = new TextureView(context);
		// The texture starts at 1x1 pixels; adjustVideoSize sets its real size once the video
		// dimensions are known.
		textureView.setLayoutParams(new LayoutParams(1, 1));
		textureView.setSurfaceTextureListener(this);
		addView(textureView);
	}

	private void adjustVideoSize(MediaPlayer mp) {
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		int viewWidth = getMeasuredWidth();
		ViewGroup.LayoutParams lp = textureView.getLayoutParams();
		lp.width = viewWidth;
		// The height keeps the video's aspect ratio at full view width; for example, a 1920x1080
		// video in a 720 px wide view gives 1080/1920*720 = 405 px.
		lp.height = (int) (((float) videoHeight / (float) videoWidth) * (float) viewWidth);
		textureView.setLayoutParams(lp);
		mp.start();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Surface cameraSurface = new Surface(surface);
		try {
			mediaPlayer = new MediaPlayer();
			// Paths starting with "http" are streamed directly; any other path is opened as an
			// asset packaged with the app.
			if (videoPath.startsWith("http")) mediaPlayer.setDataSource(videoPath);
			else {
				AssetFileDescriptor afd = getContext().getAssets().openFd(videoPath);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}
			mediaPlayer.setSurface(cameraSurface);
			mediaPlayer.prepareAsync();
			// Preparation runs in the background; the prepared callback resizes the texture and
			// only then starts playback.
			mediaPlayer.setOnPreparedListener(mp -> adjustVideoSize(mp));
		} catch (IllegalArgumentException | IllegalStateException | SecurityException | IOException e) {
			Logger.logInfo(AzimovVideoView.class.getName(), "Error while playing video", e);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// do nothing
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself after this
		// callback.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		//do nothing
	}

	public void setVideo(String videoPath) {
		this.videoPath = videoPath;
	}
}
