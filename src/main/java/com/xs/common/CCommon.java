/*
 * Builds the byte frames that read or write a DSP device's settings, and adds small Android view
 * and dialog helpers. The frame builders walk the gain, filter, booster, EQ and delay maps held in
 * a DevMess. Each entry goes through a SerializeUtil call with a function id from CFunIndex, and
 * the frames are returned in a queue in the order they were built. Channel keys have the form
 * "Out" plus a number, and that number becomes the channel id. LinkList, CopyChn and SendLink keep
 * paired channels in step; SendLink writes the copied setting over CsysMess.UdpSocket while
 * CsysMess.Dm is online.
 */
package com.xs.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.ProBooster;
import com.cyvotra.dsp.ProChnPeq;
import com.cyvotra.dsp.ProDelays;
import com.cyvotra.dsp.ProGain;
import com.cyvotra.dsp.ProHlpf;
import com.cyvotra.dsp.ProPeq;
import com.cyvotra.dsp.SerializeUtil;
import com.cyvotra.mode.Delay;
import com.cyvotra.mode.Peq;
import com.xs.view.pad.hf.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class CCommon {
	
    /**
     * Shared, static list of channel pairs written as "first_second", for example "Out0_Out1";
     * SendLink reads it to find a channel's partner.
     */
    public static ArrayList<String> LinkList = new ArrayList<String>();
    
    
	/**
	 * Returns one frame per gain, channel gain, high-pass, low-pass, booster and channel EQ entry,
	 * then a delays frame and a delay-mode frame, in that order. isread chooses GET or SET ids
	 * throughout. Within each map the frames follow that map's iteration order.
	 */
	public static Queue<byte[]> ReadWriteDevice(DevMess dm, boolean isread)
    {
         Queue<byte[]> queue = new LinkedList<byte[]>();
         //读写 设备的 Gain，HP,LP,Delay, PEqAll，ChGain
         byte[] data;
		 // Channel gain, filters and delay mode use the AM ids, while the total gain and booster
		 // frames below use the MCU ids held in MuteId.
		 short FunId = isread ? CFunIndex.PL_FUN_AM_GET : CFunIndex.PL_FUN_AM_SET;//读操作 : 写操作
		 //1.MCU功放模块 总增益
		 short MuteId = isread ? CFunIndex.PL_FUN_MCU_GET : CFunIndex.PL_FUN_MCU_SET;
		 
         Iterator<Map.Entry<String, ProGain>> iter = dm.GainList.entrySet().iterator();


        while (iter.hasNext()) {
            Map.Entry<String, ProGain> entry = iter.next(); 
            ProGain gain = entry.getValue();
            data = SerializeUtil.SeriGain(dm, gain, MuteId);
            queue.add(data);
        }
		 
       //2.路增益
        Iterator<Map.Entry<String, ProGain>> iter1 = dm.ChGainList.entrySet().iterator();
        while (iter1.hasNext()) {
            Map.Entry<String, ProGain> entry = iter1.next();
            ProGain gain = entry.getValue();
            data = SerializeUtil.SeriChGain(dm, gain, FunId);
            queue.add(data);
        }
      //3.HPF  高通滤波
        Iterator<Map.Entry<String, ProHlpf>> iter2 = dm.HpList.entrySet().iterator();
        while (iter2.hasNext()) {
            Map.Entry<String, ProHlpf> entry = iter2.next();
            ProHlpf hlp = entry.getValue();
            data = SerializeUtil.SeriHlp(dm, hlp, FunId);
            queue.add(data);
        }
      //4.LPF
        Iterator<Map.Entry<String, ProHlpf>> iter3 = dm.LpList.entrySet().iterator();
        while (iter3.hasNext()) {
            Map.Entry<String, ProHlpf> entry = iter3.next();
            ProHlpf hlp = entry.getValue();
            data = SerializeUtil.SeriHlp(dm, hlp, FunId);
            queue.add(data);
        }

      //5.功放模块 vpd
        Iterator<Map.Entry<String, ProBooster>> iterbooster = dm.BoosterList.entrySet().iterator();
        while (iterbooster.hasNext()) {
          Map.Entry<String, ProBooster> entry = iterbooster.next();
          ProBooster booster = entry.getValue();
          data = SerializeUtil.SeriBooster(dm, booster, MuteId);
          queue.add(data);
        }
          

      //6.通道EQ
        Iterator<Map.Entry<String, ProPeq[]>> iter4 = dm.PeqList.entrySet().iterator();
        while (iter4.hasNext()) {
            Map.Entry<String, ProPeq[]> entry = iter4.next();
            // "Out3" gives channel 3. A key whose remainder is not a number from -128 to 127 makes
            // parseByte throw NumberFormatException.
            byte n = Byte.parseByte(entry.getKey().replace("Out", ""));
            ProChnPeq ceq = new ProChnPeq();
            // Pindex 0 here, where ReadPreset sets it to the preset being read.
            ceq.Pindex = 0;
            ceq.ChnId = n;
            ProPeq[] peqs = entry.getValue();
            // The band count is stored in a byte, so every band of the channel goes into one
            // frame; a channel with more than 127 bands would wrap to a negative count.
            ceq.Count = (byte)peqs.length;
            ceq.EqList = new Peq[ceq.Count];
            for (int i = 0; i < ceq.Count; i++) {
                ceq.EqList[i] = peqs[i].Peq;
            }
            
            // EQ frames use their own channel PEQ ids rather than the AM ids.
            short funId = isread ? CFunIndex.FUN_CHANNEL_PEQ_GET : CFunIndex.FUN_CHANNEL_PEQ_SET;
            data = SerializeUtil.SeriEqAll(dm, ceq, funId);
            queue.add(data);
        }
        //7.延时
        ProDelays delay = new ProDelays();
        // Delays are sent in one frame for all channels, not one frame per channel.
        delay.Count = (byte)dm.DelayList.size();
        delay.DelayList = new Delay[delay.Count];
        String ex = "Out";
        // Needs keys "Out0" up to "Out" plus (size - 1) with no gaps; a missing key gives null and
        // the .Delay access throws NullPointerException.
        for (int i = 0; i < delay.Count; i++) {
            delay.DelayList[i] = dm.DelayList.get(ex + i).Delay;
        }

        // Only the write path passes true as the last SeriDelays argument; the delay-mode frame
        // always uses the AM ids.
        if (isread) {
            data = SerializeUtil.SeriDelays(dm, delay, CFunIndex.FUN_DELAYS_GET, false);
            queue.add(data);
            data = SerializeUtil.SeriDelayMode(dm, dm.DelayMode, CFunIndex.PL_FUN_AM_GET);
            queue.add(data);
        }
        else {
            data = SerializeUtil.SeriDelays(dm, delay, CFunIndex.FUN_DELAYS_SET, true);
            queue.add(data);
            data = SerializeUtil.SeriDelayMode(dm, dm.DelayMode, CFunIndex.PL_FUN_AM_SET);
            queue.add(data);
        }
        synchronized (queue) {
            queue.notifyAll();
        }

        return queue;
    }

    /**
     * Builds GET frames for delays, channel EQ, channel gain, high-pass, low-pass and delay mode,
     * all tagged with preset pIndex, followed by a preset-load frame. The total gain and booster
     * maps are not included. The preset index on dm and the PresetId on each module are changed
     * only for the time their frame is built and are left at 0 afterwards.
     */
    public static Queue<byte[]> ReadPreset(DevMess dm, byte pIndex)
    {
        Queue<byte[]> queue = new LinkedList<byte[]>();
        byte[] data;
        // Set before any frame is built, so the serializer calls below run with dm's preset index
        // at pIndex; it is set back to 0 at the end.
        dm.setPresetIndex(pIndex);
        ProDelays delay = new ProDelays();
        delay.PresetId = pIndex;
        delay.Count = (byte)dm.DelayList.size();
        delay.DelayList = new Delay[delay.Count];
        String ex = "Out";
        for (int i = 0; i < delay.Count; i++) {
            delay.DelayList[i] = dm.DelayList.get(ex + i).Delay;
        }

        data = SerializeUtil.SeriDelays(dm, delay, CFunIndex.FUN_DELAYS_GET, false);
        queue.add(data);
        Iterator<Map.Entry<String, ProPeq[]>> iter4 = dm.PeqList.entrySet().iterator();
        while (iter4.hasNext()) {
            Map.Entry<String, ProPeq[]> entry = iter4.next();

            byte n = Byte.parseByte(entry.getKey().replace("Out", ""));
            ProChnPeq ceq = new ProChnPeq();
            // Tags the EQ frame with the preset; the other modules carry the preset in
            // Module.PresetId instead.
            ceq.Pindex = pIndex;
            ceq.ChnId = n;
            ProPeq[] peqs = entry.getValue();
            ceq.Count = (byte)peqs.length;
            ceq.EqList = new Peq[ceq.Count];
            for (int i = 0; i < ceq.Count; i++) {
                ceq.EqList[i] = peqs[i].Peq;
            }
            data = SerializeUtil.SeriEqAll(dm, ceq, CFunIndex.FUN_CHANNEL_PEQ_GET);
            queue.add(data);
        }
        Iterator<Map.Entry<String, ProGain>> iter1 = dm.ChGainList.entrySet().iterator();
        while (iter1.hasNext()) {
            Map.Entry<String, ProGain> entry = iter1.next();
            ProGain gain = entry.getValue();
            // The preset id is written into the shared module object just for this call and set
            // back to 0 straight after, so later frames built from it without a preset get 0.
            gain.Module.PresetId = pIndex;
            data = SerializeUtil.SeriChGain(dm, gain, CFunIndex.PL_FUN_AM_GET);
            queue.add(data);
            gain.Module.PresetId = 0;
        }
        Iterator<Map.Entry<String, ProHlpf>> iter2 = dm.HpList.entrySet().iterator();
        while (iter2.hasNext()) {
            Map.Entry<String, ProHlpf> entry = iter2.next();
            ProHlpf hf = entry.getValue();
            hf.Module.PresetId = pIndex;
            data = SerializeUtil.SeriHlp(dm, hf, CFunIndex.PL_FUN_AM_GET);
            queue.add(data);
            hf.Module.PresetId = 0;
        }
        Iterator<Map.Entry<String, ProHlpf>> iter3 = dm.LpList.entrySet().iterator();
        while (iter3.hasNext()) {
            Map.Entry<String, ProHlpf> entry = iter3.next();
            ProHlpf hf = entry.getValue();
            hf.Module.PresetId = pIndex;
            data = SerializeUtil.SeriHlp(dm, hf, CFunIndex.PL_FUN_AM_GET);
            queue.add(data);
            hf.Module.PresetId = 0;
        }
        dm.DelayMode.Module.PresetId = pIndex;
        data = SerializeUtil.SeriDelayMode(dm, dm.DelayMode, CFunIndex.PL_FUN_AM_GET);
        queue.add(data);
        dm.DelayMode.Module.PresetId = 0;
        // Last in the queue, after all the GET frames for this preset. It is built from the global
        // CsysMess.Dm rather than from dm.
        data = SerializeUtil.SeriCallPreset(CsysMess.Dm, pIndex, CFunIndex.PL_FUN_PRESET_LOAD);
        queue.add(data);
        dm.setPresetIndex((byte)0);
        synchronized (queue) {
            queue.notifyAll();
        }

        return queue;
    }

    /**
     * Returns SET frames for one channel: its gain, high-pass, low-pass and all its EQ bands in
     * one frame. chn is a key such as "Out2". If the channel has no entry in PeqList, peqs is null
     * and reading its length throws NullPointerException.
     */
    public static Queue<byte[]> setChData(DevMess dm, String chn)
    {
        Queue<byte[]> queue = new LinkedList<byte[]>();
        byte[] data = SerializeUtil.SeriChGain(dm, dm.ChGainList.get(chn), CFunIndex.PL_FUN_AM_SET);
        queue.add(data);
        data = SerializeUtil.SeriHlp(dm, dm.HpList.get(chn), CFunIndex.PL_FUN_AM_SET);
        queue.add(data);
        data = SerializeUtil.SeriHlp(dm, dm.LpList.get(chn), CFunIndex.PL_FUN_AM_SET);
        queue.add(data);
        // Same "Out" plus number rule as in ReadWriteDevice, for example "Out2" gives 2.
        byte  n = Byte.parseByte(chn.replace("Out", ""));
        ProChnPeq ceq = new ProChnPeq();
        ceq.ChnId = n;
        ProPeq[] peqs = dm.PeqList.get(chn);
        ceq.Count = (byte)peqs.length;
        ceq.EqList = new Peq[ceq.Count];
        for (int i = 0; i < ceq.Count; i++) {
            ceq.EqList[i] = peqs[i].Peq;
        }
        data = SerializeUtil.SeriEqAll(dm, ceq, CFunIndex.FUN_CHANNEL_PEQ_SET);
        queue.add(data);
        synchronized (queue) {
            queue.notifyAll();
        }

        return queue;
    }

    /**
     * Copies gain, high-pass, low-pass and every EQ band from channel schn to channel dchn by
     * Clone, so the two channels do not share setting objects afterwards. Only the model in dm
     * changes; no frame is built or sent.
     */
    public static void CopyChn(DevMess dm, String schn,String dchn)
    {
        dm.ChGainList.get(dchn).Gain = dm.ChGainList.get(schn).Gain.Clone();

        dm.HpList.get(dchn).Hlpf = dm.HpList.get(schn).Hlpf.Clone();
        dm.LpList.get(dchn).Hlpf = dm.LpList.get(schn).Hlpf.Clone();

        // The loop runs over the destination's band count, so the source must have at least that
        // many bands or the index goes out of bounds.
        for (int i = 0; i < dm.PeqList.get(dchn).length; i++) {
            dm.PeqList.get(dchn)[i].Peq = dm.PeqList.get(schn)[i].Peq.Clone();
        }
    }

    /**
     * Measures with UNSPECIFIED specs, where the size argument 0 is ignored, so the view reports
     * the width it wants, even before a layout pass. Calling it overwrites the view's stored
     * measured size.
     */
    public static int getWidth(View view){
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);

        return (view.getMeasuredWidth());
    }

    /**
     * Same as getWidth but returns the measured height.
     */
    public static int getHeight(View view){
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);

        return (view.getMeasuredHeight());
    }

    /**
     * The left margin becomes x; the others stay. The new RelativeLayout params copy only size
     * and margins, so RelativeLayout rules on the old params are dropped.
     */
    public static void  setLayoutX(View view, int x){
        ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(x, margin.topMargin, margin.rightMargin, margin.bottomMargin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Left and top become x and y, and the right and bottom margins are set to 0. As in
     * setLayoutX, the new RelativeLayout params drop any rules that were on the old params.
     */
    public static void  setLayoutXY(View view, int x, int y){
        ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(x, y, 0, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Top becomes y and y is also added to the bottom margin, for example bottom 10 and y 5 give
     * top 5 and bottom 15. Left and right stay, and RelativeLayout rules are dropped as in
     * setLayoutX.
     */
    public static void  setLayoutY(View view, int y){
        ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(margin.leftMargin, y, margin.rightMargin, margin.bottomMargin + y);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Shows a cancelable dialog built from the dialog layout, with text in its loading-message
     * TextView. No reference to the dialog is returned, so it can only be closed by the user
     * cancelling it.
     */
    public static void ShowDialog(Context p, String text){
        Dialog pDlog = new Dialog(p, R.style.progress_dialog);
        pDlog.setContentView(R.layout.dialog);
        pDlog.setCancelable(true);
        // A transparent window background lets only the layout's own drawing show around the
        // content.
        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(text);
        pDlog.show();
    }
    
    
    // 序列化（将object对象转换为byte数组）
    public static byte[] objectToByteArray(Object obj) {
        // Uses standard Java serialization, so obj and everything it refers to must be
        // Serializable.
        byte[] bytes = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            objectOutputStream.flush();

            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException ex) {
            // On failure, including NotSerializableException (a subclass of IOException), it only
            // logs the error and returns null.
            System.err.println("objectToByteArray failed, " + ex);
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException ex) {
                    System.err.println("close objectOutputStream failed, " + ex);
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException ex) {
                    System.err.println("close byteArrayOutputStream failed, " + ex);
                }
            }
        }
        
        return bytes;
    }
    
    // 反序列化（将byte[] 转换成 对象）
    public static Object byteArrayToObject(byte[] bytes) {
        // The result must be cast by the caller. The classes in the stream must be present at
        // runtime, or readObject throws ClassNotFoundException.
        Object obj = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        
        try {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            
            obj = objectInputStream.readObject();
        } catch (Exception ex) {
            // Catches every Exception, including the NullPointerException thrown for null bytes,
            // and then returns null.
            System.err.println("byteArrayToObject failed, " + ex);
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException ex) {
                    System.err.println("close byteArrayInputStream failed, " + ex);
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException ex) {
                    System.err.println("close objectInputStream failed, " + ex);
                }
            }
        }
        
        return obj;
    }
    
	/**
     * Copies the given setting of a channel to its linked channel and sends it to the device when online.
     *
     * @param dm   device data
     * @param type "Eq", "Hp", "Lp" or "Gain"
     * @param chn  source channel
     * @param eqId EQ index, used for "Eq"
     */
    public static void SendLink(DevMess dm, String type, String chn, int eqId){
        // An empty string means no partner was found; the method then returns without changing
        // anything.
        String other = "";
        for (int i = 0; i < LinkList.size(); i++) {
            // Wrapping both strings in underscores matches only whole names: "_Out10_Out2_" does
            // not contain "_Out1_", so Out1 is not matched by that pair. Only the first pair that
            // matches is used.
            if (("_" + LinkList.get(i) + "_").contains("_" + chn + "_")) {
                String[] arr = LinkList.get(i).split("_");
                // Whichever side is not chn becomes the partner, so a pair links its channels both
                // ways.
                if (arr[0].equals(chn)) {
                    other = arr[1];
                } else {
                    other = arr[0];
                }
                break;
            }
        }

        if (other.equals("")) {
            return;
        }

        if (type.equals("Eq")) {
            // Only the band at eqId is copied, and the frame carries just that band.
            dm.PeqList.get(other)[eqId].Peq = dm.PeqList.get(chn)[eqId].Peq.Clone();
            byte[] data = SerializeUtil.SeriEq(CsysMess.Dm, CsysMess.Dm.PeqList.get(other)[eqId], CFunIndex.PL_FUN_AM_SET);
            // The frame is built from CsysMess.Dm's entry for the partner and written only while
            // that device is online.
            if (!CsysMess.Dm.Online) {
                return;
            }
            CsysMess.UdpSocket.Write(data);
        }
        if (type.equals("Hp")) {
            dm.HpList.get(other).Hlpf = dm.HpList.get(chn).Hlpf.Clone();
            byte[] data = SerializeUtil.SeriHlp(CsysMess.Dm, CsysMess.Dm.HpList.get(other), CFunIndex.PL_FUN_AM_SET);
            if (CsysMess.Dm.Online) {
                CsysMess.UdpSocket.Write(data);
            }
        }

        if (type.equals("Lp")) {
            dm.LpList.get(other).Hlpf = dm.LpList.get(chn).Hlpf.Clone();
            byte[] data = SerializeUtil.SeriHlp(CsysMess.Dm, CsysMess.Dm.LpList.get(other), CFunIndex.PL_FUN_AM_SET);
            if (CsysMess.Dm.Online) {
                CsysMess.UdpSocket.Write(data);
            }
        }

        if (type.equals("Gain")) {
            // Only Value and Mute are copied; the partner's Gain object and its other fields stay
            // as they were.
            dm.ChGainList.get(other).Gain.Value = dm.ChGainList.get(chn).Gain.Value;
            dm.ChGainList.get(other).Gain.Mute = dm.ChGainList.get(chn).Gain.Mute;
            byte[] data = SerializeUtil.SeriChGain(CsysMess.Dm, CsysMess.Dm.ChGainList.get(other), CFunIndex.PL_FUN_AM_SET);
            if (CsysMess.Dm.Online){
                CsysMess.UdpSocket.Write(data);
            }
        }

    }
}
