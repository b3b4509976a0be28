/*
 * Holds public, non-final static defaults for the base URL, app identity, debug switch, timestamp
 * and line separator. Any code may reassign them at runtime.
 */
package com.velbedex.base.network;

/**
 * 统一配置
 */
public class NetworkConfig {
	public static String baseUrl = "https://www.api-service.example/";
	public static String appPackage="com.velbedex.jinri";
	public static String appVersion="1.0.0";
	public static boolean debugMode = false;
	public static long timestamp = 0;
	public static String lineSeparator = "\n";
}
