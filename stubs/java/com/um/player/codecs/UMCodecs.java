/*
 * Stand-in for the maker's native decoder library (com.um.player.codecs.UMCodecs), which is not
 * available. It is the platform's android.media.MediaPlayer under the decoder's name, so UmPlayer's
 * MediaPlayer listeners receive it and playback is the platform player's.
 */
package com.um.player.codecs;

import android.media.MediaPlayer;

public class UMCodecs extends MediaPlayer {

	/**
	 * A new decoder instance each call; the flag of the native library has no meaning here.
	 */
	public static UMCodecs getInstance(boolean create) {
		return new UMCodecs();
	}
}
