package com.cyvotra.dsp;

/**
 * 协议功能号
 */
public class CFunIndex {

	/**
	 * 应答功能
	 */
	public static final short PL_FUN_ACK = 0x01;

	/**
	 * 设备连接状态查询
	 */
	public static final short PL_FUN_LINK_STATUS_GET = 0x02;

	/**
	 * 查询设备基本信息
	 */
	public static final short PL_FUN_DEV_INFO_GET = 0x03;

	/**
	 * 读取音频模块参数
	 */
	public static final short PL_FUN_AM_GET = 0x05;
	/**
	 * 设置音频模块参数
	 */
	public static final short PL_FUN_AM_SET = 0x06;

	/**
	 * 查询预设值信息
	 */
	public static final short PL_FUN_PRESET_INFO_GET = 0x07;

	/**
	 * 设置预设值信息
	 */
	public static final short PL_FUN_PRESET_INFO_SET = 0x08;

	/**
	 * 返回预设值的所有内容
	 */
	public static final short PL_FUN_GET_PRESET_NAME = 0x09;

	/**
	 * 将当前设置保存为一个新的预设
	 */
	public static final short PL_FUN_PRESET_SAVE = 0x0A;

	/**
	 * 将一个预设调用生效
	 */
	public static final short PL_FUN_PRESET_LOAD = 0x0B;

	/**
	 * 删除一个预设
	 */
	public static final short PL_FUN_PRESET_DEL = 0x0C;
	/**
	 * 将当前设置保存为预设值
	 */
	public static final short PL_FUN_PRESET_WR = 0x0D;

	/**
	 * 读取通道EQ参数
	 */
	public static final short FUN_CHANNEL_PEQ_GET = 0x0E;

	/**
	 * 更新通道EQ参数
	 */
	public static final short FUN_CHANNEL_PEQ_SET = 0x0F;

	/**
	 * 获取DELAYS参数
	 */
	public static final short FUN_DELAYS_GET = 0x14;

	/**
	 * 更新DELAYS参数
	 */
	public static final short FUN_DELAYS_SET = 0x15;

	/**
	 * mcu参数获取
	 */
	public static final short PL_FUN_MCU_GET = 0x12;
	
	/**
	 * mcu参数更新
	 */
	public static final short PL_FUN_MCU_SET = 0x13;

	/**
	 * mcu参数更新设置
	 */
	public static final short PL_FUN_MCU_EXP_SET = 0x16;

	/**
	 * mcu参数更新返回
	 */
	public static final short PL_FUN_MCU_EXP_GET = 0x17;
}
