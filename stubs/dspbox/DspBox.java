/*
 * Stand-in for the car-audio DSP box (a device, not rebuilt here). It answers the app's UDP frames
 * on 127.0.0.1 port 1030, replying to the sender, and keeps real state: the working settings
 * (preset 0) and the saved presets, stored as the value bytes of each module. A value never
 * written yet is what the first request for it carried; delays start at 0. The module table
 * mid_<ProId>.xml tells it which channel and band each PEQ module index is.
 * Run by itself: java stubs/dspbox/DspBox.java [assets folder]
 */
package dspbox;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DspBox implements Runnable {
    public static final int PORT = 1030;
    public static final int PRO_ID = 61701;

    /** Settings by preset (0 = working), each by key "funget:mdindex" or "delay:n". */
    public final Map<Integer, Map<String, byte[]>> presets = new HashMap<>();
    public int bootPreset = 2;
    public int currPreset = 2;
    public int presetFlags = 0;
    public final String[] presetNames = new String[8];
    /** PEQ module index by "channel number:band". */
    private final Map<String, Integer> peqIndex = new HashMap<>();
    private final DatagramSocket socket;

    public DspBox(File assets) throws Exception {
        NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(assets, "mid_" + PRO_ID + ".xml")).getElementsByTagName("Table");
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            if (text(row, "module").equals("PEQ")) {
                peqIndex.put(text(row, "channel").replace("Out", "") + ":" + text(row, "xh"),
                        Integer.parseInt(text(row, "mdindex")));
            }
        }
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread t = new Thread(this, "DspBox");
        t.setDaemon(true);
        t.start();
    }

    private static String text(Element row, String column) {
        return row.getElementsByTagName(column).item(0).getTextContent().trim();
    }

    /** Stops answering, as a device that is switched off. */
    public void close() {
        socket.close();
    }

    public Map<String, byte[]> preset(int n) {
        return presets.computeIfAbsent(n, k -> new HashMap<>());
    }

    @Override
    public void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] reply = answer(Arrays.copyOf(p.getData(), p.getLength()));
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** The reply to one frame, or null when it gets none. */
    synchronized byte[] answer(byte[] f) {
        if (f.length < 12 || f[0] != 0x55) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
        int fun = in.getShort(4);
        int words = in.getShort(6);
        if (f.length < 12 + words * 4) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i <= words; i++) {
            sum += in.getInt(8 + i * 4);
        }
        if (sum != 0) {
            return null; // bad checksum
        }
        byte[] pay = Arrays.copyOfRange(f, 8, 8 + words * 4);
        ByteBuffer p = ByteBuffer.wrap(pay).order(ByteOrder.LITTLE_ENDIAN);
        switch (fun) {
            case 2:
                return frame(2, new byte[0]);
            case 3: {
                ByteBuffer inf = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
                inf.putShort((short) PRO_ID).put((byte) 1).put((byte) 0).put((byte) 0);
                inf.put((byte) 1).put((byte) 2).putShort((short) 3);
                inf.putShort((short) 2024).put((byte) 5).put((byte) 20).putInt(12).putInt(345);
                return frame(3, inf.array());
            }
            case 7:
                return frame(7, ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(bootPreset).putInt(presetFlags).putInt(currPreset).array());
            case 5:
            case 18: {
                String key = fun + ":" + p.getShort(0);
                byte[] v = preset(pay[2]).computeIfAbsent(key, k -> Arrays.copyOfRange(pay, 4, pay.length));
                return frame(fun, concat(Arrays.copyOf(pay, 4), v));
            }
            case 14: {
                Map<String, byte[]> st = preset(pay[0]);
                byte[] out = Arrays.copyOf(pay, pay.length);
                for (int b = 0; b < pay[2]; b++) {
                    byte[] carried = Arrays.copyOfRange(pay, 4 + b * 16, 20 + b * 16);
                    byte[] v = st.computeIfAbsent("5:" + peqIndex.get(pay[1] + ":" + b), k -> carried);
                    System.arraycopy(v, 0, out, 4 + b * 16, 16);
                }
                return frame(14, out);
            }
            case 20: {
                Map<String, byte[]> st = preset(pay[0]);
                byte[] out = new byte[4 + pay[1] * 8];
                System.arraycopy(pay, 0, out, 0, 4);
                for (int d = 0; d < pay[1]; d++) {
                    System.arraycopy(st.getOrDefault("delay:" + d, new byte[8]), 0, out, 4 + d * 8, 8);
                }
                return frame(20, out);
            }
            case 6:
            case 19:
                preset(pay[2]).put((fun == 6 ? 5 : 18) + ":" + p.getShort(0), Arrays.copyOfRange(pay, 4, pay.length));
                return ack();
            case 15:
                for (int b = 0; b < pay[2]; b++) {
                    preset(pay[0]).put("5:" + peqIndex.get(pay[1] + ":" + b), Arrays.copyOfRange(pay, 4 + b * 16, 20 + b * 16));
                }
                return ack();
            case 21:
                for (int d = 0; d < pay[1]; d++) {
                    preset(pay[0]).put("delay:" + d, Arrays.copyOfRange(pay, 4 + d * 8, 12 + d * 8));
                }
                return ack();
            case 10: {
                int n = p.getInt(0);
                presets.put(n, new HashMap<>(preset(0)));
                presetFlags |= 1 << n;
                presetNames[n] = new String(pay, 4, 20).trim();
                return ack();
            }
            case 11: {
                int n = p.getInt(0);
                presets.put(0, new HashMap<>(preset(n)));
                currPreset = n;
                return ack();
            }
            default:
                return null;
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private byte[] ack() {
        return frame(1, new byte[4]);
    }

    /** 0x55, address, ProId, FunId, length in words, payload, checksum; low byte first. */
    static byte[] frame(int fun, byte[] payload) {
        int words = (payload.length + 3) / 4;
        ByteBuffer b = ByteBuffer.allocate(12 + words * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x55).put((byte) 1).putShort((short) PRO_ID).putShort((short) fun).putShort((short) words);
        b.put(payload);
        int sum = 0;
        for (int i = 0; i < words; i++) {
            sum += b.getInt(8 + i * 4);
        }
        b.putInt(8 + words * 4, -sum);
        return b.array();
    }

    public static void main(String[] args) throws Exception {
        new DspBox(new File(args.length > 0 ? args[0] : "src/main/assets"));
        System.out.println("DSP stand-in answering on 127.0.0.1:" + PORT + "; Ctrl-C stops it");
        Thread.currentThread().join();
    }
}
