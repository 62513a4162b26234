/*
 * Keeps process-wide SDK state in static fields and has no methods, so every access is a direct
 * read or write shared by all callers. The final constants and the ad or channel fields copy
 * values from the ChannelConfig singleton once, when the class is first initialized. The remaining
 * fields start with fixed defaults and are then overwritten by other code, such as login or init
 * handling. BaseFragment, for example, reads servicePhone. Values last for the life of the process
 * and return to these initializers only when the class is loaded again.
 */
package com.lorlenix.sdk.base;

import com.lorlenix.sdk.utils.ChannelConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 运行时的全局配置
 */
public class SdkConfig {

    /**
     * appId and appKey start empty rather than null, so code that reads them before they are
     * assigned must test for emptiness, not for null.
     */
    public static String appId = "";
    public static String appKey = "";

    /**
     * Each constant calls ChannelConfig.getInstance() during static initialization, in declaration
     * order, so the values are fixed the first time any SdkConfig member is touched; later changes
     * inside ChannelConfig are not seen. Because they come from method calls, they are not
     * compile-time constants, and other classes read them at run time instead of inlining them.
     */
    public final static String CAMPAIGN_ID = ChannelConfig.getInstance().getCampaignId();

    public final static String VERSION_ID = ChannelConfig.getInstance().getVersionId();

    public final static String PACKAGE_ID = ChannelConfig.getInstance().getPackageId();

    public final static String SDK_VERSION = ChannelConfig.getInstance().getSdkVersion();

    public final static String REMOTE_SDK_VERSION = ChannelConfig.getInstance().getRemoteSdkVersion();
    /**
     * PRIVACY_URL and AGREEMENT_URL are copied further down into privacyConfigUrl and
     * agreementConfigUrl. Static initializers run in text order, so those copies get the values
     * only because they are declared below these lines.
     */
    public final static String PRIVACY_URL = ChannelConfig.getInstance().getPrivacyUrl();
    public final static String AGREEMENT_URL = ChannelConfig.getInstance().getAgreementUrl();
    public final static String VERSION_CODE = ChannelConfig.getInstance().getVersionCode();
    public final static String VERSION_NAME = ChannelConfig.getInstance().getVersionName();


    /**
     * These login fields have no initializer and stay null until assigned, unlike most strings
     * here, so every reader must handle null.
     */
    public static String loginToken;
    public static String loginUid;
    public static String loginAccount;
    public static String loginNickname;

    public static String serviceQq = "";
    /**
     * BaseFragment reads servicePhone when its view is created: an empty value clears the label,
     * and any other value is formatted into the wy_customer_service_phone text. Changing it later
     * affects only fragments created afterwards.
     */
    public static String servicePhone = "";
    public static String serviceWorkTime = "";
    public static boolean initSuccess = false;
    /**
     * callTimes starts as null, not as an empty list, unlike accountList at the end of this class,
     * so readers must check for null before iterating.
     */
    public static List<String> callTimes = null;
    public static String runMode = "";

    public static String showQqGroup = "";
    public static String contactPhone = "";
    public static String qqGroupName = "";
    public static String qqGroupKey = "";
    public static String pcVersionUrl = "";

    public static String wapVersionUrl = "";
    public static String ftpDownloadUrl = "";
    /**
     * These are ints whose unset value is 0.
     */
    public static int noticeAutoPopup = 0;
    public static int platformType = 0;


    public static String phonePasswordState = "";
    public static String memberIconUrl = "";
    public static String memberName = "";
    public static String selectedGoods = "";
    public static String payBackground = "";
    public static String payTitle = "";
    public static String payTip = "";
    public static String payNotice = "";
    public static String payMethodList = "";
    public static String payDefaultMethod = "";
    public static String payCouponTip = "";
    public static String payBannerUrl = "";
    public static String payHelpUrl = "";


    public static String memberLevel = "";
    public static String memberExpireTime = "";
    public static String memberBenefitUrl = "";
    public static String giftTitle = "";
    public static String giftUrl = "";
    public static String activityTitle = "";
    public static String activityUrl = "";
    public static String floatIconUrl = "";
    public static String floatMenuConfig = "";
    public static String logoUrl = "";
    /**
     * keyLength holds a default of "2048" as a string, so any numeric use has to parse it first.
     */
    public static String keyLength = "2048";

    /**
     * The min-version booleans start false, and the update strings start empty; updateForce is a
     * string here rather than a boolean.
     */
    public static boolean minVersionShow = false;
    public static boolean forceMinVersion = false;
    public static String minVersionPackageId = "";
    public static String minVersionName = "";
    public static String minVersionDesc = "";
    public static String updateVersion = "";
    public static String updateDesc = "";
    public static String updateDownloadUrl = "";
    public static String updateForce = "";
    public static String updateCheckMd5 = "";
    public static String updateApkMd5 = "";

