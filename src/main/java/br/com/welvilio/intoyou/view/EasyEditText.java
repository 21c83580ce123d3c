/*
 * Edit text that, when the clearOnEnter attribute is set, treats Enter as finishing input: a
 * hardware Enter key and any newline reaching the text both drop focus, and newlines are stripped
 * from the content. Losing focus always hides the soft keyboard; the public focusListener and
 * unfocusListener run on gaining and losing focus.
 */
package br.com.welvilio.intoyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import br.com.welvilio.intoyou.R;

public class EasyEditText extends AppCompatEditText {
	private boolean clearOnEnter;

	public FocusListener focusListener;
	public FocusListener unfocusListener;

	public static abstract class FocusListener {
		public abstract void onFocus();
	}

	public EasyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, final AttributeSet attrs) {
		// extract attributes
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EasyEditText, 0, 0);
		try {
			// Index 0 is the first attribute of the EasyEditText styleable; false when the
			// attribute is absent.
			clearOnEnter = typedArray.getBoolean(0, false);
		} finally {
			typedArray.recycle();
		}

		// setup text change listener to respond to enter
		this.addTextChangedListener(new TextWatcher() {
			int lastLength = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// nothing to see here
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// nothing to see here
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();

				// check if clear on enter has been requested
				if (clearOnEnter && text.contains("\n")) {
					clearFocus();

					lastLength = s.length();
					// setText runs this watcher again, but the new text has no newline, so the
					// second pass stops at the check above.
					text = text.replace("\n", "");
					setText(text);
				}
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect componentRect) {
		super.onFocusChanged(focused, direction, componentRect);

		// Exceptions from the keyboard call or either listener are swallowed here and do not reach
		// the caller.
		try {
			// respond to focus
			if ((focused) && (this.focusListener != null)) {
				focusListener.onFocus();
			} else if (!focused) {
				// hide keyboard
				InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
				}

				// respond to unfocus
				if (unfocusListener != null) {
					unfocusListener.onFocus();
				}
			}
		} catch (Exception e) {
			// may happen, don't worry about it
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Only Enter with clearOnEnter set is taken over; every other key follows the normal path.
		if (!clearOnEnter || keyCode != KeyEvent.KEYCODE_ENTER) {
			return super.onKeyDown(keyCode, keyEvent);
		}

		clearFocus();

		// Returning true consumes the key, so no newline is inserted this way; newlines arriving
		// as text are left to the watcher.
		return true;
	}
}
