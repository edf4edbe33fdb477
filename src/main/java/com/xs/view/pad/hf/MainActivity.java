/*
 * Drives a touch panel for a networked audio DSP device. It loads module and default-parameter
 * tables from XML assets into the shared CsysMess.Dm model, shows main gain, three booster bands,
 * per-channel gain and a draggable listening-position ball, and sends edits to the device through
 * CsysMess.UdpSocket. Discovery broadcasts a frame on a repeating timer until a device with an
 * accepted product ID answers; that reply rebuilds the model for the ID and starts a chain in
 * which each device reply releases the next frame from queue. Edits are debounced through one-shot
 * timers, and timer threads reach views only by posting numbered messages to mHandler. The
 * _sending flag gates all device replies, and _refresh stops programmatic slider moves from being
 * treated as user edits.
 */
package com.xs.view.pad.hf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.DeviceUtil;
import com.cyvotra.dsp.ProDelays;
import com.cyvotra.dsp.SerializeUtil;
import com.cyvotra.mode.Delay;
import com.xs.common.CCommon;
import com.xs.common.DataOpt;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;
import com.xs.common.DisplayUtil;
import com.xs.common.PermissionUtils;
import com.xs.table.Common;
import com.xs.udp.LogUtils;
import com.xs.udp.UDPClient;
import com.xs.udp.WifiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MainActivity extends Activity implements DeviceCallback,
		DeviceOffLineListener, View.OnTouchListener  {

	/**
	 * Time of the last back press; a second press within 2000 ms of it exits the app.
	 */
	private long exitTime = 0;
	/**
	 * Booster key last edited (Bass, Mid or Treble, or a slider tag); MyBoostTask serializes the
	 * booster stored under this key when it fires.
	 */
	private String _edchn = "";
	/**
	 * Output channel selected for the GainView and the delay highlight, in the form OutN;
	 * RefreshGain parses N from it.
	 */
	private String _chn = "Out0";
	private boolean stop = false;
	public static int pindex = 0; // 当前的预设号
	public static List<Activity> ActList = new ArrayList<Activity>();

	/**
	 * One-shot debounce timer for sending main gain; while it is non-null a send is pending, so
	 * further edits only change the model.
	 */
	private Timer mSendtimer;
	/**
	 * Repeating 250 ms timer that steps a slider during a long press; cancelled on touch release
	 * or by message 2.
	 */
	private Timer mtimer;
	/**
	 * One-shot debounce timer for sending the booster named by _edchn.
	 */
	private Timer mBoostimer;
	/**
	 * Repeating 6 s heartbeat timer, started once a frame chain completes or a child screen
	 * returns OK.
	 */
	private Timer mOnlinetimer;
	/**
	 * One-shot timer that sends every channel delay plus the delay mode after the ball moves.
	 */
	private Timer mDelaytimer;
	/**
	 * Repeating discovery timer: re-broadcasts after 1 s, then every 2 s, until a device answers.
	 */
	private Timer mBroadcasttimer;
	/**
	 * One-shot debounce timer for sending the selected channel's gain edited in the GainView.
	 */
	private Timer mChSendtimer;

	private Button btn_connect = null;

	public String sname = ""; // 预设名称

	private boolean _save = false;
	/**
	 * True while code sets slider progress itself; onProgressChanged returns early then, so
	 * loading values neither writes back to the model nor schedules sends.
	 */
	private boolean _refresh = false;
	/**
	 * True during a preset read; when that chain's queue runs out the whole UI is reloaded from
	 * the model.
	 */
	private boolean _isLoad = false;
	/**
	 * Direction and slider number (1 main gain, 2 to 4 boosters) captured by onLongClick and
	 * replayed on each repeat tick.
	 */
	private boolean _isAdd = false;
	private int _Id = 1;
	/**
	 * True until the first window focus, so layout-dependent setup and the automatic first
	 * broadcast run once.
	 */
	private boolean _isIniti = true;

	private ExecutorService exec = null;
	/**
	 * Pixels per reference unit, set in initControl from the delay area size divided by pcW and
	 * pcH; they map the ball between screen pixels and the model's PX/PY.
	 */
	float _per_w;
	float _per_h;
	/**
	 * Reference size of the listening area in model units; PX and PY are stored relative to a
	 * 14-unit margin inside it.
	 */
	float pcW = 140F;
	float pcH = 246F;
	int btnW;
	int btnH;
	/**
	 * Draggable ball marking the listening position; this activity is its touch listener.
	 */
	Button button;
	/**
	 * Delay area bounds in pixels, set in initControl and used to keep the ball inside while
	 * dragging.
	 */
	int screenWidth;
	int screenHeight;

	/**
	 * While false, onDeviceCallback ignores every reply; it is set before each request or frame
	 * chain and cleared when the chain's queue is empty.
	 */
	private boolean _sending = false;
	/**
	 * Frames still to send in the current chain; each device reply polls the next one, so a chain
	 * advances only on responses.
	 */
	private Queue<byte[]> queue = new LinkedList<byte[]>();

	/**
	 * Loading dialog from ShowDialog; dismissed and nulled when a frame chain completes.
	 */
	private Dialog pDlog = null;

	/**
	 * Product IDs accepted from discovery replies; the reply handler opens mid_<id>.xml and
	 * par_<id>.xml for the matched ID.
	 */
	private Integer[] devIdList = new Integer[] { 61701, 61702, 61703, 61704,
			61705, 61706 };

	/**
	 * List view of devIdList so contains can test the unsigned ID read from a reply.
	 */
	List<Integer> devIds = Arrays.asList(devIdList); // 数组转换成集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_main);

		button = (Button) findViewById(R.id.btn);
		button.setOnTouchListener(this);
		btn_connect = (Button) findViewById(R.id.btn_connect);

		// Builds an initial model from the 61701 asset pair so the controls have values before any
		// device is found; parse failures are only printed.
		try {

			//加载音箱
			InputStream stream = getResources().getAssets().open("mid_61701.xml");
			CsysMess.ModuleTable = Common.readXmlToTable(stream);

			stream = getResources().getAssets().open("par_61701.xml");
			CsysMess.DefaultTable = Common.readXmlToTable(stream);

			DevMess dm = DeviceUtil.InitiDevMess(CsysMess.ModuleTable,CsysMess.DefaultTable);
			CsysMess.Dm = dm;
			// ProId is a short: -3835 masked with 0xffff gives 65536 - 3835 = 61701, the form
			// compared in the reply handler and ComputeDelay.
			dm.DevInf.ProId = -3835;// 61701
			dm.setBootPreset(2);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// Suppresses onProgressChanged while the sliders receive their starting positions.
		_refresh = true;
		ButtonListener b = new ButtonListener();
		// boot
		for (int i = 1; i < 5; i++) {
			String name = "bar_" + i;
			SeekBar bar = (SeekBar) getViewByName(name);

			// Main gain spans -60 to +6 dB as progress 0 to 66; boosters span -6 to +6 dB as
			// progress 0 to 12.
			if (i == 1) {
				bar.setMax(66);
			}
			if (i > 1) {
				bar.setMax(12);
			}

			name = "txt_value_" + i;
			TextView txt_value = (TextView) getViewByName(name);
			if (i > 1) {
				String key = bar.getTag().toString();
				// The value is rounded by %.0f before the offset is added; e.g. booster -2.4 gives
				// "-2" and progress 4.
				String vol = String.format("%.0f",
						CsysMess.Dm.BoosterList.get(key).Booster.Value);
				int pess = 6 + (int) Float.parseFloat(vol);
				bar.setProgress(pess);
				txt_value.setText(vol + "dB");
			} else {
				String key = bar.getTag().toString();
				String vol = String.format("%.0f", CsysMess.Dm.GainList
						.get(key).Gain.Value);
				// Main gain uses offset 60; e.g. -20 dB gives progress 40.
				int pess = 60 + (int) Float.parseFloat(vol);
				bar.setProgress(pess);
				txt_value.setText(vol + "dB");
			}

			name = "add_" + i;
			Button btn_add = (Button) getViewByName(name);
			// One listener handles tap (one step), long press (start repeating) and touch release
			// (final send).
			btn_add.setOnLongClickListener(b);
			btn_add.setOnClickListener(b);
			btn_add.setOnTouchListener(b);

			name = "red_" + i;
			Button btn_red = (Button) getViewByName(name);
			btn_red.setOnLongClickListener(b);
			btn_red.setOnClickListener(b);
			btn_red.setOnTouchListener(b);
			bar.setOnSeekBarChangeListener(this.verticalSeekBarChangeListener);

		}
		_refresh = false;
		// delay
		String Ex = "Out";
		// Each OutN delay view selects itself and deselects the others on click; Out0 starts
		// selected because _chn begins as Out0.
		for (int i = 0; i < 8; i++) {
			String name = Ex + i;
			DelayView delay = (DelayView) getViewByName(name);
			if (name.equals(_chn)) {
				delay.setSelected(true);
			}
			delay.setOnMyClickListener(new DelayView.IMyClick() {

				@Override
				public void onMyClick(View v) {
					DelayView btn = (DelayView) v;
					for (int i = 0; i < 8; i++) {
						String name = "Out" + i;
						DelayView delay = (DelayView) getViewByName(name);
						// Selection is decided by comparing tags, and the clicked view's tag
						// becomes _chn, which RefreshGain then reads.
						boolean b = btn.getTag().toString()
								.endsWith(delay.getTag().toString());
						delay.setSelected(b);
					}
					_chn = btn.getTag().toString();

					RefreshGain();
				}
			});
		}

		// GainView edits write straight into the model for _chn; the send waits 500 ms so quick
		// changes collapse into one frame.
		gv = (GainView) findViewById(R.id.gv);
		gv.setOnMyValueChanged(new GainView.MyValueChanged() {

			@Override
			public void OnMyValueChanged(View v) {
				CsysMess.Dm.ChGainList.get(_chn).Gain.Value = gv.getValue();
				CsysMess.Dm.ChGainList.get(_chn).Gain.Mute = gv.getMute();
				CsysMess.Dm.ChGainList.get(_chn).Gain.Phase = gv.getPhase();
				if (CsysMess.Dm.Online && mChSendtimer == null) {
					mChSendtimer = new Timer();
					mChSendtimer.schedule(new MyChSendTask(), 500);
				}
			}
		});

		// The UDP client runs on a pooled thread; reply and offline listeners are attached in
		// onResume.
		UDPClient udpSocket = new UDPClient();
		CsysMess.UdpSocket = udpSocket;
		exec = Executors.newCachedThreadPool();
		exec.execute(udpSocket);
		CsysMess.UdpSocket.StartWriterThread();
		CsysMess.UdpSocket.setEnableWrite(true);

		// Storage permissions are requested at runtime only from API level M on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionUtils.requestPermission(this, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, mPermissionGrant);
			PermissionUtils.requestPermission(this, PermissionUtils.CODE_READ_EXTERNAL_STORAGE, mPermissionGrant);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CsysMess.UdpSocket == null) {
			return;
		}
		// Registers for device replies and offline notices on each resume; onDestroy removes them.
		CsysMess.UdpSocket.addDeviceCallbackListener(this);
		CsysMess.UdpSocket.addDeviceOffLineListener(this);
	}

	@Override
	protected void onDestroy() {
		// These timers are stopped before the socket is shut down and the thread pool released.
		if (mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
		if (mSendtimer != null) {
			mSendtimer.cancel();
			mSendtimer = null;
		}
		if (mBoostimer != null) {
			mBoostimer.cancel();
			mBoostimer = null;
		}
		if (mOnlinetimer != null) {
			mOnlinetimer.cancel();
			mOnlinetimer = null;
		}
		if (mDelaytimer != null) {
			mDelaytimer.cancel();
			mDelaytimer = null;
		}
		if (mBroadcasttimer != null) {
			mBroadcasttimer.cancel();
			mBroadcasttimer = null;
		}
		CsysMess.UdpSocket.removeDeviceCallbackListener(this);
		CsysMess.UdpSocket.removeDeviceOffLineListener(this);
		CsysMess.UdpSocket.ShutDown();
		exec.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first back press only records the time; a second within 2 s finishes the activity
			// and ends the process. Back is consumed either way.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Child screens report by result code: OK, 4 and 5 reload the UI (OK also starts the
		// heartbeat if absent), 2 marks offline, 3 reconnects, and 1 returns a chosen channel.
		if (resultCode == RESULT_OK) {
			mHandler.sendEmptyMessage(4);
			if (mOnlinetimer == null) {
				mOnlinetimer = new Timer();
				mOnlinetimer.schedule(new MyOnlineTask(), 6000, 6000);
			}
		} else if (resultCode == 2) {
			mHandler.sendEmptyMessage(3);
		} else if (resultCode == 3) {
			this.btn_connect_OnClick(null);
		} else if (resultCode == 5) {
			mHandler.sendEmptyMessage(4);
		} else if (resultCode == 1) {
			// Result 1 expects the child to return an Intent whose extras may carry the channel
			// under chn.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				_chn = bundle.getString("chn");
			}
			// delay
			for (int i = 0; i < 8; i++) {
				String chn = "Out" + i;
				DelayView txt = (DelayView) getViewByName(chn);
				boolean b = _chn.equals(chn);
				txt.setSelected(b);
			}
			this.RefreshGain();
		} else if (resultCode == 4) {
			mHandler.sendEmptyMessage(4);
		}

	}

	public static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Resolves a view by its resource name, which lets loops address the bar_N, add_N, red_N, p_N
	 * and OutN series by index.
	 */
	private View getViewByName(String name) {
		View v = findViewById(getResources().getIdentifier(name, "id",
				this.getPackageName()));
		return v;
	}

	/**
	 * Opens CurveActivity for _chn; what it returns is handled by result code in onActivityResult.
	 */
	public void btn_opt_OnClick(View v) {
		Intent lintent = new Intent(this, CurveActivity.class);
		lintent.putExtra("chn", _chn);
		lintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivityForResult(lintent, 1);
	}

	/* ----------------------按键事件 */

	public void btn_connect_OnClick(View v) {

		// Same discovery sequence as on first focus: loading dialog, replies enabled, pending
		// writes cleared, broadcast sent, repeat timer started if none is running.
		ShowDialog(this.getString(R.string.Loading));

		_sending = true;
		CsysMess.UdpSocket.setEnableWrite(true);
		Log.i("udpClient", "==============发送广播帧===============");
		byte[] data = SerializeUtil.SeriBroadcast(CFunIndex.PL_FUN_DEV_INFO_GET);
		CsysMess.UdpSocket.ClearDataList();
		CsysMess.UdpSocket.Write(data);

		if (mBroadcasttimer == null) {
			mBroadcasttimer = new Timer();
			mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);
		}
	}

	public void preset_OnClick(View v) {

		// The tag is the preset number, matching buttons p_2 to p_7.
		int id = Integer.parseInt(v.getTag().toString());

		// When online, an empty slot (PresetFlag 0) is refused before any UI change.
		if (CsysMess.Dm.Online && CsysMess.Dm.PresetFlag[id] == 0) {
			Toast.makeText(this, this.getString(R.string.PresetNull),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String Ex = "p_";
		for (int i = 2; i < 8; i++) {
			String name = Ex + i;
			Button btn = (Button) getViewByName(name);
			int draId = i == id ? R.drawable.p_select : R.drawable.p_normal;
			btn.setBackgroundResource(draId);
		}
		CsysMess.Dm.setCurrPreset(id); // 设置当前预设号

		// Offline, the choice is only stored in the model.
		if (!CsysMess.Dm.Online) {
			return;
		}

		ShowDialog(this.getString(R.string.Loading));
		pindex = id;
		// Builds the frames that read the preset; only the first is sent here, the rest go one per
		// reply in onDeviceCallback, and _isLoad makes the end of that chain reload all controls.
		queue = CCommon.ReadPreset(CsysMess.Dm, (byte) pindex); // 读预设
		CsysMess.UdpSocket.ClearDataList();
		_sending = true;
		_isLoad = true;

		CsysMess.UdpSocket.Write(queue.poll());
	}

	public void mute_OnClick(View v) {
		// Toggles main mute in the model and the button image; the frame is built either way but
		// sent only when online.
		if (CsysMess.Dm.GainList.get("Main").Gain.Mute == 1) {
			CsysMess.Dm.GainList.get("Main").Gain.Mute = 0;
			v.setBackgroundResource(R.drawable.btn_style_soundon);
		} else {
			CsysMess.Dm.GainList.get("Main").Gain.Mute = 1;
			v.setBackgroundResource(R.drawable.btn_style_soundoff);
		}
		byte[] data = SerializeUtil.SeriGain(CsysMess.Dm,
				CsysMess.Dm.GainList.get("Main"),
				CFunIndex.PL_FUN_MCU_SET);
		if (!CsysMess.Dm.Online) {
			return;
		}
		CsysMess.UdpSocket.Write(data);
	}

	public void btn_save_OnClick(View v) {
		// Opens PresetActivity; result code 4 from it reloads the UI.
		Intent lintent = new Intent(this, PresetActivity.class);
		lintent.putExtra("chn", _chn);
		lintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivityForResult(lintent, 4);

	}

	/* -----------------事件处理 */

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!hasFocus) {
			return;
		}

		// Sizes read by initControl are valid only after the first layout, so setup waits for
		// focus and runs once.
		if (!_isIniti) {
			return;
		}
		this.initControl();

		// Discovery starts automatically only when Wi-Fi is on; otherwise the connect button
		// starts it.
		if (WifiUtil.isWifiOpen(this)) {
			// UDP广播
			ShowDialog(this.getString(R.string.Loading));
			_sending = true;
			CsysMess.UdpSocket.setEnableWrite(true);
			Log.i("udpClient", "==============发送广播帧===============");
			byte[] data = SerializeUtil.SeriBroadcast(CFunIndex.PL_FUN_DEV_INFO_GET);
			CsysMess.UdpSocket.ClearDataList();
			CsysMess.UdpSocket.Write(data);

			if (mBroadcasttimer == null) {
				mBroadcasttimer = new Timer();
				mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);
			}
		}
		_isIniti = false;
	}

	private void initControl() {
		// preset
		String Ex = "p_";
		int offset = DisplayUtil.dip2px(this.getBaseContext(), 5);
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel_btn);

		int h = rel.getHeight();
		int w = rel.getWidth();
		int sp = DisplayUtil.dip2px(this.getBaseContext(), 30);
		WindowManager manager = this.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);

		int i = w - sp * 2; // 去边
		// Six preset buttons share the width left after an offset on each side; e.g. width 600 px
		// and offset 10 px give cw 96, so p_4 (n 2) sits at left 202.
		int cw = (w - offset * 2) / 6; // 控件宽度

		for (int idx = 2; idx < 8; idx++) {
			String name = Ex + idx;
			Button btn = (Button) getViewByName(name);
			int n = idx - 2;
			int left = cw * n + offset;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn
					.getLayoutParams();
			// Buttons are made square, using the row's height.
			params.height = h;
			params.width = h;
			btn.setLayoutParams(params);
			CCommon.setLayoutX(btn, left);
		}

		// boot
		int space_h = DisplayUtil.dip2px(this.getBaseContext(), 8);
		int space_w = DisplayUtil.dip2px(this.getBaseContext(), 15);

		RelativeLayout rll = (RelativeLayout) findViewById(R.id.rll_delay);
		int w1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// The delay area size bounds the drag and, divided by the 140 by 246 reference, gives
		// pixels per model unit; e.g. 280 px wide gives _per_w 2.
		screenWidth = rll.getWidth();
		screenHeight = rll.getHeight();
		button.measure(w1, h1);
		// btnW and btnH are the ball's laid-out size, used to convert between its top-left corner
		// and its centre.
		btnW = button.getWidth();
		btnH = button.getHeight();
		_per_w = screenWidth / pcW;
		_per_h = screenHeight / pcH;
		// Places the ball from the model's PX and PY now that the scale is known.
		this.RefreshDelay(true);

		Log.i("hihi", "====================width：" + screenWidth+ "=====height:" + screenHeight);

		int sp1 = DisplayUtil.dip2px(this.getBaseContext(), 8);
		for (int idx = 1; idx < 5; idx++) {
			String s = "rll_" + idx;
			String name = "red_" + idx;
			Button red = (Button) getViewByName(name);

			String name1 = "add_" + idx;
			Button add = (Button) getViewByName(name1);

			// Each slider fills the gap between its minus and plus buttons, less 8 dp, with 8 dp
			// padding at both ends.
			int bra_w = add.getLeft() - red.getRight(); // 除按钮的宽度
			String name2 = "bar_" + idx;
			SeekBar bar = (SeekBar) getViewByName(name2);
			RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) bar
					.getLayoutParams();
			parm.width = bra_w - sp1;
			bar.setLayoutParams(parm);
			bar.setPadding(sp1, -1, sp1, 0);

			String name3 = "txt_" + idx;
			TextView txt = (TextView) getViewByName(name3);
			// The label sits 16 dp right of the minus button; the value text is doubled in width
			// and ends 16 dp before the plus button.
			CCommon.setLayoutX(txt, red.getRight() + sp1 * 2);

			String name4 = "txt_value_" + idx;
			TextView txt_value = (TextView) getViewByName(name4);
			RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) txt_value
					.getLayoutParams();
			par.width = txt_value.getWidth() * 2;
			txt_value.setLayoutParams(par);
			CCommon.setLayoutX(txt_value, add.getLeft() - par.width - sp1 * 2);
		}

	}

	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		if (!_sending) {
			return;
		}

		// The function ID is bytes 4 and 5, low byte first: putting them swapped into a big-endian
		// buffer makes data[5] the high byte, e.g. 0x34, 0x12 give 0x1234.
		ByteBuffer bufid = ByteBuffer.allocate(2);
		byte[] arrid = new byte[] { data[5], data[4] };
		bufid.put(arrid);
		bufid.position(0);
		short fuId = bufid.getShort();
		// Heartbeat replies carry nothing to process and must not advance a frame chain.
		if (fuId == CFunIndex.PL_FUN_LINK_STATUS_GET) {
			return;
		}

		if (fuId == CFunIndex.PL_FUN_DEV_INFO_GET) {
			// ID判断
			short pid = CsysMess.Dm.DevInf.ProId;
			// 获取实际ID
			ByteBuffer bbuf = ByteBuffer.allocate(2);
			// The device's product ID sits at bytes 8 and 9 and passes through
			// DataOpt.dataValueRollback before being read as a short.
			byte[] barr = new byte[2];
			System.arraycopy(data, 8, barr, 0, 2);
			barr = DataOpt.dataValueRollback(barr);
			bbuf.put(barr);
			bbuf.position(0);
			short did = bbuf.getShort();
			// Masking turns the signed short into 0 to 65535, e.g. -3835 becomes 61701, so it can
			// match devIdList.
			Integer v = 0xffff & did;
			boolean b = this.devIds.contains(v);
			if (!b) {
				return;
			}

			// The first accepted reply stops the broadcast timer and swaps in a model built from
			// that ID's asset pair, keeping the old ProId and a clone of BaseMode; if loading
			// throws, the old model stays.
			try {
				if (mBroadcasttimer != null) {
					mBroadcasttimer.cancel();
					mBroadcasttimer = null;
				}
				CsysMess.UdpSocket.ClearDataList();

				String mid = "mid_" + v + ".xml";
				String par = "par_" + v + ".xml";
				InputStream stream = this.getResources().getAssets().open(mid);
				CsysMess.ModuleTable = Common.readXmlToTable(stream);

				stream = this.getResources().getAssets().open(par);
				CsysMess.DefaultTable = Common.readXmlToTable(stream);
				DevMess dm = DeviceUtil.InitiDevMess(CsysMess.ModuleTable,
						CsysMess.DefaultTable);
				dm.DevInf.ProId = pid;
				dm.BaseMode = CsysMess.Dm.BaseMode.Clone();
				dm.setBootPreset(2);
				CsysMess.Dm = dm;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			// The device is marked online even when the reload failed, and preset info is
			// requested next.
			CsysMess.Dm.Online = true;
			byte[] write = SerializeUtil.SeriGetPreset(CsysMess.Dm,
					CFunIndex.PL_FUN_PRESET_INFO_GET);
			CsysMess.UdpSocket.Write(write);
		} else if (fuId == CFunIndex.PL_FUN_PRESET_INFO_GET) {
			// The preset-info reply starts a full read/write frame sequence for the model; its
			// first frame goes now.
			queue = CCommon.ReadWriteDevice(CsysMess.Dm, true);
			CsysMess.UdpSocket.Write(queue.poll());
		} else if (fuId == CFunIndex.PL_FUN_ACK) {

			// On ACK the next queued frame goes out; an empty queue ends the chain, reloading the
			// UI only after a preset load, then closing the dialog and clearing both flags.
			int count = queue.size();
			if (count > 0) {
				CsysMess.UdpSocket.Write(queue.poll());
			} else {

				if (_isLoad) {
					mHandler.sendEmptyMessage(4);
				}
				// 关闭加载对话框
				if (pDlog != null) {
					pDlog.dismiss();
					pDlog = null;
				}
				_isLoad = false;
				_sending = false;
			}
		} else {

			// Any other reply also advances the chain; at its end pending writes are cleared, the
			// UI reloaded and the 6 s heartbeat started if absent, which is how the first connect
			// completes.
			int count = queue.size();
			if (count > 0) {
				CsysMess.UdpSocket.Write(queue.poll());

			} else {
				CsysMess.UdpSocket.ClearDataList();
				System.out.println("********************关闭页面*************************");
				mHandler.sendEmptyMessage(4);

				// 关闭加载对话框
				if (pDlog != null) {
					pDlog.dismiss();
					pDlog = null;
				}
				_sending = false;

				if (mOnlinetimer == null) {
					mOnlinetimer = new Timer();
					mOnlinetimer.schedule(new MyOnlineTask(), 6000, 6000);
				}
			}
		}
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// Stops the send timers and the heartbeat, then posts message 3 so the connect button
		// switches to offline on the handler's thread.
		if (mSendtimer != null) {
			mSendtimer.cancel();
			mSendtimer = null;
		}

		if (mBoostimer != null) {
			mBoostimer.cancel();
			mBoostimer = null;
		}

		if (mOnlinetimer != null) {
			mOnlinetimer.cancel();
			mOnlinetimer = null;
		}

		if (mDelaytimer != null) {
			mDelaytimer.cancel();
			mDelaytimer = null;
		}

		if (mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
		mHandler.sendEmptyMessage(3);
	}

	/* --------------SeekBar */

	GainView gv;

	private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Model updates are skipped before a model exists and while _refresh marks a
			// programmatic change.
			if (CsysMess.Dm == null) {
				return;
			}

			if (_refresh) {
				return;
			}
			boolean isMain = false;
			int vol;
			String text;

			switch (seekBar.getId()) {
			case R.id.bar_1:

				// e.g. progress 45 gives -15 dB main gain; the boosters below use progress - 6, so
				// 9 gives +3 dB.
				vol = progress - 60;
				CsysMess.Dm.GainList.get("Main").Gain.Value = vol;
				text = String.valueOf(vol);
				TextView txt = (TextView) getViewByName("txt_value_1");
				txt.setText(text + "dB");
				isMain = true;
				break;
			case R.id.bar_2:

				vol = progress - 6;
				CsysMess.Dm.BoosterList.get("Bass").Booster.Value = vol;
				text = String.valueOf(vol);
				TextView txt2 = (TextView) getViewByName("txt_value_2");
				txt2.setText(text + "dB");
				// Records which booster MyBoostTask must send.
				_edchn = "Bass";
				break;
			case R.id.bar_3:

				vol = progress - 6;
				CsysMess.Dm.BoosterList.get("Mid").Booster.Value = vol;
				text = String.valueOf(vol);
				TextView txt3 = (TextView) getViewByName("txt_value_3");
				txt3.setText(text + "dB");
				_edchn = "Mid";
				break;
			case R.id.bar_4:

				vol = progress - 6;
				CsysMess.Dm.BoosterList.get("Treble").Booster.Value = vol;
				text = String.valueOf(vol);
				TextView txt4 = (TextView) getViewByName("txt_value_4");
				txt4.setText(text + "dB");
				_edchn = "Treble";
				break;
			default:
				break;
			}

			// Boosters and main gain have separate 500 ms one-shot timers; while one is pending,
			// further moves only update the model and the task sends the latest value.
			if (CsysMess.Dm.Online && !isMain && mBoostimer == null) {
				mBoostimer = new Timer();
				mBoostimer.schedule(new MyBoostTask(), 500);
			}

			if (isMain && CsysMess.Dm.Online && mSendtimer == null) {
				mSendtimer = new Timer();
				stop = false;
				mSendtimer.schedule(new MySendTask(), 500);
			}

		}
	};

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Messages: 1 performs one long-press step, 2 stops the long-press timer, 3 shows
			// offline, 4 reloads every control from the model.
			switch (msg.what) {
			case 1:
				setValue(_Id, _isAdd);
				break;
			case 2:
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
				break;
			case 3:
				CsysMess.Dm.Online = false;
				btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
				btn_connect.setEnabled(true);
				break;
			case 4:
				LogUtils.i("===========开始刷新UI===========");
				// Holds _refresh through the reload so setting slider positions does not echo back
				// as edits.
				_refresh = true;
				if (CsysMess.Dm.Online) {
					btn_connect.setBackgroundResource(R.drawable.btn_style_online);
					btn_connect.setEnabled(false);
				}
				String Ex = "p_";

				int id = CsysMess.Dm.getCurrPreset(); // 获取当前预设
				for (int i = 2; i < 8; i++) {
					String name = Ex + i;
					Button btn = (Button) getViewByName(name);
					int draId = i == id ? R.drawable.p_select : R.drawable.p_normal;
					btn.setBackgroundResource(draId);
				}
				Button btn_mute = (Button) findViewById(R.id.btn_mute);
				if (CsysMess.Dm.GainList.get("Main").Gain.Mute == 1) {
					btn_mute.setBackgroundResource(R.drawable.btn_style_soundoff);
				} else {
					btn_mute.setBackgroundResource(R.drawable.btn_style_soundon);
				}

				LinearLayout ll_delay = (LinearLayout) getViewByName("ll_button");
				// The delay button row gets weight 3 when the model has eight delay channels and 4
				// otherwise.
				if (CsysMess.Dm.DelayList.size() == 8) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 3f);
					ll_delay.setLayoutParams(lp);
				} else {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 4f);
					ll_delay.setLayoutParams(lp);
				}

				RefreshGain();
				RefreshDelay(true);
				RefreshBoot();
				_refresh = false;
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 按钮加减一步
	private void setValue(int Id, boolean add) {
		String name = "bar_" + Id;
		SeekBar bar = (SeekBar) getViewByName(name);
		int oldvalue = bar.getProgress();
		// Moves progress one step in the chosen direction, clamped to 0..max; at a limit nothing
		// changes and the model is left alone.
		int temp = bar.getProgress() + 1;
		if (!add) {
			temp = bar.getProgress() - 1;
		}

		if (add && temp > bar.getMax()) {
			temp = bar.getMax();
		}

		if (!add && temp < 0) {
			temp = 0;
		}
		bar.setProgress(temp);

		if (oldvalue == temp) {
			return;
		}

		TextView txt = (TextView) getViewByName("txt_value_" + Id);
		// Progress maps back to dB with the sliders' offsets, e.g. main progress 61 gives +1 dB.
		if (Id == 1) {
			int vol = temp - 60;
			CsysMess.Dm.GainList.get("Main").Gain.Value = vol;
			String text = String.valueOf(vol);
			txt.setText(text + "dB");
		} else {
			int vol = temp - 6;
			_edchn = bar.getTag().toString();
			CsysMess.Dm.BoosterList.get(_edchn).Booster.Value = vol;
			String text = String.valueOf(vol);
			txt.setText(text + "dB");
		}
	}

	/**
	 * Handles the four plus and four minus buttons; each button's tag holds its slider number.
	 */
	class ButtonListener implements View.OnClickListener, View.OnTouchListener,
			View.OnLongClickListener {

		@Override
		public void onClick(View v) {
			int id = Integer.parseInt(v.getTag().toString());

			boolean isadd = false;
			int id1 = v.getId();

			// Direction comes from the view ID; an ID not listed leaves isadd false, a decrease.
			switch (id1) {
			case R.id.add_1:
				isadd = true;
				break;
			case R.id.add_2:
				isadd = true;
				break;
			case R.id.add_3:
				isadd = true;
				break;
			case R.id.add_4:
				isadd = true;
				break;
			case R.id.red_1:
				isadd = false;
				break;
			case R.id.red_2:
				isadd = false;
				break;
			case R.id.red_3:
				isadd = false;
				break;
			case R.id.red_4:
				isadd = false;
				break;
			}

			setValue(id, isadd);

			// A tap schedules a 300 ms send of the booster or the main gain, by slider number,
			// unless one is already pending.
			if (CsysMess.Dm.Online && id > 1 && mBoostimer == null) {
				mBoostimer = new Timer();
				mBoostimer.schedule(new MyBoostTask(), 300);
			}

			if (id == 1 && CsysMess.Dm.Online && mSendtimer == null) {
				mSendtimer = new Timer();
				mSendtimer.schedule(new MySendTask(), 300);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// On release or cancel the repeat and pending-send timers are cancelled and the final
			// value is written directly, so the device ends with the shown value.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}

				if (mBoostimer != null) {
					mBoostimer.cancel();
					mBoostimer = null;
				}

				if (mSendtimer != null) {
					mSendtimer.cancel();
					mSendtimer = null;
				}

				stop = true;

				int id = Integer.parseInt(v.getTag().toString());

				if (CsysMess.UdpSocket != null) {
					CsysMess.UdpSocket.ClearDataList();
				}

				if (id == 1) {
					byte[] data = SerializeUtil.SeriGain(CsysMess.Dm,
							CsysMess.Dm.GainList.get("Main"),
							CFunIndex.PL_FUN_MCU_SET);
					if (CsysMess.Dm.Online) {
						CsysMess.UdpSocket.ClearDataList();
						CsysMess.UdpSocket.Write(data);
					}
				} else {
					String name = "bar_" + id;
					SeekBar bar = (SeekBar) getViewByName(name);
					_edchn = bar.getTag().toString();
					byte[] data = SerializeUtil.SeriBooster(
							CsysMess.Dm,
							CsysMess.Dm.BoosterList.get(_edchn),
							CFunIndex.PL_FUN_MCU_SET);
					if (CsysMess.Dm.Online) {
						CsysMess.UdpSocket.ClearDataList();
						CsysMess.UdpSocket.Write(data);
					}
				}

			}
			// Returning false lets the button still receive its normal click and long-click
			// handling.
			return false;
		}

		@Override
		public boolean onLongClick(View arg0) {
			_Id = Integer.parseInt(arg0.getTag().toString());
			int id = arg0.getId();

			switch (id) {

			case R.id.add_1:
				_isAdd = true;
				break;
			case R.id.add_2:
				_isAdd = true;
				break;
			case R.id.add_3:
				_isAdd = true;
				break;
			case R.id.add_4:
				_isAdd = true;
				break;
			case R.id.red_1:
				_isAdd = false;
				break;
			case R.id.red_2:
				_isAdd = false;
				break;
			case R.id.red_3:
				_isAdd = false;
				break;
			case R.id.red_4:
				_isAdd = false;
				break;
			}

			// The repeat timer is reused if present; each 250 ms tick posts message 1.
			if (mtimer == null) {
				mtimer = new Timer();
			}
			mtimer.schedule(new MySetValueTask(), 250, 250);

			stop = false;

			if (CsysMess.Dm.Online && _Id > 1 && mBoostimer == null) {
				mBoostimer = new Timer();
				mBoostimer.schedule(new MyBoostTask(), 300);
			}

			if (_Id == 1 && CsysMess.Dm.Online && mSendtimer == null) {
				mSendtimer = new Timer();
				mSendtimer.schedule(new MySendTask(), 300);
			}

			// Consuming the long click keeps onClick from adding one more step on release.
			return true;
		}
	}

	private class MySetValueTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so it only posts to mHandler and leaves setValue to touch
			// the views there.
			mHandler.sendEmptyMessage(1);
		}
	}

	/*-----------Timer*/

	private class MySendTask extends TimerTask {
		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********TimerSend**********");
			if (CsysMess.UdpSocket != null) {
				CsysMess.UdpSocket.ClearDataList();
			}

			// Serializes main gain as it stands when the task fires, so edits made during the
			// delay are included; the field is cleared after a send to allow the next one.
			byte[] data = SerializeUtil.SeriGain(CsysMess.Dm,
					CsysMess.Dm.GainList.get("Main"),
					CFunIndex.PL_FUN_MCU_SET);

			if (!CsysMess.Dm.Online) {
				return;
			}
			CsysMess.UdpSocket.ClearDataList();
			CsysMess.UdpSocket.Write(data);

			if (mSendtimer != null) {
				mSendtimer.cancel();
				mSendtimer = null;
			}
		}
	}

	private class MyChSendTask extends TimerTask {
		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********TimerSend**********");
			// Clears its own timer first, then sends the selected channel's gain and calls
			// CCommon.SendLink for Gain on _chn.
			if (mChSendtimer != null) {
				mChSendtimer.cancel();
				mChSendtimer = null;
			}
			if (CsysMess.UdpSocket != null) {
				CsysMess.UdpSocket.ClearDataList();
			}

			byte[] data = SerializeUtil.SeriChGain(CsysMess.Dm,
					CsysMess.Dm.ChGainList.get(_chn),
					CFunIndex.PL_FUN_AM_SET);

			if (!CsysMess.Dm.Online) {
				return;
			}
			CsysMess.UdpSocket.ClearDataList();
			CsysMess.UdpSocket.Write(data);

			CCommon.SendLink(CsysMess.Dm, "Gain", _chn, 0);
		}
	}

	private class MyBoostTask extends TimerTask {
		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********TimerSend**********");
			if (CsysMess.UdpSocket != null) {
				CsysMess.UdpSocket.ClearDataList();
			}

			// Sends the booster for _edchn as it stands when the task fires.
			byte[] data = SerializeUtil.SeriBooster(CsysMess.Dm,
					CsysMess.Dm.BoosterList.get(_edchn),
					CFunIndex.PL_FUN_MCU_SET);
			if (!CsysMess.Dm.Online) {
				return;
			}
			CsysMess.UdpSocket.ClearDataList();
			CsysMess.UdpSocket.Write(data);

			if (mBoostimer != null) {
				mBoostimer.cancel();
				mBoostimer = null;
			}
		}
	}

	/**
	 * =========定时器
	 */

	private class MyOnlineTask extends TimerTask {

		@Override
		public void run() {
			// The heartbeat is skipped when offline, during a frame chain, or while the socket
			// still has queued writes, so it never interleaves with other traffic.
			if (CsysMess.UdpSocket == null) {
				return;
			}

			if (!CsysMess.Dm.Online) {
				return;
			}

			if (_sending) { // 发送 或接收有数据
				return;
			}

			if (CsysMess.UdpSocket.queue.size() > 0) {
				return;
			}

			byte[] data = SerializeUtil.SeriOnlineTest(CsysMess.Dm,
					CFunIndex.PL_FUN_LINK_STATUS_GET);
			CsysMess.UdpSocket.Write(data);
		}
	}

	private void RefreshBoot() {
		// Same value-to-progress mapping as onCreate, under _refresh; text rounds but progress
		// truncates toward zero, e.g. booster -2.6 shows "-3" and sets progress 4.
		_refresh = true;
		for (int i = 1; i < 5; i++) {
			String name = "bar_" + i;
			SeekBar bar = (SeekBar) getViewByName(name);
			String td = bar.getTag().toString();

			if (i == 1) {
				String vol = String.format("%.0f", CsysMess.Dm.GainList.get(td).Gain.Value);
				int pess = (int) CsysMess.Dm.GainList.get(td).Gain.Value + 60;
				bar.setProgress(pess);
				name = "txt_value_" + i;
				TextView txt_value = (TextView) getViewByName(name);
				txt_value.setText(vol + "dB");
			} else {
				String vol = String.format("%.0f", CsysMess.Dm.BoosterList.get(td).Booster.Value);
				int pess = (int) CsysMess.Dm.BoosterList.get(td).Booster.Value + 6;
				bar.setProgress(pess);
				name = "txt_value_" + i;
				TextView txt_value = (TextView) getViewByName(name);
				txt_value.setText(vol + "dB");
			}
		}
		_refresh = false;
	}

	private void RefreshGain() {
		// The channel label is one-based: Out3 shows CH4.
		int n = Integer.parseInt(_chn.replace("Out", "")) + 1;
		GainView gv = (GainView) findViewById(R.id.gv);

		gv.setChText("CH" + n);
		gv.setValue(CsysMess.Dm.ChGainList.get(_chn).Gain.Value);
		gv.setMute(CsysMess.Dm.ChGainList.get(_chn).Gain.Mute);
		gv.setPhase(CsysMess.Dm.ChGainList.get(_chn).Gain.Phase);
	}

	private void RefreshDelay(boolean setxy) {
		// Channels missing from DelayList are hidden but keep their space; shown values are
		// converted from ms to cm.
		for (int i = 0; i < 8; i++) {
			String chn = "Out" + i;
			DelayView txt = (DelayView) getViewByName(chn);
			if (CsysMess.Dm.DelayList.containsKey(chn)) {
				txt.setVisibility(View.VISIBLE);
				float temp = MsToOther(CsysMess.Dm.DelayList.get(chn).Delay.Value, "cm");
				txt.setValue(temp);
			} else {
				txt.setVisibility(View.INVISIBLE);
			}
		}

		// Inverse of the drag mapping: model PX/PY plus the 14-unit margin, scaled to pixels,
		// shifted by half the ball so its centre lands on the point.
		if (setxy) {
			Float leftf = _per_w * (CsysMess.Dm.DelayMode.DelayMode.PX + 14);
			Float topf = _per_h * (CsysMess.Dm.DelayMode.DelayMode.PY + 14);
			int left = leftf.intValue() - btnW / 2;
			int top = topf.intValue() - btnH / 2;
			CCommon.setLayoutXY(button, left, top);
		}
	}

	// --------------Touch-----------滑动小球--------------

	int lastX;
	int lastY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();
		Log.i("@@@@@@", "Touch:" + action);

		// Raw screen coordinates keep the delta correct while the view itself moves.
		if (MotionEvent.ACTION_DOWN == action) {

			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();

		} else if (MotionEvent.ACTION_MOVE == action) {

			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			int left = v.getLeft() + dx;
			int top = v.getTop() + dy;
			int right = v.getRight() + dx;
			int bottom = v.getBottom() + dy;

			// 设置不能出界
			if (left < 0) {
				left = 0;
				right = left + v.getWidth();
			}

			if (right > screenWidth) {
				right = screenWidth;
				left = right - v.getWidth();
			}

			if (top < 0) {
				top = 0;
				bottom = top + v.getHeight();
			}

			if (bottom > screenHeight) {
				bottom = screenHeight;
				top = bottom - v.getHeight();
			}

			v.layout(left, top, right, bottom);

			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();

			// Converts the ball centre back to model units minus the margin; e.g. _per_w 2, left
			// 100, btnW 40 gives 120 / 2 - 14 = 46.
			Float lx = (left + btnW / 2.0F) / _per_w - 14;
			CsysMess.Dm.DelayMode.DelayMode.PX = lx.shortValue();
			Float ly = (top + btnH / 2.0F) / _per_h - 14;
			CsysMess.Dm.DelayMode.DelayMode.PY = ly.shortValue();
			// Centre of the inner area: (140 - 28) / 2 = 56 and (246 - 28) / 2 = 109.
			float x = (pcW - 28.0F) / 2.0F;
			float y = (pcH - 28.0F) / 2.0F;
			CsysMess.Dm.DelayMode.DelayMode.Mode = 1;

			// Listener position relative to that centre, with y flipped so up is positive; PX 46
			// gives ex 46 + 14 - 56 = 4.
			float ex = CsysMess.Dm.DelayMode.DelayMode.PX + 14 - x;
			float ey = y - (CsysMess.Dm.DelayMode.DelayMode.PY + 14);
			ComputeDelay(ex, ey);
		} else if (MotionEvent.ACTION_UP == action) {

			// Release schedules a 300 ms send unless ComputeDelay already scheduled one.
			if (CsysMess.Dm.Online && mDelaytimer == null) {
				mDelaytimer = new Timer();
				mDelaytimer.schedule(new MyDelayTask(), 300);
			}
		}
		return false;
	}

	private class MyDelayTask extends TimerTask {
		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********DELAY====TimerSend**********");
			if (CsysMess.UdpSocket != null) {
				CsysMess.UdpSocket.ClearDataList();
			}
			if (!CsysMess.Dm.Online) {
				return;
			}

			// Reuses the shared chain queue: the delays frame goes now and the delay-mode frame
			// follows on the device's reply.
			queue.clear();

			ProDelays delay = new ProDelays(); // 用于保存当前所有通道延时
			delay.Count = (byte) CsysMess.Dm.DelayList.size();
			delay.DelayList = new Delay[delay.Count];
			String ex = "Out";
			// Channels are read as Out0 to Out(Count-1), so the DelayList keys are expected to run
			// contiguously from Out0; each is un-bypassed before packing.
			for (int i = 0; i < delay.Count; i++) {
				CsysMess.Dm.DelayList.get(ex + i).Delay.Bypass = 0;
				delay.DelayList[i] = CsysMess.Dm.DelayList.get(ex + i).Delay;
			}
			byte[] data = SerializeUtil.SeriDelays(CsysMess.Dm, delay, CFunIndex.FUN_DELAYS_SET, true);
			queue.add(data);
			data = SerializeUtil.SeriDelayMode(CsysMess.Dm,
					CsysMess.Dm.DelayMode,
					CFunIndex.PL_FUN_AM_SET);
			queue.add(data);

			_sending = true;
			CsysMess.UdpSocket.Write(queue.poll());

			if (mDelaytimer != null) {
				mDelaytimer.cancel();
				mDelaytimer = null;
			}

		}
	}

	private void ComputeDelay(float x, float y) {
		// Fixed speaker positions in the same centred, y-up space as the ball; Out6 and Out7 are
		// added only for an eight-channel model.
		HashMap<String, Point> dic = new HashMap<String, Point>();
		Point pos0 = new Point(-100, 150);
		Point pos1 = new Point(100, 150);
		Point pos2 = new Point(-100, 0);
		Point pos3 = new Point(100, 0);
		Point pos4 = new Point(-100, -150);
		Point pos5 = new Point(100, -150);
		dic.put("Out0", pos0);
		dic.put("Out1", pos1);
		dic.put("Out2", pos2);
		dic.put("Out3", pos3);
		dic.put("Out4", pos4);
		dic.put("Out5", pos5);

		if (CsysMess.Dm.DelayList.size() == 8) {
			Point pos6;
			Point pos7;
			pos6 = new Point(-100, -150);
			pos7 = new Point(100, -150);

			dic.put("Out6", pos6);
			dic.put("Out7", pos7);
		}

		DecimalFormat df = new DecimalFormat("######0.000");

		Iterator<Map.Entry<String, Point>> iter = dic.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Point> entry = iter.next();
			String key = entry.getKey();
			Point p = entry.getValue();
			// Each channel's delay is a base minus distance / 34, floored at 0; e.g. base 8 with
			// the ball at the origin gives Out2 at (-100, 0), 100 away, 8 - 2.941 = 5.059.
			double x1 = Math.pow(x - p.x, 2);
			double y1 = Math.pow(y - p.y, 2);
			double dis = Math.sqrt(x1 + y1);

			// The base is 6 for 61705, 61706 and ProId 32, 10 for 61703, and 8 otherwise; the
			// base-6 cases also cap Out4 and Out5 at 4.
			if ((0xffff & CsysMess.Dm.DevInf.ProId) == 61705) {
				double time = 6.0 - (dis / 34);

				if (time < 0) {
					time = 0;
				}

				if (key == "Out4" || key == "Out5") {
					if (time > 4) {
						time = 4;
					}
				}
				// Rounded to three decimals; swapping the comma keeps Float.valueOf working where
				// the locale writes decimals with a comma.
				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if ((0xffff & CsysMess.Dm.DevInf.ProId) == 61702) {
				double time = 8.0 - (dis / 34);

				if (time < 0) {
					time = 0;
				}

				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if ((0xffff & CsysMess.Dm.DevInf.ProId) == 61704) {
				double time = 8.0 - (dis / 34);

				if (time < 0) {
					time = 0;
				}

				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if ((0xffff & CsysMess.Dm.DevInf.ProId) == 61703) {
				double time = 10.0 - (dis / 34);

				if (time < 0) {
					time = 0;
				}

				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if ((0xffff & CsysMess.Dm.DevInf.ProId) == 61706) {
				double time = 6.0 - (dis / 34);

				if (time < 0) {
					time = 0;
				}

				if (key == "Out4" || key == "Out5") {
					if (time > 4) {
						time = 4;
					}
				}
				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if (CsysMess.Dm.DevInf.ProId == 32) {
				double time = 6.0 - (dis / 34);

				if (time < 0) {
					time = 0;
				}

				if (key == "Out4" || key == "Out5") {
					if (time > 4) {
						time = 4;
					}
				}
				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if (CsysMess.Dm.DevInf.ProId == 147) {
				double time = 8.0 - (dis / 34);

				if (time < 0) {
					time = 0;
				}
				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else {
				double time = 8.0 - (dis / 34);

				if (time < 0) {
					time = 0;
				}
				String s = df.format(time);
				float value = Float.valueOf(s.replace(',', '.'));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			}
		}

		// Redraws the values without moving the ball and schedules a 500 ms send if none is
		// pending.
		RefreshDelay(false);
		if (CsysMess.Dm.Online && mDelaytimer == null) {
			mDelaytimer = new Timer();
			mDelaytimer.schedule(new MyDelayTask(), 500);
		}
	}

	private float MsToOther(float currentV, String unit) {

		// Converts ms at 340 m/s: 1 ms is 34 cm, about 13.386 in; ft divides by 304.8 / 340, about
		// 0.8965, so 1 ms gives about 1.115. ms and unknown units return the value unconverted but
		// rounded.
		float newvalue = currentV;
		float ft = 304.8F;
		if (!unit.equals("ms")) {
			if (unit.equals("cm")) {
				newvalue = (currentV / 1000f * 340f) * 100f;
			} else if (unit.equals("ft")) {
				float amdlyRatio = ft / 340f;
				newvalue = (currentV / amdlyRatio);
			} else if (unit.equals("in")) {
				newvalue = (currentV / 1000f * 340f) * 100f * 0.393700787f;
			}
		}
		// Uses the same rounding and locale handling as ComputeDelay.
		DecimalFormat df = new DecimalFormat("######0.000");
		float value = Float
				.valueOf(df.format(newvalue).replace(',', '.'));
		return value;
	}

	// Dialog
	private void ShowDialog(String text) {
		// The dialog is cancelable, and pDlog keeps the newest one for onDeviceCallback to close.
		pDlog = new Dialog(this, R.style.progress_dialog);
		pDlog.setContentView(R.layout.dialog);
		pDlog.setCancelable(true);
		pDlog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(text);
		pDlog.show();
	}

	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			// Shows a toast for grant codes 0 to 4; other codes show nothing.
			switch (requestCode) {
				case 0:
					Toast.makeText(MainActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(MainActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// A denial of the first permission goes to PermissionUtils; otherwise message 7 is posted
		// to mHandler.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
			PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
		} else {
			mHandler.sendEmptyMessage(7);
		}
	}


	private class MyBroadcastTask extends TimerTask {
		@Override
		public void run() {
			// Stops re-broadcasting once online; otherwise clears pending writes and sends another
			// discovery frame.
			if (CsysMess.Dm.Online) {
				return;
			}
			System.out.println("开始发送广播帧");
			byte[] data = SerializeUtil.SeriBroadcast(CFunIndex.PL_FUN_DEV_INFO_GET);
			CsysMess.UdpSocket.ClearDataList();
			CsysMess.UdpSocket.Write(data);

			// The running timer is cancelled and a new one started on the same 1 s then 2 s
			// schedule.
			if (mBroadcasttimer != null) {
				mBroadcasttimer.cancel();
				mBroadcasttimer = null;
				mBroadcasttimer = new Timer();
				mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);
			}
		}
	}

}
