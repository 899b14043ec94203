/*
 * Builds the account service endpoint strings for the environment selected by EnvConstants.ENV.
 * Three switches map 0, 1, 2 and 3 to the normal, test, dev and gamma hosts, and any other value
 * falls to a default base. HOST and SERVICE_HOST are computed once at class initialisation. The
 * URL constants then join a host with a path. Registration, password recovery and one-key
 * registration use HOST, while login and verify code use SERVICE_HOST.
 */
package com.oppo.usercenter.opensdk;

import com.oppo.common.EnvConstants;

public class UCURLProvider {
    private static final int SERVER_NORMAL = 0;

    /**
     * The environment value read once here drives all three switches below.
     */
    private static final int SERVER_DECISION = EnvConstants.ENV;

    private static final int SERVER_TEST = 1;

    private static final int SERVER_DEV = 2;

    private static final int SERVER_GAMMA = 3;

    /**
     * Static fields are initialised in textual order, so HOST must stay above the URL constants
     * that concatenate it. If it were moved below them, it would still be null when they are
     * built, and they would start with "null".
     */
    private static String HOST = getUserCenterEnv();

    private static String getUserCenterEnv() {
        switch (SERVER_DECISION) {
            case SERVER_NORMAL:
                return "https://uc.accounts.example/";
            case SERVER_TEST:
                return "http://test1.accounts.example:12346/";
            case SERVER_DEV:
                return "http://172.16.100.117:12346/";
            case SERVER_GAMMA:
                return "http://203.0.113.10:12346/";
            default:
                return "http://www.accounts.example/usercenter/";
        }
    }

    /**
     * The registration flow calls these three in turn: request a code, check the SMS code, then
     * register.
     */
    public static final String URL_CHECK_PHONE_NUMBER = HOST + "v3/NearMeRegReqCode"; // 向烧壳请求校验码

    public static final String URL_CHECK_SMS_CODE = HOST + "v3/CheckRegisterAutoCode";// 检查短信验证码

    public static final String URL_REGISTER_USER = HOST + "v3/NearMeRegUser"; // 注册用户

    // 找回密码接口
    public static final String URL_FINDPSW_SECURITY_STATUS = HOST + "v3/GetUserSecurityStatus";

    public static final String URL_FINDPSW_SEND_SMS = HOST + "v3/SendConfirmMsg";// 向烧壳请求校验码

    public static final String URL_FINDPSW_CHECK_CODE = HOST + "v3/CheckAutoCode";// 检查短信验证码

    public static final String URL_FINDPSW_RESET_PASSWORD = HOST + "v3/RpmaGrWpvQmtMpbFqo";// 重置密码

    // 密保验证接口
    public static final String URL_FINDPSW_CHECK_QUESTION = HOST + "v3/CheckSecurityQuestion";

    // RSA public key
    public static final String Key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDpgSW5VkZ6/xvh+wMXezrOokNdiupuvuMj4RVJy44byWDupl4H37z907A26RVdFzMeyLUQB4rsDIaXdxCODlljWW+/K96uF5MsDtOFUBw7VlOclIjcYTv/YDQEul8JoXoOuy1Yf3b5sbTpTuVTcl97tAuLJ8PoGe2K7N3B1eUQqQIDAQAB";

    /**
     * Declared before the login URLs that use it, for the same initialisation order reason as
     * HOST.
     */
    private static String SERVICE_HOST = getServiceHost();

    private static String getServiceHost() {
        switch (SERVER_DECISION) {
            case SERVER_NORMAL:
                return "https://auth.accounts.example/";
            case SERVER_TEST:
                return "http://test1.accounts.example:12345/";
            case SERVER_DEV:
                return "http://dev1.accounts.example:12345/";
            case SERVER_GAMMA:
                return "http://203.0.113.10:12345/";
            default:
                return "http://www.accounts.example/usercenter/";
        }
    }

    public static final String URL_ACCOUNT_LOGIN = SERVICE_HOST + "loging";// 登录

    public static final String URL_LOGIN_VERIFY_CODE = SERVICE_HOST + "verifyCode"; // 向烧壳请求校验码

    /**
     * These one-key endpoints join HOST directly, without the "v3/" prefix used by the
     * registration paths.
     */
    public static final String URL_CHECK_SIM_STATE = HOST + "OneKeyRegControl"; // 向查看一键注册权限的接口

    public static final String URL_ONE_KEY_REG = HOST + "OneKeyReg"; // 向一键注册的接口

    public static final String URL_ONE_KEY_CHECK = HOST + "OneKeyCheck"; // 向一键注册的接口

    /** web服务域名文档 **/
    public static String getUserCenterDoc() {
        // Unlike the hosts, this is worked out on every call instead of being cached. The normal
        // case and the default return the same base.
        switch (SERVER_DECISION) {
            case SERVER_NORMAL:
                return "http://www.accounts.example/usercenter/";
            case SERVER_TEST:
                return "http://test1.accounts.example:8087/newuser/";
            case SERVER_DEV:
                return "http://dev1.accounts.example:8087/usercenter/";
            case SERVER_GAMMA:
                return "http://test2.accounts.example/usercenter/";
            default:
                return "http://www.accounts.example/usercenter/";
        }
    }

}