    public static boolean updateChecked = false;

    /**
     * The device and app fields have no initializer and stay null until something fills them.
     */
    public static String deviceId;
    public static String deviceModel;
    public static String deviceBrand;
    public static String deviceManufacturer;
    public static String osVersion;
    public static String imei;
    public static String imsi;
    public static String oaid;
    public static String androidId;
    public static String macAddress;
    public static String screenWidth;
    public static String screenHeight;
    public static String networkType;
    public static String simOperator;
    public static String appPackageName;
    public static String appVersionName;
    public static String appVersionCode;
    public static String installTime;
    public static String ipAddress;
    public static String userAgent;

    public static boolean jumpUserCenter = false;
    public static boolean hideRecharge = false;
    public static String userCenterUrl = "";

    /**
     * The privacy and agreement page fields start with fixed default addresses and, being
     * non-final, can be replaced at run time, unlike the PRIVACY_URL and AGREEMENT_URL constants.
     */
    public static String privacyPageUrl = "https://cdn.sdk-host.example/cdn/txt/privacy.html";
    public static String loginUrl = "";
    public static String agreementPageUrl = "https://cdn.sdk-host.example/cdn/txt/agreement.html";

    public static String hideStandaloneSwitch = "";

    public static String channelGroupAccountShare = "";
    public static String channelGroupRoleShare = "";
    public static String ftoaKey = "";
    public static String ftoaSecondKey = "";
    public static String autoQueryOrders = "";
    /**
     * autoQueryOrdersByServer and loginCaptcha start true, while most other booleans in this class
     * start false.
     */
    public static boolean autoQueryOrdersByServer = true;
    public static String warningPhone = "";
    public static String assistantEnabled = "";
    public static String deepAntiAddiction = "";
    public static boolean loginCaptcha = true;
    public static String notificationSwitch = "";
    public static String region = "";
    public static String citySwitch = "";
    public static boolean accountLoginVerify = false;
    public static boolean thirdLoginVerify = false;
    public static String qrCodeSwitch = "";
    public static String thirdChannelId = "";
    public static String commonChannelId = "";

    public static boolean sidebarBoxMode = false;
    public static String boxGid = "";
    public static String boxOrderCreate = "";
    public static String boxFunctionOrder = "";
    public static boolean legacyInstall = false;
    public static String sidebarConfig = "";
    public static String enabledPayTypes = "";
    public static String domainConfig = "";
    public static String passportLoginUrl = "";
    public static String channelSettled = "";
    public static String settlementId = "";
    public static String showGdt = "";
    public static String showBestpay = "";


    public static String skinConfig = "";

    public static String skinId = "";

    public static String skinName = "";

    public static String skinUrl = "";

    /**
     * Like the constants above, these are read from ChannelConfig during class initialization, but
     * they are not final. Once one is reassigned, the original channel value is available only
     * from ChannelConfig itself.
     */
    public static String gdtUid = ChannelConfig.getInstance().getGdtUid();

    public static String gdtAppKey = ChannelConfig.getInstance().getGdtAppKey();

    public static String ttAppId = ChannelConfig.getInstance().getTtAppId();

    public static String ttChannelId = ChannelConfig.getInstance().getTtChannelId();

    public static String bdAppId = ChannelConfig.getInstance().getBdAppId();

    public static String bdAppKey = ChannelConfig.getInstance().getBdAppKey();

    public static String ucAppId = ChannelConfig.getInstance().getUcAppId();

    public static String ucAppName = ChannelConfig.getInstance().getUcAppName();

    public static String ucChannelId = ChannelConfig.getInstance().getUcChannelId();

    public static String adParameterOne = ChannelConfig.getInstance().getAdParameterOne();

    public static String adParameterTwo = ChannelConfig.getInstance().getAdParameterTwo();

    public static String adParameterThree = ChannelConfig.getInstance().getAdParameterThree();

    public static String adParameterFour = ChannelConfig.getInstance().getAdParameterFour();

    public static String adParameterFive = ChannelConfig.getInstance().getAdParameterFive();


    public static String thirdLoginType = "";

    /**
     * simpleMode and permissionMode start false, and canRequestOverlay starts true.
     */
    public static boolean simpleMode = false;
    public static boolean permissionMode = false;
    public static boolean canRequestOverlay = true;

    /**
     * lastLoginAccount has no initializer and is null until set.
     */
    public static String lastLoginAccount;

