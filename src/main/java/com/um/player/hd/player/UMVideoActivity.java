/*
 * Plays one local video file on a SurfaceView through the shared PlayerController, with on-screen
 * controls and touch gestures for brightness, volume and seeking. onCreate checks the path, loads
 * the video record and prepares the view. The controller then reports back through the
 * IPlayListener callbacks, and onPrepared sets the seek range, builds the seek gesture helper and
 * starts playback, from the saved position if that preference is on. Leaving a video, by pausing
 * the screen, switching to a sibling or reaching the end, writes its last play time and position
 * to the database. While locked, buttons other than unlock, seek-bar drags and touch gestures do
 * nothing.
 */
package com.um.player.hd.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.um.player.hd.R;
import com.um.player.hd.data.IVideo;
import com.um.player.hd.data.UMVideo;
import com.um.player.hd.data.UMVideoManager;
import com.um.player.hd.db.DbAssist;
import com.um.player.hd.ui.custom.DrawerView;
import com.um.player.hd.util.IConstants;
import com.um.player.hd.util.TimeUtil;

import java.io.File;

/**
 * 播放界面：播放 video_path 指定的视频，上一个/下一个在同一目录内切换
 */
public class UMVideoActivity extends Activity implements IPlayListener, IConstants {

	/** 亮度在视频之间保持 */
	private static float brightness;

	/**
	 * Shared instance from PlayerController.getDefault(); this activity registers itself as its
	 * listener in onCreate.
	 */
	private PlayerController controller;
	private UMVideoViewAssist viewAssist;
	private ProgressAssist progressAssist;
	private BVAdjustAssist bvAdjustAssist;
	private MovingProgressAssist movingProgressAssist;
	private SharedPreferences prefs;
	private AudioManager audioManager;
	private IVideo video;

	private SurfaceView videoView;
	private ViewGroup tipCenter;
	private DrawerView volumePanel;
	private SeekBar seekBar;
	private SeekBar volumeBar;
	private TextView nameView;
	private TextView playTimeView;
	private TextView allTimeView;
	private ImageView playBtn;
	private ImageView screenModeBtn;
	private View lockBtn;
	private View unlockBtn;

