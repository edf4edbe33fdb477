/*
 * Static fields shared across the program: two DataTables, a DevMess, a UDPClient, an int device
 * id and a language string.
 */
package com.cyvotra.dsp;

import com.xs.table.DataTable;
import com.xs.udp.UDPClient;

/**
 * 系统内消息
 */
public class CsysMess {
	public static DataTable ModuleTable = null, DefaultTable = null;
	public static DevMess Dm = null;
	public static UDPClient UdpSocket = null;
	public static int DevId = 0xFF0C0101;
	public static String Lang = "CN";
}
