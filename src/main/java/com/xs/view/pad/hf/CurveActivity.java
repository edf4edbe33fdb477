/*
 * Edits the high pass, low pass and parametric EQ settings of one output channel and sends each
 * change to the device over UDP. Values live in Dm.HpList, Dm.LpList and Dm.PeqList, keyed by
 * channel name. initSpi loads the filter table, RefreshHlp copies stored values into the spinners,
 * and sendHlp writes spinner choices back and serializes them. The plus and minus buttons step the
 * selected EQ field or pass-filter Fc through setValue, with timers repeating on a long press and
 * delaying the send. Linking copies one channel onto another and sends the queued packets one per
 * acknowledgement.
 */
package com.xs.view.pad.hf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.CCommon;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;
import com.xs.udp.LogUtils;
import com.xs.widget.MySpinner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import static com.cyvotra.dsp.CsysMess.Dm;
import static com.cyvotra.dsp.CsysMess.UdpSocket;

public class CurveActivity extends FragmentActivity implements DeviceCallback, DeviceOffLineListener {
    /**
     * True until the first window focus builds the EQ fragment; cleared so later focus changes do
     * not add a second fragment.
     */
    private boolean _isIniti = true;
    /**
     * Current channel name, compared with button names "Out0" to "Out7" and used as the key into
     * every Dm list; replaced by the launching intent's "chn" extra.
     */
    private String Chn = "Out0";
    private MySpinner sp_l_slope;
    private MySpinner sp_h_slope;
    private MySpinner sp_l_type;
    private MySpinner sp_h_type;
    Button btn_connect = null;
    /**
     * Created in onWindowFocusChanged, so it is null until the window first gains focus.
     */
    FragmentEqList feq;
    EditText edt_eq;
    /**
     * Index of the EQ band that setValue and the senders act on; set only through setEqValue.
     */
    int eqId = 0;
    /**
     * Which field of the band the plus and minus buttons change: "Gain", "Fc" or "Q".
     */
    String vtype = "Gain";
    /**
     * Direction of the repeated step on a long press, read by the handler's message 1.
     */
    boolean _isAdd = true;
    /**
     * Repeating timer that drives the long-press step every 100 ms; cancelled on release and in
     * onDestroy.
     */
    private Timer mtimer;
    /**
     * One-shot timer for the delayed send; non-null only while a send is pending, which stops a
     * second one from being scheduled.
     */
    private Timer mSendtimer;
    /**
     * When true, the step buttons change a pass-filter Fc chosen by hlp instead of the EQ band.
     */
    boolean _isHlp = false;
    /**
     * "H" for the high pass filter, "L" for the low pass; taken from the tag of the tapped Fc
     * button.
     */
    String hlp = "H";
    private List<String> l_list;
    private List<String> h_list;
    /**
     * Combined list of "type_slope" entries read from the default table. A filter's stored Type
     * byte is an index into this list, so its order must match the table.
     */
    private List<String> hltpList = new ArrayList<String>();
    private List<String> bwList = new ArrayList<String>(); //ButterWorth
    private List<String> lwList = new ArrayList<String>(); //Linkwitz
    private List<String> bsList = new ArrayList<String>(); //Bessel

    /**
     * Type names shown in both type spinners; they must match the prefixes used when splitting
     * hltpList.
     */
    private String[] tlist = new String[]{"ButterWorth", "Bessel", "Linkwitz"};

    /**
     * Packets still to send after a link; onDeviceCallback polls one per acknowledgement.
     */
    private Queue<byte[]> queue = new LinkedList<byte[]>();
    /**
     * Set while the link queue is being sent; onDeviceCallback ignores replies unless it is true.
     */
    private boolean _sending = false;

