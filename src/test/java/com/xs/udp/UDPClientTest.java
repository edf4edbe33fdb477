/*
 * Runs a UDPClient on its own thread and sends it datagrams on port 1050 from a local socket,
 * collecting each callback. A frame altered after its checksum was built must give no callback, so
 * the first callback must come from the good frame. The same good frame, sent in three pieces with
 * the first shorter than a header, must then arrive whole.
 */
package com.xs.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.DeviceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UDPClientTest {

    @Test
    public void aFrameWithABadChecksumIsIgnoredAndASplitFrameJoined() throws Exception {
        // The client reads CsysMess.Dm, so a fresh DevMess is set before it starts.
        CsysMess.Dm = new DevMess();
        UDPClient client = new UDPClient();
        LinkedBlockingQueue<byte[]> got = new LinkedBlockingQueue<>();
        client.addDeviceCallbackListener(new DeviceCallback() {
            @Override
            public void onDeviceCallback(Long proId, int err, byte[] data) {
                got.add(data);
            }
        });
        new Thread(client).start();
        // Gives the client time to bind its port; datagrams sent earlier could be lost.
        Thread.sleep(300);
        byte[] bad = SerializeUtil.SeriCallPreset(CsysMess.Dm, 3, (short) 11);
        // Changing the preset byte after the checksum was computed makes the check fail.
        bad[8] = 4;
        byte[] good = SerializeUtil.SeriCallPreset(CsysMess.Dm, 5, (short) 11);
        try (DatagramSocket device = new DatagramSocket()) {
            for (byte[] f : new byte[][] { bad, good }) {
                device.send(new DatagramPacket(f, f.length, InetAddress.getLoopbackAddress(), 1050));
            }
            byte[] first = got.poll(5, TimeUnit.SECONDS);
            assertEquals(5, first[8]);
            // The same frame again, split over three datagrams, the first shorter than a header.
            for (int[] r : new int[][] { { 0, 5 }, { 5, 9 }, { 9, good.length } }) {
                byte[] part = Arrays.copyOfRange(good, r[0], r[1]);
                device.send(new DatagramPacket(part, part.length, InetAddress.getLoopbackAddress(), 1050));
            }
            assertArrayEquals(good, got.poll(5, TimeUnit.SECONDS));
        } finally {
            // Always shut down, so the thread and port are freed even when an assert fails.
            client.ShutDown();
        }
    }
}
