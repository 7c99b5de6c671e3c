/*
 * Shows a themed dialog whose content is a single image, and runs the frame animation held as that
 * image's background once the dialog window gains focus.
 */
package com.um.player.hd.videos;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.um.player.hd.R;

/**
 * 本类实现一个自定义的进度等待对话框.
 */
public class CustomProgressDialog extends Dialog {
	private AnimationDrawable rotationAnim;
	private ImageView animView;
	
    /**
     * 构造函数.
     * @param context
     *  Context实例.
     */
	public CustomProgressDialog(Context context) {
		super(context, R.style.MyDialog);
		this.initView();
	}
	
    /**
     * 初始化进度等待对话框的界面视图.
     */
	private void initView() {
		this.setContentView(R.layout.refresh_layout);
		this.animView = (ImageView)this.findViewById(R.id.anim_img);
		this.rotationAnim = (AnimationDrawable) animView.getBackground();		
	}

    /**
     * 当视图上的焦点变化时，启动动画.
     * @param hasFocus 视图当前是否包含键盘焦点.
     * @see android.app.Dialog#onWindowFocusChanged(boolean)
     */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus); 
		// The animation starts here rather than in initView because an AnimationDrawable cannot
		// run before its window is attached; this also runs when focus is lost.
		this.rotationAnim.start();
	}
}
