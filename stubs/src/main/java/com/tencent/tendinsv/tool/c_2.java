package com.tencent.tendinsv.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the second one-click sign-in SDK's auth-page look ({@code b_2} is its builder, {@code a()}
 * builds). The values are kept under their setter's name and, as the stand-in draws no page, only
 * held.
 */
public class c_2 {
    private final Map<String, Object> values = new HashMap<>();

    public static class b_2 {
        private final c_2 config = new c_2();

        private b_2 put(String name, Object value) {
            config.values.put(name, value);
            return this;
        }

        public b_2 a(boolean dialog, int width, int height, int offsetX, int offsetY, boolean bottom) {
            return put("dialog", new Object[]{dialog, width, height, offsetX, offsetY, bottom});
        }

        public b_2 a(android.graphics.drawable.Drawable drawable) {
            return put("a(Drawable)", drawable);
        }

        public b_2 b(android.graphics.drawable.Drawable drawable) {
            return put("b(Drawable)", drawable);
        }

        public b_2 c(android.graphics.drawable.Drawable drawable) {
            return put("c(Drawable)", drawable);
        }

        public b_2 a(String text) {
            return put("a(String)", text);
        }

        public b_2 b(String text) {
            return put("b(String)", text);
        }

        public b_2 a(String name, String url) {
            return put("agreement", new String[]{name, url});
        }

        public b_2 a(String p1, String p2, String p3, String p4, String p5) {
            return put("privacyText", new String[]{p1, p2, p3, p4, p5});
        }

        public b_2 a(boolean value) {
            return put("a(boolean)", value);
        }

        public b_2 b(boolean value) {
            return put("b(boolean)", value);
        }

        public b_2 c(boolean value) {
            return put("c(boolean)", value);
        }

        public b_2 d(boolean value) {
            return put("d(boolean)", value);
        }

        public b_2 e(boolean value) {
            return put("e(boolean)", value);
        }

        public b_2 f(boolean value) {
            return put("f(boolean)", value);
        }

        public b_2 a(int value) {
            return put("a(int)", value);
        }

        public b_2 b(int value) {
            return put("b(int)", value);
        }

        public b_2 c(int value) {
            return put("c(int)", value);
        }

        public b_2 d(int value) {
            return put("d(int)", value);
        }

        public b_2 e(int value) {
            return put("e(int)", value);
        }

        public b_2 f(int value) {
            return put("f(int)", value);
        }

        public b_2 g(int value) {
            return put("g(int)", value);
        }

        public b_2 h(int value) {
            return put("h(int)", value);
        }

        public b_2 i(int value) {
            return put("i(int)", value);
        }

        public b_2 j(int value) {
            return put("j(int)", value);
        }

        public b_2 k(int value) {
            return put("k(int)", value);
        }

        public b_2 l(int value) {
            return put("l(int)", value);
        }

        public b_2 m(int value) {
            return put("m(int)", value);
        }

        public b_2 n(int value) {
            return put("n(int)", value);
        }

        public b_2 o(int value) {
            return put("o(int)", value);
        }

        public b_2 a(int first, int second) {
            return put("a(int,int)", new int[]{first, second});
        }

        public b_2 b(int first, int second) {
            return put("b(int,int)", new int[]{first, second});
        }

        public b_2 c(int first, int second) {
            return put("c(int,int)", new int[]{first, second});
        }

        public c_2 a() {
            return config;
        }
    }
}
