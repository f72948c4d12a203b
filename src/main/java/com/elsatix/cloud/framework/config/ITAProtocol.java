/*
 * Gathers the integer message tags, flag bytes, result codes and string field names that the
 * framework shares. TAG_ values select the request or push type. The three MARK_ bytes are single
 * distinct bits (0x20, 0x40 and 0x80), so they can be OR-ed into one byte and tested with a mask,
 * and (byte) 0x80 holds -128 as a Java byte. CODE_ values run from 0 to 24 without gaps, plus one
 * negative BLE code. KEY_ strings name fields inside payloads and are matched by exact string, so
 * the string value, not the Java constant name, is what has to agree.
 */
package com.elsatix.cloud.framework.config;

public class ITAProtocol
{

    //================================COMMAND TAG=================================
        /** 心跳包**/
        public static final int TAG_HEART_BEAT = 0x0000;

        /** 验证 AppKey**/
        public static final int TAG_VERIFY_APP_RIGHT = 0x0102;

        /** 获取连接密钥**/
        public static final int TAG_GET_SECURE_KEY = 0x0101;

        /** 获取设备ID**/
        public static final int TAG_GET_DEVICE_ID_UDP = 0x0207;

        /** 发送设备公钥**/
        public static final int TAG_UDP_SEND_DEVICE_KEY = 0x7110;

        /** 控制设备**/
        public static final int TAG_UDP_CONTROL_DEVICE = 0x7100;

        /** 用户注册（手机注册）**/
        public static final int TAG_USER_REGISTER = 0x0103;

        /** 用户注册短信**/
        public static final int TAG_USER_REGISTER_SMS =  0x0113;


        /** 用户登录**/
        public static final int TAG_USER_LOGIN = 0X0104;

        /** 用户退出**/
        public static final int TAG_USER_LOGOUT = 0x0105;

        /** 密码修改**/
        public static final int TAG_PASSWORD_MODIFY = 0x0106;

        /** 验证密码或验证码**/
        public static final int TAG_PASSWORD_RETAKEN = 0x0107;

        /** 验证密码或验证码短信**/
        public static final int TAG_PASSWORD_RETAKEN_SMS = 0x0117;

        /** 新密码设置**/
        public static final int TAG_NEWPASSWORD_SET = 0x0116;
        /** 检测重复登录**/
        public static final int TAG_ANOTHER_LOGIN = 0x0108;

        /** 查找局域网内的设备**/
        public static final int TAG_SEARCH_DEVICE = 0x0109;

        /** 获取分享码**/
        public static final int TAG_GET_SHARE_CODE = 0x010a;

        /** 验证分享码**/
        public static final int TAG_VALIDATE_SHARE_CODE = 0x010b;
        /** 无功能性属性**/
        public static final int TAG_GET_UN_FUNCTION_PROPERTY = 0x010c;

        /** 穿透设备**/
        public static final int TAG_SENDTO_DEVICE = 0x4100;

        /** 用户控制设备**/
        public static final int TAG_USER_CONTROL_DEVICE = 0x4100;

        /** 设备数据上传**/
        public static final int TAG_DEVICE_DATA_UPLOAD = 0x3001;

        /** 用户配置上传**/
        public static final int TAG_USER_CONFIG_UPLOAD = 0x3002;

        /** 设置设备历史附件**/
        public static final int TAG_SET_DEVICE_HISTORY_ATTACHMENT = 0x3104;

        /** 设备配置上传**/
        public static final int TAG_DEVICE_CONFIG_UPLOAD = 0x3123;

        /** 上传历史已读、收藏**/
        public static final int TAG_DEVICE_CUSTOM_UPDATA= 0x3105;

        /** 用户配置查询**/
        public static final int TAG_USER_CONFIG_QUERY = 0x2112;

        /** 虚拟用户登录**/
        public static final int TAG_VIRTUAL_USER_LOGIN = 0x0604;

        /** 虚拟用户控制**/
        public static final int TAG_VIRTUAL_USER_CONTROL = 0x4600;

        /** 设备配置查询**/
        public static final int TAG_DEVICE_CONFIG_QUERY = 0x2113;

        /** 设备全部配置查询**/
        public static final int TAG_DEVICE_ALL_CONFIG_QUERY = 0x2114;


        /** 获取用户绑定设备**/
        public static final int TAG_GET_USER_BOUND_DEVICES = 0x2100;

