/*
 * Manages presets in two places: six preset slots on the connected device, indices 2 to 7, and
 * preset files in a CAR_DSP folder on external storage whose extension is the device's product id.
 * Device saves and loads write a first packet over CsysMess.UdpSocket and let onDeviceCallback
 * send each remaining queued packet as replies arrive, closing the progress dialog when the queue
 * runs out. File saves serialize the settings held in CsysMess.Dm; file loads copy a file back
 * into it and, when online, push it to the device. Layout is computed on the first window focus,
 * once view sizes are known.
 */
package com.xs.view.pad.hf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.FacPreset;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.CCommon;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;
import com.xs.common.DisplayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class PresetActivity extends Activity implements DeviceCallback,
		DeviceOffLineListener {

	private boolean _canClose = false;
	/**
	 * Packets still to send for the current device transfer; onDeviceCallback writes the next one
	 * on each reply.
	 */
	private Queue<byte[]> queue = new LinkedList<>();
	/**
	 * True until the first window focus has run the layout code, so later focus changes do not
	 * rebuild it.
	 */
	private boolean _isIniti = true;
	private boolean _sending = false;
	Dialog pDlog = null;
	
	private boolean _isLoad = false;
	private Button btn_connect;
	/**
	 * Selected device slot, static; onCreate sets it to the device's current preset and
	 * preset_OnClick changes it.
	 */
	public static int pindex = 2;
	
	private String _path = "";
	/**
	 * Path of the file button last clicked; empty means no file is selected, which makes delete
	 * and load return early.
	 */
	private String _pc_path = "";
	private RelativeLayout rel =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_save);
		btn_connect = (Button)findViewById(R.id.btn_save_connect);
		// The connect button is enabled only while the device is offline.
		if(CsysMess.Dm.Online)
		{
			btn_connect.setBackgroundResource(R.drawable.btn_style_online);
			btn_connect.setEnabled(false);
		}
		else
		{
			btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
			btn_connect.setEnabled(true);
		}
		int id = CsysMess.Dm.getCurrPreset();
		
		String Ex = "dev_p_";
		// Highlights the button of the device's current preset among dev_p_2 to dev_p_7.
		for(int i= 2;i<8;i++)
		{
			String name = Ex + i;
			Button btn = (Button)getViewByName(name);
			int draId = i == id ?R.drawable.btn_preset_select:R.drawable.btn_preset_normal;
			btn.setBackgroundResource(draId);
		}
		pindex = id;
	}

	@Override
	protected void onDestroy() {
		if(CsysMess.UdpSocket!=null)
		{
			CsysMess.UdpSocket.removeDeviceCallbackListener(this);
			CsysMess.UdpSocket.removeDeviceOffLineListener(this);
		}
		super.onDestroy();
	}



	@Override
	protected void onPause() {
		super.onPause();
	}



	@Override
	protected void onResume() {
		super.onResume();
		_canClose=false;
		if(CsysMess.UdpSocket!=null)
		{
			CsysMess.UdpSocket.addDeviceCallbackListener(this);
			CsysMess.UdpSocket.addDeviceOffLineListener(this);
		}
	}



	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		CsysMess.Dm.Online = false;
		// The button update is posted to sHandler as message 3 instead of being done here.
		sHandler.sendEmptyMessage(3);
	}

	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		// Replies are ignored unless a save or load is in progress.
		if (!_sending) {return;}
	       // Both reply kinds send the next queued packet; they differ only once the queue is
	       // empty: an acknowledgement also clears _isLoad, any other reply also clears the
	       // socket's data list.
	       if (data[4] == CFunIndex.PL_FUN_ACK) {
        	   int count = queue.size();
        	   if(count > 0)
        	   {
        		   CsysMess.UdpSocket.Write(queue.poll());
        	   }
        	   else
        	   {
        		   if(pDlog !=null)
        		   {
            		   pDlog.dismiss();
            		   pDlog = null;
        		   }
        		   _isLoad = false;
        		   _sending = false;
        	   }
	       }
	       else
	       {
        	   int count = queue.size();
        	   if(count > 0)
        	   {
        		   CsysMess.UdpSocket.Write(queue.poll());
        	   }
        	   else
        	   {
        		   CsysMess.UdpSocket.ClearDataList();
        		   if(pDlog !=null)
        		   {
            		   pDlog.dismiss();
            		   pDlog = null;
        		   }
        		   _sending = false;
        	   }
	       }
	}

	/**
	 * Message 3 comes from onDeviceOffLine and shows the connect button as offline and enabled.
	 */
	public Handler sHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				CsysMess.Dm.Online = false;
				btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
				btn_connect.setEnabled(true);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK  )
		{
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// The back key ends the page with result 4, as btn_back_OnClick does.
				setResult(4);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs the layout only once, on the first time the window gains focus.
		if(!hasFocus) return;
		if(!_isIniti) return;
		initControl();
		initFiles();
		_isIniti = false;
	}
	
	private void initFiles()
	{
		_path = Environment.getExternalStorageDirectory()+"/CAR_DSP";
		File folder = new File(_path);
		if(!folder.exists())//文件夹不存在直接返回
		{
			// If the folder does not exist, the method returns before the file list is touched.
			return;
		}
		int offset = DisplayUtil.dip2px(getBaseContext(), 5);
		ScrollView slv = (ScrollView)findViewById(R.id.slv);
		rel = (RelativeLayout)findViewById(R.id.rel_pc);
		rel.removeAllViews();
		int h = slv.getHeight();
		int w = slv.getWidth();
		// Three columns of width cw with two gaps of offset; the height is two fifths of cw
		// rounded down at cw/5, e.g. w = 600 and offset = 10 give cw = 193 and height1 = 38*2 =
		// 76.
		int cw = (w - offset*2)/3;
		int height1 = (cw/5)*2;
		int n = 0;
        File[] files=folder.listFiles();
        if(files == null)
        {
        	return;
        }
        for(int i=0;i<files.length;i++){
        	// Splits at the last dot only, so "car.mix.1234" gives "car.mix" and "1234"; a name
        	// without a dot gives one element and is skipped.
        	String[] arr = files[i].getName().split("\\.(?=[^.]*$)");
        	if(arr.length<2)
        	{
        		continue;
        	}
        	// Only files whose extension equals the device product id are listed.
        	if(!arr[1].equals(""+CsysMess.Dm.DevInf.ProId))
        	{
        		continue;
        	}
        	String path = files[i].getPath();
    		Button btn = new Button(this);
    		btn.setTag(path);
    		btn.setText(arr[0]);
    		// The id is the running index n, which the click handler uses to tell buttons apart;
    		// it restarts at 0 on every rebuild because the old buttons were removed.
    		btn.setId(n);
    		btn.setTextColor(Color.WHITE);
    		btn.setBackgroundResource(R.drawable.btn_preset_normal);
    		// Column n%3 and row n/3; e.g. n = 4 is column 1, row 1, so with cw = 193, height1 =
    		// 76 and offset = 10 it sits at left 203, top 86.
    		int left =(cw + offset)*(n%3);
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		params.height = height1; 
    		params.width = cw;
    		btn.setLayoutParams(params);
    		int top = (height1 + offset)*(n/3);
    		rel.addView(btn);
    		CCommon.setLayoutXY(btn, left, top);
    		btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The path held in the tag becomes the selection used by delete and load; only
					// the clicked button is then highlighted.
					_pc_path = v.getTag().toString();
					for(int j =0;j<rel.getChildCount();j++)
					{
						Button btn = (Button)rel.getChildAt(j);
						if(btn.getId() == v.getId())
						{
							btn.setBackgroundResource(R.drawable.btn_preset_select);
						}
						else
						{
							btn.setBackgroundResource(R.drawable.btn_preset_normal);
						}
					}
				}
			});
    		n++;
        }
	}
	
	private void initControl()
	{
		String Ex = "dev_p_";
		int offset = DisplayUtil.dip2px(getBaseContext(), 5);
		RelativeLayout rel = (RelativeLayout)findViewById(R.id.rel_dev_preset);
		int h = rel.getHeight();
		int w = rel.getWidth();
		int cw = (w - offset*2)/3;
		int height = (cw/5)*2;
		// Two rows centred vertically: topy is half the height left after two rows and one gap.
		int topy = (h - height*2 - offset)/2;
		for(int i= 2;i<8;i++)
		{
			String name = Ex + i;
			Button btn = (Button)getViewByName(name);
			// Slots 2 to 7 map to grid positions 0 to 5, e.g. slot 6 is n = 4, column 1 of the
			// second row.
			int n = i-2;
			int left =(cw + offset)*(n%3);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			params.height = height; 
			params.width = cw;
			btn.setLayoutParams(params);
			int top = (height + offset)*(n/3) + topy;
			CCommon.setLayoutXY(btn, left, top);
		}
	}
	
	private View getViewByName(String name)
	{
		// Resolves a view id from its resource name at runtime, so the dev_p_ buttons can be
		// reached by slot number.
		View v = findViewById(getResources().getIdentifier(name, "id", getPackageName()));
		return v;		
	}
	public void btn_save_connect(View v)
	{
		setResult(3);
		finish();
	}
	public void btn_back_OnClick(View v)
	{
		setResult(4);
		finish();
	}
	public void btn_dev_save_OnClick(View v)
	{
		// Saving needs the device online; offline the click does nothing.
		if(!CsysMess.Dm.Online)
		{
			return;
		}
		ShowDialog(getString(R.string.Wait));
		_sending = true;
		// The slot number doubles as the preset name, e.g. slot 5 is saved as "5".
		String pname = String.valueOf(pindex);
		byte[] data = SerializeUtil.SeriSavePreset(CsysMess.Dm, pindex,pname);
		CsysMess.UdpSocket.ClearDataList();
		// Only this one packet is written; its reply reaches onDeviceCallback, which ends the
		// exchange when the queue is empty.
		CsysMess.UdpSocket.Write(data);
		// The current preset is set locally right after the write, without waiting for the reply.
		CsysMess.Dm.setCurrPreset(pindex);
	}
	
	private void ShowDialog(String text)
	{
		// Kept in pDlog so onDeviceCallback can dismiss it; being cancelable, the user can also
		// close it early.
		pDlog=new Dialog(this, R.style.progress_dialog);
        pDlog.setContentView(R.layout.dialog);
        pDlog.setCancelable(true);
        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(text);
        pDlog.show();
	}
	public void preset_OnClick(View v)
	{
		// The view tag holds the slot number as text.
		int id = Integer.parseInt(v.getTag().toString());
		if(CsysMess.Dm.Online)
		{
			// While online, slots whose PresetFlag entry is 0 are rejected with a message; offline
			// any slot can be selected.
			if(CsysMess.Dm.PresetFlag[id].byteValue()==0)
			{
				Toast.makeText(this, getString(R.string.PresetNull), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		pindex = id;
		String Ex = "dev_p_";
		for(int i= 2;i<8;i++)
		{
			String name = Ex + i;
			Button btn = (Button)getViewByName(name);
			int draId = i == id ?R.drawable.btn_preset_select:R.drawable.btn_preset_normal;
			btn.setBackgroundResource(draId);
		}
	}
	public void btn_dev_load_OnClick(View v)
	{
		// The current preset is recorded even when offline; only the transfer is skipped.
		CsysMess.Dm.setCurrPreset(pindex);
		if(!CsysMess.Dm.Online)
		{
			return;
		}
		ShowDialog(getString(R.string.Loading));
		// ReadPreset builds the whole packet sequence; only the first is written here and the rest
		// follow in onDeviceCallback.
		queue = CCommon.ReadPreset(CsysMess.Dm, (byte)pindex);
		CsysMess.UdpSocket.ClearDataList();
		_sending = true;
		_isLoad = true;
		CsysMess.UdpSocket.Write(queue.poll());
	}
	
	public void btn_pc_save_OnClick(View v)
	{
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.FileName)
		        .setView(et)
		        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialogInterface, int i) {
		                try {
		                	String text = et.getText().toString();
		                	if(text.equals(""))
		                	{
		                		Toast.makeText(getApplicationContext(), R.string.FileNull, Toast.LENGTH_LONG).show();
		                		return;
		                	}
		                	// Gathers the setting lists and modes of CsysMess.Dm into one object
		                	// that is serialized as the file body.
		                	FacPreset fac = new FacPreset();
		            		fac.BootPreset = CsysMess.Dm.getBootPreset();
		            		fac.GainList = CsysMess.Dm.GainList;
		            		fac.ChGainList = CsysMess.Dm.ChGainList;
		            		fac.BoosterList =	CsysMess.Dm.BoosterList;
		            		fac.ChModeList =CsysMess. Dm.ChModeList;
		            		fac.DelayList =CsysMess. Dm.DelayList;
		            		fac.HpList = CsysMess.Dm.HpList;
		            		fac.LpList = CsysMess.Dm.LpList;
		            		fac.PeqList =CsysMess. Dm.PeqList;
		            		fac.DelayMode =CsysMess. Dm.DelayMode;
		            		fac.InputMode =CsysMess. Dm.InputMode;
		            		
		            		byte[] buf = CCommon.objectToByteArray(fac);
		                	// The product id becomes the extension so initFiles lists the file for
		                	// this device, e.g. "club" and id 1234 give "club.1234".
		                	String fname = text + "."+CsysMess.Dm.DevInf.ProId;
		                	saveFileToSD(fname, buf);
		                	
		                	initFiles();
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		            }
		        })
		        .setNegativeButton(R.string.Cancel, null).show();
	}
	
	public void btn_pc_del_OnClick(View v)
	{
		if(_pc_path.equals(""))
		{
			return;
		}
		File file = new File(_pc_path);
		// The selection is cleared only when a file was deleted; the list is rebuilt either way.
		if(file.exists()&&file.isFile()){
			file.delete();
			_pc_path = "";
		}
		initFiles();
	}
	public void btn_pc_load_OnClick(View v)
	{
		try {
			if(_pc_path.equals(""))
			{
				return;
			}
			File file = new File(_pc_path);
			if(!file.exists())
			{
				return;
			}
			FileInputStream input = new FileInputStream(_pc_path);
			// The whole file is read in one call into a buffer sized by available().
			int len = input.available();
			byte [] temp = new byte[len];
			input.read(temp);
			input.close();
			FacPreset fac = (FacPreset)CCommon.byteArrayToObject(temp);
			
			CsysMess.Dm.setBootPreset( fac.BootPreset);
			CsysMess.Dm.GainList      = fac.GainList;
			CsysMess.Dm.ChGainList    = fac.ChGainList;
			CsysMess.Dm.BoosterList   = fac.BoosterList;
			CsysMess.Dm.ChModeList    = fac.ChModeList;
			CsysMess.Dm.DelayList     = fac.DelayList;
			CsysMess.Dm.HpList        = fac.HpList;
			CsysMess.Dm.LpList        = fac.LpList;
			CsysMess.Dm.PeqList       = fac.PeqList;
			CsysMess.Dm.DelayMode     = fac.DelayMode;
			CsysMess.Dm.InputMode     = fac.InputMode;
			// Offline only the local settings change; online, ReadWriteDevice builds packets that
			// write them to the device, sent one per reply as in a preset load.
			if(CsysMess.Dm.Online)
			{
				ShowDialog(getString(R.string.Loading));
				queue = CCommon.ReadWriteDevice(CsysMess.Dm, false);
				CsysMess.UdpSocket.ClearDataList();
				_sending = true;
				CsysMess.UdpSocket.Write(queue.poll());
			}
		}catch (FileNotFoundException e) {
	    	e.printStackTrace();
	    	Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
	    }
	}
	
	public void saveFileToSD(String filename, byte[] filecontent) throws Exception {

	    try {
	    	File folder = new File(_path);
	    	if(!folder.exists())
	    	{
	    		// The folder is created on first save if initFiles found none.
	    		folder.mkdirs();
	    	}
	        File fs = new File(_path + "/" + filename);
	        try (FileOutputStream mFileOutputStream = new FileOutputStream(fs)) {
	            mFileOutputStream.write(filecontent);
	            mFileOutputStream.flush();
	        }
	        Toast.makeText(getBaseContext(), R.string.SaveSucc, Toast.LENGTH_LONG).show();
	        Log.e("PresetActivity", "Successful");
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    	Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
	    }
	}

	
}
