/*
 * Only createEngine is overridden; all other behaviour is inherited from UmPlayer.
 */
package com.um.player.hd.player;

import android.media.MediaPlayer;

/**
 * 系统播放器：与 UmPlayer 相同的单位和事件，引擎为 android.media.MediaPlayer
 */
public class SdkPlayer extends UmPlayer {

	@Override
	protected MediaPlayer createEngine() {
		return new MediaPlayer();
	}
}