    /**
     * Wait dialog shown during a link send; dismissed once the queue is empty.
     */
    private Dialog pDlog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.pad_curve);
        // The launching intent must carry a "chn" extra, since the loop below calls equals on it.
        Chn = getIntent().getStringExtra("chn");

        String Ex = "btn_";
        // Highlights the button for the current channel; buttons are found by building their
        // resource names.
        for (int i = 0; i < 8; i++) {
            String name = "Out" + i;
            Button btn = (Button) getViewByName(Ex + name);
            if (Chn.equals(name)) {
                btn.setBackgroundResource(R.drawable.btn_chselect);
            } else {
                btn.setBackgroundResource(R.drawable.btn_chn);
            }
        }

        btn_connect = findViewById(R.id.btn_eq_connect);
        if (Dm.Online) {
            btn_connect.setBackgroundResource(R.drawable.btn_style_online);
            btn_connect.setEnabled(false);
        } else {
            btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
            btn_connect.setEnabled(true);
        }

        Button btn_add = (Button) findViewById(R.id.btn_eq_add);
        Button btn_red = (Button) findViewById(R.id.btn_eq_red);

        ButtonListener b = new ButtonListener();
        btn_add.setOnLongClickListener(b);
        btn_add.setOnClickListener(b);
        btn_add.setOnTouchListener(b);

        btn_red.setOnLongClickListener(b);
        btn_red.setOnClickListener(b);
        btn_red.setOnTouchListener(b);

        // initSpi must run before RefreshHlp, which reads hltpList, l_list and h_list that initSpi
        // fills.
        initSpi();
        RefreshHlp();
        // Shows one channel button per entry in Dm.HpList; with 6 entries, Out6 and Out7 stay
        // invisible.
        for (int i = 0; i < 8; i++) {
            String cname = "btn_Out" + i;
            Button btn = (Button) getViewByName(cname);
            btn.setVisibility(i < Dm.HpList.size() ? View.VISIBLE : View.INVISIBLE);
        }
        // With six channels the Out6/Out7 pair does not exist, so its link button is hidden too.
        if (Dm.HpList.size() == 6) {
            String cname = "btn_Out6_Out7";
            Button btn = (Button) getViewByName(cname);
            btn.setVisibility(View.INVISIBLE);
        }
        setLinkState();
    }

    /**
     * Binds the four spinners and builds the slope lists from the default table's fixed values for
     * the HPF output Type parameter. Only the text before the first "|" is used. It is split on
     * commas into hltpList, and each entry's part after "_" goes into the slope list for its type.
     * Entries of any other type stay in hltpList but get no slope list.
     */
    private void initSpi() {
        sp_l_slope = (MySpinner) findViewById(R.id.btn_l_slope);
        sp_h_slope = (MySpinner) findViewById(R.id.btn_h_slope);
        // Line breaks are removed before splitting, so a value stored over several lines still
        // parses as one list.
        String[] typelist = CsysMess.DefaultTable.Select("module,chntype,parmname", "HPF,Out,Type").GetRow(0)
                .getValue("fixedval").toString().replace("\n", "").split("\\|");
        String[] arr = typelist[0].split(",");
        hltpList = Arrays.asList(arr);
        for (int i = 0; i < hltpList.size(); i++) {
            // Each entry must contain "_"; the slope part is list[1].
            String[] list = hltpList.get(i).split("_");
            if (list[0].equals("ButterWorth")) {
                bwList.add(list[1]);
            } else if (list[0].equals("Bessel")) {
                bsList.add(list[1]);
            } else if (list[0].equals("Linkwitz")) {
                lwList.add(list[1]);
            }
        }

        sp_l_type = (MySpinner) findViewById(R.id.btn_l_type);
        l_list = Arrays.asList(tlist);

        // Choosing a type rebuilds the matching slope spinner and resends the filter through
        // setSlope.
        sp_l_type.setData(l_list);
        sp_l_type.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                String type = sp_l_type.getText();
                setSlope(type, sp_l_slope);
            }
        });
        sp_h_type = (MySpinner) findViewById(R.id.btn_h_type);
        h_list = Arrays.asList(tlist);
        sp_h_type.setData(h_list);
        sp_h_type.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {
                String type = sp_h_type.getText();
                setSlope(type, sp_h_slope);
            }
        });

        // A slope change sends the filter at once; the "H" or "L" argument picks which filter
        // sendHlp serializes.
        sp_h_slope.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {


            @Override
            public void onItemSelected(int position) {

                sendHlp("H");

            }
        });
        sp_l_slope.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {

                sendHlp("L");

            }
        });

    }

    /**
     * Rebuilds sp for the chosen type with "OFF" at position 0 and the type's slopes after it. It
     * then reselects a slope and sends the filter. The spinner's tag, "H" or "L", decides which
     * filter's bypass flag is checked and which is sent.
     */
    private void setSlope(String type, MySpinner sp) {
        String t = sp.getTag().toString();
        List<String> list = new ArrayList<String>();
        if (type.equals("ButterWorth")) {
            list.addAll(bwList);
            if (!list.contains("OFF")) {
                list.add(0, "OFF");
            }
            sp.setData(list);
        } else if (type.equals("Bessel")) {
            list.addAll(bsList);
            if (!list.contains("OFF")) {
                list.add(0, "OFF");
            }
            sp.setData(list);
        } else if (type.equals("Linkwitz")) {
            list.addAll(lwList);
            if (!list.contains("OFF")) {
                list.add(0, "OFF");
            }
            sp.setData(list);
        }
        // The slope text from before the rebuild, used to keep the same slope when the new type
        // offers it.
        String text = sp.getText();
        if (text == "") {
            return;
        } else if (t.equals("H")) {
            // A bypassed filter keeps showing "OFF" whatever type is picked.
            if (Dm.HpList.get(Chn).Hlpf.Bypass == (byte) 1) {
                sp.setText("OFF");
            } else {
                if (sp.getItems() != null) {
                    // If the old slope is missing from the new list, position 1 is picked: the
                    // first real slope, since "OFF" takes position 0. For example, a slope that
                    // only ButterWorth offers falls back to position 1 after a switch to Bessel.
                    int id = sp.getItems().indexOf(text);
                    if (id < 0) {
                        sp.setSelection(1);
                    } else {
                        sp.setSelection(id);
                    }
                }
            }
            sendHlp("H");
        } else {
            if (Dm.LpList.get(Chn).Hlpf.Bypass == (byte) 1) {
                sp.setText("OFF");
            } else {
                if (sp.getItems() != null) {
                    int id = sp.getItems().indexOf(text);
                    if (id < 0) {
                        sp.setSelection(1);
                    } else {
                        sp.setSelection(id);
                    }
                }
            }
            sendHlp("L");
        }
    }

    /**
     * Writes the spinner choice into the filter model and sends it. "OFF" sets Bypass to 1 and
     * leaves Type as it was. Any other slope clears Bypass and sets Type to the index of
     * "type_slope" in hltpList. The model always changes; the UDP write and the CCommon.SendLink
     * call happen only when Dm.Online is true.
     */
    private void sendHlp(String hlp) {
        if (hlp.equals("H")) {
            String slop = sp_h_slope.getText();
            int id = 0;
            if (slop.equals("OFF")) {
                Dm.HpList.get(Chn).Hlpf.Bypass = (byte) 1;
            } else {
                String s = sp_h_type.getText() + "_" + slop;
                id = hltpList.indexOf(s);
                Dm.HpList.get(Chn).Hlpf.Bypass = (byte) 0;
                Dm.HpList.get(Chn).Hlpf.Type = (byte) id;
            }
            byte[] data = SerializeUtil.SeriHlp(Dm, Dm.HpList.get(Chn), CFunIndex.PL_FUN_AM_SET);
            if (Dm.Online) {
                // Pending outgoing data is cleared first, so only this packet goes out.
                UdpSocket.ClearDataList();
                UdpSocket.Write(data);
                CCommon.SendLink(Dm, "Hp", Chn, eqId);
            }
        } else {
            String slop = sp_l_slope.getText();
            int id = 0;
            if (slop.equals("OFF")) {
                Dm.LpList.get(Chn).Hlpf.Bypass = (byte) 1;

            } else {
                String s = sp_l_type.getText() + "_" + slop;
                id = hltpList.indexOf(s);
                Dm.LpList.get(Chn).Hlpf.Bypass = (byte) 0;
                Dm.LpList.get(Chn).Hlpf.Type = (byte) id;
            }
            byte[] data = SerializeUtil.SeriHlp(Dm, Dm.LpList.get(Chn), CFunIndex.PL_FUN_AM_SET);
            if (Dm.Online) {
                UdpSocket.ClearDataList();
                UdpSocket.Write(data);
                CCommon.SendLink(Dm, "Lp", Chn, eqId);
            }
        }


    }

    /**
     * Copies the current channel's stored filters into the UI. Each Type byte is looked up in
     * hltpList and split into a type name and a slope. The name selects the type spinner and the
     * matching slope list, which gets "OFF" at position 0. The slope's index in its type list plus
     * one gives the slope spinner position. The Fc buttons then show the stored frequencies.
     */
    private void RefreshHlp() {
        // Type is used directly as a list index, so it must lie within hltpList.
        String hs = hltpList.get(Dm.HpList.get(Chn).Hlpf.Type);
        String ls = hltpList.get(Dm.LpList.get(Chn).Hlpf.Type);
        String[] arrh = hs.split("_");
        String[] arrl = ls.split("_");
        MySpinner sp_l_type = (MySpinner) findViewById(R.id.btn_l_type);
        MySpinner sp_h_type = (MySpinner) findViewById(R.id.btn_h_type);
        int lpos = l_list.indexOf(arrl[0]);
        int hpos = h_list.indexOf(arrh[0]);

        sp_l_type.setSelection(lpos);
        sp_h_type.setSelection(hpos);
        if (arrh[0].equals("ButterWorth")) {
            List<String> list = new ArrayList<String>();
            list.addAll(bwList);
            if (!list.contains("OFF")) {
                list.add(0, "OFF");
            }
            sp_h_slope.setData(list);
        } else if (arrh[0].equals("Bessel")) {
            List<String> list = new ArrayList<String>();
            list.addAll(bsList);
            if (!list.contains("OFF")) {
                list.add(0, "OFF");
            }
            sp_h_slope.setData(list);
        } else if (arrh[0].equals("Linkwitz")) {
            List<String> list = new ArrayList<String>();
            list.addAll(lwList);
            if (!list.contains("OFF")) {
                list.add(0, "OFF");
            }
            sp_h_slope.setData(list);
        }
        if (arrl[0].equals("ButterWorth")) {
            List<String> list = new ArrayList<String>();
            list.addAll(bwList);
            if (!list.contains("OFF")) {
                list.add(0, "OFF");
            }
            sp_l_slope.setData(list);
        } else if (arrl[0].equals("Bessel")) {
            List<String> list = new ArrayList<String>();
            list.addAll(bsList);
            if (!list.contains("OFF")) {
                list.add(0, "OFF");
            }
            sp_l_slope.setData(list);
        } else if (arrl[0].equals("Linkwitz")) {
            List<String> list = new ArrayList<String>();
            list.addAll(lwList);
            if (!list.contains("OFF")) {
                list.add(0, "OFF");
            }
            sp_l_slope.setData(list);
        }

        // A bypassed filter shows "OFF" instead of its stored slope; Type keeps its value, so
        // turning bypass off brings the slope back.
        if (Dm.HpList.get(Chn).Hlpf.Bypass == (byte) 1) {
            sp_h_slope.setText("OFF");
        } else {
            if (arrh[0].equals("ButterWorth")) {
                // The +1 skips the "OFF" entry; a slope at index 2 of bwList ends up at spinner
                // position 3.
                int hsp = bwList.indexOf(arrh[1]) + 1;
                sp_h_slope.setSelection(hsp);
            } else if (arrh[0].equals("Bessel")) {
                int hsp = bsList.indexOf(arrh[1]) + 1;
                sp_h_slope.setSelection(hsp);
            } else if (arrh[0].equals("Linkwitz")) {
                int hsp = lwList.indexOf(arrh[1]) + 1;
                sp_h_slope.setSelection(hsp);
            }
        }
        if (Dm.LpList.get(Chn).Hlpf.Bypass == (byte) 1) {
            sp_l_slope.setSelection(0);
        } else {
            if (arrl[0].equals("ButterWorth")) {
                int hsp = bwList.indexOf(arrl[1]) + 1;
                sp_l_slope.setSelection(hsp);
            } else if (arrl[0].equals("Bessel")) {
                int hsp = bsList.indexOf(arrl[1]) + 1;
                sp_l_slope.setSelection(hsp);
            } else if (arrl[0].equals("Linkwitz")) {
                int hsp = lwList.indexOf(arrl[1]) + 1;
                sp_l_slope.setSelection(hsp);
            }
        }

        Button btnh = (Button) findViewById(R.id.btn_h_fc);
        btnh.setText(Dm.HpList.get(Chn).Hlpf.Fc + "Hz");
        Button btnl = (Button) findViewById(R.id.btn_l_fc);
        btnl.setText(Dm.LpList.get(Chn).Hlpf.Fc + "Hz");


    }


    /**
     * Makes band xh and field type the target of the step buttons, and shows the value formatted
     * for that field. The label counts from one, so xh 0 shows "EQ 01". Gain gets one decimal and
     * "dB", Fc is whole with "Hz", and Q gets two decimals. It also leaves pass-filter mode and
     * removes the highlight from both Fc buttons.
     */
    public void setEqValue(int xh, String type) {
        eqId = xh;
        vtype = type;
        TextView txt_xh = (TextView) findViewById(R.id.txt_eq_xh);
        String str = "EQ " + String.format("%02d", (xh + 1));
        txt_xh.setText(str);
        TextView txt_type = (TextView) findViewById(R.id.txt_eq_type);
        Button edt = (Button) findViewById(R.id.btn_value);
        if (type.equals("Gain")) {
            edt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            String s = String.format("%.01f", Dm.PeqList.get(Chn)[xh].Peq.Gain) + "dB";
            edt.setText(s);
            txt_type.setText(R.string.Gain);
        } else if (type.equals("Fc")) {
            edt.setInputType(InputType.TYPE_CLASS_NUMBER);
            String s = Dm.PeqList.get(Chn)[xh].Peq.Fc + "Hz";
            edt.setText(s);
            txt_type.setText(R.string.Fc);
        } else if (type.equals("Q")) {
            edt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            String s = String.format("%.02f", Dm.PeqList.get(Chn)[xh].Peq.Q);
            edt.setText(s);
            txt_type.setText(R.string.Q);
        }
        _isHlp = false;
        Button btnh = (Button) findViewById(R.id.btn_h_fc);
        btnh.setBackgroundResource(R.drawable.textbox_normal);
        Button btnl = (Button) findViewById(R.id.btn_l_fc);
        btnl.setBackgroundResource(R.drawable.textbox_normal);

    }

    /**
     * Stops the long-press timer and unregisters both socket listeners; onPause leaves them
     * registered, so replies still arrive while paused.
     */
    @Override
    protected void onDestroy() {
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }

        if (UdpSocket != null) {
            UdpSocket.removeDeviceCallbackListener(this);
            UdpSocket.removeDeviceOffLineListener(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Registration happens on every resume so callbacks return after the activity comes back
        // to the front.
        if (UdpSocket != null) {
            UdpSocket.addDeviceCallbackListener(this);
            UdpSocket.addDeviceOffLineListener(this);
        }
        super.onResume();
    }

    /**
     * The EQ fragment needs the scroll view's width, which is known only after layout, so it is
     * built on the first focus gain rather than in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus)
            return;
        if (!_isIniti)
            return;
        HorizontalScrollView rel = (HorizontalScrollView) findViewById(R.id.sview);
        // Each band is given a tenth of the scroll view's width.
        int w = rel.getWidth() / 10;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        feq = new FragmentEqList();
        feq.EqW = w;
        feq.setChn(Chn);
        ft.add(R.id.ll_eqfg, feq);// 碎片放到ll中显示
        ft.commit();
        setEqValue(0, "Gain");
        // When a band field is tapped in the fragment, it becomes the step target and the
        // fragment's band selection is turned back on.
        feq.setOnValueChanged(new FragmentEqList.IValueChanged() {

            @Override
            public void OnValueChanged(int xh, String type) {
                setEqValue(xh, type);
                feq.setEqSelect(true);
            }

        });
        _isIniti = false;
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {
        Dm.Online = false;
        sHandler.sendEmptyMessage(3);
    }

    /**
     * Moves timer and socket events onto the main thread: message 1 runs one long-press step in
     * direction _isAdd, and message 3 shows the offline state and enables reconnecting.
     */
    public Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setValue(_isAdd);
                    break;
                case 3:
                    btn_connect.setBackgroundResource(R.drawable.btn_style_offline);

                    btn_connect.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        if (!_sending) {
            return;
        }
        ByteBuffer bufid = ByteBuffer.allocate(2);
        // The function id is a 16-bit little-endian value at bytes 4 and 5. Bytes 5 and 4 are put
        // into the buffer in that order, and ByteBuffer reads big-endian, so data[5] becomes the
        // high byte.
        byte[] arrid = new byte[]{data[5], data[4]};
        bufid.put(arrid);
        bufid.position(0);
        short fuId = bufid.getShort();
        if (fuId != CFunIndex.PL_FUN_ACK) {
            return;
        }
        if (queue.size() > 0) {
            UdpSocket.Write(queue.poll());
            Log.i("HEHE", queue.size() + "");
        } else {
            if (pDlog != null) {
                pDlog.dismiss();
                pDlog = null;
            }
            Log.i("HEHE", "联调发送完毕");
            _sending = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("chn", Chn);
            intent.putExtras(bundle);
            setResult(1, intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the selected filter's Fc on its button and copies the same text into the value box.
     */
    private void setHlpValue() {
        Button edt = (Button) findViewById(R.id.btn_value);
        if (hlp.equals("H")) {
            Button btnh = (Button) findViewById(R.id.btn_h_fc);

            btnh.setText(Dm.HpList.get(Chn).Hlpf.Fc + "Hz");
            edt.setText(btnh.getText());
        } else {
            Button btnl = (Button) findViewById(R.id.btn_l_fc);
            btnl.setText(Dm.LpList.get(Chn).Hlpf.Fc + "Hz");
            edt.setText(btnl.getText());
        }
    }

    /**
     * Applies one plus or minus step to the selected value in the Dm lists and refreshes the
     * display; it does not send anything. For Fc the step is a hundredth of the value, at least 1,
     * within 20 to 22000 Hz. For example, 1000 becomes 1010 going up and 990 going down. Gain
     * steps by 0.5 within -15 to 15 dB, and Q by 0.1 within 0.3 to 50.
     */
    private void setValue(boolean isadd) {
        if (isadd) {
            if (_isHlp) {
                if (hlp.equals("H")) {
                    float pec = Dm.HpList.get(Chn).Hlpf.Fc / 100;
                    // A zero step would leave a low Fc stuck, so it is raised to 1.
                    if (pec==0) {
                        pec=1;
                    }
                    float vl = Dm.HpList.get(Chn).Hlpf.Fc;
                    // Near the top the step is clamped: 21900 plus 219 would be 22119, so Fc is
                    // set to 22000.
                    if (vl + pec > 22000) {
                        Dm.HpList.get(Chn).Hlpf.Fc = 22000;
                    } else {
                        Dm.HpList.get(Chn).Hlpf.Fc = (int) (vl + pec);
                    }
                    // Raising the high pass Fc stops at the low pass Fc, so the high pass never
                    // passes the low pass when it goes up.
                    if (Dm.HpList.get(Chn).Hlpf.Fc > Dm.LpList.get(Chn).Hlpf.Fc) {
                        Dm.HpList.get(Chn).Hlpf.Fc = Dm.LpList.get(Chn).Hlpf.Fc;
                    }

                } else {
                    float pec = Dm.LpList.get(Chn).Hlpf.Fc / 100;
                    if (pec==0) {
                        pec=1;
                    }
                    float vl = Dm.LpList.get(Chn).Hlpf.Fc;
                    if (vl + pec > 22000) {
                        Dm.LpList.get(Chn).Hlpf.Fc = 22000;
                    } else {
                        Dm.LpList.get(Chn).Hlpf.Fc = (int) (vl + pec);
                    }


                }
                setHlpValue();

            } else {
                float pec = 0;
                if (vtype.equals("Gain")) {
                    pec = 0.5F;
                    float vl = Dm.PeqList.get(Chn)[eqId].Peq.Gain;
                    if (vl + pec > 15) {
                        Dm.PeqList.get(Chn)[eqId].Peq.Gain = 15;
                    } else {
                        Dm.PeqList.get(Chn)[eqId].Peq.Gain = vl + pec;
                    }

                } else if (vtype.equals("Q")) {
                    pec = 0.1F;
                    float vl = Dm.PeqList.get(Chn)[eqId].Peq.Q;
                    if (vl + pec > 50) {
                        Dm.PeqList.get(Chn)[eqId].Peq.Q = 50;
                    } else {
                        Dm.PeqList.get(Chn)[eqId].Peq.Q = vl + pec;
                    }
                } else if (vtype.equals("Fc")) {
                    pec = Dm.PeqList.get(Chn)[eqId].Peq.Fc / 100;
                    if (pec==0) {
                        pec=1;
                    }
                    float vl = Dm.PeqList.get(Chn)[eqId].Peq.Fc;
                    if (vl + pec > 22000) {
                        Dm.PeqList.get(Chn)[eqId].Peq.Fc = 22000;
                    } else {
                        Dm.PeqList.get(Chn)[eqId].Peq.Fc = (int) (vl + pec);
                    }
                }


                // The fragment redraws the changed band before the value box is updated.
                feq.refreshEq(eqId);
                setEqValue(eqId, vtype);
            }
        } else {
            if (_isHlp) {
                if (hlp.equals("H")) {
                    float pec = Dm.HpList.get(Chn).Hlpf.Fc / 100;
                    if (pec==0) {
                        pec=1;
                    }
                    float vl = Dm.HpList.get(Chn).Hlpf.Fc;
                    if (vl - pec < 20) {
                        Dm.HpList.get(Chn).Hlpf.Fc = 20;
                    } else {
                        Dm.HpList.get(Chn).Hlpf.Fc = (int) (vl - pec);
                    }

                } else {
                    float pec = Dm.LpList.get(Chn).Hlpf.Fc / 100;
                    if (pec==0) {
                        pec=1;
                    }
                    float vl = Dm.LpList.get(Chn).Hlpf.Fc;
                    if (vl - pec < 20) {
                        Dm.LpList.get(Chn).Hlpf.Fc = 20;
                    } else {
                        Dm.LpList.get(Chn).Hlpf.Fc = (int) (vl - pec);
                    }
                    // Lowering the low pass Fc stops at the high pass Fc, the counterpart of the
                    // check in the raising branch.
                    if (Dm.LpList.get(Chn).Hlpf.Fc < Dm.HpList.get(Chn).Hlpf.Fc) {
                        Dm.LpList.get(Chn).Hlpf.Fc = Dm.HpList.get(Chn).Hlpf.Fc;
                    }

                }
                setHlpValue();

            } else {
                float pec = 0;
                if (vtype.equals("Gain")) {
                    pec = 0.5F;
                    float vl = Dm.PeqList.get(Chn)[eqId].Peq.Gain;
                    if (vl - pec < -15) {
                        Dm.PeqList.get(Chn)[eqId].Peq.Gain = -15;
                    } else {
                        Dm.PeqList.get(Chn)[eqId].Peq.Gain = vl - pec;
                    }

                } else if (vtype.equals("Q")) {
                    pec = 0.1F;
                    float vl = Dm.PeqList.get(Chn)[eqId].Peq.Q;
                    if (vl - pec < 0.3F) {
                        Dm.PeqList.get(Chn)[eqId].Peq.Q = (float) 0.3;
                    } else {
                        Dm.PeqList.get(Chn)[eqId].Peq.Q = vl - pec;
                    }
                } else if (vtype.equals("Fc")) {
                    pec = Dm.PeqList.get(Chn)[eqId].Peq.Fc / 100;
                    if (pec==0) {
                        pec=1;
                    }
                    float vl = Dm.PeqList.get(Chn)[eqId].Peq.Fc;
                    if (vl - pec < 20) {
                        Dm.PeqList.get(Chn)[eqId].Peq.Fc = 20;
                    } else {
                        Dm.PeqList.get(Chn)[eqId].Peq.Fc = (int) (vl - pec);
                    }
                }
                feq.refreshEq(eqId);
                setEqValue(eqId, vtype);
            }

        }
    }

    /**
     * Posts one step to the main thread on each tick of mtimer, since the Dm lists and views are
     * changed there.
     */
    private class MySetValueTask extends TimerTask {
        @Override
        public void run() {
            sHandler.sendEmptyMessage(1);
        }
    }

    /**
     * One-shot delayed send of the value being edited. It coalesces rapid clicks and repeats into
     * one write. It first clears mSendtimer so the next click or long press can schedule
     * another.
     */
    private class MySendTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, not the main thread.
            LogUtils.v("TimerSend", "***********TimerSend**********");
            if (mSendtimer != null) {
                mSendtimer.cancel();
                mSendtimer = null;
            }
            if (UdpSocket != null) {
                UdpSocket.ClearDataList();
            }
            // Sends only the target being edited, chosen by _isHlp and hlp at the moment the task
            // runs.
            if (_isHlp) {
                if (hlp.equals("H")) {
                    byte[] data = SerializeUtil.SeriHlp(Dm, Dm.HpList.get(Chn), CFunIndex.PL_FUN_AM_SET);
                    if (Dm.Online) {
                        UdpSocket.ClearDataList();
                        UdpSocket.Write(data);
                        CCommon.SendLink(Dm, "Hp", Chn, 0);
                    }
                } else {
                    byte[] data = SerializeUtil.SeriHlp(Dm, Dm.LpList.get(Chn), CFunIndex.PL_FUN_AM_SET);
                    if (Dm.Online) {
                        UdpSocket.ClearDataList();
                        UdpSocket.Write(data);
                        CCommon.SendLink(Dm, "Lp", Chn, 0);
                    }
                }
            } else {
                byte[] data = SerializeUtil.SeriEq(Dm, Dm.PeqList.get(Chn)[eqId], CFunIndex.PL_FUN_AM_SET);
                if (!Dm.Online) {
                    return;
                }
                UdpSocket.ClearDataList();
                UdpSocket.Write(data);
                CCommon.SendLink(Dm, "Eq", Chn, eqId);
            }
        }
    }


    /**
     * Handles the plus and minus buttons. A tap steps once and schedules a send after 500 ms. A
     * long press repeats the step every 100 ms and schedules a send after 300 ms. Releasing stops
     * both timers and sends the current value at once.
     */
    class ButtonListener implements android.view.View.OnClickListener,
            View.OnTouchListener, android.view.View.OnLongClickListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touch listener runs before the view performs its click. On a tap, the send below
            // carries the value from before this click's step, and the new value goes out with
            // MySendTask.
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (mtimer != null) {
                        mtimer.cancel();
                        mtimer = null;
                    }
                    if (mSendtimer != null) {
                        mSendtimer.cancel();
                        mSendtimer = null;
                    }
                    if (UdpSocket != null) {
                        UdpSocket.ClearDataList();
                    }
                    if (_isHlp) {

                        if (hlp.equals("H")) {
                            byte[] data = SerializeUtil.SeriHlp(Dm, Dm.HpList.get(Chn), CFunIndex.PL_FUN_AM_SET);
                            if (Dm.Online) {
                                UdpSocket.ClearDataList();
                                UdpSocket.Write(data);
                                CCommon.SendLink(Dm, "Hp", Chn, eqId);
                            }
                        } else {
                            byte[] data = SerializeUtil.SeriHlp(Dm, Dm.LpList.get(Chn), CFunIndex.PL_FUN_AM_SET);
                            if (Dm.Online) {
                                UdpSocket.ClearDataList();
                                UdpSocket.Write(data);
                                CCommon.SendLink(Dm, "Lp", Chn, eqId);
                            }
                        }
                    } else {
                        byte[] data = SerializeUtil.SeriEq(Dm, Dm.PeqList.get(Chn)[eqId], CFunIndex.PL_FUN_AM_SET);
                        if (!Dm.Online) {
                            // Returning false here, like the end of the method, lets the view go
                            // on to its own click and long-click handling.
                            return false;
                        }
                        UdpSocket.ClearDataList();
                        UdpSocket.Write(data);
                        CCommon.SendLink(Dm, "Eq", Chn, eqId);
                    }
                    break;
            }
            // The event is never consumed, so onClick and onLongClick still fire.
            return false;
        }

        @Override
        public void onClick(View v) {
            boolean isadd = false;
            // Any view id other than the two step buttons counts as minus.
            switch (v.getId()) {
                case R.id.btn_eq_add:
                    isadd = true;
                    break;
                case R.id.btn_eq_red:
                    isadd = false;
            }
            setValue(isadd);
            // Only one delayed send is pending at a time; more taps within the 500 ms go out
            // together in that one send.
            if (Dm.Online && mSendtimer == null) {

                mSendtimer = new Timer();
                mSendtimer.schedule(new MySendTask(), 500);
            }

        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.btn_eq_add:
                    _isAdd = true;
                    break;
                case R.id.btn_eq_red:
                    _isAdd = false;
                    break;
            }
            // The timer is reused if one exists, and a new repeating task is added to it.
            if (mtimer == null) {
                mtimer = new Timer();
            }
            mtimer.schedule(new MySetValueTask(), 100, 100);
            if (Dm.Online && mSendtimer == null) {
                mSendtimer = new Timer();
                mSendtimer.schedule(new MySendTask(), 300);
            }

            // Returning true marks the long press as handled, so no click follows when the button
            // is released.
            return true;
        }
    }

    /**
     * Same result as the back key: code 1 with the current channel.
     */
    public void btn_back_OnClick(View v) {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("chn", Chn);
        intent.putExtras(bundle);
        setResult(1, intent);
        finish();
    }

    /**
     * Switches to the channel named in the button's tag. It reloads the fragment's bands and the
     * filter spinners, selects band 0 Gain, and leaves pass-filter mode.
     */
    public void btn_ch_OnClick(View v) {
        String s = v.getTag().toString();
        Chn = s;
        String Ex = "btn_";
        for (int i = 0; i < 8; i++) {
            String name = "Out" + i;
            Button btn = (Button) getViewByName(Ex + name);
            if (Chn.equals(name)) {
                btn.setBackgroundResource(R.drawable.btn_chselect);
            } else {
                btn.setBackgroundResource(R.drawable.btn_chn);
            }
        }
        feq.setChn(Chn);
        feq.InitiEqList();
        feq.setEqSelect(true);
        setEqValue(0, "Gain");
        RefreshHlp();
        _isHlp = false;
        Button btnh = (Button) findViewById(R.id.btn_h_fc);
        btnh.setBackgroundResource(R.drawable.textbox_normal);
        Button btnl = (Button) findViewById(R.id.btn_l_fc);
        btnl.setBackgroundResource(R.drawable.textbox_normal);
    }

    /**
     * Result code 3 asks the caller to handle connecting; nothing is sent here.
     */
    public void btn_connect_OnClick(View v) {
        setResult(3);
        finish();

    }

    /**
     * Asks the device to save the current preset under its own number as the name; does nothing
     * while offline.
     */
    public void btn_save_OnClick(View v) {
        if (!Dm.Online) {
            return;
        }

        CCommon.ShowDialog(this, getString(R.string.Wait));

        String pname = String.valueOf(Dm.getCurrPreset());
        byte[] data = SerializeUtil.SeriSavePreset(Dm,  Dm.getCurrPreset(), pname);

        UdpSocket.ClearDataList();

        UdpSocket.Write(data);
    }


    /**
     * Makes the tapped Fc button the step target. Its tag, "H" or "L", goes into hlp. The other Fc
     * button loses its highlight, the fragment's band selection is cleared, and _isHlp routes
     * setValue to the filter branch.
     */
    public void btn_hlp_fc_OnClick(View v) {
        Button btn = (Button) v;
        hlp = btn.getTag().toString();
        Button edt = (Button) findViewById(R.id.btn_value);
        TextView txt_xh = (TextView) findViewById(R.id.txt_eq_xh);
        TextView txt_type = (TextView) findViewById(R.id.txt_eq_type);
        String str;
        str = getString(R.string.Hp);

        if (hlp.equals("L")) {
            str = getString(R.string.Lp);
            edt.setText(Dm.LpList.get(Chn).Hlpf.Fc + "Hz");
            Button btnh = (Button) findViewById(R.id.btn_h_fc);
            btnh.setBackgroundResource(R.drawable.textbox_normal);
        } else {
            edt.setText(Dm.HpList.get(Chn).Hlpf.Fc + "Hz");
            Button btnl = (Button) findViewById(R.id.btn_l_fc);
            btnl.setBackgroundResource(R.drawable.textbox_normal);
        }

        txt_type.setText(R.string.Fc);
        txt_xh.setText(str);
        btn.setBackgroundResource(R.drawable.text_select);
        feq.setEqSelect(false);
        _isHlp = true;
    }

    /**
     * The tag has the form "OutA_OutB". The first part becomes the current channel and the second
     * is the copy target, shown from then on. A tap toggles the pair in CCommon.LinkList. Linking
     * also copies settings and starts the queued send.
     */
    public void btn_link_OnClick(View v) {
        Button btn = (Button) v;
        String key = v.getTag().toString();
        String[] arr = key.split("_");
        Chn = arr[0];
        String other = arr[1];
        String Ex = "btn_";
        for (int i = 0; i < 8; i++) {
            String name = "Out" + i;
            Button btn1 = (Button) getViewByName(Ex + name);
            if (Chn.equals(name)) {
                btn1.setBackgroundResource(R.drawable.btn_chselect);
            } else {
                btn1.setBackgroundResource(R.drawable.btn_chn);
            }
        }
        feq.setChn(Chn);
        feq.InitiEqList();
        feq.setEqSelect(true);
        setEqValue(0, "Gain");
        RefreshHlp();
        _isHlp = false;
        // A second tap on a linked pair only unlinks it; neither the data nor the device is
        // changed.
        if (CCommon.LinkList.contains(key)) {
            CCommon.LinkList.remove(key);
            btn.setBackgroundResource(R.drawable.btn_link);
        } else {
            CCommon.LinkList.add(key);
            btn.setBackgroundResource(R.drawable.btn_chselect);

            // The copy must happen before setChData so the packets built for the target channel
            // hold the copied values.
            CCommon.CopyChn(Dm, Chn, other);
            queue = CCommon.setChData(Dm, other);
            UdpSocket.ClearDataList();
            ShowDialog(getString(R.string.Wait));
            // _sending must be set before the first write, or the acknowledgement for it would be
            // ignored and the rest of the queue never sent.
            _sending = true;
            UdpSocket.Write(queue.poll());


        }

    }

    /**
     * Restores the highlight of the four link buttons from CCommon.LinkList, which keeps the link
     * state between visits to this screen.
     */
    private void setLinkState() {
        Button btn1 = (Button) findViewById(R.id.btn_Out0_Out1);
        String key1 = btn1.getTag().toString();
        if (CCommon.LinkList.contains(key1)) {
            btn1.setBackgroundResource(R.drawable.btn_chselect);
        }
        Button btn2 = (Button) findViewById(R.id.btn_Out2_Out3);
        String key2 = btn2.getTag().toString();
        if (CCommon.LinkList.contains(key2)) {
            btn2.setBackgroundResource(R.drawable.btn_chselect);
        }
        Button btn3 = (Button) findViewById(R.id.btn_Out4_Out5);
        String key3 = btn3.getTag().toString();
        if (CCommon.LinkList.contains(key3)) {
            btn3.setBackgroundResource(R.drawable.btn_chselect);
        }
        Button btn4 = (Button) findViewById(R.id.btn_Out6_Out7);
        String key4 = btn4.getTag().toString();
        if (CCommon.LinkList.contains(key4)) {
            btn4.setBackgroundResource(R.drawable.btn_chselect);
        }

    }

    /**
     * Builds the wait dialog with a transparent window background and the given text, and keeps it
     * in pDlog so onDeviceCallback can dismiss it.
     */
    private void ShowDialog(String msg) {
        pDlog = new Dialog(this, R.style.progress_dialog);

        pDlog.setContentView(R.layout.dialog);

        pDlog.setCancelable(true);

        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView msgText = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);

        msgText.setText(msg);

        pDlog.show();
    }

    /**
     * Looks up a view from its resource id name, so loops can reach the numbered channel buttons
     * by building their names.
     */
    private View getViewByName(String name) {
        View v = findViewById(getResources().getIdentifier(name, "id", getPackageName()));
        return v;
    }


}
