/*
 * Shows a splash screen, then after three seconds opens the guide on first launch or the main
 * video screen after that. The background and caption image come from external storage when
 * usable; otherwise the caption is a random bundled asset. onCreate also ensures the no-media
 * directory exists, starts launch-count and update tasks when online, and lists video directories
 * in the background. The Handler and bitmaps are fields so onDestroy can cancel the pending jump
 * and recycle the images.
 */
package com.um.player.hd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.um.player.hd.data.UMVideoManager;
import com.um.player.hd.update.LaunchStater;
import com.um.player.hd.update.SplashUpdater;
import com.um.player.hd.util.IConstants;
import com.um.player.hd.util.NetUtil;
import com.um.player.hd.videos.UMHDDemoActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SplashScreenActivity extends Activity {

	private LinearLayout splashBackGround;
	private ImageView splashWord;

	private Bitmap bg;
	private Bitmap dialog;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		splashBackGround = (LinearLayout) findViewById(R.id.splash_screen);
		splashWord = (ImageView) findViewById(R.id.splash_word_imageview);
		changeViewRes();
		makeDirNoMedia();
		goToMainAct();// 使用延时调用完成跳转
		connectUpdate();
		readyData();
	}

	private void makeDirNoMedia() {
		File nm = new File(IConstants.DIR_NOMEDIA);
		if (!nm.exists()) {
			nm.mkdirs();
		}
	}

	private void goToMainAct() {
		// Created on the main thread in onCreate, so the jump runs on the UI thread and onDestroy
		// can always reach this Handler.
		handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences(
						IConstants.PREFS_NAME, MODE_PRIVATE);
				// The default of true sends a fresh install to the guide; the flag is then stored
				// as false so later launches go to the main screen.
				boolean needGuide = sp.getBoolean(
						IConstants.KEY_PREFS_NEED_GUIDE, true);
				// 获取editor
				SharedPreferences.Editor editor = sp.edit();
				// 不管怎样都可以检测更新
				editor.putBoolean(IConstants.KEY_PREFS_NEED_VER_UPDATE, true);
				if (needGuide) {
					editor.putBoolean(IConstants.KEY_PREFS_NEED_GUIDE, false);
				}
				// 应用编辑
				editor.commit();

				Intent intent;
				if (needGuide) {
					intent = new Intent(SplashScreenActivity.this,
							GuideActivity.class);
				} else {
					intent = new Intent(SplashScreenActivity.this,
							UMHDDemoActivity.class);
				}
				SplashScreenActivity.this.startActivity(intent);
				SplashScreenActivity.this.finish();
			}

		};
		handler.postDelayed(runnable, 3000L);

	}

	/**
	 * Leaving with back drops the pending jump. The bitmaps are recycled only here, since the
	 * splash views show them until the window goes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (bg != null) {
			bg.recycle();
		}
		dialog.recycle();
		bg = null;
		dialog = null;
	}

	private void changeViewRes() {
		File splashbg = new File(IConstants.DIR_SPLASH_BG + "/bg.jpg");// 外部背景
		// A missing or zero-length bg.jpg keeps the layout's own background.
		if (splashbg.exists() && splashbg.length() > 0) {
			// 读取bitmap
			bg = BitmapFactory.decodeFile(splashbg.getAbsolutePath());
			// 替换背景
			if (bg != null) {
				BitmapDrawable bd = new BitmapDrawable(bg);
				splashBackGround.setBackgroundDrawable(bd); // 替换背景
			}
		}
		dialog = getExternalDialog();// 外部dialog获取
		if (dialog == null) {
			// Picks an asset from 1 to 10, e.g. random 0.4567 gives 456.7, mod 10 is 6.7, cast to
			// 6, plus 1 gives "dialogs/7.png".
			int seed = (int) ((Math.random() * 1000) % 10) + 1;
			dialog = getBitmap("dialogs/" + seed + ".png");
		}
		splashWord.setImageBitmap(dialog);
	}

	private Bitmap getExternalDialog() {
		Bitmap b = null;
		try {
			File dialogs = new File(IConstants.DIR_SPLASH_DIALOG);
			if (dialogs.exists()) {
				File[] children = dialogs.listFiles();
				if (children != null && children.length > 0) {
					// Index in 0 to length-1, e.g. three files and random 0.5 give 500 mod 3 = 2,
					// so children[2].
					int seed = (int) ((Math.random() * 1000) % children.length);
					// An empty file leaves b null, so the caller falls back to a bundled asset.
					if (children[seed].length() > 0) {
						b = BitmapFactory
								.decodeFile(children[seed].getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {

		}
		// Any exception while listing or decoding is swallowed and also yields null.
		return b;
	}

	private void connectUpdate() {
		// 开机统计服务
		LaunchStater stater = new LaunchStater();
		Context context = this.getApplicationContext();
		// The launch count rises on every start; reporting and updating run only when connected.
		stater.raiseNum(context);
		if (NetUtil.isNetConnected(context)) {
			// 上报统计任务
			stater.execute(context);

			// 后台更新服务
			SplashUpdater splashUpdater = new SplashUpdater(context);
			splashUpdater.execute();
		}
	}
	
	public void readyData() {
		AsyncTask<Void, Void, Void> task=new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread because it queries the content resolver.
				UMVideoManager.getDefault().getAllUMVideoDir(getContentResolver());
				return null;
			}
			
		};
		task.execute();
	}

	private Bitmap getBitmap(String fileName) {
		Bitmap bit = null;
		try {
			// On an IOException the stack trace is printed and null is returned.
			InputStream is = getAssets().open(fileName);
			bit = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bit;
	}

}
