/*
 * A plain View whose fangda only asks for a redraw.
 */
package com.zenrorel.Core;

import android.content.Context;
import android.view.View;

public class General_Panel extends View {
	public General_Panel(Context context) {
		super(context);
	}

	public void fangda() {
		invalidate();
	}
}
