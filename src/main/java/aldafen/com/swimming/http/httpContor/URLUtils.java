/*
 * Holds the server roots and every endpoint URL of the app as static constants. Two roots are read
 * from JVM system properties with built-in defaults. The API root gets "/api/" appended, and each
 * endpoint is that root plus a fixed path. All values are computed once when the class
 * initializes, so the properties must be set before any constant is first used. It also defines
 * three integer result codes.
 */
package aldafen.com.swimming.http.httpContor;

public class URLUtils {
    /**
     * Read once at class load, and the default applies when the property is absent. No other
     * constant in this class is built from it.
     */
    public static final String HEKR_URL = System.getProperty("swimming.hekrUrl", "https://user-openapi.hekr.me");
    /**
     * Root for the app API and for images. Overriding "swimming.baseUrl" changes every endpoint
     * below, since they are all built from this value.
     */
    public static final String BASE_URL = System.getProperty("swimming.baseUrl", "http://203.0.113.15:80/swim-api");
    /**
     * The root ends in a slash, so the endpoint paths below start without one. A base that already
     * ends in "/" would give a double slash here.
     */
    public static final String BASE_URL_APP = BASE_URL+"/api/";
    public static final String BASE_URL_IMG = BASE_URL.replaceFirst("/swim-api$", "");

    /**
     * These are plain int codes. 400 and 401 match the HTTP statuses for a bad request and an
     * unauthorized call, while success is 0 rather than 200.
     */
    public static final int PARAM_ERROR=400;
    public static final int TOKEN_SHIXIAO=401;
    public static final int RESULT_SUCCESS=0;

    //登录
    public static final String GET_TOKEN = BASE_URL_APP + "autho/getToken";
    public static final String CHECK_TOKEN = BASE_URL_APP + "autho/checkToken";         //校验token是否过期
    public static final String JM_LOGIN = BASE_URL_APP + "autho/sysLogin";              //加盟商登录
    public static final String LOGIN = BASE_URL_APP + "autho/login";
    public static final String REGISTER = BASE_URL_APP + "autho/registered";                        //注册
    public static final String REGISTER_CODE = BASE_URL_APP + "autho/regPwdValidCode";              //获取注册验证码
    public static final String VALIDATE_CODE = BASE_URL_APP + "autho/validatecode";                 //获取验证码
    public static final String CHECK_VALIDATE_CODE = BASE_URL_APP + "autho/checkvalidatecode";     //校验验证码的有效性
    public static final String MODIFY_PSD = BASE_URL_APP + "autho/changePwd";                       //更改密码
    public static final String GET_FORGETPSD_CODE = BASE_URL_APP + "autho/forgetPwdValidCode";      //获取忘记密码 验证码
    public static final String FORGET_PSD = BASE_URL_APP + "autho/forgetPwd";                       //忘记密码
    public static final String LOGIN_OUT = BASE_URL_APP + "autho/logout";
    public static final String SYS_LOGINOUT = BASE_URL_APP + "autho/syslogout";                     //加盟商退出登录


    public static final  String BANNERLIST = BASE_URL_APP + "homePage/bannerList";                  //首页banner广告
    public static final  String INFORMATION_LIST = BASE_URL_APP + "homePage/informationList";        //资讯列表
    public static final  String PERSON_INFO = BASE_URL_APP + "homePage/getUserInfo";                //获取个人信息
    public static final  String MODIFY_PERSONAL_INFO = BASE_URL_APP + "homePage/updateUserInfo";   //更改个人信息
    public static final  String UPLOAD_PIC = BASE_URL_APP + "upload/uploadImg";                     //上传图片
    //消息
    public static final  String MESSAGE_LIST = BASE_URL_APP + "messageSendlog/list";                //消息列表
    //附近的门店
    public static final  String LOCATION_LIST = BASE_URL_APP + "location/locationList";
    //宝贝信息
    public static final  String BABYINFO_LIST = BASE_URL_APP + "babyInfo/list";         //宝贝信息列表
    public static final  String BABYINFO_DEL = BASE_URL_APP + "babyInfo/delBabyInfo";  //删除宝宝信息
    public static final  String BABYINFO_NEW = BASE_URL_APP + "babyInfo/saveBabyInfo";  //保存宝宝信息
    //门店
    public static final  String MENDIAN_LIST = BASE_URL_APP + "storeInfo/list";                   //门店列表
    public static final  String MENDIAN_DETAIL = BASE_URL_APP + "storeInfo/detail";              //门店详细信息
    public static final  String MENDIAN_LING_YOUHUIJUAN = BASE_URL_APP + "coupon/receive";       //门店领取优惠券
    public static final  String COUPON_LIST = BASE_URL_APP + "coupon/couponlist";                 //可领取优惠券列表
    public static final  String MY_COUPON = BASE_URL_APP + "coupon/couponlistById";                 //我的优惠券列表

    public static final  String COURSE_LIST = BASE_URL_APP + "homePage/courseList";                 //首页课程列表
    //积分兑换
    public static final  String POINTS_MALL_LIST = BASE_URL_APP + "pointsMall/pointsMallList";      //积分兑换列表
    public static final  String POINTS_RECORD_LIST = BASE_URL_APP + "pointsMall/exchangeLogList";      //积分兑换记录列表
    //预约
    public static final  String YUYUE_INDEX = BASE_URL_APP + "order/index";                      //预约获取展示信息
    public static final  String KEYUYUE_ITEMS = BASE_URL_APP + "storeInfo/items";                     //可预约课程
    public static final  String KEYUYUE_TEACHER = BASE_URL_APP + "storeInfo/teachers";                     //可预约教练
    public static final  String SAVE_ORDER = BASE_URL_APP + "order/save";
    public static final  String ORDER_LIST = BASE_URL_APP + "order/list";
    /**
     * Unlike the other paths, this one and the next end in a slash, so anything a caller appends
     * becomes the final path segment.
     */
    public static final  String CANCEL_ORDER = BASE_URL_APP + "order/cancel/";
    public static final  String DELETE_ORDER = BASE_URL_APP + "order/del/";
    public static final  String JM_MENDIAN_LIST = BASE_URL_APP + "franchisee/listByFranchisee";                     //加盟商查看门店
    public static final  String CHAKAN_MENDIAN_ORDER = BASE_URL_APP + "order/listByStore";         //加盟商查看门店订单
    //优惠券
    public static final  String USE_COUPON = BASE_URL_APP + "coupon/use";               //门店核销优惠券
    //保存门店信息
    public static final  String SAVE_DEV_INFO = BASE_URL_APP + "storeInfo/saveDevInfo";               //保存门店设备信息
}
