/*
 * Adapts a MediaPlayer from createEngine to the IPlayer interface: callers pass positions in
 * seconds, and the engine works in milliseconds. Each engine callback is packed into a Message and
 * posted to eventHandler, which then calls the IPlayListener, so listener events arrive on the
 * handler's thread. The expected order is setPlayerListener and setDataSource, then
 * initPlayerListeners, setDisplay and prepareAsync, and start once onPrepared fires. The playing
 * flag and a paused position in milliseconds are kept here rather than read back from the engine.
 */
package com.um.player.hd.player;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.um.player.codecs.UMCodecs;
import com.um.player.hd.data.IVideo;

import java.io.IOException;

/**
 * 播放器封装接口IPlayer的实现者<br>
 * 
 */
public class UmPlayer implements IPlayer {

	private static final int MEDIA_PLAYER_BUFFERING_UPDATE = 0x00004001;
	private static final int MEDIA_PLAYER_COMPLETION = 0x00004002;
	private static final int MEDIA_PLAYER_ERROR = 0x00004003;
	private static final int MEDIA_PLAYER_INFO = 0x00004004;
	private static final int MEDIA_PLAYER_PREPARED = 0x00004005;
	private static final int MEDIA_PLAYER_PROGRESS_UPDATE = 0x00004006;
	private static final int MEDIA_PLAYER_VIDEO_SIZE_CHANGED = 0x00004007;
	private static final int MEDIA_PLAYER_SEEK_COMPLETED = 0x00004008;

	/** 播放器监听器 */
	private IPlayListener listener;
	/** 播放文件 */
	private IVideo video;
	/** 真实播放器 */
	private MediaPlayer mediaPlayer;
	/** 消息对列 */
	private Handler eventHandler;
	/**暂停时间，单位ms*/
	private int pauseTime;

	/**
	 * Set by start, startTo and resume, and cleared by pause, stop, release and the completion and
	 * error callbacks.
	 */
	private boolean isPlaying;

	@Override
	public void setPlayerListener(IPlayListener listener) {
		this.listener = listener;
	}

	@Override
	public void setDataSource(IVideo video) {
		this.video = video;
	}

	protected void initializeEvents() {
		// A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
		// that has one, and the listener must already be set when messages arrive.
		eventHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MEDIA_PLAYER_PREPARED:
					listener.onPrepared();
					break;
				case MEDIA_PLAYER_VIDEO_SIZE_CHANGED:
					listener.onVideoSizeChanged();
					break;
				case MEDIA_PLAYER_SEEK_COMPLETED:
					// Converts milliseconds to whole seconds, e.g. 83500 becomes 83.
					listener.onSeeked(mediaPlayer.getCurrentPosition()/1000);
					break;
				case MEDIA_PLAYER_COMPLETION:
					listener.onFinished();
					break;
				case MEDIA_PLAYER_ERROR:
					// arg1 holds the engine's error code, and the extra value is dropped.
					listener.onError(msg.arg1);
					break;
				}
			}
		};
	}

	@Override
	public void initPlayerListeners() {
		// The handler must exist before any engine callback below can post to it.
		initializeEvents();
		// After release nulls the engine, the next call here creates a fresh one.
		if (mediaPlayer == null) {
			// 获取um播放器实例
			mediaPlayer = createEngine();
		}


		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				Message msg = eventHandler.obtainMessage();
				msg.what = MEDIA_PLAYER_PREPARED;
				eventHandler.sendMessage(msg);
			}
		});

		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				Message msg = eventHandler.obtainMessage();
				msg.obj = mp;
				msg.what = MEDIA_PLAYER_VIDEO_SIZE_CHANGED;
				// The size travels in arg1 and arg2, but the handler forwards no size, so
				// listeners read getVideoWidth and getVideoHeight.
				msg.arg1 = width;
				msg.arg2 = height;
				eventHandler.sendMessage(msg);
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				isPlaying=false;
				Message msg = eventHandler.obtainMessage();
				msg.obj = mp;
				msg.what = MEDIA_PLAYER_COMPLETION;
				eventHandler.sendMessage(msg);
			}
		});

		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				Message msg = eventHandler.obtainMessage();
				msg.what = MEDIA_PLAYER_SEEK_COMPLETED;
				eventHandler.sendMessage(msg);
			}
		});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {

				isPlaying=false;
				Message msg = eventHandler.obtainMessage();
				msg.obj = mp;
				msg.arg1 = what;
				msg.what = MEDIA_PLAYER_ERROR;
				eventHandler.sendMessage(msg);
				//拦截错误，手动触发后续处理
				return true;
			}
		});
	}

	/**
	 * um播放器实例；SdkPlayer 改用系统播放器
	 */
	protected MediaPlayer createEngine() {
		return UMCodecs.getInstance(true);
	}

	@Override
	public void setDisplay(SurfaceHolder surfaceHolder) {
		mediaPlayer.setDisplay(surfaceHolder);
	}

	@Override
	public void start() {
		mediaPlayer.start();
		isPlaying=true;
		listener.onStarted();
	}

	@Override
	public void startTo(int seekDuration) {
		try {
			// Seconds become milliseconds, e.g. 90 becomes 90000; on any exception, onError(0) is
			// reported and isPlaying is left unchanged.
			mediaPlayer.seekTo(seekDuration*1000);
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(0);
			return;
		}
		isPlaying=true;
		listener.onStarted();
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
		// Saved in milliseconds for resume and getPlayingDuration.
		pauseTime=mediaPlayer.getCurrentPosition();
		isPlaying=false;
		listener.onPaused();
	}

	@Override
	public void resume() {

		// A pause at position 0 stores 0, so resume just starts without seeking; clearing the
		// value afterwards lets getPlayingDuration read the live position again.
		if(pauseTime>0){
			mediaPlayer.seekTo(pauseTime);
			pauseTime=0;
		}

		mediaPlayer.start();
		isPlaying=true;
		listener.onResumed();
	}

	@Override
	public void seekTo(int seekDuration) {
		seekDuration = seekDuration*1000;

		// While paused, the target replaces the saved position, so resume lands there: paused at
		// 30000 ms, seekTo(45) makes pauseTime 45000.
		if(pauseTime>0){
			pauseTime=seekDuration;
		}

		mediaPlayer.seekTo(seekDuration);
	}

	@Override
	public void stop() {
		mediaPlayer.stop();
		isPlaying=false;
		listener.onStopped();
	}

	@Override
	public long getDuration() {
		// Milliseconds, unlike the seconds taken by seekTo.
		return mediaPlayer.getDuration();
	}

	@Override
	public long getPlayingDuration() {

		// Checked before the null test, so a stored pause position is returned even after release.
		if(pauseTime>0){
			return pauseTime;
		}

		if(mediaPlayer==null){
			return 0;
		}

		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return isPlaying;
	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public void prepareAsync(){
		try {
			// An IOException is reported as MEDIA_ERROR_UNKNOWN and preparation is skipped;
			// success ends with onPrepared via the handler.
			mediaPlayer.setDataSource(video.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
			return;
		}
		mediaPlayer.prepareAsync();
	}

	@Override
	public void reset(){
		mediaPlayer.reset();
	}

	@Override
	public Bitmap snap(String filePath, int ms)throws UnsupportedOperationException{
		// Always throws, whatever the arguments.
		throw new UnsupportedOperationException("um player don't support snap action.");
	}

	@Override
	public void release() {
		isPlaying=false;
		if (mediaPlayer != null) {
			// Detaches the surface first; nulling the field makes a second release skip the
			// engine.
			mediaPlayer.setDisplay(null);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
