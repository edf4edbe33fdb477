/*
 * Saves the current settings into the device's current preset slot while a waiting message is
 * shown. onCreate sends one save packet named after the slot number, and the first acknowledgement
 * reply finishes this page and every other page in MainActivity.ActList with result 5.
 */
package com.xs.view.pad.hf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;

/**
 * 写预设等待页面
 */
public class SavePresetAct extends Activity implements DeviceCallback,
		DeviceOffLineListener {

	private TextView txt_mess = null;
	private boolean _sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		txt_mess = (TextView) findViewById(R.id.txt_mess);
		txt_mess.getBackground().setAlpha(200);
		txt_mess.setText(R.string.Wait);

		MainActivity.ActList.add(this);

		CsysMess.UdpSocket.addDeviceCallbackListener(this);
		
		String pname = String.valueOf(CsysMess.Dm.getCurrPreset());
		// The slot number doubles as the name, e.g. slot 3 is saved as "3".
		byte[] data = SerializeUtil.SeriSavePreset(CsysMess.Dm, CsysMess.Dm.getCurrPreset(),pname);
		CsysMess.UdpSocket.ClearDataList();
		_sending = true;
		CsysMess.UdpSocket.Write(data);
		
	}

	@Override
	protected void onDestroy() {
		MainActivity.ActList.remove(this);
		CsysMess.UdpSocket.removeDeviceCallbackListener(this);
		super.onDestroy();
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		CsysMess.Dm.Online = false;
	}

	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		if (!_sending) {return; }
		// Other replies do nothing, so the page stays until an acknowledgement arrives.
		if (data[4] == CFunIndex.PL_FUN_ACK) {
			// Finish
	    	_sending = false;
	    	sHandler.sendEmptyMessage(1);
		}
	}

	public Handler sHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				CsysMess.UdpSocket.ClearDataList();
				// finish only schedules destruction, so each page's onDestroy, which removes it
				// from ActList, runs after this loop and the clear below.
				for (android.app.Activity act : MainActivity.ActList) {
					act.setResult(5);
					act.finish();
				}
				MainActivity.ActList.clear();
				System.out.println("********************关闭页面*************************");
				break;
			case 2:
				break;
			default:
				break;
			}
		}
	};
}
