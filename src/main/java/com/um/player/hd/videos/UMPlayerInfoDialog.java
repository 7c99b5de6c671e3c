/*
 * Shows a themed about dialog that reads this app's versionName from PackageManager and displays
 * it followed by "(for Android 3.0+)".
 */
package com.um.player.hd.videos;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.um.player.hd.R;

/**
 * 该类实现一个显示UMPlayer版本信息的对话框.
 */
public class UMPlayerInfoDialog extends Dialog {
	private Context context;
	private TextView versionInfo;
	
    /**
     * 构造函数.
     * @param context
     *  Context实例.
     */
	public UMPlayerInfoDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		// Touching outside the dialog closes it.
		this.setCanceledOnTouchOutside(true);
		this.initView();
	}
	
    /**
     * 初始化UMPlayer版本信息对话框的界面视图.
     */
	private void initView() {
		this.setContentView(R.layout.about_layout);
		this.versionInfo = (TextView) this.findViewById(R.id.version_info);
		
		String verNum = "";
		
		try {
			PackageManager pm = this.context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(this.context.getPackageName(), 0);
			verNum = packageInfo.versionName;
		} catch(PackageManager.NameNotFoundException e) {
			// If the package lookup fails, verNum stays empty and the label keeps its layout text.
			e.printStackTrace();
		}
		
		if (!"".equals(verNum))
			this.versionInfo.setText(verNum + "(for Android 3.0+)");	
	}
}
