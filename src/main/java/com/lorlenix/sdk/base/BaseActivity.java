package com.lorlenix.sdk.base;

import android.app.Activity;

/**
 * SDK 内 Activity 的基类
 */
public class BaseActivity extends Activity {
}