        /** 获取家庭绑定成员**/
        public static final int TAG_GET_HOME_FAMILY_MEMBER = 0X2102;

        /** 获取用户绑定家庭**/
        public static final int TAG_GET_USER_BOUND_HOME = 0X2103;

        /** 获取家庭、区域绑定设备**/
        public static final int TAG_GET_AREA_BOUND_DEVICE = 0X2105;

        /** 获取收藏设备**/
        public static final int TAG_GET_FAVORITE_DEVICE = 0X2107;

        /** 获取用户绑定区域**/
        public static final int TAG_GET_HOME_BOUND_AREA = 0X2104;

        /** 设备主动推送区域变更**/
        public static final int TAG_DEVICE_BOUND_DEVICE = 0X2101;

        /** ble设备更新属性**/
        public static final int TAG_BLUETOOTH_DEVICE_UPDATA_PROPERTY = 0x3124;

        /** 用户绑定用户**/
        public static final int TAG_USER_BIND_USER = 0X1102;

        /** 用户取消绑定用户**/
        public static final int TAG_USER_UN_BIND_USER = 0X1112;

        /** 绑定设备到家庭、区域**/
        public static final int TAG_DEVICE_BIND_AREA = 0x1103;

        /** 绑定设备**/
        public static final int TAG_USER_BIND_DEVICE = 0x1100;

        /** 通过云端绑定设备**/
        public static final int TAG_USER_BIND_DEVICE_BY_CLOUD = 0x1400;

        /** 解绑设备**/
        public static final int TAG_USER_UNBIND_DEVICE = 0X1110;

        /** 设备解绑设备**/
        public static final int TAG_DEVICE_UNBIND_DEVICE = 0X1111;

        /** 设备绑定设备**/
        public static final int TAG_DEVICE_BIND_DEVICE = 0X1101;

        /** 更新家庭成员设备**/
        public static final int TAG_UPDATE_FAMILY_MEMBER_DEVICE = 0X3100;

        /** 设备云端验证通知**/
        public static final int TAG_NOTIFY_STATUS = 0xa100;

        /** 上位机推送维修信息更新**/
        public static final int TAG_PUSH_UPDATE_MESSAGE = 0x5401;

        /** 更新设备订阅信息**/
        public static final int TAG_DEVICE_SUBSCRIBE_INFO = 0x3131;

        /** 更新历史已读成功通知**/
        public static final int TAG_UPLOAD_HISTORY_READED = 0x3106;

        /** 更新反馈成功通知**/
        public static final int TAG_UPLOAD_FEEDBACK = 0x3125;

        /** 上传设备反馈**/
        public static final int TAG_UPLOAD_DEVICE_FEEDBACK = 0x3126;

        /** 虫害总量**/
        public static final int TAG_BUGCATCH_AMOUNT = 0xf110;

        /** 单次设备参数上传**/
        public static final int TAG_DEVICE_ARGUMENTS_UPLOAD = 0x3221;

        /** 设备历史记录**/
        public static final int TAG_DEVICE_HISTORY = 0x2110;

        /** 多次设备参数上传，历史记录上传**/
        public static final int TAG_DEVICE_MULTI_ARGUMENTS = 0X2111;

        /** 推送常规消息**/
        public static final int TAG_PUSH_COMMON_MESSAGE = 0x5410;

        /** 推送回调**/
        public static final int TAG_PUSH_BACK = 0xb1;

        /** 用户添加家庭**/
        public static final int TAG_USER_ADD_HOME = 0x8100;

        /** 用户删除家庭**/
        public static final int TAG_USER_REMOVE_HOME = 0x8110;

        /** 用户添加区域**/
        public static final int TAG_USER_ADD_AREA = 0x8101;

        /** 用户删除区域**/
        public static final int TAG_USER_REMOVE_AREA = 0x8111;

        /** 用户上传家庭配置**/
        public static final int TAG_USER_UPLOAD_HOME_CONFIG = 0x8120;

        /** 用户上传区域配置**/
        public static final int TAG_USER_UPLOAD_AREA_CONFIG = 0x8121;

        /** 用户删除关联成员**/
        public static final int TAG_USER_REMOVE_FAMILY_MEMBER = 0x8112;

        /** 查询设备注册信息**/
    public static final int TAG_QUERY_DEVICE_REGIST_INFO = 0x2117;