    public static boolean overlayPermissionRequested = false;
    public static boolean preShowSwitchAccount = true;

    /**
     * The six report strings start empty, and roleReported starts false; nothing in this class
     * links them to each other.
     */
    public static String reportRoleId = "";
    public static String reportRoleName = "";
    public static String reportRoleLevel = "";
    public static String reportServerId = "";
    public static String reportServerName = "";
    public static String reportExtraInfo = "";

    public static boolean roleReported = false;

    public static boolean runReminder = false;

    /**
     * These are ints that start at 0.
     */
    public static int ttRegisterReported = 0;
    public static int ttLoginReported = 0;

    // ---- 以下字段由初始化接口、登录流程和各界面写入/读取 ----

    /**
     * 各接口的默认地址;为空时使用初始化接口下发并缓存的地址
     */
    public static String ACCOUNT_REMOVE_DEFAULT_URL = "";
    public static String AD_VIEW_DEFAULT_URL = "";
    public static String BIND_PHONE_DEFAULT_URL = "";
    public static String BOOST_DEFAULT_URL = "";
    public static String CHANGE_PASSWORD_DEFAULT_URL = "";
    public static String CHECK_ORDER_DEFAULT_URL = "";
    public static String COIN_ORDER_CHECK_DEFAULT_URL = "";
    public static String COIN_ORDER_DEFAULT_URL = "";
    public static String COIN_ORDER_EXTRA_DEFAULT_URL = "";
    public static String CREATE_ORDER_DEFAULT_URL = "";
    public static String GUEST_LOGIN_DEFAULT_URL = "";
    public static String LOGIN_DEFAULT_URL = "";
    public static String MOBILE_LOGIN_DEFAULT_URL = "";
    public static String ONE_CLICK_LOGIN_DEFAULT_URL = "";
    public static String OPEN_CLOSE_APP_DEFAULT_URL = "";
    public static String ORDER_EXTRA_DEFAULT_URL = "";
    public static String REAL_NAME_DEFAULT_URL = "";
    public static String REDIRECT_URL_DEFAULT = "";
    public static String REGISTER_DEFAULT_URL = "";
    public static String RESET_PASSWORD_DEFAULT_URL = "";
    public static String SEND_ROLE_INFO_DEFAULT_URL = "";
    public static String SMS_CODE_DEFAULT_URL = "";
    public static String SUBSCRIBE_DEFAULT_URL = "";
    public static String TEST_REPORT_DEFAULT_URL = "";
    public static String TOKEN_LOGIN_DEFAULT_URL = "";
    public static String VIVO_REPORT_DEFAULT_URL = "";
    public static String WX_BIND_DEFAULT_URL = "";
    public static String WX_LOGIN_DEFAULT_URL = "";

