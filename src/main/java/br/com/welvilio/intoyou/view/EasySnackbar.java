/*
 * Snackbar built on a custom layout: make inflates the layout, wraps it with a callback that
 * animates it in and out by vertical scale, and sets the duration. The setters look up views
 * inside that layout by id and return the snackbar for chaining. Both action setters run the
 * caller's listener and then dismiss.
 */
package br.com.welvilio.intoyou.view;

import android.support.design.widget.BaseTransientBottomBar;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.welvilio.intoyou.R;

public class EasySnackbar extends BaseTransientBottomBar<EasySnackbar> {
	private EasySnackbar(ViewGroup parent, View content, ContentCallback callback) {
		super(parent, content, callback);
	}

	/**
	 * Inflation uses parent only for layout params and does not attach; the base bar receives the
	 * content together with the parent.
	 */
	public static EasySnackbar make(ViewGroup parent, int layoutId, @Duration int duration) {
		// inflate the custom view
		View content = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

		// create callback for transition purposes
		ContentCallback contentCallback = new ContentCallback(content);

		// create snackbar from custom view
		EasySnackbar customSnackbar = new EasySnackbar(parent, content, contentCallback);
		customSnackbar.setDuration(duration);

		// return snackbar
		return customSnackbar;
	}

	public EasySnackbar setAction(CharSequence text, final View.OnClickListener listener) {
		// The layout passed to make must contain a Button with id snackbar_action; a missing id
		// gives null and setText throws.
		Button actionView = getView().findViewById(R.id.snackbar_action);
		actionView.setText(text);
		actionView.setVisibility(View.VISIBLE);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The caller's listener runs before dismiss, so it still sees the snackbar on
				// screen.
				listener.onClick(view);
				// Now dismiss the Snackbar
				EasySnackbar.this.dismiss();
			}
		});
		return this;
	}

	public EasySnackbar setActionViewGroupButton(final View.OnClickListener listener) {
		FancyButton actionView = getView().findViewById(R.id.btnSnackbar);
		actionView.setVisibility(View.VISIBLE);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onClick(view);
				// Now dismiss the Snackbar
				EasySnackbar.this.dismiss();
			}
		});
		return this;
	}

	public EasySnackbar setText(int viewId, CharSequence text) {
		TextView textView = getView().findViewById(viewId);
		textView.setText(text);

		return this;
	}

	public static class ContentCallback implements BaseTransientBottomBar.ContentViewCallback {
		private View contentView;

		public ContentCallback(View contentView) {
			this.contentView = contentView;
		}

		@Override
		public void animateContentIn(int delay, int duration) {
			// Starts at zero vertical scale and grows to full size over the delay and duration the
			// base bar supplies.
			ViewCompat.setScaleY(contentView, 0f);
			ViewCompat.animate(contentView).scaleY(1f).setDuration(duration).setStartDelay(delay);
		}

		@Override
		public void animateContentOut(int delay, int duration) {
			ViewCompat.setScaleY(contentView, 1f);
			ViewCompat.animate(contentView).scaleY(0f).setDuration(duration).setStartDelay(delay);
		}
	}
}
