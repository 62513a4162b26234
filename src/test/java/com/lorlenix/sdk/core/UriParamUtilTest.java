/*
 * Checks that UriParamUtil.getParam gives a present query value percent-decoded and gives an empty
 * string, never null, for an absent key, also on an opaque URI.
 */
package com.lorlenix.sdk.core;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.lorlenix.sdk.utils.UriParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Popup and user-centre events call equals() on every parameter, present or not. */
@RunWith(RobolectricTestRunner.class)
public class UriParamUtilTest {

    @Test
    public void missingKeyGivesEmptyStringAndPresentKeyIsDecoded() {
        // The url value is itself an encoded URL: %3A, %2F, %3F and %3D must come back as ':',
        // '/', '?' and '=' to equal the expected string.
        Uri uri = Uri.parse("wysdk://popup?url=https%3A%2F%2Fexample.test%2Fa%3Fb%3D1&is_alpha=1");
        assertEquals("https://example.test/a?b=1", UriParamUtil.getParam(uri, "url"));
        assertEquals("1", UriParamUtil.getParam(uri, "is_alpha"));
        assertEquals("", UriParamUtil.getParam(uri, "action"));
        // An opaque URI has no query part to read, and getParam must still answer with the empty
        // string.
        assertEquals("", UriParamUtil.getParam(Uri.parse("wysdk:opaque"), "action"));
    }
}
