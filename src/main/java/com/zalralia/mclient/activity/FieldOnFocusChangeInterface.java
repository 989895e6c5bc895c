/*
 * Callback contract for reacting when a field view gains or loses focus.
 */
package com.zalralia.mclient.activity;

import android.view.View;

public interface FieldOnFocusChangeInterface {
	public void onFocusChange(View view,boolean hasFocus);
}