    /** 查询APP用户信息,根据手机号**/
    public static final int TAG_QUERY_USER_INFO_BY_PHONE = 0x2116;

    /** 验证手机号是否已注册**/
    public static final int TAG_VERIFY_PHONE_IS_REGISTERSD = 0x2120;

    /** 私密标志**/
    public static final byte MARK_PRIVATE_KEY = 0x20;
    /** 启用加密协议**/
    public static final byte MARK_ENABLE_CRYPTOGRAM = 0x40;
    /** 支持加密协议**/
    public static final byte MARK_SUPPORT_CRYPTOGRAM = (byte) 0x80;

    /** 手机标志**/
    public static final int FLAG_PHONE = 0;


//===============================APP初始化参数分割线===============================//
        /** 操作系统标识**/
        public static final String KEY_OS_ANDROID = "OS_type";

        //================================标签ID================================
        public static final String ID_UNSPECIFIED = "0000000000000000";
        /**
         * This ID is shorter than ID_UNSPECIFIED, so the two never compare equal as strings; use
         * whichever one the receiving code checks for.
         */
        public static final String ID_CLOUD = "0000";

//===============================推送消息参数分割线===============================//
        /** 登录标志**/
        public static final String KEY_ISLOGIN = "islogin";

        /** 设备发送的标签ID**/
        public static final String KEY_TAG = "tagID";
        /** 内容参数**/
        public static final String KEY_DATA = "data";

//===============================协议参数分割线===============================//
        // ==============================前缀参数==============================
    /**
     * ID参数
     */
    public static final String KEY_ID = "id";

        /**
         * 服务器生成的秘钥
         */
        public static final String KEY_SECURE_KEY = "secret";

        // ==============================公用参数==============================
        /** 类型参数**/
        public static final String KEY_TYPE = "type";

        /** 长度参数**/
        public static final String KEY_LENGTH = "length";

        /** 已使用 qq参数**/
        public static final String KEY_QQ = "qq";


        /** 结果参数**/
        public static final String KEY_ERROR = "error";
        /**
         * These text fields go with KEY_ERROR and KEY_RESULT_CODE, and each name is its own map
         * key, so code that reads result_msg sees nothing stored under error_msg.
         */
        public static final String KEY_ERROR_MSG = "error_msg";
        public static final String KEY_RESULT_CODE = "result_code";
        public static final String KEY_RESULT_MSG = "result_msg";

        /******************
         * 结果代码
         ******************/
        /**
         * 成功
         */
        public static final int CODE_SUCCESS = 0;
        /**
         * 失败
         */
        public static final int CODE_FAILED = 1;
        /**
         * 登录失败|未登录手机
         */
        public static final int CODE_LOGIN_FAILED = 2;
        /**
         * This code shares the Javadoc above with CODE_LOGIN_FAILED: a failed login is 2 and a
         * phone that is not logged in is 3, so callers must test the two values separately.
         */
        public static final int CODE_NOT_LOGIN = 3;
        /**
         * 注册失败
         */
        public static final int CODE_REGISTER_FAILED = 4;
        /** 非法操作参数**/
        public static final int CODE_ILLEGAL = 5;
        /** 密码错误**/
        public static final int CODE_PASSWORD_ERR = 6;
        /** 验证码错误**/
        public static final int CODE_VERIFY_ERR = 7;
        /** 已绑定，绑定操作**/
        public static final int CODE_BOUND = 8;
        /** 无权限操作**/
        public static final int CODE_PERM_ERR = 9;

        /**
         * Codes 10 to 16 continue the run without gaps; a code added after CODE_PHONE_EXIST should
         * take 25 so that no existing value is reused.
         */
        public static final int CODE_NEED_UPDATE = 10;

        public static final int CODE_NOT_UPDATE = 11;

        public static final int CODE_MISS_DEVICE = 12;

        public static final int CODE_NOT_BOUND = 13;

        public static final int CODE_MISS_APP = 14;

        /**
         * CODE_NOT_RENEW (15) and CODE_NEED_RENEW (16) reverse the order of the update pair 10 and
         * 11, because here the negative form comes first; compare against exact values.
         */
        public static final int CODE_NOT_RENEW = 15;

        public static final int CODE_NEED_RENEW = 16;