	/**
	 * Display size in pixels at creation, used to size the video and as the width for the gesture
	 * helpers.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Holds only SURFACE_NONE or SURFACE_FILL here; the screen-mode button flips it, and every
	 * resize passes it on.
	 */
	private int screenMode = UMVideoViewAssist.SURFACE_NONE;
	private boolean locked;
	/**
	 * Set and cleared only by the onPaused and onStarted callbacks; together with isPlaying it
	 * tells whether a video has actually got under way, and so whether its position is saved.
	 */
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);

		prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The preferences are handed to DecoderMode before any playback starts on this screen.
		DecoderMode.setCurMode(prefs);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		videoView = (SurfaceView) findViewById(R.id.videoview);
		tipCenter = (ViewGroup) findViewById(R.id.tip_center);
		// The volume panel is the DrawerView that contains drawerContent, reached through that
		// view's parent.
		volumePanel = (DrawerView) findViewById(R.id.drawerContent).getParent();
		volumeBar = (SeekBar) findViewById(R.id.volume);
		seekBar = (SeekBar) findViewById(R.id.controlbar_erectseekbar);
		nameView = (TextView) findViewById(R.id.video_name);
		playTimeView = (TextView) findViewById(R.id.playtime_textview);
		allTimeView = (TextView) findViewById(R.id.alltime_textview);
		playBtn = (ImageView) findViewById(R.id.play);
		screenModeBtn = (ImageView) findViewById(R.id.screen_mode);
		lockBtn = findViewById(R.id.topbar_lock);
		unlockBtn = findViewById(R.id.topbar_nonelock);

		int[] buttons = { R.id.back_btn, R.id.screen_mode, R.id.topbar_lock, R.id.topbar_nonelock,
				R.id.previous_film, R.id.play, R.id.next_film, R.id.volume_adjust };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(onClickListener);
		}
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		// The bar's range equals the music stream's volume steps, so a bar position is used as a
		// stream volume index unchanged.
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

		controller = PlayerController.getDefault();
		controller.setPlayListener(this);
		viewAssist = new UMVideoViewAssist(videoView);
		progressAssist = new ProgressAssist(seekBar);
		bvAdjustAssist = new BVAdjustAssist(this, screenWidth);
		// Restores the brightness that the previous player screen stored in the static field from
		// onPause.
		bvAdjustAssist.initBrightness(brightness);

		String path = getIntent().getStringExtra(KEY_INTENT_PATH);
		// A null or missing path ends the screen before video is set; onPause then sees video as
		// null and saves nothing.
		if (path == null || !new File(path).exists()) {
			Toast.makeText(this, R.string.video_not_exist, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Uses the manager's record for this path when it has one, otherwise builds a new UMVideo
		// from the file; either way the stored values are filled in from the database next.
		video = UMVideoManager.getDefault().getUMVideo(path);
		if (video == null) {
			video = new UMVideo(new File(path));
		}
		DbAssist.fillVideo(getContentResolver(), video);
		showVideo();
		viewAssist.initVideo(screenWidth, screenHeight, video);
	}

	private void showVideo() {
		nameView.setText(video.getName());
		// The elapsed time label starts from zero for each video shown.
		playTimeView.setText(TimeUtil.s2hms(0));
		allTimeView.setText(video.getFormattedDuration());
	}

	/**
	 * 离开当前视频时记录最后播放时间(毫秒)及位置(秒)
	 */
	private void saveVideoState(int position) {
		// Both values are written to the record and then through DbAssist.update, so the object in
		// memory and its row agree.
		video.setLastPlayTime(String.valueOf(System.currentTimeMillis()));
		video.setLastPlayDuration(position);
		DbAssist.update(getContentResolver(), video);
	}

	private int getPosition() {
		// Truncates milliseconds to whole seconds, e.g. 95 999 ms gives 95.
		return (int) (controller.getPlayingDuration() / 1000);
	}

	/**
	 * 同一目录内的第 offset 个视频(-1 上一个，1 下一个)，没有时返回 false
	 */
	private boolean playSibling(int offset) {
		UMVideoManager manager = UMVideoManager.getDefault();
		// The sibling index is the current video's position in its directory plus offset; a null
		// result means no such video, and nothing is changed.
		IVideo sibling = manager.getUMVideo(video.getDirName(),
				manager.getUMVideoPosition(video) + offset);
		if (sibling == null) {
			return false;
		}
		// The old video's position is saved only if it had started; a video still preparing keeps
		// its stored position.
		if (paused || controller.isPlaying()) {
			saveVideoState(getPosition());
		}
		// The old playback is released before the new record is loaded and shown.
		controller.release();
		video = sibling;
		DbAssist.fillVideo(getContentResolver(), video);
		showVideo();
		viewAssist.initVideo(screenWidth, screenHeight, video);
		// 画面已存在，直接按画面创建的流程建立新的播放器
		viewAssist.surfaceCreated(videoView.getHolder());
		return true;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// While locked, only the unlock button gets through.
			if (locked && id != R.id.topbar_nonelock) {
				return;
			}
			switch (id) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.play:
				// A paused player resumes and a playing one pauses; one that is neither, such as
				// one still preparing, ignores the tap.
				if (paused) {
					controller.resume();
				} else if (controller.isPlaying()) {
					controller.pause();
				}
				break;
			case R.id.previous_film:
				if (!playSibling(-1)) {
					Toast.makeText(UMVideoActivity.this, R.string.no_videoprev, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.next_film:
				if (!playSibling(1)) {
					Toast.makeText(UMVideoActivity.this, R.string.no_videonext, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.screen_mode:
				// full is true whenever the mode is not fill, so taps alternate SURFACE_NONE,
				// SURFACE_FILL, SURFACE_NONE.
				boolean full = screenMode != UMVideoViewAssist.SURFACE_FILL;
				screenMode = full ? UMVideoViewAssist.SURFACE_FILL : UMVideoViewAssist.SURFACE_NONE;
				screenModeBtn.setImageResource(full ? R.drawable.btn_screen_mode_org
						: R.drawable.btn_screen_mode_full);
				// Resizes at once with the video's current dimensions instead of waiting for a
				// size-change callback.
				viewAssist.changeSize(controller.getVideoWidth(), controller.getVideoHeight(), screenMode);
				break;
			case R.id.topbar_lock:
			case R.id.topbar_nonelock:
				// One case serves both buttons: lock sets locked, unlock clears it, and only one
				// of the two buttons is visible at a time.
				locked = id == R.id.topbar_lock;
				lockBtn.setVisibility(locked ? View.GONE : View.VISIBLE);
				unlockBtn.setVisibility(locked ? View.VISIBLE : View.GONE);
				break;
			case R.id.volume_adjust:
				// The bar is synced with the current stream volume before the panel toggles, since
				// the volume can change outside this bar.
				volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				volumePanel.setOpen(!volumePanel.isOpen(), false);
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (bar == volumeBar) {
				// Only user drags change the stream volume; the setProgress in the volume button
				// handler also lands here with fromUser false and is ignored.
				if (fromUser) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
				return;
			}
			// 进度条以毫秒计
			playTimeView.setText(TimeUtil.s2hms(progress / 1000));
			// Changes not made by the user only refresh the label; a user drag seeks in whole
			// seconds, e.g. progress 61 250 passes 61 to seekTo, unless locked.
			if (fromUser && !locked) {
				controller.seekTo(progress / 1000);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
		}
	};

	/**
	 * 两侧上下滑动调亮度、音量，中间左右滑动调进度；锁定时不响应
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (locked) {
			return true;
		}
		if (me.getAction() == MotionEvent.ACTION_MOVE) {
			// The brightness and volume gesture is checked first; the seek helper exists only once
			// onPrepared has created it, hence the null checks.
			if (bvAdjustAssist.isValidMotionEvent(me)) {
				bvAdjustAssist.onMove(me);
			} else if (movingProgressAssist != null && movingProgressAssist.isValidMotionEvent(me)) {
				movingProgressAssist.onMove(me);
			}
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			// Both helpers get ACTION_UP so either can finish its gesture.
			bvAdjustAssist.onUp(me);
			if (movingProgressAssist != null) {
				movingProgressAssist.onUp(me);
			}
		}
		// Consumes every event, including those ignored while locked.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Kept in the static field so the next player screen's onCreate starts at the same
		// brightness.
		brightness = bvAdjustAssist.getCurBrightness();
		progressAssist.stopAssist();
		// video is null when onCreate stopped early on a bad path.
		if (video != null && (paused || controller.isPlaying())) {
			saveVideoState(getPosition());
		}
	}

	@Override
	public void onPrepared() {
		long duration = controller.getDuration();
		// The seek bar works in milliseconds: a 125 000 ms video gets max 125 000, and the total
		// label shows 125 seconds.
		seekBar.setMax((int) duration);
		allTimeView.setText(TimeUtil.s2hms(duration / 1000));
		// Created here because it needs the duration in seconds; moves before this point are never
		// treated as seeks.
		movingProgressAssist = new MovingProgressAssist(tipCenter, screenWidth, duration / 1000);
		// KEY_PREFS_MEMORY at 1, which is also the default when unset, starts from the saved
		// position; any other value starts at 0.
		controller.startTo(prefs.getInt(KEY_PREFS_MEMORY, 1) == 1 ? video.getLastPlayDuration() : 0);
		progressAssist.startAssist();
	}

	@Override
	public void onStarted() {
		paused = false;
		playBtn.setImageResource(R.drawable.btn_pause);
	}

	@Override
	public void onResumed() {
		// A resumed video shows the same pause icon and state as a started one.
		onStarted();
	}

	@Override
	public void onPaused() {
		paused = true;
		playBtn.setImageResource(R.drawable.btn_play);
	}

	@Override
	public void onStopped() {
	}

	@Override
	public void onSeeked(int dur) {
	}

	@Override
	public void onVideoSizeChanged() {
		// Reapplies the current screen mode to the new dimensions.
		viewAssist.changeSize(controller.getVideoWidth(), controller.getVideoHeight(), screenMode);
	}

	@Override
	public void onFinished() {
		// 播完的视频下次从头播放
		saveVideoState(0);
		// Continuous playback is on when the preference is 1 or unset; the screen closes if it is
		// off or no next video exists in the directory.
		if (prefs.getInt(KEY_PREFS_CONTINUOUS_PLAYBACK, 1) != 1 || !playSibling(1)) {
			finish();
		}
	}

	@Override
	public void onError(int error) {
		// Any playback error shows a toast and closes the screen; the error code itself is not
		// used.
		Toast.makeText(this, R.string.no_play, Toast.LENGTH_SHORT).show();
		finish();
	}
}
