/*
 * Shows a full-screen notice with a message, a username and an optional password, each with a copy
 * button that puts the value on the clipboard and shows a confirmation toast. Every constructor
 * runs initialize(), which inflates the layout, stretches the window, finds the views and wires
 * the clicks. That is why setData, showLoading and showContent can be called right after
 * construction. The close and OK buttons both go through the overridden dismiss(), which tells the
 * registered listener. showLoading and showContent swap which of the content and loading panels is
 * visible.
 */
package com.wa.sdk.wa.user.widget;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.wa.R;

public class WAUserNoticeDialog extends Dialog implements View.OnClickListener {

	/**
	 * Together with llLoading, this panel is toggled by showLoading and showContent, which always
	 * set one visible and the other gone.
	 */
	private View llContent = null;
	private ImageButton ibtnClose = null;
	private TextView tvContent = null;
	private TextView tvUsername = null;
	private Button btnCopyUsername = null;
	private View llPassword = null;
	private TextView tvPassword = null;
	private Button btnCopyPassword = null;
	private Button btnOk = null;
	private View llLoading = null;

	/**
	 * Notified from dismiss(); while null, nobody is told that the notice closed.
	 */
	private WAUserNoticeDialogListener listener = null;

	public WAUserNoticeDialog(@NonNull Context context) {
		super(context, R.style.WAActivityTheme);
		initialize();
	}

	public WAUserNoticeDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		initialize();
	}

	public WAUserNoticeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initialize();
	}
	
	private void initialize() {
		setContentView(R.layout.wa_sdk_layout_user_notice_dialog);
		Window win = getWindow();
		if (win != null) {
			WindowManager.LayoutParams lp = win.getAttributes();
			// MATCH_PARENT in both directions makes the dialog window cover the whole screen.
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.CENTER;
			win.setAttributes( lp );
		}

		// Views must be found before initEvents attaches listeners to them, or the buttons would
		// still be null.
		initViews();
		initEvents();
	}
	
	private void initViews() {
		llContent = findViewById(R.id.ll_content);
		ibtnClose = (ImageButton) findViewById(R.id.ibtn_close);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		btnCopyUsername = (Button) findViewById(R.id.btn_copy_username);
		llPassword = findViewById(R.id.ll_password);
		tvPassword = (TextView) findViewById(R.id.tv_password);
		btnCopyPassword = (Button) findViewById(R.id.btn_copy_password);
		btnOk = (Button) findViewById(R.id.btn_ok);
		llLoading = findViewById(R.id.ll_loading);
	}
	
	private void initEvents() {
		ibtnClose.setOnClickListener(this);
		btnCopyUsername.setOnClickListener(this);
		btnCopyPassword.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}
	
	public void setData(String content, String username, String password) {
		tvContent.setText(content);
		tvUsername.setText(username);
		// A null or empty password hides the whole password row; for example, password "" gives
		// GONE. The text is still set, so the hidden TextView holds the same value.
		boolean isShowPassword = password != null && !"".equals(password);
		llPassword.setVisibility(isShowPassword?View.VISIBLE:View.GONE);
		tvPassword.setText(password);
	}
	
	public void showLoading() {
		llContent.setVisibility(View.GONE);
		llLoading.setVisibility(View.VISIBLE);
	}
	
	public void showContent() {
		llContent.setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
	}
	
	public void setListener(WAUserNoticeDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// All four buttons share this handler and are told apart by view id; close and OK both end
		// in dismiss().
		if (v.getId() == R.id.ibtn_close) {
			dismiss();
		} else if (v.getId() == R.id.btn_copy_username) {
			copyToClipboard(tvUsername.getText().toString());
		} else if (v.getId() == R.id.btn_copy_password) {
			copyToClipboard(tvPassword.getText().toString());
		} else if (v.getId() == R.id.btn_ok) {
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Every path that reaches dismiss(), both buttons included, notifies the listener after
		// the dialog has been dismissed.
		super.dismiss();
		if (listener != null) {
			listener.closeDialog();
		}
	}
	
	private void copyToClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) getContext().getSystemService( Context.CLIPBOARD_SERVICE );
		// The clip is plain text labelled "text"; the value is read back from the TextView rather
		// than kept in a field.
		ClipData data = ClipData.newPlainText("text", text);
		cm.setPrimaryClip(data);
		// The toast's message resource is found by name at runtime through getIdentifier, not
		// through R.string.
		Toast.makeText(getContext(), getIdentifier("wa_sdk_copied", "string"), Toast.LENGTH_SHORT).show();
	}
	
	private int getIdentifier(String resStr, String resType) {
		Resources resources = getContext().getResources();
		// Searches only the app's own package; Resources.getIdentifier returns 0 when no resource
		// of that name and type exists.
		int identifier = resources.getIdentifier(resStr, resType, getContext().getPackageName());
		return identifier;
	}
	
	/**
	 * Lets the host react whenever the notice is dismissed.
	 */
	public interface WAUserNoticeDialogListener {
		public void closeDialog();
	}
}
