package com.lorlenix.sdk.core;

import static com.lorlenix.sdk.testing.GameTestBase.setStatic;
import static org.junit.Assert.assertEquals;

import com.lorlenix.sdk.utils.ChannelConfig;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without channel info in the APK's ZIP comment the ids come from the channel file in assets. */
@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {

    @Before
    public void setUp() throws Exception {
        SdkUtils.init(RuntimeEnvironment.getApplication());
        // ChannelConfig is a singleton. Clearing its instance makes getInstance build it again for
        // this test instead of reusing one from an earlier test in the same JVM.
        setStatic(ChannelConfig.class, "instance", null);
    }

    @Test
    public void idsFallBackToTheAssetsFileAndEmptyKeysToTheDefault() throws Exception {
        Properties file = new Properties();
        // The expected values are read from the same assets file, so the test keeps up when the
        // file changes.
        file.load(RuntimeEnvironment.getApplication().getAssets().open("wy_channel_info.properties"));

        ChannelConfig config = ChannelConfig.getInstance();
        assertEquals(file.getProperty("package_id"), config.getPackageId());
        assertEquals(file.getProperty("campaign_id"), config.getCampaignId());
        assertEquals(file.getProperty("version_id"), config.getVersionId());
        // The file's sdk_version is what getRemoteSdkVersion reports.
        assertEquals(file.getProperty("sdk_version"), config.getRemoteSdkVersion());
        // An empty key in the file gives the "not configured" value the agreement screen checks for.
        assertEquals("default", config.getPrivacyUrl());
        // Ad ids have no file fallback.
        assertEquals("", config.getGdtUid());
    }
}
