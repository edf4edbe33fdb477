/*
 * Exchanges framed command and reply datagrams with one DSP device over UDP. Callers queue
 * commands with Write; a daemon writer thread started by StartWriterThread takes them one at a
 * time, sends each, and waits for a valid reply, resending once before it reports the device
 * offline. run, on another thread, binds the reply port, rebuilds frames that start with 0x55,
 * checks their checksum, parses them into the shared CsysMess.Dm state and notifies callback
 * listeners. The two threads coordinate through unlocked fields: _resucc, received_count, buffer
 * and enableWrite. run replaces the queue when it starts, so it should be started before commands
 * are written, or earlier commands are discarded.
 */
package com.xs.udp;

import android.util.Log;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.ProAck;
import com.cyvotra.dsp.ProPresetSave;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.DataOpt;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;
import com.xs.table.DataTable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class UDPClient implements Runnable {
    /**
     * Static, so every instance shares one socket; run closes any earlier socket before it binds a
     * new one.
     */
    private static DatagramSocket socket = null;
    /**
     * Both the receive loop in run and the writer loop in SendCmd stop once this is false.
     */
    private boolean udpLife = true; //UDP监听是否运行
    static final String hostIp = System.getProperty("dsp.host", "192.168.10.1"); // 设备地址, a setting
    static final int udpPort = 1030;
    /**
     * Local port that run binds to receive replies; udpPort is the device port that Send targets.
     */
    static final int recPort = 1050;
    private static DatagramPacket packetSend;
    private static DatagramPacket packetRcv;
    /**
     * Holds one incoming datagram. DatagramSocket truncates anything longer than 1024 bytes.
     */
    private byte msgRcv[] = new byte[1024];
    /**
     * Number of valid bytes gathered so far in buffer for the frame being rebuilt.
     */
    private int received_count = 0;
    private byte buffer[] = new byte[4096];
    /**
     * Milliseconds to wait for each send attempt. SendCmd sets it per function id.
     */
    private int timeout = 1000;
    /**
     * Set by the receive thread after a frame passes its checksum, and polled by the writer thread
     * to end its wait.
     */
    private boolean _resucc = false;

    private Thread writerThread;
    /**
     * Cleared when a command is sent. Set again when a valid reply arrives or an offline report is
     * made.
     */
    private boolean enableWrite;
    /**
     * Set by ShutDown to end the writer loop.
     */
    private boolean done;
    private final long SLEEP_WRITE_TIME = 20;

    /**
     * Both listener lists are locked on the list object itself. Notification works on a snapshot
     * array, so listeners may register or unregister during a callback.
     */
    private List<DeviceCallback> mCallbackListeners = new ArrayList<>();
    private List<DeviceOffLineListener> mOffLineListeners = new ArrayList<>();

    /**
     * Null and already registered listeners are ignored. Callbacks run on the receive thread.
     */
    public void addDeviceCallbackListener(DeviceCallback listener) {
        if (listener == null) {
            return;
        }

        if (mCallbackListeners.contains(listener)) {
            return;
        }

        synchronized (mCallbackListeners) {
            mCallbackListeners.add(listener);
        }
    }

    public void removeDeviceCallbackListener(DeviceCallback listener) {
        if (listener == null) {
            return;
        }

        synchronized (mCallbackListeners) {
            mCallbackListeners.remove(listener);
        }
    }

    /**
     * Null and duplicate listeners are ignored. Offline callbacks run on the writer thread.
     */
    public void addDeviceOffLineListener(DeviceOffLineListener listener) {
        if (listener == null) {
            return;
        }

        if (mOffLineListeners.contains(listener)) {
            return;
        }

        synchronized (mOffLineListeners) {
            mOffLineListeners.add(listener);
        }
    }

    public void removeDeviceOffLineListener(DeviceOffLineListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mOffLineListeners) {
            mOffLineListeners.remove(listener);
        }
    }


    public boolean isUdpLife() {
        if (udpLife) {
            return true;
        }
        return false;
    }

    public void setUdpLife(boolean udpLife) {
        this.udpLife = udpLife;
    }

    /**
     * 加入发送队列
     *
     * @param output
     */
    public void Write(byte[] output) {
        // put blocks while the queue holds 10000 commands. If the thread is interrupted, the
        // command is dropped and nothing is notified.
        try {
            queue.put(output);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return;
        }

        // Wakes any thread blocked in nextPacket so the new command is seen.
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    public void setEnableWrite(boolean enableWriteCmd) {
        enableWrite = enableWriteCmd;
        LogUtils.d("BleOpt", "set write enable:" + enableWrite);
    }

    /**
     * 开启UDP发送线程
     */
    public void StartWriterThread() {
        // Resetting these flags lets a client that was shut down be started again.
        enableWrite = true;
        done = false;
        udpLife = true;
        // 开启UDP发送线程
        writerThread = new Thread() {
            @Override
            public void run() {
                // SendCmd exits when writerThread no longer refers to this thread, so starting a
                // new writer retires the old loop after its current pass.
                SendCmd(this);
            }
        };
        writerThread.setName("SendCmd Thread");
        // As a daemon thread, the writer does not keep the process alive.
        writerThread.setDaemon(true);
        writerThread.start();
    }

    /**
     * 释放UDP资源
     */
    public void ShutDown() {
        // Clearing udpLife ends both loops. Closing the socket makes a blocked receive throw, so
        // run rechecks the flag at once instead of waiting for the 10 s timeout.
        enableWrite = false;
        done = true;
        udpLife = false;
        ClearDataList();
        if (socket != null) {
            socket.disconnect(); //断开连接
            socket.close();
            Log.i("udpClient", "。。。。。关闭socket。。。。");
        }
    }

    /**
     * 清空命令队列
     */
    public void ClearDataList() {
        // The queue field is replaced in run, so the null guard covers a client whose queue is
        // unset.
        if (queue == null)
            return;
        synchronized (queue) {
            queue.clear();
            // Wakes waiters in nextPacket so they recheck done and enableWrite after the clear.
            queue.notifyAll();
        }
    }

    /**
     * 循化遍历命令队列
     *
     * @return
     */
    private byte[] nextPacket() {
        // Returns the next queued command. It waits on the queue monitor while the queue is empty,
        // and returns null once done is set or enableWrite is cleared.
        byte[] cmd = null;
        while (!done && enableWrite) {
            if ((cmd = queue.poll()) != null) {
                break;
            } else {
                try {
                    synchronized (queue) {
                        queue.wait();
                    }
                } catch (InterruptedException ie) {
                    Log.d("udpClient", "cmd err:" + ie.getMessage());
                }
            }
        }
        return cmd;
    }

    /**
     * 发送命令
     *
     * @param thisThread
     */
    private void SendCmd(Thread thisThread) {
        // Each pass sleeps 20 ms, takes at most one command and finishes its whole send, wait and
        // resend cycle before the next, so only one command is ever waiting for a reply.
        while (!done && writerThread == thisThread) {

            if (!udpLife) //停止监听发送
                break;

            try {
                Thread.sleep(SLEEP_WRITE_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            byte[] output = queue.poll();
            if (output != null) {
                Log.i("udpClient", "ouput:" + byteArray2HexStr(output, output.length));
                enableWrite = false;
                List<Short> FunIndexList = new ArrayList<Short>();//要执行查询返回的命令fun序号
                if (socket != null) {//socket为空则不执行
                    // The function id sits at bytes 2 and 3 of the command, low byte first. For
                    // example, output[2]=0x05 and output[3]=0x01 give 0x0105.
                    ByteBuffer bbuf = ByteBuffer.allocate(2);
                    byte[] barr = new byte[2];
                    barr[0] = output[3];
                    barr[1] = output[2];
                    bbuf.put(barr);
                    bbuf.position(0);
                    short fuId = bbuf.getShort();
                    //判断不同功能超时时间
                    switch (fuId) {
                        // A link status query waits 2000 ms per attempt; every other function
                        // waits 3000 ms.
                        case CFunIndex.PL_FUN_LINK_STATUS_GET:
                            timeout = 2000;
                            break;
                        case CFunIndex.PL_FUN_DEV_INFO_GET://查询设备信息
                            timeout = 3000;
                            break;
                        case CFunIndex.PL_FUN_PRESET_INFO_GET://执行查询返回
                            timeout = 3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.PL_FUN_PRESET_LOAD://执行查询返回
                            timeout = 3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.PL_FUN_PRESET_WR://执行查询返回
                            timeout = 3000;
                            FunIndexList.add(fuId);
                            break;
                        case CFunIndex.PL_FUN_MCU_EXP_SET://执行查询返回
                            timeout = 3000;
                            FunIndexList.add(fuId);
                            break;
                        default:
                            timeout = 3000;
                            break;
                    }
                    // Clears the shared reassembly state before sending so the reply is rebuilt
                    // from an empty buffer.
                    _resucc = false;
                    received_count = 0;
                    buffer = new byte[4096];
                    Send(output);
                    // With two attempts, a command with no reply blocks the queue for about 2 ×
                    // timeout, for example about 6 s at 3000 ms.
                    Long systime = System.currentTimeMillis();
                    //每2毫秒检查接收，超时时间内没收到则进行补发，收到则结束此轮
                    while ((systime + timeout) > System.currentTimeMillis()) {
                        try {
                            if (_resucc)
                                break;
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Resends the same bytes once and waits a second full timeout.
                    if (!_resucc) {
                        //未收到数据,进行补发一次
                        Send(output);
                        systime = System.currentTimeMillis();
                        //每2毫秒检查接收，收到则结束此轮
                        while ((systime + timeout) > System.currentTimeMillis()) {
                            try {
                                if (_resucc)
                                    break;
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!_resucc) {
                        // A device info query that gets no reply leaves the online state
                        // unchanged. Any other command clears Dm.Online and notifies offline
                        // listeners.
                        if (fuId != CFunIndex.PL_FUN_DEV_INFO_GET) {
                            //未收到数据,超过超时时间，不是设备信息查询，则设置掉线
                            CsysMess.Dm.Online = false;
                            SetOnlineState(Long.valueOf(0), output);
                        }
                    }
                } else {
                    //socket为空，报警并等待继续执行
                    try {
                        Log.i("udpClient", "==========socket为NULL=============");
                        Thread.sleep(SLEEP_WRITE_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Thread.sleep(SLEEP_WRITE_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * UDP发送
     *
     * @param sendData
     */
    public void Send(byte[] sendData) {
        // Resolves hostIp on every call. If resolution fails, the packet is dropped silently.
        InetAddress hostAddress = null;
        try {
            hostAddress = InetAddress.getByName(hostIp);
        } catch (UnknownHostException e) {
            Log.i("udpClient", "未找到服务器");
            e.printStackTrace();
            return;
        }
        packetSend = new DatagramPacket(sendData, sendData.length,
                hostAddress, udpPort);
        // Send failures are only logged, so SendCmd sees them as a missing reply and resends or
        // reports offline.
        try {
            socket.send(packetSend);
            Log.i("udpClient", "发送数据:" + byteArray2HexStr(sendData, sendData.length));
            Log.i("udpClient", "发送成功");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("udpClient", "发送失败");
        }
    }

    /**
     * Fair queue with capacity 10000. Threads blocked in put are served in arrival order.
     */
    public BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(10000, true);

    /**
     * Receive loop: binds recPort, then reads datagrams until udpLife is cleared. Each datagram
     * either starts a frame or extends the one being rebuilt in buffer.
     */
    @Override
    public void run() {
        //创建一个socket
        try {
            Log.i("udpClient", "。。。。。初始化socket。。。。");
            if (socket != null) {
                socket.close();
            }
            // The socket is created unbound so that SO_REUSEADDR can be set before bind takes
            // effect.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(recPort)); //监听的端口
            // receive throws a timeout every 10 s with no traffic. The catch below absorbs it, so
            // the loop rechecks udpLife regularly.
            socket.setSoTimeout(10000);
            queue = new ArrayBlockingQueue<byte[]>(10000, true);
        } catch (SocketException e) {
            Log.i("udpClient", "建立接收数据报失败");
            e.printStackTrace();
        }
        packetRcv = new DatagramPacket(msgRcv, msgRcv.length);
        while (udpLife) {
            try {
                Log.i("udpClient", "。。。。。。UDP开始接收数据。。。。。。");
                socket.receive(packetRcv);
                // The copy goes into a fixed 2048-byte array, so data.length is always 2048. Only
                // the first leng bytes are real.
                byte[] data = new byte[2048];
                int leng = packetRcv.getLength();
                System.arraycopy(packetRcv.getData(), packetRcv.getOffset(), data, 0, leng);
                Log.i("udpClient", "**************收到数据***************" + byteArray2HexStr(data, leng));
                //数据校验并解析
                if (received_count + leng > buffer.length) {
                    // Bytes that would overflow the 4096-byte buffer cause the partial frame and
                    // this datagram to be discarded.
                    buffer = new byte[4096];
                    received_count = 0;
                    Log.i("udpClient", "*******数据超出范围********" + byteArray2HexStr(data));
                    continue;
                }
                // When a frame begins, bytes before the first 0x55 are skipped. A datagram with no
                // 0x55 is ignored. For example, leng=20 with 0x55 at index 2 leaves received_count
                // at 18.
                if (received_count == 0) {
                    int index = -1;
                    for (int i = 0; i < data.length; i++) {
                        if (data[i] == 0x55) {
                            index = i;
                            break;
                        }
                    }
                    if (index < 0) {
                        //不是55数据
                    } else {
                        buffer = new byte[4096];//清空
                        System.arraycopy(data, index, buffer, received_count, data.length - index);
                        received_count += leng - index;
                    }
                } else {
                    System.arraycopy(data, 0, buffer, received_count, leng);
                    received_count += leng;
                }

                // Twelve bytes is the smallest frame: an 8-byte header plus a 4-byte checksum.
                if (received_count < 12)
                    continue;

                if (buffer[0] != 0x55) { //不是正确数据
                    Log.i("udpClient", "*******帧头不正确********" + byteArray2HexStr(buffer));
                    buffer = new byte[4096];
                    received_count = 0;
                    continue;
                }
                // Bytes 6 and 7 hold the payload length in 4-byte words, low byte first. A length
                // of 0x8000 or more reads as negative and resets the buffer.
                byte[] blen = new byte[2];
                blen[0] = buffer[7];
                blen[1] = buffer[6];
                ByteBuffer bbuf = ByteBuffer.allocate(2);
                bbuf.put(blen);
                bbuf.position(0);
                short len = bbuf.getShort();
                if (len < 0) {
                    buffer = new byte[4096];
                    received_count = 0;
                    continue;
                }
                // For example, len=3 gives 3×4+8+4 = 24 bytes, with the checksum at bytes 20 to
                // 23. A shorter buffer waits for more datagrams.
                int alllen = (len * 4) + 8 + 4;
                if (alllen > received_count)
                    continue;
                byte[] ObjectiveData = new byte[alllen];
                System.arraycopy(buffer, 0, ObjectiveData, 0, alllen);
                Log.i("udpClient", "*******分析后的数据*******：" + byteArray2HexStr(ObjectiveData));
                boolean succ = VerifyCheckSum(ObjectiveData, len);
                // Parsing happens before listeners are called, so callbacks already see the
                // updated Dm.
                if (succ == true) {
                    //解析数据
                    AnalRecData(ObjectiveData, CsysMess.Dm); //解析后的DevMess赋值给业务对象Dm
                    buffer = new byte[4096];
                    DeviceCallback[] listeners;
                    synchronized (mCallbackListeners) {
                        listeners = new DeviceCallback[mCallbackListeners.size()];
                        mCallbackListeners.toArray(listeners);
                    }
                    for (int i = 0; i < listeners.length; i++) {
                        listeners[i].onDeviceCallback(Long.valueOf(0), 0, ObjectiveData);//返回数据
                    }
                    received_count = 0;
                    // Signals the writer thread that the pending command has been answered.
                    _resucc = true;
                    enableWrite = true;
                } else {
                    // After a checksum failure, the next datagram starts a new search for 0x55.
                    received_count = 0; // 校验失败, drop the frame
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i("udpClient", "UDP监听关闭");
        socket.disconnect();//关闭连接
        socket.close();
    }

    /**
     * 通知掉线
     *
     * @param proId
     */
    private void SetOnlineState(Long proId, byte[] writedata) {
        // Dropping pending commands stops them from each timing out against an unreachable device.
        // Listeners always receive 0 as the id, whatever proId is.
        ClearDataList();//清空发送队列
        DeviceOffLineListener[] listeners;
        synchronized (mOffLineListeners) {
            listeners = new DeviceOffLineListener[mOffLineListeners.size()];
            mOffLineListeners.toArray(listeners);
        }
        enableWrite = true;
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onDeviceOffLine(Long.valueOf(0), writedata);//返回数据
        }
    }

    /**
     * 校验码验证
     *
     * @param buf
     * @return
     */
    private boolean VerifyCheckSum(byte[] buf, short len) {
        // Compares the 4 bytes after the payload, decoded by DataOpt.BackByteToInt, with the value
        // DataOpt.VerifyCheckSum computes over the frame for len words.
        boolean b = false;
        byte[] bsum = new byte[4];
        System.arraycopy(buf, (len * 4) + 8, bsum, 0, 4);
        int sum = DataOpt.BackByteToInt(bsum, 0);
        int csum = DataOpt.VerifyCheckSum(buf, len);
        if (sum == csum)
            b = true;
        return b;
    }

    /**
     * 解析返回数据
     */
    private void AnalRecData(byte[] recdata, DevMess
            dm) {

        // The reply's function id is at bytes 4 and 5, low byte first. Ids not listed in the
        // switch leave dm unchanged.
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        byte[] barr = new byte[2];
        barr[0] = recdata[5];
        barr[1] = recdata[4];
        bbuf.put(barr);
        bbuf.position(0);
        short fuId = bbuf.getShort();
        ProAck ack = new ProAck();
        switch (fuId) {
            case CFunIndex.PL_FUN_ACK:
                SerializeUtil.AnalAck(recdata, ack);
                break;
            case CFunIndex.PL_FUN_DEV_INFO_GET:
                SerializeUtil.AnalDevInfo(recdata, dm.DevInf);
                // The product id from the device info reply is copied into the base mode.
                dm.BaseMode.ProId = dm.DevInf.ProId;

                break;
            case CFunIndex.PL_FUN_AM_GET:
                AnalAudio(fuId, recdata, dm);
                break;
            case CFunIndex.PL_FUN_PRESET_INFO_GET:
                SerializeUtil.AnalPresetFlag(recdata, dm);
                break;
            case CFunIndex.PL_FUN_GET_PRESET_NAME:
                ProPresetSave preset = new ProPresetSave();
                SerializeUtil.AnalPresetName(recdata, preset);
                // Preset names with an index outside PresetNames are dropped.
                if (preset.Index >= 0 && preset.Index < dm.PresetNames.length) {
                    dm.PresetNames[preset.Index] = preset.GetName();
                }
                break;
            case CFunIndex.FUN_CHANNEL_PEQ_GET:
                RestoreChnEq(recdata, dm);
                break;
            case CFunIndex.PL_FUN_MCU_GET:
                AnalMcuData(fuId, recdata, dm);
                break;
            case CFunIndex.FUN_DELAYS_GET:
                SerializeUtil.AnalDelays(recdata, dm);
                break;
            case CFunIndex.PL_FUN_MCU_EXP_GET:
                SerializeUtil.AnalInputConfig(recdata, dm.InputConfig);
                break;

        }

    }

    /**
     * 恢复联动PEQ
     *
     * @param frame
     */
    private static void RestoreChnEq(byte[] frame, DevMess
            dm) {
        // Layout: byte 9 is the output channel, byte 10 the band count, bytes 11 and 12 are
        // skipped, and 16-byte bands start at byte 12. For example, channel 3 with 2 bands maps to
        // key "Out3" and needs a frame of at least 44 bytes.
        int offset = 8;
        byte chnId = frame[++offset];
        byte count = frame[++offset];
        String chn = "Out" + chnId;
        ++offset;//过滤reserve
        ++offset;
        int n = 16;
        // An unknown channel, more bands than the channel holds, or a frame too short leaves the
        // stored EQ unchanged.
        if (dm.PeqList.get(chn) == null || count > dm.PeqList.get(chn).length
                || offset + count * n > frame.length) {
            return;
        }
        for (int i = 0; i < count; i++) {
            byte[] m_eqArray = new byte[n];
            System.arraycopy(frame, (i * n) + offset, m_eqArray, 0, n);
            SerializeUtil.AnalEq(m_eqArray, dm.PeqList.get(chn)[i]);
        }
    }

    /**
     * 解析音频返回
     *
     * @param funId
     * @param recdata
     */
    private void AnalAudio(short funId, byte[] recdata, DevMess dm) {
        // The module id at bytes 8 and 9, low byte first, together with the function id, selects a
        // ModuleTable row. Only the first matching row is used, and with no match nothing changes.
        byte[] buf = new byte[2];
        buf[0] = recdata[9];
        buf[1] = recdata[8];
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        bbuf.position(0);
        short mId = bbuf.getShort();
        String keys = "mdindex,funget";
        String values = mId + "," + funId;
        DataTable dt = CsysMess.ModuleTable.Select(keys, values);
        if (dt.GetRows().size() == 0)
            return;
        String mdName = dt.GetRow(0).getValue("module").toString();
        String chn = dt.GetRow(0).getValue("channel").toString();
        // For PEQ, xh picks the band index within the channel's EQ array.
        int xh = Integer.parseInt(dt.GetRow(0).getValue("xh").toString());
        if (mdName.equals("GAIN")) {
            SerializeUtil.AnalGain(recdata, dm.ChGainList.get(chn));
        } else if (mdName.equals("IN_MODE")) {
            SerializeUtil.AnalInputMode(recdata, dm.InputMode);
        } else if (mdName.equals("CH_MODE")) {
            SerializeUtil.AnalChMode(recdata, dm.ChModeList.get(chn));
        } else if (mdName.equals("DELAY")) {
            SerializeUtil.AnalDelay(recdata, dm.DelayList.get(chn));
        } else if (mdName.equals("DELAYMODE")) {
            SerializeUtil.AnalDelayMode(recdata, dm.DelayMode);
        } else if (mdName.equals("PEQ")) {
            SerializeUtil.AnalEq(recdata, dm.PeqList.get(chn)[xh]);
        } else if (mdName.equals("HPF")) {
            SerializeUtil.AnalHlp(recdata, dm.HpList.get(chn));
        } else if (mdName.equals("LPF")) {
            SerializeUtil.AnalHlp(recdata, dm.LpList.get(chn));
        }
    }

    /**
     * 解析mcu返回
     *
     * @param funId
     * @param recdata
     */
    private void AnalMcuData(short funId, byte[] recdata, DevMess dm) {
        // Same lookup as AnalAudio, without a band index. Module names other than the four below
        // are ignored.
        byte[] buf = new byte[2];
        buf[0] = recdata[9];
        buf[1] = recdata[8];
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        bbuf.put(buf);
        bbuf.position(0);
        short mId = bbuf.getShort();
        String keys = "mdindex,funget";
        String values = mId + "," + funId;
        DataTable dt = CsysMess.ModuleTable.Select(keys, values);
        if (dt.GetRows().size() == 0)
            return;
        String mdName = dt.GetRow(0).getValue("module").toString();
        String chn = dt.GetRow(0).getValue("channel").toString();
        if (mdName.equals("CH_MODE")) {
            SerializeUtil.AnalChMode(recdata, dm.ChModeList.get(chn));
        } else if (mdName.equals("AUDIO")) {
            SerializeUtil.AnalInputMode(recdata, dm.InputMode);
        } else if (mdName.equals("MCUGAIN")) {
            SerializeUtil.AnalGain(recdata, dm.GainList.get(chn));
        } else if (mdName.equals("BOOSTER")) {
            SerializeUtil.AnalBooster(recdata, dm.BoosterList.get(chn));
        }
    }

    /**
     * 字符串转数组
     *
     * @param hexStr
     * @return
     */
    public static byte[] hexStr2ByteArray(String hexStr) {
        // Reads two hex characters per byte, and a trailing odd character is ignored. For example,
        // "0aff" becomes {0x0a, -1}. Non-hex text throws NumberFormatException.
        byte[] b = new byte[hexStr.length() / 2];

        for (int i = 0; i < hexStr.length() / 2; i++) {
            b[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /**
     * 数组转字符串
     *
     * @param bs
     * @return
     */
    public static String byteArray2HexStr(byte[] bs) {
        // Each byte becomes two lowercase hex digits followed by a space, trailing space included.
        // For example, {0x05, -1} gives "05 ff ". A null or empty array returns null.
        StringBuilder stringBuilder = new StringBuilder("");
        int v;
        if (bs == null || bs.length <= 0) {
            return null;
        }
        for (int i = 0; i < bs.length; i++) {
            v = bs[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }

    /**
     * Formats only the first len bytes, the same way; len must not exceed bs.length.
     */
    public static String byteArray2HexStr(byte[] bs, int len) {
        StringBuilder stringBuilder = new StringBuilder("");
        int v;
        if (bs == null || bs.length <= 0) {
            return null;
        }
        for (int i = 0; i < len; i++) {
            v = bs[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + " ");
        }
        return stringBuilder.toString();
    }
}
