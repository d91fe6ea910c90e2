/*
 * Ties a MediaPlayer's lifetime to the view's surface. openVideo runs from both setVideoPath and
 * surfaceCreated, but does nothing until a path and a live surface both exist. It then builds a
 * fresh player and prepares it asynchronously. The player reports to this view, which updates
 * prepared and forwards each callback to the outside listener. Playback controls act only once
 * prepared, and a seek asked for earlier is stored for onPrepared. surfaceDestroyed saves the
 * position into that stored seek.
 */
package com.ralvomex.zhipao.core.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video on its own surface through Android's MediaPlayer. The player is opened once both
 * a path and the surface exist, and released when the surface goes away (the position is kept and
 * sought to when it comes back). The listeners given here receive the player's callbacks.
 */
public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnCompletionListener {

	private static final String TAG = "SurfaceVideoView";

	/**
	 * Null before the first open and after releasePlayback. prepared is true only between this
	 * player's onPrepared and its release or error.
	 */
	private MediaPlayer player;
	private String path;
	private boolean surfaceReady = false;
	private boolean prepared = false;
	private boolean looping = false;
	/**
	 * Position in ms to seek to once prepared. 0 means no seek, so a saved position of exactly 0
	 * is not sought.
	 */
	private int seekWhenPrepared = 0;

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;

	public SurfaceVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public SurfaceVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	public void setVideoPath(String path) {
		this.path = path;
		// A new path always starts from the beginning, dropping any saved position.
		seekWhenPrepared = 0;
		openVideo();
	}

	/**
	 * Kept for players built later, and also applied to the current one.
	 */
	public void setLooping(boolean looping) {
		this.looping = looping;
		if (player != null) {
			player.setLooping(looping);
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	/**
	 * A call before preparation is dropped, not remembered, unlike seekTo.
	 */
	public void startPlayback() {
		if (prepared && !player.isPlaying()) {
			player.start();
		}
	}

	public void pausePlayback() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Behaves exactly like startPlayback, so playback continues from the paused position.
	 */
	public void resumePlayback() {
		startPlayback();
	}

	/**
	 * Frees the player and clears prepared. The stored seek is kept, and the next openVideo, from
	 * a new path or a recreated surface, builds a new player.
	 */
	public void releasePlayback() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	public void seekTo(int msec) {
		if (prepared) {
			player.seekTo(msec);
		} else {
			seekWhenPrepared = msec;
		}
	}

	public int getCurrentPosition() {
		// Returns 0 whenever the player is not prepared, including between a surface loss and the
		// next preparation, even though a position is saved.
		return prepared ? player.getCurrentPosition() : 0;
	}

	private void openVideo() {
		// In normal use this is reached twice, once from setVideoPath and once from
		// surfaceCreated. Whichever comes second does the opening.
		if (path == null || !surfaceReady) {
			return;
		}
		// Any previous player is freed first, so only one player exists at a time.
		releasePlayback();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnInfoListener(this);
		player.setOnCompletionListener(this);
		player.setLooping(looping);
		// setDisplay needs the surface, which is why opening waits for surfaceReady.
		player.setDisplay(getHolder());
		try {
			player.setDataSource(getContext(), Uri.parse(path));
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			Log.w(TAG, "cannot open " + path, e);
			// A failed open is reported the same way as a player error, so the outside error
			// listener hears of it and prepared stays false.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// Example: the surface was lost at 42000 ms. After reopening, this seeks there and clears
		// the stored value before the outside listener runs.
		if (seekWhenPrepared != 0) {
			mp.seekTo(seekWhenPrepared);
			seekWhenPrepared = 0;
		}
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared = false;
		// Returns false when no listener handles the error. MediaPlayer then treats it as
		// unhandled and calls onCompletion, which is forwarded in turn.
		return onErrorListener != null && onErrorListener.onError(mp, what, extra);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (onBufferingUpdateListener != null) {
			onBufferingUpdateListener.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Like errors, this returns false unless the outside listener says it handled the info
		// event.
		return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (onCompletionListener != null) {
			onCompletionListener.onCompletion(mp);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		openVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// Only a prepared player has a usable position. Otherwise any earlier stored seek is left
		// as it was.
		if (prepared) {
			seekWhenPrepared = player.getCurrentPosition();
		}
		releasePlayback();
	}
}
