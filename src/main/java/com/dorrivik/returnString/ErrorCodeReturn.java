/*
 * Maps each result code to a fixed message in one switch, cloud codes 0 to 24 and -0x60 first,
 * then the SDK's local codes 97, -1 to -6 and -11. Different codes can give the same text, e.g. 3
 * and -6 both give the not-logged-in message.
 */
package com.dorrivik.returnString;

/**
 * 把 SDK 和云端返回的结果代码转成提示文字（代码见 ITAProtocol 的结果代码和 ITAMachine 的 RESULT_*）。
 * 未知代码返回字符串 "null"，调用方据此不显示。
 */
public class ErrorCodeReturn {

	/**
	 * Has the class's own name, so it is called as ErrorCodeReturn.ErrorCodeReturn(code).
	 */
	public static String ErrorCodeReturn(int code) {
		switch (code) {
		// 云端结果代码
		case 0:
			return "操作成功";
		case 1:
			return "操作失败";
		case 2:
			return "登录失败";
		case 3:
			return "用户未登录";
		case 4:
			return "注册失败";
		case 5:
			return "非法操作参数";
		case 6:
			return "密码错误";
		case 7:
			return "验证码错误";
		case 8:
			return "设备已被绑定";
		case 9:
			return "没有操作权限";
		case 10:
			return "需要更新";
		case 11:
			return "无需更新";
		case 12:
			return "设备不存在";
		case 13:
			return "设备未绑定";
		case 14:
			return "应用不存在";
		case 15:
			return "无需续期";
		case 16:
			return "需要续期";
		case 17:
			return "云端缺少配置";
		case 18:
			return "云端内部错误";
		case 19:
			return "等待用户连接超时";
		case 20:
			return "设备已离线";
		case 21:
			return "缺少上传的文件";
		case 22:
			// 本地的设备搜索超时也用 22，但那只回给搜索回调
			return "用户已存在";
		case 23:
			return "该邮箱已被注册";
		case 24:
			return "该手机号码已被注册";
		// -0x60 is -96, the code ITABleDeviceStateResultCallback.onFail uses for a disconnected
		// device.
		case -0x60:
			return "蓝牙连接失败";
		// SDK 本地代码
		case 97:
			return "请求超时，请稍后重试";
		case -1:
			return "网络不可用";
		case -2:
			return "云端服务不可用";
		case -3:
			return "参数错误";
		case -4:
			return "程序内部错误";
		case -5:
			return "应用未获授权";
		case -6:
			return "用户未登录";
		case -11:
			return "服务未连接";
		default:
			// A real four-letter String, not a null reference, so callers must compare with
			// equals.
			return "null";
		}
	}
}
