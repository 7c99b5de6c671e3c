/*
 * Collects free text from the user and sends it with FeedBackTask, locking the submit button while
 * the task runs. Back dismisses the dialog. The task's callback unlocks submit and, on failure,
 * puts the user's text back into the input box.
 */
package com.um.player.hd.videos;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.um.player.hd.R;
import com.um.player.hd.update.FeedBackTask;

/**
 * 该类实现一个用户反馈对话框.
 */
public class FeedbackDialog extends Dialog {
	private Button backBtn, submitBtn;
	private EditText editText;
	private Context context;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == backBtn) {
				dismiss();
			} else if (view == submitBtn) {
				submitUserProposal();
			}
		}	
	};
	
    /**
     * 构造函数.
     * @param context
     *  Context实例.
     */
	public FeedbackDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.initView();
	}

    /**
     * 初始化用户反馈对话框的界面视图.
     */
	private void initView() {
		this.setContentView(R.layout.feedback_layout);
		this.backBtn = (Button) findViewById(R.id.back);
		this.backBtn.setOnClickListener(this.onClickListener);
		this.submitBtn = (Button) findViewById(R.id.submit);
		this.submitBtn.setOnClickListener(this.onClickListener);
		this.editText = (EditText) findViewById(R.id.input);
	}
    /**
     * 用户反馈.
     */
	public void submitUserProposal() {
		// When the trimmed input is empty, nothing happens: no task starts and no message is
		// shown.
		final String content = this.editText.getText().toString().trim();
		if (content != null && !"".equals(content)) {
			// The status text replaces the user's input in the same box, which is why the failure
			// branch below restores content.
			this.editText.setText("正在提交...");
			this.submitBtn.setClickable(false);
			FeedBackTask feedbackTask = new FeedBackTask(this.context, content, null);
			feedbackTask.setFeedbackListener(new FeedBackTask.IFeedbackListener() {
				@Override
				public void onCompleted(boolean isSucceed) {
					// Submit is unlocked on both outcomes so the user can send again.
					submitBtn.setClickable(true);
					if (isSucceed) {
						editText.setText("");
						Toast.makeText(context, "提交成功，谢谢你的建议，谢谢！！！", Toast.LENGTH_SHORT).show();
					} else {
						editText.setText(content);
						Toast.makeText(context, "反馈失败，可能网络异常，请稍候重试。", Toast.LENGTH_SHORT).show();
					}				
				}			
			});
			feedbackTask.execute();
		}
	}	
}