        /** 云端缺少配置,配置的TAG ID与通信云端不一致**/
        public static final int CODE_MISS_CONFIG = 17;

        /** 云端内部错误,比如获取密码**/
        public static final int CODE_SERVER_INNER_ERR = 18;

        /** 云端等待用户连接超时,缺少用户**/
        public static final int CODE_MISS_USER = 19;

        /** 云端等待设备连接超时,设备下线**/
        public static final int CODE_DEV_OFFLINE = 20;
        /**
         * 数据上传缺少指定文件
         */
        public static final int CODE_MISS_FILE = 21;
        /**
         * 用户重复
         */
        public static final int CODE_USER_EXIST = 22;
        /** 邮箱重复**/
        public static final int CODE_EMAIL_EXIST = 23;
        /** 手机重复**/
        public static final int CODE_PHONE_EXIST = 24;
        /**
         * -0x60 equals -96 and is the only negative result code, so it never collides with the 0
         * to 24 range, and a failure test written as code > 0 does not catch it.
         */
        public static final int CODE_BLE_CONNECT_ERROR=-0x60;



    /**
     * From here on, constant names and their strings often differ: KEY_PASSWORD is
     * "user_password", KEY_PHONE is "user_phone" and KEY_BLUETOOTH is "bluetooth_key", so match
     * payload fields by the string value.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_DEVICE_LAST_COUNT = "last_count";
    public static final String KEY_PASSWORD = "user_password";
    /**
     * The three password fields are distinct keys, so old_password and new_password can sit side
     * by side in one map without overwriting each other.
     */
    public static final String KEY_NEW_PASSWORD = "new_password";
    public static final String KEY_OLD_PASSWORD = "old_password";
    public static final String KEY_USERNAME = "user_name";
    /**
     * This is the field name for the zone; the default zone value, "86", lives in ITAParameters as
     * VALUE_USERZONE_DEFAULT.
     */
    public static final String KEY_USERZONE = "user_zone";
    public static final String KEY_PHONE = "user_phone";
    public static final String KEY_EMAIL = "user_email";
    public static final String KEY_QR_CODE = "qrcode";
    /**
     * This key is upper-case, unlike most keys here, and string keys match case-sensitively, so
     * "uuid" would not find this field.
     */
    public static final String KEY_UUID = "UUID";
    /**
     * This key is also upper-case with an underscore and must be written exactly as "SDK_KEY".
     */
    public static final String KEY_SDK_KEY = "SDK_KEY";
    /** API拓展信息**/
    public static final String KEY="key";
    public static final String KEY_VALUE="value";
    public static final String KEY_REGISTER_STATUS="register_status";
    public static final String KEY_CONNECT_WAY="connect_way";
    public static final String KEY_DEVICE_HIDE="device_hide";
    public static final String KEY_DEVICE_MAC="device_mac";
    public static final String KEY_DEVICE_RELEASE="device_release";
    public static final String KEY_BLUETOOTH="bluetooth_key";
    public static final String KEY_DST_USER_ID="dst_user_id";
    public static final String KEY_SHARE_CODE="share_code";

    //================================QuerySignal参数分割线================================
    public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_DEVICE_TYPE = "device_type";
    /**
     * The string is "Validation", capitalised unlike the lower-case snake_case keys around it, so
     * lookups must use this exact case.
     */
    public static final String KEY_VALIDATION = "Validation";

    //================================USERINFO参数分割线================================

    public static final String KEY_ISPUSH = "isPush";
    /**
     * 设备品牌
     */
    public static final String KEY_DEVICE_BRAND = "device_brand";
    /**
     * 设备版本
     */
    public static final String KEY_DEVICE_VERSION = "device_version";
    /**
     * The string "device_key" is separate from KEY_SECURE_KEY ("secret") and KEY_BLUETOOTH
     * ("bluetooth_key"), so the three never alias.
     */
    public static final String KEY_DEVICE_KEY = "device_key";
    /**
     * 通知标签
     */
    public static final String KEY_DEVICE_TOKEN = "token";
    /**
     * 用户性别
     */
    public static final String KEY_USER_SEX = "user_sex";
    /**
     * 用户绑定设备
     **/
    public static final String KEY_USER_DATA = "user_data";
    /**
     * 用户绑定好友
     **/
    public static final String KEY_USER_FRIEND = "user_friends";

