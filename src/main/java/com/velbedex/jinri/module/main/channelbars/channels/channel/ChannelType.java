/*
 * Maps channel list type names to enum constants; format compares the given name with each
 * constant's stored name in turn and falls back to UNKOWN, treating null as the empty string,
 * which also matches UNKOWN.
 */
package com.velbedex.jinri.module.main.channelbars.channels.channel;

import java.io.Serializable;

/**
 * 频道列表类型 
 */
public enum ChannelType implements Serializable {
	UNKOWN(""),// 未定义类型
	CHANNEL("channellist");
	
	private final String mName;
	private static final long serialVersionUID = 0L;

	private ChannelType(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	//格式化该类型
	public static ChannelType format(String name) {
		if (name == null) {
			name = "";
		}
		ChannelType[] values = ChannelType.values();
		for (ChannelType value : values) {
			if (name.equals(value.mName)) {
				return value;
			}
		}
		return UNKOWN;
	}

	@Override
	public String toString() {
		return getName();
	}

}
