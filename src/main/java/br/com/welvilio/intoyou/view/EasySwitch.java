package br.com.welvilio.intoyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class EasySwitch extends Switch {
	public EasySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only the exact lowercase "true" checks the switch; "TRUE" or "1" leave it unchecked. value
	 * must not be null.
	 */
	public void setDisplayValue(String value) {
		// check if checked value is true or not
		setChecked(value.equals("true"));
	}
}