    /**
     * 用户推送配置
     **/
    public static final String KEY_USER_CONFIG = "user_config";
    public static final String KEY_AREA_TYPE = "area_type";
    /**
     * This key pairs by name with KEY_ALERT_SWITCH further down, in the same way that the scene,
     * fault and device info sums pair with their switches.
     */
    public static final String KEY_ALERT_SUM = "alert_sum";

    //================================USERCONTROL参数分割线================================

    /**
     * 标签参数
     */
    public static final String KEY_MSG_TYPE = "msg_type";
    /**
     * This differs from KEY_ISPUSH ("isPush"): one is snake_case and the other camelCase, so each
     * must be looked up by its own string.
     */
    public static final String KEY_NEED_PUSH = "need_push";

    //================================DEVICEINFO参数分割线================================
    public static final String KEY_DEVICE_ID = "device_id";
    /**
     * 设备绑定标志
     **/
    public static final String KEY_DEVICE_BOUND = "device_bound";

    /**
     * 设备在线标志
     **/
    public static final String KEY_DEVICE_ONLINE = "device_online";

    /** 设备列表**/
    public static final String KEY_DEVICE_LIST = "device_list";

    //================================DEVICEDESCRIPTION参数分割线================================

    /**
     * 设备控制描述
     **/
    public static final String KEY_DEVICE_CONTROL = "device_control";

    /**
     * 设备采集描述
     **/
    public static final String KEY_DEVICE_COLLECT = "device_collect";

    /**
     * 设备打开
     **/
    public static final String KEY_DEVICE_OPEN = "device_open";

    /**
     * 设备连接
     **/
    public static final String KEY_DEVICE_CONNECT = "device_connect";

    //================================CAPTURE参数分割线================================

    public static final String KEY_DEVICE_TEMPERATURE = "temperature";
    /**
     * The reading keys are bare words such as "temperature" and "humidity" with no device_ prefix,
     * even though the constants are named KEY_DEVICE_.
     */
    public static final String KEY_DEVICE_HUMIDITY = "humidity";

    public static final String KEY_DEVICE_SHORTCUT = "shortcut";

    /**
     * The string is "bgColor" in camelCase, not the device_-prefixed snake_case that the constant
     * name suggests.
     */
    public static final String KEY_DEVICE_COLOR = "bgColor";

    public static final String KEY_DEVICE_IOT_TYPE = "device_iot_type";

    public static final String KEY_DEVICE_STATION_NAME = "device_station_name";

    /**
     * This is separate from KEY_USER_NICKNAME, so a device and a user each keep their own nickname
     * field.
     */
    public static final String KEY_DEVICE_NICKNAME = "device_nickname";

    /** 最后一次抓获昆虫的种类**/
    public static final String KEY_DEVICE_INSECT_TYPE = "insect_type";

    public static final String KEY_DEVICE_DATA = "device_data";

    public static final String KEY_USER_ADDRESS = "user_address";

    /**
     * This is the user-side twin of KEY_DEVICE_STATION_NAME; the two strings differ only in the
     * user_ or device_ prefix.
     */
    public static final String KEY_USER_STATION_NAME = "user_station_name";

    /** 用户昵称**/
    public static final String KEY_USER_NICKNAME = "user_nickname";
    /** 用户地区**/
    public static final String KEY_USER_AREA = "user_area";
    /** 用户在国内的省份**/
    public static final String KEY_USER_PROVINCE = "user_province";
    /** 用户在省份的城市**/
    public static final String KEY_USER_CITY = "user_city";
    public static final String KEY_USER_VERSION = "user_version";

    /**
     * Area and home fields follow one pattern, area_ or home_ followed by id, name, version or
     * default; home also has home_type, where area uses KEY_AREA_TYPE declared earlier.
     */
    public static final String KEY_AREA_ID = "area_id";
    public static final String KEY_AREA_NAME = "area_name";
    public static final String KEY_AREA_VERSION = "area_version";
    public static final String KEY_AREA_DEFAULT = "area_default";
    public static final String KEY_HOME_DEFAULT = "home_default";
    public static final String KEY_HOME_ID = "home_id";
    public static final String KEY_HOME_NAME = "home_name";
    public static final String KEY_HOME_TYPE = "home_type";
    public static final String KEY_HOME_VERSION = "home_version";

