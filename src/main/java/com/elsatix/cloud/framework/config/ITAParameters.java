/*
 * Collects fixed settings shared by the framework: socket sync bytes, input length limits,
 * protocol sizes, timing intervals, ports, host names, cipher settings and the string keys for app
 * start-up values. Joining ALGORITHM and BLOCK_MODE with a slash gives the JCE transformation
 * "AES/CBC/PKCS5PADDING".
 */
package com.elsatix.cloud.framework.config;

public class ITAParameters
{
    /** Socket 同步头**/
    public static final byte[] SYNC_HEAD = new byte[]{(byte)0xfa,(byte)0xfa};

    /** 用户名最大字符数**/
    public static final int MAX_USERNAME_COUNT = 20;

    /** 密码最大字符数**/
    public static final int MAX_PASSWORD_COUNT = 40;

    /** 电子邮箱最大字符数**/
    public static final int MAX_EMAIL_COUNT = 50;

    /** 不加密的最大协议字节数**/
    public static final int PROTOCOL_UNENCRYPT_LEN = 5;

    /** 协议前缀字节数**/
    public static final int PROTOCOL_PREFIX_LEN = 4;

    /** 协议标签字节数**/
    public static final int PROTOCOL_ID_LEN = 8;

    /** 协议默认的扩展信息**/
    public static final int PROTOCOL_DEFAULT_INFO = 0xffff;

    /** 协议的最大长度**/
    public static final int PROTOCOL_MAX_LENGTH = 200*1024;

    /** 主动获取设备信息的轮询间隔(ms),心跳时间**/
    public static final int DEFAULT_INTERVAL = 20000;

    /** 设备发现间隔(ms)**/
    public static final int DEVICE_FOUND_INTERVAL = 5*1000;

    /** 推送消息发送端口**/
    public static final int MICRO_SEND_PORT = 8888;

    /** 推送消息接收端口**/
    public static final int MICRO_RECEIVE_PORT = 8091;

    /**
     * 5 * 1000 evaluates to 5000, the same value as DEVICE_FOUND_INTERVAL.
     */
    public static final int DEFAULT_MACRO_TIMEOUT = 5*1000;

    public static final int HTML_PORT = 8082;

    public static final int MACRO_PORT = 17777;

    /** Socket连接TCP服务器地址**/
    public static final String TCP_HOST = "tcp.example";

    /**
     * This is the limited broadcast address, so datagrams sent here reach every host on the local
     * subnet and are not routed beyond it.
     */
    public static final String UDP_BROADCAST_HOST = "255.255.255.255";

    public static final String CLOUD_CONNECTION = "cloudStubAddress";


    /** Debug Socket连接TCP服务器地址**/
    public static final String TCP_HOST_DEBUG = "debug.tcp.example";

    /** 默认用户手机区域**/
    public static final String VALUE_USERZONE_DEFAULT = "86";

    /** 是否启用加密功能**/
    public static final boolean ENABLE_CRYPTOGRAPH = true;

    /** 加密所用算法**/
    public static final String ALGORITHM = "AES";

    /** 加密模式**/
    public static final String BLOCK_MODE = "CBC/PKCS5PADDING";

    /** App Android操作系统代码**/
    public static final int OS_ANDROID = 0;

    //===============================分割线===============================//
    /** APP初始化参数**/
    public static final String EXTRA_AUTHORITY = "authority";
    /**
     * These key strings belong with EXTRA_AUTHORITY, and each one is distinct, so a value stored
     * under one constant can only be read back through that same constant.
     */
    public static final String EXTRA_COMMAND_HOLDER = "command";
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_IP_ADDRESS = "ipAddress";
    public static final String EXTRA_SENDER_PORT = "senderPort";
    public static final String EXTRA_RESULT = "result";
    /**
     * This key is prefixed METADATA rather than EXTRA, and its string is capitalised; string keys
     * match case-sensitively.
     */
    public static final String METADATA_APP_AUTHORITY = "ITAAppAuthority";
    public static final String EXTRA_APP_PACKAGENAME = "packagename";
    public static final String EXTRA_COMMAND_BYTES = "cmdBytes";
    public static final String EXTRA_SERIAL_NUMBER = "serial";
}
