/*
 * Singleton that opens, hides and closes a mini-game popup frame. showMiniGame resolves the base
 * URL, falling back to the cache key "mMiniGameBaseUrl". It then requires server and role IDs in
 * SdkConfig; if either is missing, or the URL is empty, it shows a toast and reports onFinish("0",
 * false) to WySDK.mMiniGameListener. Otherwise it writes the current and cached scores into
 * SdkConfig and creates the frame or shows it again. The one miniGameFrameView field is the shared
 * state: hiding keeps it, and exiting removes and clears it.
 */
package com.lorlenix.sdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlenix.sdk.api.listener.MiniGameListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.subscribe.MiniGame.MiniGameFrameView;
import com.lorlenix.sdk.utils.CacheUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.ToastUtil;

public class WyMiniGame {
    private static volatile WyMiniGame sInstance;
    /**
     * Null until the first successful showMiniGame, and null again after exitMiniGame.
     */
    private MiniGameFrameView miniGameFrameView;

    public static WyMiniGame getInstance() {
        if (sInstance == null) {
            synchronized (WyMiniGame.class) {
                if (sInstance == null) {
                    sInstance = new WyMiniGame();
                }
            }
        }
        return sInstance;
    }

    /**
     * 关闭悬浮窗
     */
    private void closePopup() {
        if (miniGameFrameView != null) {
            // Dropping the reference after removal makes the next showMiniGame build a fresh frame
            // instead of re-showing this one.
            miniGameFrameView.remove(true);
            miniGameFrameView = null;
        }
    }

    /**
     * 没有默认地址时从缓存获取
     *
     * @param key    缓存key
     * @param defUrl 默认地址
     * @return String 地址
     */
    private String getReqUrl(String key, String defUrl) {
        // If defUrl is non-empty it is returned unchanged. Otherwise the cached value under key is
        // used, or "" when the cache is empty too, so a null defUrl comes back as "".
        String url = defUrl;
        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(CacheUtils.getInstance().getString(key))) {
                url = CacheUtils.getInstance().getString(key);
            } else {
                url = "";
            }
        }
        return url;
    }


    /**
     * 隐藏悬浮窗
     */
    private void hidePopup() {
        if (miniGameFrameView != null) {
            miniGameFrameView.hide();
        }
    }

    /**
     * 初始化悬浮窗
     *
     * @param activity 当前页面
     */
    private void initPopup(Activity activity) {
        if (miniGameFrameView == null) {
            // Reads SdkConfig.miniGameBaseUrl, which showMiniGame has already resolved. When a
            // frame already exists it is only shown again, so a new activity argument is ignored.
            miniGameFrameView = MiniGameFrameView.get().add(activity, 10000, 10000, SdkConfig.miniGameBaseUrl, false, false, false, "0", false, true);
        } else {
            showPopup();
        }
    }

    /**
     * 保存数据
     *
     * @param score 分数
     */
    private void saveData(String score) {
        if (!TextUtils.isEmpty(score)) {
            //更新传入的最新得分
            SdkConfig.miniGameScore = score;
        } else {
            // A null or empty score is stored as "0".
            SdkConfig.miniGameScore = "0";
        }

        // The key joins prefix, server ID and role ID with no separator. For example, prefix "p",
        // server "12" and role "3" give "p123".
        String savedScore = CacheUtils.getInstance().getString(SdkConfig.cacheKeyPrefix + SdkConfig.miniGameServerId + SdkConfig.miniGameRoleId, "");
        if (!TextUtils.isEmpty(savedScore)) {
            //本地保存分数
            SdkConfig.miniGameSavedScore = savedScore;
        } else {
            SdkConfig.miniGameSavedScore = "0";
        }

    }


    /**
     * 显示悬浮窗
     */
    private void showPopup() {
        if (miniGameFrameView != null) {
            miniGameFrameView.show();
        }
    }

    /**
     * 退出小游戏悬浮窗
     */
    public void exitMiniGame() {
        closePopup();
    }

    /**
     * 隐藏小游戏悬浮窗
     */
    public void hideMiniGame() {
        hidePopup();
    }

    /**
     * 展示小游戏页面
     *
     * @param activity  上下文
     * @param score 分数
     */
    public void showMiniGame(Activity activity, String score) {

        // Writes the resolved URL back into SdkConfig, so a cached URL sticks for later calls and
        // is what initPopup reads.
        SdkConfig.miniGameBaseUrl = getReqUrl("mMiniGameBaseUrl", SdkConfig.miniGameBaseUrl);

        if (TextUtils.isEmpty(SdkConfig.miniGameBaseUrl)) {
            ToastUtil.show("小游戏链接未配置！");
            MiniGameListener listener = WySDK.mMiniGameListener;
            if (listener != null) {
                listener.onFinish("0", false);
            }
            return;
        }
        // Both IDs are required because saveData builds the saved-score cache key from them.
        if (TextUtils.isEmpty(SdkConfig.miniGameServerId) || TextUtils.isEmpty(SdkConfig.miniGameRoleId)) {
            LogUtil.log("小游戏接口异常，区服ID：" + SdkConfig.miniGameServerId + ",角色ID：" + SdkConfig.miniGameRoleId);
            ToastUtil.show("小游戏接口异常，区服ID：" + SdkConfig.miniGameServerId + ",角色ID：" + SdkConfig.miniGameRoleId);
            if (WySDK.mMiniGameListener != null) {
                WySDK.mMiniGameListener.onFinish("0", false);
            }
            return;
        }
        // Fills the SdkConfig score fields before the frame is created or shown again.
        saveData(score);
        initPopup(activity);
    }
}