    public static String accountLoginImUrl = "";
    public static String accountLoginText = "";
    public static String accountLoginTextColor = "";
    /**
     * 渠道配置文件里的用户协议地址(未配置时为 wy_config_default_value)
     */
    public static String agreementConfigUrl = AGREEMENT_URL;
    /**
     * These start empty and are separate from agreementConfigUrl above; reassigning one does not
     * change the others or AGREEMENT_URL.
     */
    public static String agreementDialogUrl = "";
    public static String agreementPage = "";
    public static String apiUrl = "";
    public static String appSecret = "";
    public static String authSdkInfo = "";
    public static String cacheKeyPrefix = "";
    public static String centerH5Url = "";
    public static String centerH5Width = "";
    public static String centerHideLeftImageUrl = "";
    public static String centerHideRightImageUrl = "";
    public static String centerImageUrl = "";
    public static String centerUrlWithToken = "";
    public static String channelFiveAppId = "";
    public static String channelFiveAppKey = "";
    public static String channelFiveAppSecret = "";
    public static String channelFourAppId = "";
    public static String channelFourAppKey = "";
    public static String channelOneAppId = "";
    public static String channelOneAppKey = "";
    public static String channelOneAppSecret = "";
    public static String channelSixAppId = "";
    public static String channelSixAppKey = "";
    public static String channelSixAppSecret = "";
    public static String channelSixClientId = "";
    public static String channelSixExtra = "";
    public static String channelTwoAppId = "";
    public static String channelTwoAppKey = "";
    public static String customerServiceUrl = "";
    public static String defaultUrl = "";
    public static String fallbackUrl = "";
    public static String fastLoginImUrl = "";
    public static String fastLoginSecret = "";
    public static String fastLoginText = "";
    public static String fastLoginTextColor = "";
    public static String fullScreenFlag = "";
    public static String gameId = "";
    public static String gameName = "";
    public static String guestLoginImUrl = "";
    public static String guestLoginText = "";
    public static String guestLoginTextColor = "";
    public static String h5GameUrl = "";
    public static String initMessage = "";
    public static String lastRoleInfo = "";
    public static String layoutBackgroundColor = "";
    public static String loginActions = "";
    public static String miniGameBaseUrl = "";
    public static String miniGameConfig = "";
    public static String miniGameRoleId = "";
    public static String miniGameSavedScore = "";
    public static String miniGameScore = "";
    public static String miniGameServerId = "";
    public static String mobileLoginImUrl = "";
    public static String mobileLoginText = "";
    public static String mobileLoginTextColor = "";
    public static String oneClickAppId = "";
    public static String oneClickAppKey = "";
    public static String oneClickErrorMsg = "";
    public static String oneClickFailMsg = "";
    public static String oneClickManagerKey = "";
    public static String oneClickUtilsKey = "";
    public static String otherAdChannelId = "";
    /**
     * There are exactly four payment slots, each made of five parallel strings: Logo, Name,
     * OrderUrl, Popup and Type. All start empty, and a slot's values match only by the number in
     * their names.
     */
    public static String payMethod1Logo = "";
    public static String payMethod1Name = "";
    public static String payMethod1OrderUrl = "";
    public static String payMethod1Popup = "";
    public static String payMethod1Type = "";
    public static String payMethod2Logo = "";
    public static String payMethod2Name = "";
    public static String payMethod2OrderUrl = "";
    public static String payMethod2Popup = "";
    public static String payMethod2Type = "";
    public static String payMethod3Logo = "";
    public static String payMethod3Name = "";
    public static String payMethod3OrderUrl = "";
    public static String payMethod3Popup = "";
    public static String payMethod3Type = "";
    public static String payMethod4Logo = "";
    public static String payMethod4Name = "";
    public static String payMethod4OrderUrl = "";
    public static String payMethod4Popup = "";
    public static String payMethod4Type = "";
    /**
     * 渠道配置文件里的隐私政策地址(未配置时为 wy_config_default_value)
     */
    public static String privacyConfigUrl = PRIVACY_URL;
    /**
     * privacyConfigUrl above starts as the PRIVACY_URL value, while privacyDialogUrl and
     * privacyPage start empty and are assigned independently.
     */
    public static String privacyDialogUrl = "";
    public static String privacyPage = "";
    public static String productId = "";
    public static String productName = "";
    public static String redDotImageUrl = "";
    public static String roleGrade = "";
    public static String serverVersion = "";
    public static String splAppKey = "";
    public static String testEnvInfo = "";
    public static String textColor = "";
    public static String themeColor = "";
    public static String timestamp = "";
    public static String userAgreementUrl = "";
    public static String wxAppId = "";
    public static String wxLoginImUrl = "";
    public static String wxLoginText = "";
    public static String wxLoginTextColor = "";

    /**
     * Every boolean in this block starts false, so a flag is on only after code explicitly sets
     * it.
     */
    public static boolean accountLoginEnabled = false;
    public static boolean agreementChecked = false;
    public static boolean alwaysShowWebPay = false;
    public static boolean autoLogin = false;
    public static boolean autoSwitchLogin = false;
    public static boolean autoVisitorLogin = false;
    public static boolean disableCenterBall = false;
    public static boolean disableRegister = false;
    public static boolean fastLoginEnabled = false;
    public static boolean guestLoginEnabled = false;
    public static boolean hasPhoneStatePermission = false;
    public static boolean hasStoragePermission = false;
    public static boolean isMqttEnabled = false;
    public static boolean isPrivacyAgreement = false;
    public static boolean loginInProgress = false;
    public static boolean miniGameHidden = false;
    public static boolean mobileLoginEnabled = false;
    public static boolean needSubscribe = false;
    public static boolean notifyInitOnSplashClose = false;
    public static boolean oneClickLoginEnabled = false;
    public static boolean splEnabled = false;
    public static boolean switchAccountAfterRemove = false;
    public static boolean switchAccountEnabled = false;
    public static boolean wxLoginEnabled = false;

    /**
     * The notch size and red dot offsets are ints that start at 0.
     */
    public static int notchHeight = 0;
    public static int notchWidth = 0;
    public static int redDotOffsetX = 0;
    public static int redDotOffsetY = 0;

    /**
     * accountList starts as an empty, mutable ArrayList shared by all readers. The field is not
     * final, so if it is replaced, anyone still holding the old reference keeps seeing the old
     * list.
     */
    public static List<String> accountList = new ArrayList<>();
}
