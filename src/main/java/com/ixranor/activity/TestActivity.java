/*
 * Touch test screen that logs each first touch and, when another finger lands, toasts how many
 * pointers are down.
 */
package com.ixranor.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrorel.Control.ToastShow;

/**
 * 各类方法测试主界面
 * 
 * 
 */
public class TestActivity extends BaseActivity {
	private LinearLayout rootLayout;
	private ToastShow ts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testactivity_layout);
		ts = ToastShow.getInstance(this);
		rootLayout = (LinearLayout) findViewById(R.id.rootlayout);
		rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getActionMasked strips the pointer index bits, so ACTION_POINTER_DOWN matches
				// whichever finger joined.
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					System.out.println("11-->");
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					int pointerCount = event.getPointerCount();
					// Worked counts: 5 or more pointers show the multi-touch text, 4 show "四点触控",
					// 3 show "三点触控", and 2 or fewer show nothing.
					if (pointerCount > 4)
						ts.show("支持多点触控");
					else if (pointerCount > 3)
						ts.show("四点触控");
					else if (pointerCount > 2)
						ts.show("三点触控");
					System.out.println("2-->" + event.getPointerCount());
					break;
				}
				// Returning true consumes the gesture, so later pointer and up events keep
				// reaching this listener.
				return true;
			}
		});

	}
}
