/*
 * Loads per-channel identifiers once into a lazily created singleton and exposes them through
 * getters, alongside a few live lookups for app version and MAC address. The constructor runs
 * load(), which looks up each key in the channel info string from MCPTool, or from WyMcpTool when
 * MCPTool returns an empty one. For four ids it also falls back to a properties file in the assets
 * root when the first lookup yields the configured default value. Key names, separators and the
 * asset file name all come from string resources, so SdkUtils.init must have set the app context
 * before the first getInstance call, or getAppContext throws. The five ad parameters are static
 * fields written by load.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lorlenix.multiChannelPackageTool.MCPTool;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Properties;

public class ChannelConfig {
    public static String adParameterFive;
    public static String adParameterFour;
    public static String adParameterOne;
    public static String adParameterThree;
    public static String adParameterTwo;
    /**
     * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile ChannelConfig instance;
    private String agreementUrl;
    private String bdAppId;
    private String bdAppKey;
    private String campaignId;
    private String gdtAppKey;
    private String gdtUid;
    private String packageId;
    private String privacyUrl;
    private String remoteSdkVersion;
    private String ttAppId;
    private String ttChannelId;
    private String ucAppId;
    private String ucAppName;
    private String ucChannelId;
    private String versionId;

    private ChannelConfig() {
        load();
    }

    /**
     * Lists the assets root on every call and compares each entry with the file name from the
     * wy_key_channel_info_file_name resource; the name must match exactly. An IOException from
     * listing counts as "no file".
     */
    private boolean hasChannelInfoFile() {
        try {
            for (String fileName : SdkUtils.getAppContext().getAssets().list("")) {
                if (SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_channel_info_file_name", "string")).equals(fileName)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens and parses the whole asset properties file on each call. The default is returned when
     * the key is absent (getProperty gives null), when its value is empty, or when opening or
     * reading fails; in every other case the stored value is returned.
     */
    private String readChannelProperty(String key, String defaultValue) {
        String value = "";
        try {
            Properties properties = new Properties();
            // Closed in the inner finally so the stream is released even when Properties.load
            // throws.
            InputStream inputStream = SdkUtils.getAppContext().getAssets().open(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_channel_info_file_name", "string")));
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
            value = properties.getProperty(key);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(value)) {
                return defaultValue;
            }
            return value;
        }
    }

    /**
     * Splits the channel info on the wy_channel_info_separator string and takes the first segment
     * that contains the key anywhere in its text, not only at its start. It returns everything
     * after the first wy_separator in that segment. When that segment holds no separator, indexOf
     * gives -1, so substring(0) returns the whole segment. When no segment matches, the default is
     * returned.
     */
    private String readMcpValue(String key, String defaultValue) {
        String channelInfo = MCPTool.getChannelInfo(SdkUtils.getAppContext(), null, "");
        if (TextUtils.isEmpty(channelInfo)) {
            channelInfo = WyMcpTool.getChannelInfo(SdkUtils.getAppContext(), null, "");
        }
        for (String info : channelInfo.split(SdkUtils.getStringById(SdkUtils.getResourceId("wy_channel_info_separator", "string")))) {
            if (info.contains(key)) {
                return info.substring(info.indexOf(SdkUtils.getStringById(SdkUtils.getResourceId("wy_separator", "string"))) + 1);
            }
        }
        return defaultValue;
    }

    /**
     * Double-checked locking. The first caller pays for all of load(), including the asset reads,
     * on its own thread; later calls return the cached instance and never reload.
     */
    public static ChannelConfig getInstance() {
        if (instance == null) {
            synchronized (ChannelConfig.class) {
                if (instance == null) {
                    instance = new ChannelConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Each field is filled once here. Later changes to the channel info or the asset file are not
     * seen by the running instance.
     */
    private void load() {
        this.campaignId = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_campaign_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        // The asset fallback is used only when the channel info lookup returned exactly the
        // default string. That includes the case where the channel info really stores that value.
        // If the file is absent, the default stays.
        if (this.campaignId.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string"))) && hasChannelInfoFile()) {
            this.campaignId = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_campaign_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        this.versionId = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_version_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        if (this.versionId.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string"))) && hasChannelInfoFile()) {
            this.versionId = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_version_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        this.packageId = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_package_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        if (this.packageId.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string"))) && hasChannelInfoFile()) {
            this.packageId = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_package_id", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        this.remoteSdkVersion = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_sdk_version", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        if (this.remoteSdkVersion.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string"))) && hasChannelInfoFile()) {
            this.remoteSdkVersion = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_sdk_version", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        // The privacy and agreement URLs come only from the asset file. When it is absent these
        // fields stay null rather than holding the default string.
        if (hasChannelInfoFile()) {
            this.privacyUrl = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_sdk_privacy", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        if (hasChannelInfoFile()) {
            this.agreementUrl = readChannelProperty(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_sdk_agreement", "string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")));
        }
        // The ad-network ids use "" as their default and have no asset fallback, so they are empty
        // whenever the channel info lacks the key.
        this.gdtUid = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_gdt_uid", "string")), "");
        this.gdtAppKey = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_gdt_app_key", "string")), "");
        this.ttAppId = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_tt_app_id", "string")), "");
        this.ttChannelId = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_tt_channel_id", "string")), "");
        this.bdAppId = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bd_app_id", "string")), "");
        this.bdAppKey = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bd_app_key", "string")), "");
        this.ucAppId = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_uc_app_id", "string")), "");
        this.ucAppName = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_uc_app_name", "string")), "");
        this.ucChannelId = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_uc_channel_id", "string")), "");
        // These are static, so every instance shares them. They are written only when load runs
        // from the constructor.
        adParameterOne = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_other_ad_parameter_one", "string")), "");
        adParameterTwo = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_other_ad_parameter_two", "string")), "");
        adParameterThree = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_other_ad_parameter_three", "string")), "");
        adParameterFour = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_other_ad_parameter_four", "string")), "");
        adParameterFive = readMcpValue(SdkUtils.getStringById(SdkUtils.getResourceId("wy_other_ad_parameter_five", "string")), "");
    }

    public String getBdAppId() {
        return this.bdAppId;
    }

    public String getBdAppKey() {
        return this.bdAppKey;
    }

    public String getGdtAppKey() {
        return this.gdtAppKey;
    }

    public String getGdtUid() {
        return this.gdtUid;
    }

    /**
     * Reads the static field that load() filled, so the value is the same whichever instance is
     * used.
     */
    public String getAdParameterFive() {
        return adParameterFive;
    }

    public String getAdParameterFour() {
        return adParameterFour;
    }

    public String getAdParameterOne() {
        return adParameterOne;
    }

    public String getAdParameterThree() {
        return adParameterThree;
    }

    public String getAdParameterTwo() {
        return adParameterTwo;
    }

    public String getTtAppId() {
        return this.ttAppId;
    }

    public String getTtChannelId() {
        return this.ttChannelId;
    }

    public String getUcAppId() {
        return this.ucAppId;
    }

    public String getUcAppName() {
        return this.ucAppName;
    }

    public String getUcChannelId() {
        return this.ucChannelId;
    }

    /**
     * Concatenating the int versionCode onto "" turns it into a String, e.g. 12 becomes "12". If
     * the package is not found, "" is returned.
     */
    public String getVersionCode() {
        String versionCode = "";
        try {
            versionCode = versionCode + SdkUtils.getAppContext().getPackageManager().getPackageInfo(SdkUtils.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns versionName as PackageInfo reports it; "" is used only when the package lookup
     * throws.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            return SdkUtils.getAppContext().getPackageManager().getPackageInfo(SdkUtils.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionName;
        }
    }

    public String getAgreementUrl() {
        return this.agreementUrl;
    }

    public String getPrivacyUrl() {
        return this.privacyUrl;
    }

    /**
     * Returns the version constant compiled into SdkUtils. getRemoteSdkVersion returns the value
     * read from channel info, and the two are independent.
     */
    public String getSdkVersion() {
        return SdkUtils.sdkVersion;
    }

    public String getRemoteSdkVersion() {
        return this.remoteSdkVersion;
    }

    public String getCampaignId() {
        return this.campaignId;
    }

    public String getPackageId() {
        return this.packageId;
    }

    public String getVersionId() {
        return this.versionId;
    }

    /**
     * Reads the hardware address of the interface named wlan0. Each byte is written as two
     * uppercase hex digits plus a colon, and the final colon is removed, so bytes 0x0A and 0x1B
     * give "0A:1B". Any exception in that path, such as getByName returning null for a missing
     * interface, switches to the WifiManager lookup.
     */
    public String getMacAddress() {
        String macAddress = "";
        try {
            StringBuilder stringBuilder = new StringBuilder();
            for (byte aMac : NetworkInterface.getByName("wlan0").getHardwareAddress()) {
                stringBuilder.append(String.format("%02X:", aMac));
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            macAddress = stringBuilder.toString();
        } catch (Exception e) {
            WifiManager wifiManager = (WifiManager) SdkUtils.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // This fixed value is kept only if the WifiManager call throws a NullPointerException;
            // otherwise whatever getMacAddress returns replaces it.
            macAddress = "02:00:00:00:00:00";
            try {
                macAddress = wifiManager.getConnectionInfo().getMacAddress();
            } catch (NullPointerException e2) {
            }
        }
        return macAddress;
    }
}
