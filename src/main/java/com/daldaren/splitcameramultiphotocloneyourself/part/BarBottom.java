/*
 * Wraps the bottom bar layout in a LinearLayout that fills its parent in both directions. Both
 * constructors run the same init, so the bar looks the same whether it is created in code or from
 * XML.
 */
package com.daldaren.splitcameramultiphotocloneyourself.part;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daldaren.splitcameramultiphotocloneyourself.R;

public class BarBottom extends LinearLayout {

	public BarBottom(Context context) {
		super(context);

		init(context);
	}

	public BarBottom(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context)
	{
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.setLayoutParams(layoutParams);

		// With a null root, layout params declared on the XML root are dropped, so the params
		// passed to addView decide the child's size.
		View view = LayoutInflater.from(context).inflate(R.layout.view_bar_bottom, null);

		this.addView(view, layoutParams);
	}

}
