package com.cyvotra.dsp;

import java.util.Date;

/**
 * 设备基本信息结构体
 */
public class ProDevInf {
	/**
	 * Java bytes are signed, so an Address above 127 reads negative.
	 */
	public byte Address;// 地址
	public byte Unused;
	public byte Unused1;
	public short ProId;// 协议版本号
	public String McuId;// 硬件唯一编码
	public String DevSN;// 设备唯一编码
	public String Firmware;// 设备固件版本号
	public Date FirDate;// 软件发布日期
}
