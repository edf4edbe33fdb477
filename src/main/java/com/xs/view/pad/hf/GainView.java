/*
 * Custom gain control that shows a dB value with up and down buttons, plus mute and phase toggle
 * buttons, and reports each change to a MyValueChanged listener with this view. A tap moves the
 * value by 0.5 dB; a long press starts a timer that posts to a Handler every 250 ms, and the
 * handler steps the value on the thread that created the view until the finger lifts. Steps are
 * clamped to MinValue..MaxValue, and a step that leaves the value unchanged neither redraws nor
 * notifies. Mute and phase are bytes toggled between 0 and 1, whose setters only store the value
 * and swap the button drawable.
 */
package com.xs.view.pad.hf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class GainView extends RelativeLayout {
	private Timer mtimer;

	public interface MyValueChanged {
		void OnMyValueChanged(View v);
	}

	MyValueChanged valueChanged = null;

	public void setOnMyValueChanged(MyValueChanged Changed) {
		valueChanged = Changed;
	}

	private float MinValue = -60;
	private float MaxValue = 6;
	private float Value = 0;
	/**
	 * Step size for each tap or each repeat tick.
	 */
	private float _add = 0.5f;
	/**
	 * 1 means muted and shows gain_mute; any other value shows gain_normal.
	 */
	private byte Mute = 0;
	/**
	 * Starts at 1, which shows phase_0; 0 shows phase_180.
	 */
	private byte Phase = 1;
	TextView txt = null;
	private boolean stop = false;
	private boolean _isAdd = false;
	View rootView = null;

	public GainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = LayoutInflater.from(context).inflate(R.layout.act_gain_view, this, true);
		ButtonListener b = new ButtonListener();
		txt = (TextView) findViewById(R.id.txt_gain);
		Button btn_up = (Button) findViewById(R.id.btn_up);
		Button btn_down = (Button) findViewById(R.id.btn_down);
		btn_up.setOnLongClickListener(b);
		btn_up.setOnClickListener(b);
		// One ButtonListener serves both buttons as click, long-click and touch listener, telling
		// them apart by view id.
		btn_up.setOnTouchListener(b);
		btn_down.setOnLongClickListener(b);
		btn_down.setOnClickListener(b);
		btn_down.setOnTouchListener(b);

		Button btn_mute = (Button) findViewById(R.id.btn_gain_mute);
		btn_mute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between 0 and 1: a Mute of 0 becomes 1, and any other value becomes 0.
				byte mt = 0;
				if (Mute == 0) {
					mt = 1;
				} else {
					mt = 0;
				}
				setMute(mt);
				if (valueChanged != null) {
					valueChanged.OnMyValueChanged(rootView);
				}
			}
		});

		Button btn_phase = (Button) findViewById(R.id.btn_phase);
		btn_phase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				byte mt = 0;
				if (Phase == 0) {
					mt = 1;
				} else {
					mt = 0;
				}
				setPhase(mt);
				if (valueChanged != null) {
					valueChanged.OnMyValueChanged(rootView);
				}
			}
		});
	      
	}

	public byte getMute() {
		return Mute;
	}

	/**
	 * Stores the byte and swaps the drawable only; the click handler above notifies the listener
	 * itself after calling this.
	 */
	public void setMute(byte mutevalue) {
		Mute = mutevalue;
		Button btn_mute = (Button) findViewById(R.id.btn_gain_mute);

		int mid;
		if (mutevalue == 1) {
			mid = R.drawable.gain_mute;
		} else {
			mid = R.drawable.gain_normal;
		}
		btn_mute.setBackgroundResource(mid);
	}

	public byte getPhase() {
		return Phase;
	}

	public void setPhase(byte Phasevalue) {
		Phase = Phasevalue;
		Button btn_phase = (Button) findViewById(R.id.btn_phase);

		int mid;
		if (Phasevalue == 1) {
			mid = R.drawable.phase_0;
		} else {
			mid = R.drawable.phase_180;
		}
		btn_phase.setBackgroundResource(mid);
	}

	public void setChText(String text) {
		TextView tx = (TextView) findViewById(R.id.txt_chn);
		tx.setText(text);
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
	 * 设置当前值（限制在最小值和最大值之间）
	 */
	public void setValue(float value) {

		// Clamps before display, e.g. 8 with MaxValue 6 stores 6; this path does not notify the
		// listener.
		if (value > MaxValue) {
			Value = MaxValue;
		} else if (value < MinValue) {
			Value = MinValue;
		} else {
			Value = value;
		}

		TextView txt = (TextView) findViewById(R.id.txt_gain);
		txt.setText(Value + "dB");// 设置显示值
	}

	class ButtonListener implements OnClickListener, OnTouchListener, OnLongClickListener {
		@Override
		public void onClick(View v) {
			// _value keeps the old value to catch a clamped no-op. At 5.8 with max 6, up gives
			// 6.3, which is clamped to 6 and notifies; a second up gives 6.5, clamped to 6 again,
			// equal to the old value, so the method returns without notifying.
			float _value = Value;
			float _v = Value;
			int id = v.getId();
			if (id == R.id.btn_up) {
				_v += _add;
				if (_v > MaxValue) {
					Value = MaxValue;
				} else if (_v < MinValue) {
					Value = MinValue;
				} else {
					Value = _v;
				}
			} else if (id == R.id.btn_down) {
				_v -= _add;
				if (_v > MaxValue) {
					Value = MaxValue;
				} else if (_v < MinValue) {
					Value = MinValue;
				} else {
					Value = _v;
				}
			}
			if (_value == Value) {
				return;
			}
			txt.setText(Value + "dB");// 设置显示值
			if (valueChanged != null) {
				valueChanged.OnMyValueChanged(rootView);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Lift or cancel ends an auto-repeat by stopping the timer; returning false lets the
			// button still handle the event as a click or long click.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
				stop = true;
			}
			return false;
		}

		@Override
		public boolean onLongClick(View v) {
			// Takes the direction from the pressed button, then repeats every 250 ms after a 250
			// ms delay. Returning true consumes the long click, so no extra single step fires on
			// release.
			int id = v.getId();
			if (id == R.id.btn_up) {
				_isAdd = true;
			} else if (id == R.id.btn_down) {
				_isAdd = false;
			}
			if (mtimer == null) {
				mtimer = new Timer();
			}
			mtimer.schedule(new MySetValueTask(), 250, 250);
			stop = false;
			return true;
		}
	}

	class MySetValueTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts message 1; Value and the text view are
			// changed in handleMessage.
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view, so
	 * handleMessage runs on that thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			float _value = Value;
			float _v = Value;
			if (msg.what == 1) {
				// Same clamped step as onClick, with the direction taken from _isAdd, which the
				// last long press set.
				if (_isAdd) {
					_v += _add;
					if (_v > MaxValue) {
						Value = MaxValue;
					} else if (_v < MinValue) {
						Value = MinValue;
					} else {
						Value = _v;
					}
				} else {
					_v -= _add;
					if (_v > MaxValue) {
						Value = MaxValue;
					} else if (_v < MinValue) {
						Value = MinValue;
					} else {
						Value = _v;
					}
				}
			}
			if (_value == Value) {
				return;
			}
			txt.setText(Value + "dB");// 设置显示值
			if (valueChanged != null) {
				valueChanged.OnMyValueChanged(rootView);
			}
			super.handleMessage(msg);
		};
	};
}
