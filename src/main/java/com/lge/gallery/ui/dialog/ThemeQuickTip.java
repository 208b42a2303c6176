/*
 * Builds the tip's content in createBuilder: an optional title, an optional image and a message
 * text. The content goes through updateCustomView before it becomes the builder's view. The image
 * gets an id generated per instance, so show() can find it in the shown dialog and start it when
 * getAnimationDrawable returns an animation. mMessageView is kept so copyMessageViewStyle can give
 * other text views its look; before createBuilder runs it is null and the copy does nothing.
 */
package com.lge.gallery.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quick tip with a picture (an animation is started when shown) above its message, and an OK
 * button.
 */
public class ThemeQuickTip extends QuickTip {

	static class Config extends QuickTip.Config {
		/**
		 * 0 means not set, and that part is skipped in createBuilder.
		 */
		int customTitleResId = 0;
		int customDrawableResId = 0;
		int customMessageResId = 0;

		Config(QuickTipKey key, boolean cancelable) {
			super(key);
			this.cancelable = cancelable;
			// Every tip of this kind gets an OK positive button.
			this.positiveResId = android.R.string.ok;
		}
	}

	/**
	 * A generated id can't clash with ids in the layout, so show() finds exactly this image.
	 */
	private final int mImageId = View.generateViewId();
	private TextView mMessageView;

	public ThemeQuickTip(Activity context, Config config) {
		super(context, config);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected AlertDialog.Builder createBuilder() {
		final AlertDialog.Builder builder = super.createBuilder();
		// Assumes mConfig is this class's Config, which the constructor requires.
		final Config config = (Config) mConfig;

		if (config.customTitleResId != 0) {
			builder.setTitle(config.customTitleResId);
		}

		final LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		final int padding = Math.round(16 * mContext.getResources().getDisplayMetrics().density);
		// No bottom padding here; the message's own top padding separates it from the image.
		view.setPadding(padding, padding, padding, 0);

		if (config.customDrawableResId != 0) {
			final ImageView image = new ImageView(mContext);
			image.setId(mImageId);
			image.setImageResource(config.customDrawableResId);
			image.setAdjustViewBounds(true);
			view.addView(image, new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		mMessageView = new TextView(mContext);
		// The two-argument setTextAppearance is deprecated, hence the warning suppression.
		mMessageView.setTextAppearance(mContext, android.R.style.TextAppearance_Material_Subhead);
		mMessageView.setPadding(0, padding, 0, 0);
		if (config.customMessageResId != 0) {
			mMessageView.setText(config.customMessageResId);
		}
		view.addView(mMessageView);

		// Runs after the image and message are added, so updateCustomView sees the full view.
		updateCustomView(view);
		builder.setView(view);
		return builder;
	}

	/**
	 * Gives a text view of the custom view the look of the tip's message.
	 */
	protected void copyMessageViewStyle(TextView text) {
		final TextView message = mMessageView;
		if (text == null || message == null) {
			return;
		}
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, message.getTextSize());
		text.setTextColor(message.getTextColors());
		text.setTypeface(message.getTypeface());
		text.setPadding(message.getPaddingLeft(), message.getPaddingTop(),
		        message.getPaddingRight(), message.getPaddingBottom());
	}

	@Override
	public Dialog show() {
		// The image can only be found in a dialog that exists, so the animation starts after
		// super.show().
		final Dialog dialog = super.show();
		final AnimationDrawable animation = getAnimationDrawable(dialog, mImageId);
		if (animation != null) {
			animation.start();
		}
		return dialog;
	}
}
