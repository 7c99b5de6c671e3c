/*
 * Lets the user pick one of three decode modes, stored as an int under KEY_PREFS_DECODE_MODE: 0
 * for smart, 1 for system and 2 for um. Each mode has a row view and a check image, and both route
 * to changeDecodeMode. The selected mode is shown by disabling its check image while the other two
 * stay enabled. A change is committed to preferences at once and announced in a toast.
 */
package com.um.player.hd.videos;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.um.player.hd.R;
import com.um.player.hd.util.IConstants;

/**
 * 该类实现一个切换视频解码模式的对话框.
 */
public class DecodeModeDialog extends Dialog implements IConstants {
	private Context context;
	private View smartModeView, umModeView, sysModeView;
	private ImageView smartModeChk, umModeChk, sysModeChk;	
	
	/**
	 * Mirrors the stored mode; changeDecodeMode compares against it, so selecting the current mode
	 * again neither saves nor shows a toast.
	 */
	private int modeIndex = 0;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.smart_view:
			case R.id.smart_chk:
				changeDecodeMode(0);
				break;
			case R.id.um_view:
			case R.id.um_chk:
				// The um items map to 2 and the system items to 1, the same indices
				// saveAndShowTips uses to choose the tip text.
				changeDecodeMode(2);
				break;
			case R.id.sys_view:
			case R.id.sys_chk:
				changeDecodeMode(1);
				break;
			}
		}
	};
	
    /**
     * 构造函数.
     * @param context
     *  Context实例.
     */
	public DecodeModeDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.setCanceledOnTouchOutside(true);
		this.initView();
	}

    /**
     * 初始化视频解码模式切换对话框的界面视图.
     */
	private void initView() {		
		this.setContentView(R.layout.decode_mode);

		this.smartModeView = findViewById(R.id.smart_view);
		this.smartModeView.setOnClickListener(onClickListener);
		
		this.umModeView = findViewById(R.id.um_view);
		this.umModeView.setOnClickListener(onClickListener);
		
		this.sysModeView = findViewById(R.id.sys_view);
		this.sysModeView.setOnClickListener(onClickListener);

		this.smartModeChk = (ImageView) findViewById(R.id.smart_chk);
		this.smartModeChk.setOnClickListener(onClickListener);
		
		this.umModeChk = (ImageView) findViewById(R.id.um_chk);
		this.umModeChk.setOnClickListener(onClickListener);
		
		this.sysModeChk = (ImageView) findViewById(R.id.sys_chk);
		this.sysModeChk.setOnClickListener(onClickListener);

		SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing preference defaults to 0, the smart mode; only the current mode's image is
		// disabled here, and the others keep their layout state.
		this.modeIndex = preferences.getInt(KEY_PREFS_DECODE_MODE, 0);
		
		if (this.modeIndex == 0) {
			this.smartModeChk.setEnabled(false);
		} else if (this.modeIndex == 1) {
			this.sysModeChk.setEnabled(false);
		} else if (this.modeIndex == 2) {
			this.umModeChk.setEnabled(false);
		}
	}

    /**
     * 切换视频解码模式.
     * @param modeIndex 解码模式.
     */
	public void changeDecodeMode(int modeIndex) {
		// Example: with stored mode 0 the user taps the system row, index 1 differs, so the smart
		// and um images are enabled, the system image is disabled, 1 is saved and the system tip
		// is shown.
		if (this.modeIndex != modeIndex) {
			switch (modeIndex) {
			case 0:
				this.smartModeChk.setEnabled(false);
				this.sysModeChk.setEnabled(true);
				this.umModeChk.setEnabled(true);
				break;
			case 1:
				this.smartModeChk.setEnabled(true);
				this.sysModeChk.setEnabled(false);
				this.umModeChk.setEnabled(true);
				break;
			case 2:
				this.smartModeChk.setEnabled(true);
				this.sysModeChk.setEnabled(true);
				this.umModeChk.setEnabled(false);
				break;

			default:
				break;
			}
			this.modeIndex = modeIndex;

			// 保存并提示
			this.saveAndShowTips();
		}
	}
	
    /**
     * 保存并提示用户切换后的解码模式.
     */
	public void saveAndShowTips() {
		SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_PREFS_DECODE_MODE, this.modeIndex);
		// commit writes synchronously, so the new mode is stored before the toast appears.
		editor.commit();

		String tips = "";
		switch (this.modeIndex) {
		case 0:
			tips = this.context.getString(R.string.decode_smart_tips);
			break;
		case 1:
			tips = this.context.getString(R.string.decode_sys_tips);
			break;
		case 2:
			tips = this.context.getString(R.string.decode_ubo_tips);
			break;
		}
		Toast.makeText(this.context, tips, Toast.LENGTH_SHORT).show();
	}
}
