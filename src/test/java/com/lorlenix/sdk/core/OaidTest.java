package com.lorlenix.sdk.core;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.lorlenix.google.gson.JsonParser;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.utils.OaidHelper;
import com.lorlenix.sdk.utils.RequestBuilder;
import com.lorlenix.sdk.utils.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OAID the device's identifier service hands to OaidHelper is the one the game and the requests get. */
@RunWith(RobolectricTestRunner.class)
public class OaidTest {

    /**
     * This instance is only the entry point. The value it sets is static and shared.
     */
    private final OaidHelper helper = new OaidHelper();

    private static IdSupplier supplier(final String oaid) {
        return new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        };
    }

    @Before
    public void setUp() {
        SdkUtils.init(RuntimeEnvironment.getApplication());
        // This gives a known android id, which getWyOaid falls back to once no OAID is held.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void noOaidLeftBehind() {
        // OaidHelper keeps the value in a static field, which outlives a test in the sandbox
        helper.OnSupport(false, supplier(""));
    }

    @Test
    public void anOaidFromTheServiceIsReportedAndAnEmptyAnswerClearsIt() {
        helper.OnSupport(true, supplier("0f1e2d3c-oaid"));
        assertEquals("0f1e2d3c-oaid", WySDK.getWyOaid());
        // The init request is a JSON body with an "oaid" field carrying the same value.
        assertEquals("0f1e2d3c-oaid", new JsonParser().parse(RequestBuilder.getInstance().initRequest())
                .getAsJsonObject().get("oaid").getAsString());

        // a later answer without an OAID drops it, and the android id stands in again
        helper.OnSupport(false, supplier(""));
        // getWyOaid falls back to the android id when no OAID is held.
        assertEquals("a1b2c3d4e5f60718", WySDK.getWyOaid());
        // Unlike getWyOaid, the request sends an empty oaid and not the android id.
        assertEquals("", new JsonParser().parse(RequestBuilder.getInstance().initRequest())
                .getAsJsonObject().get("oaid").getAsString());
    }
}
