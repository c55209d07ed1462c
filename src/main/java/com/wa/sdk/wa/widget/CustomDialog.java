/*
 * Builds a small centred alert with an optional title, an optional message and up to two buttons,
 * set up through chained setters that each return the dialog. init() inflates the layout, sizes
 * the window to its content and wires the two buttons once. Later setters only change text,
 * visibility and the stored listeners. A button press forwards to the stored
 * DialogInterface.OnClickListener with BUTTON_POSITIVE or BUTTON_NEGATIVE and does not close the
 * dialog by itself, so the listener must dismiss it if needed. The platform setTitle overloads are
 * redirected to the custom title view.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.wa.R;

public class CustomDialog extends Dialog {

	private Context mContext;
	private TextView mTvTitle;
	private View mDivider;
	private TextView mTvMessage;
	private Button mBtnNegative;
	private Button mBtnPositive;
	/**
	 * Read at click time, so a listener set after init() still takes effect; while null, the
	 * button does nothing.
	 */
	private DialogInterface.OnClickListener mPositiveClickListener = null;
	private DialogInterface.OnClickListener mNegativeClickListener = null;
	
	
	public CustomDialog(Context context) {
		this(context, R.style.WASdkCustomDialogTheme);
	}
	
	public CustomDialog(Context context, int res) {
		super(context, res);
		init(context);
	}

	public CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		// The theme is resolved by name at runtime instead of through R.style as in the other
		// constructors.
		super(context, getIdentifier(context, "WASdkCustomDialogTheme", "style"));
		this.setCancelable(cancelable);
		this.setOnCancelListener(cancelListener);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		setContentView(R.layout.wa_sdk_layout_custom_dialog);

		Resources resources = mContext.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		// WRAP_CONTENT sizing with CENTER gravity keeps the dialog only as large as its content
		// and places it in the middle of the screen.
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);

		initView();
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.wa_sdk_tv_custom_dialog_title);
		mDivider = findViewById(R.id.wa_sdk_view_custom_dialog_divider);
		mTvMessage = (TextView) findViewById(R.id.wa_sdk_tv_custom_dialog_message);
		mBtnNegative = (Button) findViewById(R.id.wa_sdk_btn_custom_dialog_negative);
		mBtnPositive = (Button) findViewById(R.id.wa_sdk_btn_custom_dialog_positive);

		// The click handlers are attached once here and only dispatch to whatever the listener
		// fields hold when the click happens.
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPositiveClickListener != null) {
					mPositiveClickListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mNegativeClickListener != null) {
					mNegativeClickListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});

	}

	@Override
	public void setTitle(CharSequence title) {
		setTitleText(title);
	}

	@Override
	public void setTitle(int titleId) {
		setTitleText(titleId);
	}
	
	public CustomDialog setTitleText(int res) {
		// A zero id is ignored and leaves any earlier title in place, so nothing here ever hides a
		// title once shown. The divider is shown together with the title.
		if(res != 0) {
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(res);
			mDivider.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	public CustomDialog setTitleText(CharSequence text) {
		// Null is ignored like a zero id. An empty string still shows the title row and divider
		// with no text.
		if(text != null) {
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(text);
			mDivider.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	public CustomDialog setTitleTextGravity(int gravity) {
		mTvTitle.setGravity(gravity);
		return this;
	}
	
	public CustomDialog setMessage(int res) {
		// Same rule as the title: 0 or null leaves the message as it was.
		if(res != 0) {
			mTvMessage.setVisibility(View.VISIBLE);
			mTvMessage.setText(res);
		}
		return this;
	}
	
	public CustomDialog setMessage(CharSequence text) {
		if(text != null) {
			mTvMessage.setVisibility(View.VISIBLE);
			mTvMessage.setText(text);
		}
		return this;
	}
	
	private CustomDialog setMessageTextGravity(int gravity) {
		mTvMessage.setGravity(gravity);
		return this;
	}

	public CustomDialog setPositiveButton(int res, final DialogInterface.OnClickListener clickListener) {
		// Setting text always makes the button visible; with a null listener, the button shows but
		// does nothing when pressed.
		mBtnPositive.setVisibility(View.VISIBLE);
		mBtnPositive.setText(res);
		this.mPositiveClickListener = clickListener;
		return this;
	}
	
	public CustomDialog setPositiveButton(CharSequence text, final DialogInterface.OnClickListener clickListener) {
		mBtnPositive.setVisibility(View.VISIBLE);
		mBtnPositive.setText(text);
		this.mPositiveClickListener = clickListener;
		return this;
	}
	
	public CustomDialog setNegativeButton(int res, DialogInterface.OnClickListener clickListener) {
		mBtnNegative.setVisibility(View.VISIBLE);
		mBtnNegative.setText(res);
		this.mNegativeClickListener = clickListener;
		return this;
	}
	
	public CustomDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener clickListener) {
		mBtnNegative.setVisibility(View.VISIBLE);
		mBtnNegative.setText(text);
		this.mNegativeClickListener = clickListener;
		return this;
	}
	
	private static int getIdentifier(Context context, String id, String defType) {
		Resources resources = context.getResources();
		// Returns 0 when no resource of that name and type exists in the app package.
		int ident = resources.getIdentifier(id, defType, context.getPackageName());
		return ident;
	}
}
