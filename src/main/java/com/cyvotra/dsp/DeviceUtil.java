/*
 * Builds a DevMess of default device parameters from two tables: a description table with one row
 * per module instance (module, mdindex, channel, sometimes xh) and a parameter table holding a
 * defvalue per module and parameter name. InitiDevMess walks the description rows and, on the
 * first row of each recognized module name, calls one private builder. That builder re-selects all
 * of that module's rows and pairs each with defaults read from the first matching parameter row.
 * Per-channel builders return maps keyed by the channel text, while single-instance builders
 * return one object.
 */
package com.cyvotra.dsp;

import com.xs.table.DataRow;
import com.xs.table.DataTable;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceUtil {

	/**
	 * 获取设备参数对象
	 * 
	 * @param mdtb
	 *            ：说明表 默认说明表 中说明的参数的顺序每次是固定的可以参考
	 * @param partb
	 *            ：参数表 默认参数表 中默认参数值的顺序每次是固定的可以参考
	 */
	public static DevMess InitiDevMess(DataTable mdtb, DataTable partb) {
		// Fields of dm are only overwritten for modules that appear in mdtb; for any other module
		// the field keeps the value DevMess itself gives it.
		DevMess dm = new DevMess();
		ArrayList<String> mdlist = new ArrayList<String>();
		for (int i = 0; i < mdtb.GetRows().size(); i++) {
			String md = mdtb.GetRow(i).getValue("module").toString();
			// mdlist makes each builder run once, even though a module has one description row per
			// channel, because each builder selects all of its own rows. Module names not matched
			// below are skipped.
			if (!mdlist.contains(md)) {
				mdlist.add(md);
				if (md.equals("MCUGAIN")) {
					dm.GainList = InitGain(mdtb, partb);
				} else if (md.equals("GAIN")) {
					dm.ChGainList = InitChGain(mdtb, partb);
				} else if (md.equals("CH_MODE")) {
					dm.ChModeList = InitChMode(mdtb, partb);
				} else if (md.equals("AUDIO")) {
					dm.InputMode = InitInputMode(mdtb, partb);
				} else if (md.equals("DELAY")) {
					dm.DelayList = InitDelay(mdtb, partb);
				}else if (md.equals("DELAYMODE")) {
					dm.DelayMode = InitDelayMode(mdtb, partb);
				}
				else if (md.equals("BOOSTER")) {
					dm.BoosterList = InitBooster(mdtb, partb);
				} else if (md.equals("PEQ")) {
					dm.PeqList = InitPeqList(mdtb, partb);
				} else if (md.equals("HPF")) {
					dm.HpList = InitHpf(mdtb, partb);
				} else if (md.equals("LPF")) {
					dm.LpList = InitLpf(mdtb, partb);
				}
			}
		}
		// With an empty description table the loop body never runs, and dm comes back untouched.
		return dm;
	}

	/**
	 * 获取设备输出通道高通滤波列表
	 */
	private static HashMap<String, ProHlpf> InitHpf(DataTable mdtb,
			DataTable partb) {
		// Fc, Type and Bypass come from row 0 of their parameter selections, so every HPF channel
		// starts with the same filter settings; each of those parameter names needs at least one
		// row, and Type and Bypass must parse as bytes (-128..127) or NumberFormatException is
		// thrown.
		HashMap<String, ProHlpf> HlpList = new HashMap<String, ProHlpf>();
		DataTable dtg = mdtb.Select("module", "HPF");
		String keys = "module,chntype,parmname", values = "HPF,Out,";
		DataTable dtm = partb.Select(keys, values + "Fc");
		DataTable dtp = partb.Select(keys, values + "Type");
		DataTable dtv = partb.Select(keys, values + "Bypass");
		for (int i = 0; i < dtg.GetRows().size(); i++) {
			DataRow row = dtg.GetRow(i);
			ProHlpf hlp = new ProHlpf();
			hlp.Module.Index = Short.parseShort(row.getValue("mdindex")
					.toString());
			hlp.Hlpf.Fc = Integer.parseInt(dtm.GetRow(0).getValue("defvalue")
					.toString());
			hlp.Hlpf.Type = Byte.parseByte(dtp.GetRow(0).getValue("defvalue")
					.toString());
			hlp.Hlpf.Bypass = Byte.parseByte(dtv.GetRow(0).getValue("defvalue")
					.toString());
			String chn = row.getValue("channel").toString();
			// A repeated channel value replaces the earlier entry, so the map holds one filter per
			// distinct channel text.
			HlpList.put(chn, hlp);
		}
		return HlpList;
	}

	/**
	 * 获取设备输出通道低通滤波列表
	 */
	private static HashMap<String, ProHlpf> InitLpf(DataTable mdtb,
			DataTable partb) {
		HashMap<String, ProHlpf> HlpList = new HashMap<String, ProHlpf>();
		DataTable dtg = mdtb.Select("module", "LPF");
		String keys = "module,chntype,parmname", values = "LPF,Out,";
		DataTable dtm = partb.Select(keys, values + "Fc");
		DataTable dtp = partb.Select(keys, values + "Type");
		DataTable dtv = partb.Select(keys, values + "Bypass");
		// Same shape as InitHpf, using the LPF defaults.
		for (int i = 0; i < dtg.GetRows().size(); i++) {
			DataRow row = dtg.GetRow(i);
			ProHlpf hlp = new ProHlpf();
			hlp.Module.Index = Short.parseShort(row.getValue("mdindex")
					.toString());
			hlp.Hlpf.Fc = Integer.parseInt(dtm.GetRow(0).getValue("defvalue")
					.toString());
			hlp.Hlpf.Type = Byte.parseByte(dtp.GetRow(0).getValue("defvalue")
					.toString());
			hlp.Hlpf.Bypass = Byte.parseByte(dtv.GetRow(0).getValue("defvalue")
					.toString());
			String chn = row.getValue("channel").toString();
			HlpList.put(chn, hlp);
		}
		return HlpList;
	}

	/**
	 * 初始化设备EQ列表
	 */
	private static HashMap<String, ProPeq[]> InitPeqList(DataTable mdtb,
			DataTable partb) {
		HashMap<String, ProPeq[]> PeqList = new HashMap<String, ProPeq[]>();
		DataTable dtg = mdtb.Select("module", "PEQ");
		ArrayList<String> chs = new ArrayList<String>();

		// The first pass gathers distinct channel names in order of appearance, so each channel
		// gets one array holding all of its PEQ bands.
		for (int i = 0; i < dtg.GetRows().size(); i++) {
			DataRow row = dtg.GetRow(i);
			String chn = row.getValue("channel").toString();
			if (!chs.contains(chn))
				chs.add(chn);
		}
		String keys = "module,chntype,parmname", values = "PEQ,Out,";
		DataTable dtm = partb.Select(keys, values + "Gain");
		DataTable dtp = partb.Select(keys, values + "Q");
		// The Fc default is a comma-separated list with one frequency per band, indexed by each
		// row's xh value rather than by loop position.
		String[] list = partb.Select(keys, values + "Fc").GetRow(0)
				.getValue("defvalue").toString().split(",");
		for (int i = 0; i < chs.size(); i++) {
			DataTable dtch = dtg.Select("channel", chs.get(i));
			// The array length equals the channel's band count, so xh must run from 0 to count-1;
			// e.g. three rows with xh 0,1,2 and an Fc default of 100,1000,10000 give eqs[1].Fc =
			// 1000, while a repeated xh overwrites one slot and leaves another null.
			ProPeq[] eqs = new ProPeq[dtch.GetRows().size()];
			for (int j = 0; j < dtch.GetRows().size(); j++) {
				DataRow row = dtch.GetRow(j);
				ProPeq eq = new ProPeq();
				eq.Module.Index = Short.parseShort(row.getValue("mdindex")
						.toString());
				// Gain and Q are single defaults shared by every band of every channel.
				eq.Peq.Gain = Float.parseFloat(dtm.GetRow(0)
						.getValue("defvalue").toString());
				eq.Peq.Q = Float.parseFloat(dtp.GetRow(0).getValue("defvalue")
						.toString());
				int xh = Integer.parseInt(row.getValue("xh").toString());
				eq.Peq.Fc = Integer.parseInt(list[xh]);
				eqs[xh] = eq;
			}
			PeqList.put(chs.get(i), eqs);
		}
		return PeqList;
	}

	/**
	 * 获取设备内部增益列表
	 */
	private static HashMap<String, ProGain> InitGain(DataTable mdtb,
			DataTable partb) {
		HashMap<String, ProGain> GainList = new HashMap<String, ProGain>();
		DataTable dtg = mdtb.Select("module", "MCUGAIN");
		String keys = "module,chntype,parmname", values = "MCUGAIN,Out,";
		DataTable dtm = partb.Select(keys, values + "Mute");
		DataTable dtp = partb.Select(keys, values + "Phase");
		// Unlike Mute and Phase, which every row shares, the Gain default is a list consumed by
		// loop position: the i-th MCUGAIN row gets list[i], so the list needs at least as many
		// entries as there are rows; e.g. a default of 0,-3 gives the second row a value of -3.0.
		String[] list = partb.Select(keys, values + "Gain").GetRow(0)
				.getValue("defvalue").toString().split(",");
		for (int i = 0; i < dtg.GetRows().size(); i++) {
			DataRow row = dtg.GetRow(i);
			ProGain gain = new ProGain();
			gain.Module.Index = Short.parseShort(row.getValue("mdindex")
					.toString());
			gain.Gain.Mute = Byte.parseByte(dtm.GetRow(0).getValue("defvalue")
					.toString());
			gain.Gain.Phase = Byte.parseByte(dtp.GetRow(0).getValue("defvalue")
					.toString());
			gain.Gain.Value = Float.parseFloat(list[i]);
			String chn = row.getValue("channel").toString();
			GainList.put(chn, gain);
		}
		return GainList;
	}

	/**
	 * 获取设备通道增益列表
	 */
	private static HashMap<String, ProGain> InitChGain(DataTable mdtb,
			DataTable partb) {
		HashMap<String, ProGain> GainList = new HashMap<String, ProGain>();
		DataTable dtg = mdtb.Select("module", "GAIN");
		// GAIN reads one Gain default for every channel, unlike MCUGAIN's per-row list.
		String keys = "module,chntype,parmname", values = "GAIN,Out,";
		DataTable dtm = partb.Select(keys, values + "Mute");
		DataTable dtp = partb.Select(keys, values + "Phase");
		DataTable dtv = partb.Select(keys, values + "Gain");
		for (int i = 0; i < dtg.GetRows().size(); i++) {
			DataRow row = dtg.GetRow(i);
			ProGain gain = new ProGain();
			gain.Module.Index = Short.parseShort(row.getValue("mdindex")
					.toString());
			gain.Gain.Mute = Byte.parseByte(dtm.GetRow(0).getValue("defvalue")
					.toString());
			gain.Gain.Phase = Byte.parseByte(dtp.GetRow(0).getValue("defvalue")
					.toString());
			gain.Gain.Value = Float.parseFloat(dtv.GetRow(0)
					.getValue("defvalue").toString());
			String chn = row.getValue("channel").toString();
			GainList.put(chn, gain);
		}
		return GainList;
	}

	/**
	 * 获取设备通道模式列表
	 */
	private static HashMap<String, ProChMode> InitChMode(DataTable mdtb,
			DataTable partb) {
		HashMap<String, ProChMode> ChModeList = new HashMap<String, ProChMode>();
		DataTable dtg = mdtb.Select("module", "CH_MODE");
		// CH_MODE defaults are matched on module and parmname only, without chntype.
		String keys = "module,parmname", values = "CH_MODE,";
		String[] listch = partb.Select(keys, values + "Chn").GetRow(0)
				.getValue("defvalue").toString().split(",");
		DataTable dtsite = partb.Select(keys, values + "Site");
		String[] listte = dtsite.GetRow(0).getValue("defvalue").toString()
				.split(",");
		DataTable dtside = partb.Select(keys, values + "Side");
		String[] listde = dtside.GetRow(0).getValue("defvalue").toString()
				.split(",");
		String[] list = partb.Select(keys, values + "Speaker").GetRow(0)
				.getValue("defvalue").toString().split(",");
		// Each of the four lists is indexed by row position, so each needs one byte-sized entry
		// per CH_MODE row; e.g. the third row takes listch[2], listte[2], listde[2] and list[2].
		for (int i = 0; i < dtg.GetRows().size(); i++) {
			DataRow row = dtg.GetRow(i);
			ProChMode chmode = new ProChMode();
			chmode.Module.Index = Short.parseShort(row.getValue("mdindex")
					.toString());
			chmode.ChMode.Chn = Byte.parseByte(listch[i]);
			chmode.ChMode.Site = Byte.parseByte(listte[i]);
			chmode.ChMode.Side = Byte.parseByte(listde[i]);
			chmode.ChMode.Speaker = Byte.parseByte(list[i]);
			String chn = row.getValue("channel").toString();
			ChModeList.put(chn, chmode);
		}
		return ChModeList;
	}

	/**
	 * 获取设备输入模式
	 */
	private static ProInputMode InitInputMode(DataTable mdtb, DataTable partb) {
		ProInputMode mode = new ProInputMode();
		DataTable dtg = mdtb.Select("module", "AUDIO");
		String keys = "module,parmname", values = "AUDIO,Mode";
		// Only row 0 of the AUDIO description and of its Mode default are read, giving a single
		// input mode for the device rather than one per channel.
		DataTable dtm = partb.Select(keys, values);
		mode.Module.Index = Short.parseShort(dtg.GetRow(0).getValue("mdindex")
				.toString());
		mode.InMode.Mode = Byte.parseByte(dtm.GetRow(0).getValue("defvalue")
				.toString());
		return mode;
	}

	/**
	 * 获取设备输出通道延时列表
	 */
	private static HashMap<String, ProDelay> InitDelay(DataTable mdtb,
			DataTable partb) {
		HashMap<String, ProDelay> DelayList = new HashMap<String, ProDelay>();
		DataTable dtg = mdtb.Select("module", "DELAY");
		String keys = "module,chntype,parmname", values = "DELAY,Out,";
		// Bypass and Time are single defaults applied to every output channel, with Time parsed as
		// a float.
		DataTable dtp = partb.Select(keys, values + "Bypass");
		DataTable dtv = partb.Select(keys, values + "Time");
		for (int i = 0; i < dtg.GetRows().size(); i++) {
			DataRow row = dtg.GetRow(i);
			ProDelay delay = new ProDelay();
			String mId = row.getValue("mdindex").toString();
			delay.Module.Index = Short.parseShort(mId);
			delay.Delay.Bypass = Byte.parseByte(dtp.GetRow(0)
					.getValue("defvalue").toString());
			delay.Delay.Value = Float.parseFloat(dtv.GetRow(0)
					.getValue("defvalue").toString());
			String chn = row.getValue("channel").toString();
			DelayList.put(chn, delay);
		}
		return DelayList;
	}
	/**
	 * 获取设备输出通道延时模式
	 */
	private static ProDelayMode InitDelayMode(DataTable mdtb,
			DataTable partb) {
		ProDelayMode mode = new ProDelayMode();
		// Like InitInputMode, this reads only the first DELAYMODE row; PX and PY must fit in a
		// short.
		DataTable dtg = mdtb.Select("module", "DELAYMODE");
		String keys = "module,parmname", values = "DELAYMODE,";
		// Mode, PX and PY are separate parameter rows, each taken from its first match, and Mode
		// must parse as a byte.
		DataTable dtm = partb.Select(keys, values + "Mode");
		mode.Module.Index = Short.parseShort(dtg.GetRow(0).getValue("mdindex")
				.toString());
		mode.DelayMode.Mode = Byte.parseByte(dtm.GetRow(0).getValue("defvalue")
				.toString());
		DataTable dtx = partb.Select(keys, values + "PX");
		mode.DelayMode.PX = Short.parseShort(dtx.GetRow(0).getValue("defvalue")
				.toString());
		DataTable dty = partb.Select(keys, values + "PY");
		mode.DelayMode.PY = Short.parseShort(dty.GetRow(0).getValue("defvalue")
				.toString());
		return mode;
	}
	/**
	 * 获取设备输出通道增音列表
	 */
	private static HashMap<String, ProBooster> InitBooster(DataTable mdtb,
			DataTable partb) {
		HashMap<String, ProBooster> BoosterList = new HashMap<String, ProBooster>();
		DataTable dtg = mdtb.Select("module", "BOOSTER");
		String keys = "module,chntype,parmname", values = "BOOSTER,Out,";
		// Only one Gain default is read; each booster channel gets it, keyed by channel text like
		// the other maps.
		DataTable dtp = partb.Select(keys, values + "Gain");
		for (int i = 0; i < dtg.GetRows().size(); i++) {
			DataRow row = dtg.GetRow(i);
			ProBooster booster = new ProBooster();
			String mId = row.getValue("mdindex").toString();
			booster.Module.Index = Short.parseShort(mId);
			booster.Booster.Value = Float.parseFloat(dtp.GetRow(0)
					.getValue("defvalue").toString());
			String chn = row.getValue("channel").toString();
			BoosterList.put(chn, booster);
		}
		return BoosterList;
	}
}
