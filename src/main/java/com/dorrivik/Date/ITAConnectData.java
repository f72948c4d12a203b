/*
 * Keeps four app-wide connection flags in static fields, each false until its setter runs; every
 * getter and setter only reads or writes its own field, so any code can share the flags without an
 * instance.
 */
package com.dorrivik.Date;

public class ITAConnectData {
	// 标记TAB03中本地组件connect状态
	private static boolean localService = false;


	// 标记是否验证成功
	private static boolean authorityVerify = false;

	// 标记上云后检测心跳是否成功
	private static boolean networkState = false;
	
	// 标记是否上云成功
	private static boolean macroCloudState = false;

	public static boolean getLocalService() {
		return localService;
	}

	public static boolean getAuthorityVerify() {
		return authorityVerify;
	}

	public static boolean getNetworkState() {
		return networkState;
	}

	public static boolean getMacroCloudState() {
		return macroCloudState;
	}
	
	public static void setLocalService(boolean localServicestate) {
		localService = localServicestate;
	}

	public static void setAuthorityVerify(boolean verified) {
		authorityVerify = verified;
	}

	public static void setNetworkState(boolean netWorkState) {
		networkState = netWorkState;
	}

	public static void setMacroCloudState(boolean connected) {
		macroCloudState = connected;
	}

}
