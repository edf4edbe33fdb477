/*
 * Custom view for one EQ band: a vertical slider edits the gain from -15 to +15 dB, and three
 * buttons show the gain, the Hz value and Q while also choosing which of the three is active.
 * Slider moves update Gain and the dB label, then notify a MyValueChanged listener; button and
 * label taps record the parameter type and notify an IMyClick listener. The setters push model
 * values into the labels and slider, and a _refresh flag stops that push from coming back as a
 * user edit. Callers get this view back through both listeners and read Gain, Fc, Q and
 * getValueType from it.
 */
package com.xs.view.pad.hf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.dsp.CsysMess;

public class EqView extends RelativeLayout {

	/**
	 * These bounds are only stored and returned; the slider mapping below uses a fixed -15 and 15.
	 */
	private float MinValue = -15;
	private float MaxValue = 15;
	private float Gain = 0;
	private int Fc = 20;
	private float Q = 0;
	View rootView = null;
	/**
	 * Is true only while setGain moves the slider, so the onProgressChanged call that results is
	 * ignored rather than reported as a user edit.
	 */
	private boolean _refresh = false;
	private boolean _selected = false;
	/**
	 * Holds the parameter last tapped: "Gain", "Fc" or "Q". setSelected reads it to decide which
	 * button to highlight.
	 */
	private String ValueType = "Gain";

	public interface MyValueChanged {
		void OnMyValueChanged(View v);
	}

	MyValueChanged valueChanged = null;

	public void setOnMyValueChanged(MyValueChanged Changed) {
		valueChanged = Changed;
	}

	public interface IMyClick {
		void onMyClick(View v);
	}

	IMyClick iMyClick = null;

	public void setOnMyClickListener(IMyClick _iMyClick) {
		iMyClick = _iMyClick;
	}

	public boolean getSelected() {
		return _selected;
	}

	/**
	 * When selected, one button gets btn_eq_select according to ValueType. When not highlighted,
	 * the Q button uses btn_eq_normal1 and the others use btn_eq_normal. Any other ValueType
	 * string leaves a selected view's backgrounds as they were.
	 */
	public void setSelected(boolean value) {
		_selected = value;
		Button btn_db = (Button) findViewById(R.id.btn_db);
		Button btn_q = (Button) findViewById(R.id.btn_q);
		Button btn_fc = (Button) findViewById(R.id.btn_fc);
		if (_selected == true) {
			if (ValueType.equals("Gain")) {
				btn_db.setBackgroundResource(R.drawable.btn_eq_select);
				btn_fc.setBackgroundResource(R.drawable.btn_eq_normal);
				btn_q.setBackgroundResource(R.drawable.btn_eq_normal1);
			} else if (ValueType.equals("Fc")) {
				btn_db.setBackgroundResource(R.drawable.btn_eq_normal);
				btn_fc.setBackgroundResource(R.drawable.btn_eq_select);
				btn_q.setBackgroundResource(R.drawable.btn_eq_normal1);
			} else if (ValueType.equals("Q")) {
				btn_db.setBackgroundResource(R.drawable.btn_eq_normal);
				btn_fc.setBackgroundResource(R.drawable.btn_eq_normal);
				btn_q.setBackgroundResource(R.drawable.btn_eq_select);
			}
		} else {
			btn_db.setBackgroundResource(R.drawable.btn_eq_normal);
			btn_fc.setBackgroundResource(R.drawable.btn_eq_normal);
			btn_q.setBackgroundResource(R.drawable.btn_eq_normal1);
		}
	}

	/**
	 * Only this constructor sets the slider range and attaches the listeners; the attribute
	 * constructor below inflates the same layout without them.
	 */
	public EqView(Context context) {
		super(context);
		// With attachToRoot true, inflate returns this layout, so rootView passed to listeners is
		// this EqView, which the fragment casts back.
		rootView = LayoutInflater.from(context).inflate(R.layout.act_eq_view,
				this, true);

		VerticalSeekBar bar = (VerticalSeekBar) findViewById(R.id.vsbar);
		// Progress runs 0..300 in tenths of a dB, offset by 150, giving -15.0 to +15.0 dB in 0.1
		// dB steps.
		bar.setMax(300);
		bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		Button btn_db = (Button) findViewById(R.id.btn_db);
		Button btn_q = (Button) findViewById(R.id.btn_q);
		Button btn_fc = (Button) findViewById(R.id.btn_fc);
		// Each parameter button stores its type before notifying, so the listener can call
		// getValueType to learn which one was tapped.
		btn_db.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ValueType = "Gain";
				if (iMyClick != null) {
					iMyClick.onMyClick(rootView);
				}
			}
		});
		btn_q.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ValueType = "Q";
				if (iMyClick != null) {
					iMyClick.onMyClick(rootView);
				}
			}
		});
		btn_fc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ValueType = "Fc";
				if (iMyClick != null) {
					iMyClick.onMyClick(rootView);
				}
			}
		});
		// Tapping the index label notifies without changing ValueType.
		TextView tx = (TextView) findViewById(R.id.txt_xh);
		tx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMyClick != null) {
					iMyClick.onMyClick(rootView);
				}
			}
		});
	}

	public EqView(Context context, AttributeSet attrs) {
		super(context, attrs);

		rootView = LayoutInflater.from(context).inflate(R.layout.act_eq_view,
				this, true);
	}

	public float getQ() {
		return Q;
	}

	public void setQ(float value) {
		Q = value;
		// Two decimals, e.g. 0.7 shows as "0.70".
		String str = String.format("%.02f", value);
		Button btn_q = (Button) findViewById(R.id.btn_q);
		btn_q.setText(str);
	}

	public int getFc() {
		return Fc;
	}

	public void setFc(int value) {
		Fc = value;
		Button btn_fc = (Button) findViewById(R.id.btn_fc);
		btn_fc.setText(Fc + "Hz");
	}

	public void setIdText(String text) {
		TextView tx = (TextView) findViewById(R.id.txt_xh);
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
	public float getGain() {
		return this.Gain;
	}

	/**
	 * 设置当前值和Slider
	 */
	public void setGain(float value) {
		Gain = value;
		String str = String.format("%.01f", Gain) + "dB";
		Button txt = (Button) findViewById(R.id.btn_db);
		txt.setText(str);
		// Raised around setProgress so the change listener skips this programmatic move and does
		// not call back into the owner.
		_refresh = true;
		VerticalSeekBar bar = (VerticalSeekBar) findViewById(R.id.vsbar);
		// This is the inverse of the slider mapping: Gain -3.5 gives -35 + 150 = 115. The cast
		// truncates toward zero, so 2.37 gives 23 + 150 = 173.
		int pess = (int) (Gain * 10f) + 150;
		bar.setProgress(pess);
		_refresh = false;
	}

	private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Slider changes are ignored until the shared device model exists, and while setGain
			// is moving the bar.
			if (CsysMess.Dm == null) {
				return;
			}
			if (_refresh == true) {
				return;
			}

			// Progress 115 gives 11.5 - 15 = -3.5 dB; progress 0 and 300 give the limits -15 and
			// +15.
			float vol = (progress / 10f) + -15f;
			Gain = vol;
			String str = String.format("%.01f", Gain) + "dB";
			Button btn = (Button) rootView.findViewById(R.id.btn_db);
			btn.setText(str);

			// Only Gain changes here; the listener reads Fc and Q as they were last set.
			if (valueChanged != null) {
				valueChanged.OnMyValueChanged(rootView);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	public String getValueType() {
		return ValueType;
	}

}