    /**
     * The device location keys mirror KEY_USER_PROVINCE and KEY_USER_CITY but carry a device_
     * prefix.
     */
    public static final String KEY_DEVICE_PROVINCE = "device_province";

    public static final String KEY_DEVICE_CITY = "device_city";

    public static final String KEY_DIRECTION = "direction";

    public static final String KEY_ALERT_SWITCH = "alert_switch";

    public static final String KEY_DEVICE_INFO_SWITCH = "device_info_switch";

    /**
     * The string is "app_advice", with the word order reversed from the constant name
     * KEY_ADVICE_APP.
     */
    public static final String KEY_ADVICE_APP = "app_advice";

    /**
     * Both the app URL and app version strings end in "_a", which the constant names leave out;
     * the suffix is part of the key.
     */
    public static final String KEY_APP_URL = "app_url_a";

    public static final String KEY_APP_VERSION = "app_version_a";

    /**
     * This is the same string "app_name" as KEY_APP_IDENTIFIER below, so the two constants address
     * one field, and neither one equals "app_id".
     */
    public static final String KEY_APP_ID = "app_name";

    public static final String KEY_QUERY_NUMBER = "query_num";

    public static final String KEY_SMS_CODE = "sms_code";

    /**
     * "windspeed" joins temperature and humidity as a reading key without a prefix.
     */
    public static final String KEY_DEVICE_WINDSPEED = "windspeed";

    public static final String KEY_DEVICE_DATE = "device_date";

    public static final String KEY_BLE_DEVICE= "ble_device";

    /**
     * The string is "rssi_device", the reverse of the BLE_RSSI order in the constant name, so use
     * the string when matching.
     */
    public static final String KEY_BLE_RSSI= "rssi_device";

    public static final String KEY_BLE_RECORD = "ble_record";

    public static final String KEY_TIME = "time";

    /**
     * "times" differs from KEY_TIME only by the trailing s, so using the wrong constant silently
     * hits the other field.
     */
    public static final String KEY_TIMES = "times";

    /**
     * APP Id
     */
    public static final String KEY_APP_IDENTIFIER = "app_name";

    public static final String KEY_SORT = "sort";

    /**
     * Scene and linkage keys share one shape, a prefix followed by _id, _logo or _name.
     */
    public static final String KEY_SCENE_ID = "scene_id";

    public static final String KEY_SCENE_LOGO = "scene_logo";

    public static final String KEY_SCENE_NAME = "scene_name";

    public static final String KEY_LINKAGE_ID = "linkage_id";

    public static final String KEY_LINKAGE_LOGO = "linkage_logo";

    public static final String KEY_LINKAGE_NAME = "linkage_name";

    public static final String KEY_DEVICE_AREA = "device_area";
    /** 场景配置**/
    public static final String KEY_SCENE_CONFIG = "scene_config";
    /**
     * The trap keys drop the device_ prefix that their constant names carry, giving "trap_id" and
     * "trap_info".
     */
    public static final String KEY_DEVICE_TRAP_ID = "trap_id";
    public static final String KEY_DEVICE_TRAP_INFO = "trap_info";

    /**
     * Each _sum field here has a _switch partner: scene_info, fault and device_info
     * (KEY_DEVICE_INFO_SWITCH above), plus alert_sum with alert_switch.
     */
    public static final String KEY_SCENE_INFO_SUM = "scene_info_sum";
    public static final String KEY_FAULT_SUM = "fault_sum";
    public static final String KEY_DEVICE_INFO_SUM = "device_info_sum";
    public static final String KEY_SCENE_INFO_SWITCH = "scene_info_switch";
    public static final String KEY_FAULT_SWITCH = "fault_switch";

    public static final String KEY_HISTORY_ID = "history_id";
    public static final String KEY_FAULT_DETAIL = "fault_detail";

    /**
     * The string is the bare word "attachment", without the history_ prefix that the constant name
     * carries.
     */
    public static final String KEY_HISTORY_ATTACHMENT = "attachment";

    /**
     * Start time and end time are two fields, separate from the single KEY_TIME.
     */
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";

    /**
     * Both flags use the is_ prefix in snake_case, unlike KEY_ISLOGIN ("islogin") and KEY_ISPUSH
     * ("isPush"), which are spelled differently.
     */
    public static final String KEY_IS_SUBSCRIBE = "is_subscribe";
    public static final String KEY_IS_READ = "is_read";

}
