/*
 * Custom RelativeLayout that inflates act_delay, shows a number in its text view and swaps a
 * speaker image between a selected and a normal drawable. Taps on the image go to a registered
 * IMyClick listener, which receives this view.
 */
package com.xs.view.pad.hf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DelayView extends RelativeLayout {

	// 声明相应的接口和得到接口的方法
	public interface IMyClick {
		void onMyClick(View v);
	}

	/**
	 * Stays null until setOnMyClickListener is called; while it is null, image taps are ignored.
	 */
	IMyClick iMyClick = null;

	public void setOnMyClickListener(IMyClick _iMyClick) {
		iMyClick = _iMyClick;
	}

	private float MinValue = -60;
	private float MaxValue = 6;
	private float Value = 0;
	private boolean _selected = false;

	public boolean getSelected() {
		return _selected;
	}

	/**
	 * Only the flag and the image drawable change here, e.g. setSelected(true) shows spk_select
	 * and getSelected then returns true.
	 */
	public void setSelected(boolean value) {
		_selected = value;
		if (value == true) {
			imgv.setImageResource(R.drawable.spk_select);
		} else {
			imgv.setImageResource(R.drawable.spk_narmal);
		}
	}

	TextView txt = null;
	ImageView imgv = null;
	View rootView = null;

	public DelayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// With attachToRoot true, inflate returns this layout itself, so the rootView given to the
		// click listener is this DelayView.
		rootView = LayoutInflater.from(context).inflate(R.layout.act_delay,
				this, true);
		txt = (TextView) findViewById(R.id.txt);
		imgv = (ImageView) findViewById(R.id.imv);
		
		imgv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (iMyClick != null) {				 
					iMyClick.onMyClick(rootView);
				}
			}
		});
	}

	public float getMinValue() {
		return this.MinValue;// 获取最小值
	}

	/**
	 * 设置最小值
	 */
	public void setMinValue(float minValue) {
		this.MinValue = minValue;
	}

	/**
	 * 获取最大值
	 */
	public float getMaxValue() {
		return this.MaxValue;
	}

	/**
	 * 设置最大值
	 */
	public void setMaxValue(float maxValue) {
		this.MaxValue = maxValue;
	}

	/**
	 * 获取当前值
	 */
	public float getValue() {
		return this.Value;
	}

	/**
	 * 显示传入的值
	 */
	public void setValue(float value) {

		// The value is shown unformatted through String.valueOf, e.g. -12.5f shows "-12.5" and 3f
		// shows "3.0"; no range check is applied.
		TextView txt = (TextView) findViewById(R.id.txt);

		txt.setText(String.valueOf(value));
	}

}
