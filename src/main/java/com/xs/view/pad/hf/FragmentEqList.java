/*
 * Shows the filters of one channel as a row of EqView bands built from CsysMess.Dm.PeqList and
 * keeps them in step with that shared model. Tapping a band selects it and reports its index and
 * parameter type to the owner. Moving a band's slider writes the band back into the model and,
 * when the device is online, schedules one delayed UDP send of that filter. setChn picks the
 * channel key that every model lookup here uses, and then rebuilds or refreshes the row.
 */
package com.xs.view.pad.hf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.CCommon;
import com.xs.udp.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentEqList extends Fragment { // 声明相应的接口和得到接口的方法
	public interface IValueChanged {
		void OnValueChanged(int _eqid, String type);
	}

	/**
	 * Width in pixels given to each band's layout params, replacing WRAP_CONTENT.
	 */
	public int EqW = 1;
	private String Chn;
	/**
	 * Index of the band last tapped or changed; it is also the filter that the pending send task
	 * transmits.
	 */
	private int eqId = 0;
	IValueChanged valueChanged = null;
	/**
	 * Non-null only while a send is pending, which folds slider moves into at most one send per
	 * 500 ms window.
	 */
	private Timer mSendtimer;
	LinearLayout rel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_fragment_eqlist, container,
				false);
		rel = (LinearLayout) view.findViewById(R.id.rel_eqlist);
		InitiEqList();
		return view;
	}

	/**
	 * Returns early until onCreateView has set rel, so setChn may come first and the row is built
	 * when the view is created. Views are recreated only when the child count differs from the
	 * channel's filter count; otherwise the existing bands are reloaded from the model.
	 */
	public void InitiEqList() {
		if (rel == null) {
			return;
		}
		int len = CsysMess.Dm.PeqList.get(Chn).length;
		int count = rel.getChildCount();
		if (count != len) {
			rel.removeAllViews();
			eqId = 0;
			for (int i = 0; i < len; i += 1) {
				EqView eq = new EqView(this.getContext());
				String str = String.format("%02d", i + 1);
				eq.setIdText(str);
				// Id and tag equal the array index, so v.getId() in the listeners indexes the
				// PeqList array directly.
				eq.setId(i);
				eq.setTag(i);
				eq.setGain(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Gain);
				eq.setQ(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Q);
				eq.setFc(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Fc);
				if (i == 0) {
					eq.setSelected(true);
				}
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				layout.width = EqW;
				eq.setLayoutParams(layout);
				rel.addView(eq);

				eq.setOnMyClickListener(new EqView.IMyClick() {
					@Override
					public void onMyClick(View v) {
						boolean b;
						EqView ev = (EqView) v;
						eqId = v.getId();
						// Selects the tapped band and clears every other one, matching by id.
						for (int j = 0; j < rel.getChildCount(); j += 1) {
							EqView evi = (EqView) rel.getChildAt(j);
							if (v.getId() == evi.getId()) {
								b = true;
							} else {
								b = false;
							}
							evi.setSelected(b);
						}
						if (valueChanged != null) {
							valueChanged.OnValueChanged(eqId, ev.getValueType());
						}
					}
				});
				eq.setOnMyValueChanged(new EqView.MyValueChanged() {
					@Override
					public void OnMyValueChanged(View v) {
						EqView ev = (EqView) v;
						eqId = v.getId();
						// All three parameters are copied back, so the model matches the band
						// before it is serialised.
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Fc = ev.getFc();
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Q = ev.getQ();
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Gain = ev
								.getGain();
						if (CsysMess.Dm.Online == true) {
							// If a send is already pending, this change rides on it, because the
							// task reads the model and eqId only when it runs.
							if (mSendtimer == null) {
								mSendtimer = new Timer();
								mSendtimer.schedule(new MyChSendTask(), 500);
							}
						}
						if (valueChanged != null) {
							valueChanged.OnValueChanged(eqId, ev.getValueType());
						}
					}
				});

			}
		} else {
			for (int i = 0; i < len; i += 1) {
				EqView eq = (EqView) rel.getChildAt(i);
				eq.setGain(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Gain);
				eq.setQ(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Q);
				eq.setFc(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Fc);
			}
		}
	}

	private class MyChSendTask extends TimerTask {
		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********TimerSend**********");
			// The timer is dropped first so that the next change can schedule a fresh send.
			if (mSendtimer != null) {
				mSendtimer.cancel();
				mSendtimer = null;
			}

			if (CsysMess.UdpSocket != null) {
				CsysMess.UdpSocket.ClearDataList();
			}

			// Serialises the filter at eqId as it stands when the task runs, i.e. the band changed
			// last, with CFunIndex.PL_FUN_AM_SET.
			byte[] data = SerializeUtil
					.SeriEq(CsysMess.Dm,
							CsysMess.Dm.PeqList.get(Chn)[eqId],
							CFunIndex.PL_FUN_AM_SET);
			// Online is checked again because it may have changed during the 500 ms delay.
			if (CsysMess.Dm.Online == false) {
				return;
			}
			CsysMess.UdpSocket.ClearDataList();
			CsysMess.UdpSocket.Write(data);
			CCommon.SendLink(CsysMess.Dm, "Eq", Chn, eqId);
		}

	}

	/**
	 * Highlights only the band at eqId when value is true; false clears every band.
	 */
	public void setEqSelect(boolean value) {
		boolean b;
		for (int j = 0; j < rel.getChildCount(); j += 1) {
			EqView evi = (EqView) rel.getChildAt(j);
			if (eqId == evi.getId()) {
				b = true;
			} else {
				b = false;
			}
			if (b == true && value == true) {
				evi.setSelected(true);
			} else {
				evi.setSelected(false);
			}
		}
	}

	public void setChn(String ch) {
		Chn = ch;
		this.InitiEqList();
	}

	/**
	 * Reloads one band from the model; eqid is both the child position and the array index.
	 */
	public void refreshEq(int eqid) {
		EqView eq = (EqView) rel.getChildAt(eqid);
		eq.setGain(CsysMess.Dm.PeqList.get(Chn)[eqid].Peq.Gain);
		eq.setQ(CsysMess.Dm.PeqList.get(Chn)[eqid].Peq.Q);
		eq.setFc(CsysMess.Dm.PeqList.get(Chn)[eqid].Peq.Fc);
	}

	public void setOnValueChanged(IValueChanged Changed) {
		valueChanged = Changed;
	}
}
