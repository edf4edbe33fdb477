/*
 * Loads a stored preset into the connected device while a waiting message is shown. onCreate
 * builds the packet queue for the preset index and writes the first packet. Each later device
 * reply either sends the next packet through the handler or, on an acknowledgement, ends the
 * transfer. The activity joins MainActivity.ActList so that completion can finish it together with
 * every other listed page, each with result 5.
 */
package com.xs.view.pad.hf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.xs.common.CCommon;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 导入预设
 */
public class LoadPresetActivity extends Activity implements DeviceCallback,
		DeviceOffLineListener {

	private TextView txt_mess = null;
	private static int _pIndex = 0;
	/**
	 * Packets still to send; filled by ReadPreset in onCreate and drained one per
	 * non-acknowledgement reply.
	 */
	private Queue<byte[]> queue = new LinkedList<>();
	private boolean _sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		txt_mess = (TextView) findViewById(R.id.txt_mess);
		txt_mess.getBackground().setAlpha(200);
		txt_mess.setText(R.string.Loading);

		_pIndex = getIntent().getIntExtra("index", 0);
		// The intent extra is overwritten here, so the preset actually loaded is
		// MainActivity.pindex.
		_pIndex = MainActivity.pindex;

		CsysMess.UdpSocket.addDeviceCallbackListener(this);
		CsysMess.UdpSocket.addDeviceOffLineListener(this);

		queue = CCommon.ReadPreset(CsysMess.Dm, (byte)_pIndex);
		CsysMess.UdpSocket.ClearDataList();
		_sending = true;
		CsysMess.UdpSocket.Write(queue.poll());

		MainActivity.ActList.add(this);

	}

	@Override
	protected void onDestroy() {
		MainActivity.ActList.remove(this);
		CsysMess.UdpSocket.removeDeviceCallbackListener(this);
		CsysMess.UdpSocket.removeDeviceOffLineListener(this);
		super.onDestroy();
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		CsysMess.Dm.Online = false;
	}
	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		// Replies are ignored once the transfer has finished.
		if (!_sending) {return; }
		// Byte 4 of the reply is compared with the acknowledgement code; an acknowledgement ends
		// the transfer, anything else asks for the next packet.
		if (data[4] == CFunIndex.PL_FUN_ACK) {
			// Finish
	    	_sending = false;
	    	sHandler.sendEmptyMessage(1);
		} else {
	    	// Send Continue
            sHandler.sendEmptyMessage(2);
		}
	}
	/**
	 * Created as a field on the main thread, so page closing and queue writes run there.
	 */
	public Handler sHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Close every page registered in the activity list
				CsysMess.UdpSocket.ClearDataList();
				for (Activity act : MainActivity.ActList) {
					act.setResult(5);
					act.finish();
				}
				MainActivity.ActList.clear();
				System.out.println("********************关闭页面*************************");
				break;
			case 2:
				int count = queue.size();
				// With an empty queue a further non-acknowledgement reply sends nothing and the
				// page keeps waiting.
				if(count>0) {
					CsysMess.UdpSocket.Write(queue.poll());
				}
				break;
			default:
				break;
			}
		}
	};
}
