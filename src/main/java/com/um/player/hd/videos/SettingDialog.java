/*
 * Settings dialog: two checkboxes switch the memory and continuous-playback options, and each
 * change is committed to preferences at once as 1 for on or 0 for off. Four rows open the
 * decode-mode, feedback and about dialogs or start a version check. The check runs VerUpdater with
 * this dialog as its listener and shows a cancellable progress dialog meanwhile. onNewVer then
 * replaces that progress dialog with an alert offering to download, postpone or acknowledge. Each
 * row click builds a new child dialog with the same context.
 */
package com.um.player.hd.videos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.um.player.hd.R;
import com.um.player.hd.update.VerUpdater;
import com.um.player.hd.util.IConstants;

/**
 * 该类实现一个UMPlayer的设置对话框.
 */
public class SettingDialog extends Dialog implements IConstants, VerUpdater.IVerUpdaterListener {
	private Context context;
	private View decodeView, feedbackView, chkUpdateView, umInfoView;
	private ProgressDialog verProgress;
	private VerUpdater verUpdater;
	private Button okBtn;
	private CheckBox continuedChkbox, memoryChkbox;
	/**
	 * 1 means on and 0 means off; both start at 1, matching the preference defaults read in
	 * initView.
	 */
	private int isOPenMemoryFunction = 1;
	private int isOPenContinuousPlaybackFunction = 1;
	
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			// Both checkboxes share this listener, which tells them apart by reference and saves
			// only the option that changed.
			if (view == continuedChkbox) {
				if (isChecked) {
					isOPenContinuousPlaybackFunction = 1; //开启
				} else {
					isOPenContinuousPlaybackFunction = 0; //关闭
				}
				saveContinedSetting();
			} else if (view == memoryChkbox) {
				if (isChecked) {
					isOPenMemoryFunction = 1;
				} else {
					isOPenMemoryFunction = 0;
				}
				savaMemorySetting();
			}
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {				
			switch (view.getId()) {
			case R.id.ok_btn:
				dismiss();
				break;
			case R.id.decode_view:
				showDecodeView();
				break;
			case R.id.feedback_view:
				showFeedbackView();
				break;
			case R.id.chk_update:				
				checkUpdate();
				break;
			case R.id.about_view:
				showInfoView();
				break;
			}
		}			
	};
	
    /**
     * 构造函数.
     * @param context
     *  Context实例.
     */
	public SettingDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.setCanceledOnTouchOutside(true);
		this.initView();
	}
	
    /**
     * 初始化设置对话框的界面视图.
     */
	private void initView() {
		this.setContentView(R.layout.setting_layout);
		this.okBtn = (Button) this.findViewById(R.id.ok_btn);
		this.okBtn.setOnClickListener(this.onClickListener);
		this.continuedChkbox = (CheckBox) this.findViewById(R.id.cont_chk);
		// Listeners are attached before the stored values are applied, so a setChecked(true) below
		// that changes a box's state also fires them.
		this.continuedChkbox.setOnCheckedChangeListener(onCheckedChangeListener);
		this.memoryChkbox = (CheckBox) this.findViewById(R.id.memory_chk);
		this.memoryChkbox.setOnCheckedChangeListener(onCheckedChangeListener);
		
		this.decodeView = findViewById(R.id.decode_view);
		this.decodeView.setOnClickListener(this.onClickListener);
		this.feedbackView = findViewById(R.id.feedback_view);
		this.feedbackView.setOnClickListener(this.onClickListener);
		this.chkUpdateView = findViewById(R.id.chk_update);
		this.chkUpdateView.setOnClickListener(this.onClickListener);
		this.umInfoView = findViewById(R.id.about_view);
		this.umInfoView.setOnClickListener(this.onClickListener);
		
		SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// A missing preference counts as on. When on, the box is checked and the value written
		// back, which stores 1 on first run; when off, the box keeps its layout state.
		this.isOPenMemoryFunction = preferences.getInt(KEY_PREFS_MEMORY, 1);
		if (this.isOPenMemoryFunction == 1) {
			this.memoryChkbox.setChecked(true);
			savaMemorySetting();
		}
		
		this.isOPenContinuousPlaybackFunction = preferences.getInt(KEY_PREFS_CONTINUOUS_PLAYBACK, 1);
		if (this.isOPenContinuousPlaybackFunction == 1) {
			this.continuedChkbox.setChecked(true);
			saveContinedSetting();
		}
	}
	
    /**
     * 保存记忆功能的开关设置.
     */
	private void savaMemorySetting() {
		SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt(KEY_PREFS_MEMORY, this.isOPenMemoryFunction);
		editor.commit();
	}
	
    /**
     * 保存连续播放功能的开关设置.
     */
	private void saveContinedSetting() {
		SharedPreferences preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt(KEY_PREFS_CONTINUOUS_PLAYBACK, this.isOPenContinuousPlaybackFunction);
		editor.commit();	
	}
	
    /**
     * 显示视频解码模式切换对话框.
     */
	public void showDecodeView() {
		DecodeModeDialog decodeModeDlg = new DecodeModeDialog(this.context);
		decodeModeDlg.show();
	}
	
    /**
     * 显示用户反馈对话框.
     */
	public void showFeedbackView() {
		FeedbackDialog feedbackDlg = new FeedbackDialog(this.context);
		feedbackDlg.show();
	}
	
    /**
     * 检测UMPlayer的版本更新.
     */
	public void checkUpdate() {
		// The updater gets the application context, while the progress dialog, toasts and alerts
		// use the dialog's own context.
		this.verUpdater = new VerUpdater(this.context.getApplicationContext(), SettingDialog.this);
		this.verUpdater.execute();
		
		// The progress dialog is created after execute; cancelling it, for example with the back
		// key, cancels the updater with interruption.
		this.verProgress = ProgressDialog.show(this.context, this.context.getResources().getString(R.string.app_name), this.context.getString(R.string.detecting_upgrade));
		this.verProgress.setCancelable(true);
		this.verProgress.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SettingDialog.this.verUpdater.cancel(true);
			}			
		});
	}

    /**
     * 显示UMPlayer相关信息(目前显示的是版本信息)的对话框.
     */
	public void showInfoView() {
		UMPlayerInfoDialog umInfoDlg = new UMPlayerInfoDialog(this.context);
		umInfoDlg.show();
	}	

	@Override
	public void onNewVer(boolean isException, boolean isFound, final boolean enforce, String info) {
		// The progress dialog is dismissed first, whatever the outcome of the check.
		this.verProgress.dismiss();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setIcon(R.drawable.icon_hd);
		builder.setTitle(R.string.app_name);
		// The alert is not cancelable, so it closes only through its buttons.
		builder.setCancelable(false);

		if (isFound) {
			// For an enforced update the user first sees a long toast, and choosing later then
			// sends them to the home screen through an ACTION_MAIN intent with the HOME category.
			if (enforce) {
				Toast.makeText(this.context, this.context.getString(R.string.enforce_upgrade_tip), Toast.LENGTH_LONG).show();
			}
			
			builder.setMessage(info);
			builder.setPositiveButton(this.context.getString(R.string.update_now), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SettingDialog.this.verUpdater.startDownApk();
				}
			});
			builder.setNegativeButton(this.context.getString(R.string.update_later), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (enforce) {
						Intent homeIntent = new Intent();
						homeIntent.setAction(Intent.ACTION_MAIN);
						homeIntent.addCategory(Intent.CATEGORY_HOME);
						SettingDialog.this.context.startActivity(homeIntent);
					}
				}
			});
		} else {
			// With no new version, isException chooses between the failure message and the
			// no-update message, and the confirm button only closes the alert.
			builder.setMessage(isException ? this.context.getString(R.string.check_upgrade_exception) : this.context.getString(R.string.no_upgrade));
			builder.setPositiveButton(this.context.getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		
		builder.show();
	}
}
