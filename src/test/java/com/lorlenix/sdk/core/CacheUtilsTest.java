/*
 * Robolectric tests for CacheUtils persistence and defaults. The static singleton is cleared by
 * reflection before each test and again mid-test, so getInstance builds a new object. That shows
 * values are read back from storage rather than held only in the old instance's memory.
 */
package com.lorlenix.sdk.core;

import static com.lorlenix.sdk.testing.GameTestBase.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.SdkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache keeps what the SDK wrote (privacy consent, app id, base urls) for the next start. */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    @Before
    public void setUp() throws Exception {
        SdkUtils.init(RuntimeEnvironment.getApplication());
        dropInstance();
    }

    private static void dropInstance() throws Exception {
        // Nulls the singleton field so the next getInstance constructs a new instance that has to
        // load from storage.
        setStatic(CacheUtils.class, "instance", null);
    }

    @Test
    public void valuesSurviveANewInstance() throws Exception {
        CacheUtils.getInstance().put("WY_APP_ID", "1001");
        CacheUtils.getInstance().put("key_no_remind_again_time", 123456789L);
        CacheUtils.getInstance().putBoolean("showPrivacyPolicy", true);

        // The new instance must read back what the old one wrote: a string, a long and a boolean.
        dropInstance();

        CacheUtils cache = CacheUtils.getInstance();
        assertEquals("1001", cache.getString("WY_APP_ID"));
        assertEquals(123456789L, cache.getLong("key_no_remind_again_time"));
        assertTrue(cache.getBoolean("showPrivacyPolicy", false));
    }

    @Test
    public void missingKeysGiveEmptyOrTheDefault() {
        // Callers call equals/isEmpty on the result and parse base_url_index, so no null.
        assertEquals("", CacheUtils.getInstance().getString("BaseUrlLogin"));
        // A default passed in is returned for a missing key; without one, strings give "" and
        // longs give 0.
        assertEquals("0", CacheUtils.getInstance().getString("base_url_index", "0"));
        assertEquals(0L, CacheUtils.getInstance().getLong("key_no_remind_again_time"));
    }
}
