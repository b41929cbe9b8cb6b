/*
 * Presents the fingerprint prompt as a dialog with a title, a message and two buttons, sized to
 * three quarters of the owner's display width. It shows or dismisses only when the context passed
 * in is an Activity that is not finishing. A button tap closes the dialog first and then reports
 * to the registered listener. The right button and its divider are revealed by setTryAgin and
 * hidden again by every dismiss.
 */
package com.melmebex.fingerprint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.solvodor.tjjzyy.R;

	/*************************************************************
	 * 指纹验证所使用的Dialog
	 *
	 *************************************************************/
	public class FingerprintDialog extends Dialog implements View.OnClickListener {

		private Activity activity;
		protected Context context;
		private TextView msg;
		private TextView title;
		private View line;
		private TextView left;
		private TextView right;
		/**
		 * May be null; clicks then still dismiss the dialog without notifying anyone.
		 */
		private FingerprintDialogListener mListener ;

		public interface FingerprintDialogListener {

			void rightOnclick();
			void leftOnclick();
		}
		public void setBtnClickListener(FingerprintDialogListener listener) {
			mListener = listener;
		}

		public FingerprintDialog(Context context) {
			super(context, R.style.FingerCustomDialog);
			this.context = context;
			// Touches outside the dialog are ignored, so taps there cannot close the prompt while
			// a scan runs.
			setCanceledOnTouchOutside(false);
			// Resolves activity here because show, dismiss and setTryAgin all depend on it.
			setHelperOwnerActivity();
			initView();
		}
		private void initView() {
			setContentView(R.layout.dialog_fingerprint);
			msg = (TextView) findViewById(R.id.dialog_msg);
			title = (TextView) findViewById(R.id.dialog_title);
			line = findViewById(R.id.dialog_line);
			right = (TextView) findViewById(R.id.dialog_bt_right);
			left = (TextView) findViewById(R.id.dialog_bt_left);
			right.setOnClickListener(this);
			left.setOnClickListener(this);
		}

		private void setHelperOwnerActivity() {
			if (context != null) {
				try {
					// A non-Activity context makes this cast throw ClassCastException. It is
					// caught, activity stays null, and show and dismiss then do nothing.
					this.activity = (Activity) context;
				} catch (Exception e) {
					activity = null;
					e.printStackTrace();
				}
			}
			if (activity != null) {
				setOwnerActivity(activity);
			}
		}

		@Override
		public void show() {
			// Skips showing for a finishing activity and skips a second show while the dialog is
			// already visible.
			if (activity != null && !activity.isFinishing() && !isShowing()) {
				super.show();
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// Multiplies before the integer division: a 1080-pixel display gives 3240 / 4 =
				// 810 pixels.
				params.width = (activity.getWindowManager().getDefaultDisplay().getWidth() * 3) / 4;
				getWindow().setAttributes(params);
			}
		}
		@Override
		public void dismiss() {
			if (activity != null && !activity.isFinishing() && isShowing()) {
				super.dismiss();
				// Hides the retry button and divider so the next show starts from the plain
				// prompt.
				line.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
			}
		}
		/**
		 * Called after each mismatch below the limit. It swaps in the retry title, shakes it, and
		 * exposes the right button and its divider.
		 */
		public void setTryAgin(){
			setTitleTxt("再试一次");
			Animation shake =AnimationUtils.loadAnimation(activity, R.anim.text_shake);
			title.startAnimation(shake);
			line.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
		}
		public void setTitleTxt(CharSequence sequence) {
			// A null text is ignored and the current text stays in place; the other three setters
			// behave the same way.
			if (sequence == null) {
				return;
			}
			if (sequence != null) {
				title.setText(sequence);
			}
		}
		public void setMsgTxt(CharSequence sequence) {
			if (sequence == null) {
				return;
			}
			if (sequence != null) {
				msg.setText(sequence);
			}
		}
		public void setLeftBtnTxt(CharSequence sequence) {
			if (sequence == null) {
				return;
			}
			if (sequence != null) {
				left.setText(sequence);
			}
		}
		public void setRightBtnTxt(CharSequence sequence) {
			if (sequence == null) {
				return;
			}
			if (sequence != null) {
				right.setText(sequence);
			}
		}
		@Override
		public void onClick(View view) {
			// Both buttons dismiss before calling back, so the listener always sees the dialog
			// already closed.
			switch (view.getId()) {
			case R.id.dialog_bt_left:
				dismiss();
				if (mListener != null) {
					mListener.leftOnclick();
				}
				break;
			case R.id.dialog_bt_right:
				dismiss();
				if (mListener != null) {
					mListener.rightOnclick();
				}
				break;
			default:
				break;
			}

		}



	}
