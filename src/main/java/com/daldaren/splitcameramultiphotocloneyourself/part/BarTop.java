/*
 * Wraps the top bar layout in a LinearLayout that is full width but only as tall as its content.
 * Both constructors run the same init, so code-built and XML-built bars match.
 */
package com.daldaren.splitcameramultiphotocloneyourself.part;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daldaren.splitcameramultiphotocloneyourself.R;

public class BarTop extends LinearLayout {

	public BarTop(Context context) {
		super(context);

		init(context);
	}

	public BarTop(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context)
	{
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);

		// With no parent given, the inflated root's XML params are dropped, so the full-width,
		// wrap-height params below size the child.
		View view = LayoutInflater.from(context).inflate(R.layout.view_main_top, null);

		this.addView(view, layoutParams);
	}

}
