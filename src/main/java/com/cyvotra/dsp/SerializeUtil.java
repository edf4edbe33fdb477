/*
 * Builds and parses the byte frames exchanged with a DSP device: each public Seri method assembles
 * a frame, and each Anal method copies fields out of received bytes into the object it is given.
 * An outgoing frame is the Head byte, the device address, the ProId and FunId shorts, a 2-byte
 * word count, the payload and a 4-byte checksum over the payload. Multi-byte numbers in frames are
 * written little-endian by reversing the big-endian bytes ByteBuffer produces. Most payloads begin
 * with the 4-byte module header from SeriModule, followed by the record from a private helper, and
 * GetLenArr and calculateCRC both count the payload in 4-byte words. Most parsers assume the same
 * 8-byte header, so a field at payload offset n sits at index 8 + n, and multi-byte fields pass
 * through DataOpt.dataValueRollback before ByteBuffer decodes them.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.BaseMode;
import com.cyvotra.mode.Booster;
import com.cyvotra.mode.ChMode;
import com.cyvotra.mode.Delay;
import com.cyvotra.mode.DelayMode;
import com.cyvotra.mode.Gain;
import com.cyvotra.mode.Hlpf;
import com.cyvotra.mode.Peq;
import com.cyvotra.mode.Preset;
import com.xs.common.DataOpt;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class SerializeUtil {

    /**
     * Start-of-frame byte, written first in every frame; some builders add it with list.add and
     * others with Arrays.asList, and both give the same single byte.
     */
    private static Byte Head = (byte) 0x55;

    /*
        Function: SeriPreset
        Name: SeriPreset
        Description: 序列化Preset对象
    */
    private static ArrayList<Byte> SeriPreset(Preset ps) {
        // Produces a 4-byte record: Unuse1 as a little-endian short, then Index and Unuse2 as
        // single bytes.
        ArrayList<Byte> list = new ArrayList<Byte>();
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.putShort(ps.Unuse1);
        byte[] buf = bbuf.array();

        // ByteBuffer writes big-endian, so walking the array backwards yields little-endian; for
        // example 0x0102 is emitted as 02 01. The same reversal loop recurs throughout this class.
        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        list.add(ps.Index);
        list.add(ps.Unuse2);
        return list;
    }

    /*
        Function: SeriModule
        Name: SeriModule
        Description: 序列化Module对象
    */
    private static ArrayList<Byte> SeriModule(com.cyvotra.mode.Module md) {
        // Produces the 4-byte module header that opens most payloads: Index as a little-endian
        // short, then PresetId and Unuse2. Because it is 4 bytes, parsers that skip it start
        // reading the record at frame index 12.
        ArrayList<Byte> list = new ArrayList<Byte>();
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.putShort(md.Index);
        byte[] buf = bbuf.array();

        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        list.add(md.PresetId);
        list.add(md.Unuse2);
        return list;
    }

    /*
        Function: SeriBaseMode
        Name: SeriBaseMode
        Description: 序列化BaseMode对象
    */
    private static ArrayList<Byte> SeriBaseMode(BaseMode db) {
        // Produces the 4 bytes that follow Head and the address: ProId, then FunId, each a
        // little-endian short. Together with the 2 length bytes this makes every frame header 8
        // bytes long.
        ArrayList<Byte> list = new ArrayList<Byte>();
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.putShort(db.ProId);
        byte[] buf = bbuf.array();

        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        ByteBuffer bbuf1 = ByteBuffer.allocate(2);
        bbuf1.putShort(db.FunId);
        byte[] buf1 = bbuf1.array();

        for (int t = buf1.length - 1; t >= 0; t--) {
            list.add(buf1[t]);
        }

        return list;
    }

    /*
        Function: SeriGain
        Name: SeriGain
        Description: 序列化Gain对象
    */
    private static ArrayList<Byte> SeriGain(Gain gain) {
        // Produces an 8-byte record: the IEEE 754 bits of the float Value, little-endian, then
        // Mute, Phase and two spare bytes. For 1.0f the bits are 0x3F800000, written 00 00 80 3F.
        ArrayList<Byte> list = new ArrayList<Byte>();
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf.putFloat(gain.Value);
        byte[] buf = bbuf.array();

        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        list.add(gain.Mute);
        list.add(gain.Phase);
        list.add(gain.Unuse1);
        list.add(gain.Unuse2);
        return list;
    }

    /*
        Function: SeriGain
        Name: SeriGain
        Description: 发送Gain数据
    */
    public static byte[] SeriGain(DevMess dm, ProGain gain, short funId) {
        // Builds a 24-byte frame: 6 header bytes, 2 length bytes, a 12-byte payload (4-byte module
        // header plus 8-byte gain record) and 4 checksum bytes. The payload is 3 words, so the
        // length field is 03 00.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.addAll(Arrays.asList(Head));
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        // Only FunId is replaced with the caller's value; ProId comes from the device's BaseMode.
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        ArrayList<Byte> md = SeriModule(gain.Module);
        datalist.addAll(md);

        ArrayList<Byte> gn = SeriGain(gain.Gain);
        datalist.addAll(gn);

        // Length counts 4-byte words, not bytes; integer division drops any remainder, so payloads
        // must stay multiples of 4 or their tail falls outside both the length and the checksum.
        short len = (short) (datalist.size() / 4);
        list.addAll(GetLenArr(len));

        list.addAll(datalist);

        // The checksum covers only the payload words, not the header or length bytes, and is
        // appended after the payload.
        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
        Function: SeriChGain
        Name: SeriChGain
        Description: 序列化ChGain数据
    */
    public static byte[] SeriChGain(DevMess dm, ProGain gain, short funId) {
        // Lays out the frame exactly as the public SeriGain does, 24 bytes with a 3-word payload,
        // so the funId passed in is what sets the two requests apart.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.addAll(Arrays.asList(Head));
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        ArrayList<Byte> md = SeriModule(gain.Module);
        datalist.addAll(md);

        ArrayList<Byte> gn = SeriGain(gain.Gain);
        datalist.addAll(gn);

        short len = (short) (datalist.size() / 4);
        list.addAll(GetLenArr(len));

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
       Function: AnalGain
       Name: AnalGain
       Description: 解析Gain数据
   */
    public static void AnalGain(byte[] data, ProGain gain) {
        // Index 12 skips the 8-byte header and the 4-byte module header, so the record is read in
        // the order SeriGain writes it: Value at 12 to 15, then Mute, Phase, Unuse1 and Unuse2 at
        // 16 to 19. data must hold at least 20 bytes or the copy or indexing throws.
        int offset = 12;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(data, offset, barr, 0, 4);

        byte[] barr1 = DataOpt.dataValueRollback(barr);

        bbuf.put(barr1);
        // Rewinding is needed because put leaves the position at 4, where getFloat would find no
        // bytes remaining and throw; every parser below repeats this step.
        bbuf.position(0);
        gain.Gain.Value = bbuf.getFloat();

        offset = offset + 4;
        gain.Gain.Mute = data[offset];

        offset = offset + 1;
        gain.Gain.Phase = data[offset];

        offset = offset + 1;
        gain.Gain.Unuse1 = data[offset];

        offset = offset + 1;
        gain.Gain.Unuse2 = data[offset];
    }

    /*
        Function: SeriHlp
        Name: SeriHlp
        Description: 序列化Hlp数据
    */
    private static ArrayList<Byte> SeriHlp(Hlpf hlp) {
        // Produces an 8-byte record: Fc as a little-endian int, then Type, Bypass and two spare
        // bytes. Fc 1000 (0x3E8) is written E8 03 00 00.
        ArrayList<Byte> list = new ArrayList<Byte>();

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf.putInt(hlp.Fc);
        byte[] buf = bbuf.array();

        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        list.add(hlp.Type);
        list.add(hlp.Bypass);
        list.add(hlp.Unuse1);
        list.add(hlp.Unuse2);
        return list;
    }

    /*
        Function: SeriHlp
        Name: SeriHlp
        Description: 发送Hlp数据
    */
    public static byte[] SeriHlp(DevMess dm, ProHlpf hlp, short funId) {
        // Builds a 24-byte frame whose 12-byte payload is the module header plus the 8-byte filter
        // record, so the length field is 03 00.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.addAll(Arrays.asList(Head));
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        ArrayList<Byte> md = SeriModule(hlp.Module);
        datalist.addAll(md);

        ArrayList<Byte> gn = SeriHlp(hlp.Hlpf);
        datalist.addAll(gn);

        short len = (short) (datalist.size() / 4);
        list.addAll(GetLenArr(len));

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
      Function: AnalHlp
      Name: AnalHlp
      Description: 解析Hlpf数据
  */
    public static void AnalHlp(byte[] data, ProHlpf hlp) {
        // Mirrors SeriHlp from index 12: Fc from bytes 12 to 15 as an int, then Type, Bypass,
        // Unuse1 and Unuse2 from 16 to 19.
        int offset = 12;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(data, offset, barr, 0, 4);

        byte[] barr1 = DataOpt.dataValueRollback(barr);

        bbuf.put(barr1);
        bbuf.position(0);
        hlp.Hlpf.Fc = bbuf.getInt();

        offset = offset + 4;
        hlp.Hlpf.Type = data[offset];

        offset = offset + 1;
        hlp.Hlpf.Bypass = data[offset];

        offset = offset + 1;
        hlp.Hlpf.Unuse1 = data[offset];

        offset = offset + 1;
        hlp.Hlpf.Unuse2 = data[offset];
    }


    /*
        Function: SeriEq
        Name: SeriEq
        Description: 序列化Eq数据
    */
    private static ArrayList<Byte> SeriEq(Peq eq) {
        // Produces the 16-byte Peq record: Fc as a little-endian int, Gain and Q as little-endian
        // floats, then Type, Bypass and two spare bytes. SeriEqAll repeats this record once per
        // array element.
        ArrayList<Byte> list = new ArrayList<Byte>();

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf.putInt(eq.Fc);
        byte[] buf = bbuf.array();

        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        bbuf = ByteBuffer.allocate(4);
        bbuf.putFloat(eq.Gain);
        byte[] bug = bbuf.array();

        for (int t = bug.length - 1; t >= 0; t--) {
            list.add(bug[t]);
        }

        ByteBuffer bbuf1 = ByteBuffer.allocate(4);
        bbuf1.putFloat(eq.Q);
        byte[] buq = bbuf1.array();

        for (int t = buq.length - 1; t >= 0; t--) {
            list.add(buq[t]);
        }

        list.add(eq.Type);
        list.add(eq.Bypass);
        list.add(eq.Unused1);
        list.add(eq.Unused2);

        return list;
    }

    /*
        Function: SeriEq
        Name: SeriEq
        Description: 发送Eq数据
    */
    public static byte[] SeriEq(DevMess dm, ProPeq eq, short funId) {
        // The payload is the module header plus one 16-byte Peq record, 20 bytes or 5 words,
        // giving a 32-byte frame.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.addAll(Arrays.asList(Head));
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        ArrayList<Byte> md = SeriModule(eq.Module);
        datalist.addAll(md);

        ArrayList<Byte> gn = SeriEq(eq.Peq);
        datalist.addAll(gn);

        short len = (short) (datalist.size() / 4);
        list.addAll(GetLenArr(len));

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
        Function: SeriEqAll
        Name: SeriEqAll
        Description: 发送All Eq数据
    */
    public static byte[] SeriEqAll(DevMess dm, ProChnPeq ceq, short funId) {
        // Instead of a module header, the payload opens with the four bytes Pindex, ChnId, Count
        // and Unused2, followed by one 16-byte record per EqList element. The record count comes
        // from EqList.length while Count is copied as given; with 10 elements the payload is 4 +
        // 160 = 164 bytes and the length field holds 41.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.addAll(Arrays.asList(Head));
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        datalist.add(ceq.Pindex);
        datalist.add(ceq.ChnId);
        datalist.add(ceq.Count);
        datalist.add(ceq.Unused2);

        //add eq
        for (int i = 0; i < ceq.EqList.length; i++) {
            ArrayList<Byte> gn = SeriEq(ceq.EqList[i]);
            datalist.addAll(gn);
        }

        short len = (short) (datalist.size() / 4);
        list.addAll(GetLenArr(len));

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
     Function: AnalEq
     Name: AnalEq
     Description: 解析Peq数据
 */
    public static void AnalEq(byte[] data, ProPeq peq) {
        // Reads from index 0, not 12, so data must start at the 16-byte Peq record itself: Fc at 0
        // to 3, Gain at 4 to 7, Q at 8 to 11, then Type, Bypass, Unused1 and Unused2 at 12 to 15.
        int offset = 0;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(data, offset, barr, 0, 4);

        barr = DataOpt.dataValueRollback(barr);

        bbuf.put(barr);
        bbuf.position(0);
        peq.Peq.Fc = bbuf.getInt();

        // A fresh 4-byte buffer and array for each field means each put starts at position 0 and
        // fills the buffer exactly.
        bbuf = ByteBuffer.allocate(4);
        barr = new byte[4];
        offset = offset + 4;
        System.arraycopy(data, offset, barr, 0, 4);

        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        peq.Peq.Gain = bbuf.getFloat();

        bbuf = ByteBuffer.allocate(4);
        barr = new byte[4];
        offset = offset + 4;
        System.arraycopy(data, offset, barr, 0, 4);

        byte[] barr1 = DataOpt.dataValueRollback(barr);
        bbuf.put(barr1);
        bbuf.position(0);
        peq.Peq.Q = bbuf.getFloat();

        offset = offset + 4;
        peq.Peq.Type = data[offset];

        offset = offset + 1;
        peq.Peq.Bypass = data[offset];

        offset = offset + 1;
        peq.Peq.Unused1 = data[offset];

        offset = offset + 1;
        peq.Peq.Unused2 = data[offset];
    }

    /*
        Function: SeriBooster
        Name: SeriBooster
        Description: 序列化Booster数据
    */
    private static ArrayList<Byte> SeriBooster(Booster booster) {
        // Produces a 4-byte record holding only the float Value, little-endian.
        ArrayList<Byte> list = new ArrayList<Byte>();
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf.putFloat(booster.Value);
        byte[] buf = bbuf.array();

        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        return list;
    }

    /*
        Function: SeriBooster
        Name: SeriBooster
        Description: 序列化Booster数据
    */
    public static byte[] SeriBooster(DevMess dm, ProBooster booster, short funId) {
        // The payload is the module header plus the 4-byte value, 8 bytes or 2 words, so the frame
        // is 20 bytes with length field 02 00.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.addAll(Arrays.asList(Head));
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        ArrayList<Byte> md = SeriModule(booster.Module);
        datalist.addAll(md);

        ArrayList<Byte> gn = SeriBooster(booster.Booster);
        datalist.addAll(gn);

        short len = (short) (datalist.size() / 4);
        list.addAll(GetLenArr(len));

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
      Function: AnalBooster
      Name: AnalBooster
      Description: 解析Booster数据
  */
    public static void AnalBooster(byte[] data, ProBooster booster) {
        // Reads only the float at bytes 12 to 15, after the header and module header; no other
        // booster field is set.
        int offset = 12;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(data, offset, barr, 0, 4);

        byte[] barr1 = DataOpt.dataValueRollback(barr);

        bbuf.put(barr1);
        bbuf.position(0);
        booster.Booster.Value = bbuf.getFloat();
    }

    /*
        Function: SeriDelay
        Name: SeriDelay
        Description: 序列化Delay数据
    */
    private static ArrayList<Byte> SeriDelay(Delay delay) {
        // Produces the 8-byte delay record: Value as a little-endian float, then Bypass and three
        // spare bytes. SeriDelays and AnalDelays step through delays with this same 8-byte stride.
        ArrayList<Byte> list = new ArrayList<Byte>();
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf.putFloat(delay.Value);
        byte[] buf = bbuf.array();

        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        list.add(delay.Bypass);
        list.add(delay.Unuse1);
        list.add(delay.Unuse2);
        list.add(delay.Unuse3);

        return list;
    }

    /*
        Function: SeriDelay
        Name: SeriDelay
        Description: 发送Delay数据
    */
    public static byte[] SeriDelay(DevMess dm, ProDelay delay, short funId) {
        // The payload is the module header plus one delay record, 12 bytes or 3 words, giving a
        // 24-byte frame.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.add(Head);
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        ArrayList<Byte> md = SeriModule(delay.Module);
        datalist.addAll(md);

        ArrayList<Byte> gn = SeriDelay(delay.Delay);
        datalist.addAll(gn);

        short len = (short) (datalist.size() / 4);
        list.addAll(GetLenArr(len));

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
     Function:  AnalDelay
     Name: AnalDelay
     Description: 解析Delay数据
 */
    public static void AnalDelay(byte[] data, ProDelay delay) {
        // Mirrors SeriDelay from index 12: Value at 12 to 15, then Bypass, Unuse1, Unuse2 and
        // Unuse3 at 16 to 19.
        int offset = 12;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(data, offset, barr, 0, 4);

        byte[] barr1 = DataOpt.dataValueRollback(barr);

        bbuf.put(barr1);
        bbuf.position(0);
        delay.Delay.Value = bbuf.getFloat();

        offset = offset + 4;
        delay.Delay.Bypass = data[offset];

        offset = offset + 1;
        delay.Delay.Unuse1 = data[offset];

        offset = offset + 1;
        delay.Delay.Unuse2 = data[offset];

        offset = offset + 1;
        delay.Delay.Unuse3 = data[offset];
    }

    /*
        Function: SeriDelays
        Name: SeriDelays
        Description: 发送Delays数据
    */
    public static byte[] SeriDelays(DevMess dm, ProDelays delay, short funId, boolean write) {
        // The payload opens with PresetId, Count and two spare bytes instead of a module header,
        // so it is always at least one word.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.addAll(Arrays.asList(Head));
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        datalist.add(delay.PresetId);
        datalist.add(delay.Count);
        datalist.add(delay.Unused1);
        datalist.add(delay.Unused2);

        // With write false, only that 4-byte word is sent, with length 01 00. With write true,
        // Count delay records follow, so DelayList needs at least Count entries; Count 4 gives 4 +
        // 32 = 36 bytes and a length of 9, and a negative Count adds none.
        if (write) {
            for (int i = 0; i < delay.Count; i++) {
                ArrayList<Byte> gn = SeriDelay(delay.DelayList[i]);
                datalist.addAll(gn);
            }
        }

        short len = (short) (datalist.size() / 4);
        list.addAll(GetLenArr(len));

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
         Function: AnalDelays
         Name: AnalDelays
         Description: 解析所有Delay数据
     */
    public static void AnalDelays(byte[] data, DevMess dm) {
        // Index 8 holds PresetId in the layout SeriDelays writes; the pre-increment reads the
        // count from index 9.
        int offset = 8;

        byte count = data[++offset];
        String ex = "Out";

        // Moving from 9 to 12 skips the two spare bytes, so the first 8-byte record starts right
        // after the 4-byte prefix.
        offset = offset + 3;

        int len = 8;
        for (int i = 0; i < count; i++) {
            // Records are matched by position to the keys Out0, Out1 and so on in dm.DelayList, so
            // a key must be present for each i below count.
            String key = ex + i;

            byte[] m_delayArray = new byte[len];

            // Record i starts at 12 + 8i; record 2, for example, is copied from bytes 28 to 35.
            int skip = i * len;
            System.arraycopy(data, skip + offset, m_delayArray, 0, len);

            int offset_1 = 0;

            ByteBuffer bbuf = ByteBuffer.allocate(4);
            byte[] barr = new byte[4];
            System.arraycopy(m_delayArray, offset_1, barr, 0, 4);

            byte[] barr1 = DataOpt.dataValueRollback(barr);

            bbuf.put(barr1);
            bbuf.position(0);
            dm.DelayList.get(key).Delay.Value = bbuf.getFloat();

            offset_1 = offset_1 + 4;
            dm.DelayList.get(key).Delay.Bypass = m_delayArray[offset_1];

            offset_1 = offset_1 + 1;
            dm.DelayList.get(key).Delay.Unuse1 = m_delayArray[offset_1];

            offset_1 = offset_1 + 1;
            dm.DelayList.get(key).Delay.Unuse2 = m_delayArray[offset_1];

            offset_1 = offset_1 + 1;
            dm.DelayList.get(key).Delay.Unuse3 = m_delayArray[offset_1];
        }
    }

    /*
        Function: SeriChMode
        Name: SeriChMode
        Description: 序列化ChMode数据
    */
    private static ArrayList<Byte> SeriChMode(ChMode mode) {
        // Produces four single bytes, Chn, Site, Side and Speaker, which need no reordering.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.add(mode.Chn);
        list.add(mode.Site);
        list.add(mode.Side);
        list.add(mode.Speaker);
        return list;
    }

    /*
        Function: SeriChMode
        Name: SeriChMode
        Description: 发送ChMode数据
    */
    public static byte[] SeriChMode(DevMess dm, ProChMode mode, short funId) {
        // The payload is the module header plus these 4 bytes, 8 bytes or 2 words.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.add(Head);
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        ArrayList<Byte> md = SeriModule(mode.Module);
        datalist.addAll(md);

        ArrayList<Byte> gn = SeriChMode(mode.ChMode);
        datalist.addAll(gn);

        short len = (short) (datalist.size() / 4);
        list.addAll(GetLenArr(len));

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
         Function: SeriDelayMode
         Name: SeriDelayMode
         Description: 序列化DelayMode数据
     */
    private static ArrayList<Byte> SeriDelayMode(DelayMode mode) {
        // Produces 8 bytes: Mode as a little-endian int, then PX and PY as little-endian shorts.
        ArrayList<Byte> list = new ArrayList<Byte>();
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf.putInt(mode.Mode);
        byte[] buf = bbuf.array();

        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        // A new 2-byte buffer is needed because the first buffer is already full after putInt, and
        // putShort into it would overflow.
        bbuf = ByteBuffer.allocate(2);
        bbuf.putShort(mode.PX);
        buf = bbuf.array();

        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        bbuf = ByteBuffer.allocate(2);
        bbuf.putShort(mode.PY);
        buf = bbuf.array();

        for (int t = buf.length - 1; t >= 0; t--) {
            list.add(buf[t]);
        }

        return list;
    }

    /*
        Function: SeriDelayMode
        Name: SeriDelayMode
        Description: 发送DelayMode数据
    */
    public static byte[] SeriDelayMode(DevMess dm, ProDelayMode mode, short funId) {
        // The payload is the module header plus the 8-byte record, 16 bytes or 4 words.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.add(Head);
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        ArrayList<Byte> md = SeriModule(mode.Module);
        datalist.addAll(md);

        ArrayList<Byte> gn = SeriDelayMode(mode.DelayMode);
        datalist.addAll(gn);

        short len = (short) (datalist.size() / 4);
        list.addAll(GetLenArr(len));

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
        Function: AnalDelayMode
        Name: AnalDelayMode
        Description: 解析DelayMode数据
    */
    public static void AnalDelayMode(byte[] recdata, ProDelayMode mode) {
        // Mirrors SeriDelayMode from index 12: Mode at 12 to 15, PX at 16 to 17 and PY at 18 to
        // 19, each read through a fresh buffer sized to its field.
        int offset = 12;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);

        byte[] barr1 = DataOpt.dataValueRollback(barr);

        bbuf.put(barr1);
        bbuf.position(0);
        mode.DelayMode.Mode = bbuf.getInt();

        bbuf = ByteBuffer.allocate(2);
        barr1 = new byte[2];
        offset = offset + 4;
        System.arraycopy(recdata, offset, barr1, 0, 2);

        barr1 = DataOpt.dataValueRollback(barr1);

        bbuf.put(barr1);
        bbuf.position(0);
        mode.DelayMode.PX = bbuf.getShort();

        bbuf = ByteBuffer.allocate(2);
        barr1 = new byte[2];
        offset = offset + 2;
        System.arraycopy(recdata, offset, barr1, 0, 2);

        barr1 = DataOpt.dataValueRollback(barr1);

        bbuf.put(barr1);
        bbuf.position(0);
        mode.DelayMode.PY = bbuf.getShort();
    }

    /*
        Function: SeriGetPreset
        Name: SeriGetPreset
        Description: 发送读取sys数据
    */
    public static byte[] SeriGetPreset(DevMess dm, short funId) {
        // Sends a request with no payload: 6 header bytes, then two zero bytes for the length and
        // four zero bytes for the checksum, 12 bytes in all.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.add(Head);
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        // These zeros are what GetLenArr(0) and calculateCRC with size 0 would produce, since the
        // empty sum is 0 and ~0 + 1 is 0.
        list.addAll(Arrays.asList((byte) 0, (byte) 0));
        list.addAll(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 0));

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
        Function: SeriSavePreset
        Name: SeriSavePreset
        Description: 发送保存预设
    */
    public static byte[] SeriSavePreset(DevMess dm, int pIndex, String name) {
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.add(Head);
        list.add(dm.DevInf.Address);

        //FunId
        BaseMode db = dm.BaseMode.Clone();
        // Unlike the other builders, the function id is fixed to CFunIndex.PL_FUN_PRESET_SAVE
        // rather than passed in.
        db.FunId = CFunIndex.PL_FUN_PRESET_SAVE;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        //Index
        ByteBuffer Indexbuf = ByteBuffer.allocate(4);
        Indexbuf.putInt(pIndex);
        byte[] bindex = Indexbuf.array();

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        // The preset index goes first as a little-endian int, so index 3 is sent as 03 00 00 00.
        for (int t = bindex.length - 1; t >= 0; t--) {
            datalist.add(bindex[t]);
        }


        //Preset Name
        byte[] srtbyte = name.getBytes();
        // The name always fills exactly 20 bytes, taken from getBytes in the platform default
        // charset: longer names are cut after byte 20 and shorter ones are zero-padded, so a
        // 4-byte name is followed by 16 zeros.
        int len = 20;
        for (int i = 0; i < len; i++) {
            if (i < srtbyte.length)
                datalist.add(srtbyte[i]);
            else
                datalist.add((byte) 0);
        }

        // 4 index bytes plus 20 name bytes give 6 words, length field 06 00.
        short len1 = (short) (datalist.size() / 4);
        ArrayList<Byte> lenarr = GetLenArr(len1);
        list.addAll(lenarr);

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len1);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
        Function: SeriCallPreset
        Name: SeriCallPreset
        Description: 发送预设调用
    */
    public static byte[] SeriCallPreset(DevMess dm, int pIndex, short funId) {
        // The payload is only the preset index as a little-endian int, so the length is 1 and the
        // checksum is the negated index; index 2 gives checksum bytes FE FF FF FF.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.add(Head);
        list.add(dm.DevInf.Address);

        //FunId
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        //Index
        ByteBuffer Indexbuf = ByteBuffer.allocate(4);
        Indexbuf.putInt(pIndex);
        byte[] bindex = Indexbuf.array();

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        for (int t = bindex.length - 1; t >= 0; t--) {
            datalist.add(bindex[t]);
        }

        short len1 = (short) (datalist.size() / 4);
        ArrayList<Byte> lenarr = GetLenArr(len1);
        list.addAll(lenarr);

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len1);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
        Function: SeriInputConfig
        Name: SeriInputConfig
        Description: 发送输入信号配置
    */
    public static byte[] SeriInputConfig(DevMess dm, short funId, ProInputConfig incfg) {
        // The payload is two little-endian ints, Index then Mode, 8 bytes or 2 words, with no
        // module header.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.addAll(Arrays.asList(Head));
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        //Index
        ByteBuffer Indexbuf = ByteBuffer.allocate(4);
        Indexbuf.putInt(incfg.Index);
        byte[] bindex = Indexbuf.array();

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        for (int t = bindex.length - 1; t >= 0; t--) {
            datalist.add(bindex[t]);
        }

        //Mode
        Indexbuf = ByteBuffer.allocate(4);
        Indexbuf.putInt(incfg.Mode);
        bindex = Indexbuf.array();

        for (int t = bindex.length - 1; t >= 0; t--) {
            datalist.add(bindex[t]);
        }

        short len = (short) (datalist.size() / 4);
        ArrayList<Byte> lenarr = GetLenArr(len);
        list.addAll(lenarr);

        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
        Function: SeriOnlineTest
        Name: SeriOnlineTest
        Description: 发送OnlineTest
    */
    public static byte[] SeriOnlineTest(DevMess dm, short funId) {
        // Same 12-byte empty-payload shape as SeriGetPreset, with zero length and zero checksum;
        // only funId differs.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.add(Head);
        list.add(dm.DevInf.Address);

        //FunId
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        list.addAll(Arrays.asList((byte) 0, (byte) 0));
        list.addAll(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 0));

        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
        Function: SeriPresetName
        Name: SeriPresetName
        Description: 发送读取Preset Name
    */

    public static byte[] SeriPresetName(DevMess dm, short funId, int pIndex) {
        // Request laid out like a preset save, with the index as a little-endian int followed by
        // 20 name bytes, but every name byte is zero.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.addAll(Arrays.asList(Head));
        list.add(dm.DevInf.Address);

        //FunId
        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        // Only the index and the length of bufName are used from this object; its chars are not
        // serialized.
        ProPresetSave preset = new ProPresetSave();
        preset.Index = pIndex;
        preset.bufName = new char[20];

        //Index
        ByteBuffer Indexbuf = ByteBuffer.allocate(4);
        Indexbuf.putInt(preset.Index);
        byte[] bindex = Indexbuf.array();

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        for (int t = bindex.length - 1; t >= 0; t--) {
            datalist.add(bindex[t]);
        }

        //Name
        for (int t = 0; t < preset.bufName.length; t++) {
            datalist.add((byte) 0x00);
        }

        // 4 + 20 bytes give 6 words, and since the zero name words add nothing, the checksum
        // equals the negated index.
        short len = (short) (datalist.size() / 4);
        ArrayList<Byte> lenarr = GetLenArr(len);
        list.addAll(lenarr);
        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }


    /*
        Function: AnalDevInfo
        Name: AnalDevInfo
        Description: 解析设备信息
    */
    public static void AnalDevInfo(byte[] recdata, ProDevInf devinf) {
        // Reads a fixed layout after the 8-byte header: ProId at 8 to 9, Address at 10, the two
        // unused bytes at 11 and 12, then the firmware fields from 13.
        int offset = 8;

        ByteBuffer bbuf = ByteBuffer.allocate(2);
        byte[] barr = new byte[2];
        System.arraycopy(recdata, offset, barr, 0, 2);

        barr = DataOpt.dataValueRollback(barr);

        bbuf.put(barr);
        bbuf.position(0);
        devinf.ProId = bbuf.getShort();

        offset = offset + 2;
        devinf.Address = recdata[offset];

        offset = offset + 1;
        devinf.Unused = recdata[offset];

        offset = offset + 1;
        devinf.Unused1 = recdata[offset];

        offset = offset + 1;
        // Firmware has three parts, single bytes at 13 and 14 and a short at 15 to 16, joined with
        // dots, so 1, 2 and 10 give 1.2.10. The bytes are signed, so values above 127 print as
        // negative numbers.
        Byte v1 = recdata[offset];

        offset = offset + 1;
        Byte v2 = recdata[offset];

        bbuf = ByteBuffer.allocate(2);
        barr = new byte[2];
        // The pre-increment moves offset to 15 before the copy and leaves it there, so the date
        // read below adds 2 to reach 17.
        System.arraycopy(recdata, ++offset, barr, 0, 2);

        barr = DataOpt.dataValueRollback(barr);

        bbuf.put(barr);
        bbuf.position(0);
        Short v3 = bbuf.getShort();

        devinf.Firmware = v1.toString() + "." + v2.toString() + "." + v3.toString();

        //Date
        byte[] bdate = new byte[2];
        // offset becomes 17: the year is the short at 17 to 18, the month is at 19 and the day at
        // 20.
        System.arraycopy(recdata, offset += 2, bdate, 0, 2);
        bdate = DataOpt.dataValueRollback(bdate);

        ByteBuffer bbuf1 = ByteBuffer.allocate(2);
        bbuf1.put(bdate);
        bbuf1.position(0);

        Short year = bbuf1.getShort();

        offset = offset + 2;
        Byte month = recdata[offset];

        offset = offset + 1;
        Byte day = recdata[offset];

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The three numbers are joined with hyphens and parsed with the yyyy-MM-dd pattern; if
        // parsing throws, the stack trace is printed and FirDate keeps its previous value.
        String date = year.toString() + "-" + month.toString() + "-" + day.toString();

        try {
            devinf.FirDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Sn
        byte[] bsn = new byte[4];
        // The serial number is two ints, bytes 21 to 24 and 25 to 28, printed in decimal and
        // concatenated, so 12 and 345 give 12345; recdata must therefore hold at least 29 bytes.
        System.arraycopy(recdata, ++offset, bsn, 0, 4);
        barr = DataOpt.dataValueRollback(bsn);

        ByteBuffer bbuf2 = ByteBuffer.allocate(4);
        bbuf2.put(barr);
        bbuf2.position(0);
        int sn1 = bbuf2.getInt();

        System.arraycopy(recdata, offset + 4, barr, 0, 4);
        byte[] barr1 = DataOpt.dataValueRollback(barr);

        ByteBuffer bbuf3 = ByteBuffer.allocate(4);
        bbuf3.put(barr1);
        bbuf3.position(0);
        int sn2 = bbuf3.getInt();

        devinf.DevSN = String.valueOf(sn1) + String.valueOf(sn2);
    }

    // Each bit of flagbit becomes one PresetFlag entry
    public static void JudgeBits(int flagbit, DevMess dm) {
        // Entry i gets bit i of flagbit as 0 or 1, so flagbit 5 (binary 101) sets entries 0 and 2
        // to 1 and the rest to 0. Java uses only the low five bits of a shift count, so entries
        // from index 32 onward would repeat bits 0 onward.
        int j = 0x01;

        for (int i = 0; i < dm.PresetFlag.length; i++) {
            int bit = flagbit >> (i);
            int value = bit & j;

            dm.PresetFlag[i] = (byte) value;
        }
    }

    /*
         Function: AnalPresetFlag
         Name: AnalPresetFlag
         Description: 解析预设信息
     */
    public static void AnalPresetFlag(byte[] recdata, DevMess dm) {
        // Reads three consecutive ints after the header: the boot preset at 8 to 11, a bit mask at
        // 12 to 15 that JudgeBits spreads over dm.PresetFlag, and the current preset at 16 to 19.
        int offset = 8;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);

        barr = DataOpt.dataValueRollback(barr);

        bbuf.put(barr);
        bbuf.position(0);
        dm.setBootPreset(bbuf.getInt());

        barr = new byte[4];
        offset = offset + 4;
        System.arraycopy(recdata, offset, barr, 0, 4);

        bbuf = ByteBuffer.allocate(4);
        barr = DataOpt.dataValueRollback(barr);

        bbuf.put(barr);
        bbuf.position(0);
        int flag = bbuf.getInt();

        JudgeBits(flag, dm);

        bbuf = ByteBuffer.allocate(4);
        barr = new byte[4];

        offset = offset + 4;
        System.arraycopy(recdata, offset, barr, 0, 4);

        byte[] barr1 = DataOpt.dataValueRollback(barr);

        bbuf.put(barr1);
        bbuf.position(0);
        dm.setCurrPreset(bbuf.getInt());
    }

    /*
        Function: AnalPresetName
        Name: AnalPresetName
        Description: 解析预设Name
    */
    public static void AnalPresetName(byte[] recdata, ProPresetSave preset) {
        // Reads the index at 8 to 11 and the 20-byte name at 12 to 31, the same payload shape
        // SeriSavePreset sends.
        int offset = 8;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);
        byte[] barr1 = DataOpt.dataValueRollback(barr);

        bbuf.put(barr1);
        bbuf.position(0);
        preset.Index = bbuf.getInt();

        //Chars
        barr1 = new byte[20];
        System.arraycopy(recdata, offset + 4, barr1, 0, 20);
        // The name is decoded as UTF-8, so zero padding bytes come back as NUL characters inside
        // bufName.
        preset.bufName = getChars(barr1);
    }

    /*
        Function: AnalInputConfig
        Name: AnalInputConfig
        Description: 解析输入配置
    */
    public static void AnalInputConfig(byte[] recdata, ProInputConfig incfg) {
        // Reads Index at 8 to 11 and Mode at 12 to 15, the two-int payload SeriInputConfig sends.
        int offset = 8;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);
        barr = DataOpt.dataValueRollback(barr);

        bbuf.put(barr);
        bbuf.position(0);
        incfg.Index = bbuf.getInt();

        System.arraycopy(recdata, offset + 4, barr, 0, 4);
        bbuf = ByteBuffer.allocate(4);
        byte[] barr1 = DataOpt.dataValueRollback(barr);

        bbuf.put(barr1);
        bbuf.position(0);
        incfg.Mode = bbuf.getInt();
    }

    /*
        Function: AnalAck
        Name: AnalAck
        Description: 解析Ack
    */
    public static void AnalAck(byte[] recdata, ProAck ack) {
        // The int at 8 to 11 goes straight into ByteBuffer without DataOpt.dataValueRollback, so
        // Err is decoded big-endian in the byte order it arrived.
        int offset = 8;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);

        bbuf.put(barr);
        bbuf.position(0);
        ack.Err = bbuf.getInt();
    }

    /*
        Function: AnalInputMode
        Name: AnalInputMode
        Description: 解析Input Mode
    */
    public static void AnalInputMode(byte[] recdata, ProInputMode mode) {
        // Reads only the first payload word, the int at 8 to 11, into InMode.Mode.
        int offset = 8;

        ByteBuffer bbuf = ByteBuffer.allocate(4);
        byte[] barr = new byte[4];
        System.arraycopy(recdata, offset, barr, 0, 4);
        byte[] barr1 = DataOpt.dataValueRollback(barr);

        bbuf.put(barr1);
        bbuf.position(0);
        mode.InMode.Mode = bbuf.getInt();

    }

    /*
        Function: AnalChMode
        Name: AnalChMode
        Description: 解析Ch Mode
    */
    public static void AnalChMode(byte[] data, ProChMode mode) {
        // Reads four single bytes at 8 to 11, the first payload word, into Chn, Site, Side and
        // Speaker.
        int offset = 8;

        mode.ChMode.Chn = data[offset];

        mode.ChMode.Site = data[++offset];

        mode.ChMode.Side = data[++offset];

        mode.ChMode.Speaker = data[++offset];
    }

    /*
        Function: SeriBroadcast
        Name: SeriBroadcast
        Description: 发送广播数据
    */
    public static byte[] SeriBroadcast(short funId) {

        // Builds a 12-byte frame without any DevMess: address 0xFF and ProId 0xFFFF from a new
        // BaseMode, then a zero length and zero checksum as in SeriGetPreset.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.add(Head);
        list.add((byte) 0xFF);

        //FunId
        BaseMode db = new BaseMode();

        // 0xFFFF does not fit a positive short, so the cast gives -1, whose two bytes are FF FF in
        // either order.
        db.ProId = (short) 0xFFFF;
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        list.addAll(Arrays.asList((byte) 0, (byte) 0));

        list.addAll(Arrays.asList((byte) 0, (byte) 0, (byte) 0, (byte) 0));
        byte[] arr = ListTobyteArray(list);

        return arr;
    }

    /*
        Function: SeriInputMode
        Name: SeriInputMode
        Description: 发送Input Mode数据
    */
    public static byte[] SeriInputMode(DevMess dm, int pIndex, short funId) {
        // The module header and the mode both come from dm.InputMode, so the payload is 8 bytes,
        // or 2 words.
        ArrayList<Byte> list = new ArrayList<Byte>();
        list.add(Head);
        list.add(dm.DevInf.Address);

        BaseMode db = dm.BaseMode.Clone();
        db.FunId = funId;

        ArrayList<Byte> basemd = SeriBaseMode(db);
        list.addAll(basemd);

        ArrayList<Byte> datalist = new ArrayList<Byte>();
        ArrayList<Byte> md = SeriModule(dm.InputMode.Module);
        datalist.addAll(md);

        //Mode
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(dm.InputMode.InMode.Mode);
        byte[] barr = buf.array();

        for (int t = barr.length - 1; t >= 0; t--) {
            datalist.add(barr[t]);
        }

        short len = (short) (datalist.size() / 4);
        ArrayList<Byte> lenarr = GetLenArr(len);
        list.addAll(lenarr);
        list.addAll(datalist);

        ArrayList<Byte> crclist = calculateCRC(datalist, len);
        list.addAll(crclist);

        byte[] arr = ListTobyteArray(list);

        return arr;
    }


    //CRC
    public static ArrayList<Byte> calculateCRC(ArrayList<Byte> frame, short size) {
        // size is a word count, so frame must hold at least size * 4 bytes. Each word is
        // reassembled little-endian, in the order the serializers wrote it, and the int sum wraps
        // silently on overflow.
        int checksum = 0;
        int buf = 0;

        for (int i = 0; i < size * 4; i += 4) {
            buf = ((frame.get(i + 3) & 0xff) << 24) +
                    ((frame.get(i + 2) & 0xff) << 16) +
                    ((frame.get(i + 1) & 0xff) << 8) +
                    (frame.get(i) & 0xff);

            checksum = checksum + buf;
        }

        // ~x + 1 equals -x in two's complement, so the payload words plus this value sum to 0
        // modulo 2^32. For words 1 and 2 the sum is 3 and the result is 0xFFFFFFFD, sent as FD FF
        // FF FF.
        int checksum1 = ~checksum + 0x01;

        ArrayList<Byte> list = new ArrayList<Byte>();
        ByteBuffer crcbuf = ByteBuffer.allocate(4);
        crcbuf.putInt(checksum1);

        byte[] crc = crcbuf.array();
        for (int t = crc.length - 1; t >= 0; t--) {
            list.add(crc[t]);
        }
        return list;
    }


    /*
        Function:String bytes2HexString(byte[] b)
        Name: bytes2HexString
        Description: 字节转16进制字符串
    */
    public static String bytes2HexString(byte[] b) {
        // Each byte becomes two uppercase hex digits and a space, zero-padded, so {0x55, 0x0A}
        // gives "55 0A " with a trailing space, and an empty array gives an empty string.
        StringBuffer result = new StringBuffer();
        String hex;

        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF keeps negative bytes from printing as eight-digit sign-extended
            // values.
            hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result.append(hex.toUpperCase() + " ");
        }
        return result.toString();
    }

    /*
        Function: private static ArrayList<Byte> GetLenArr(short len)
        Name: GetLenArr
        Description: 获取Length数组
    */
    private static ArrayList<Byte> GetLenArr(short len) {
        // Writes the word count as a little-endian short, so 6 becomes 06 00.
        ArrayList<Byte> list = new ArrayList<Byte>();
        ByteBuffer lenbuf = ByteBuffer.allocate(2);
        lenbuf.putShort(len);
        byte[] blen = lenbuf.array();

        for (int t = blen.length - 1; t >= 0; t--) {
            list.add(blen[t]);
        }

        return list;
    }

    //序列化数组
    private static byte[] ListTobyteArray(ArrayList<Byte> list) {
        // Unboxes each Byte into a new primitive array of the same length and order.
        byte[] arr = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = (list.get(i)).byteValue();
        }
        return arr;
    }

    //字节转字节字符
    private static char[] getChars(byte[] bytes) {
        // Decodes as UTF-8 whatever the platform charset is, and returns the decoded CharBuffer's
        // backing array.
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        bb.flip();
        CharBuffer cb = cs.decode(bb);

        return cb.array();
    }

    /**
     * Returns value big-endian, most significant byte first, so 0x01020304 gives 1, 2, 3, 4; it
     * does not apply the reversal the frame helpers use.
     */
    private static byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) ((byte) (value >> 24) & 0xFF),
                (byte) (value >> 16),
                (byte) (value >> 8),
                (byte) value
        };
    }
}
