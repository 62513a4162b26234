/*
 * Stand-in for RetrofitUrlManager (relocated under com.lorlenix.me.jessyan.retrofiturlmanager), which no
 * registry serves. Only what the SDK calls: getInstance(), with(OkHttpClient.Builder), setGlobalDomain(String).
 * with() adds an interceptor that, once a global domain is set, sends every request to that domain's
 * scheme/host/port, keeping the path and query. The hosts written in the SDK stay as they are; the global
 * domain is the setting that points the SDK at a server on this machine (the example and the tests set it).
 */
package com.lorlenix.me.jessyan.retrofiturlmanager;

import com.lorlenix.okhttp3.HttpUrl;
import com.lorlenix.okhttp3.Interceptor;
import com.lorlenix.okhttp3.OkHttpClient;
import com.lorlenix.okhttp3.Request;
import com.lorlenix.okhttp3.Response;

import java.io.IOException;

public class RetrofitUrlManager {
    private static volatile RetrofitUrlManager instance;
    private volatile HttpUrl globalDomain;

    private final Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(processRequest(chain.request()));
        }
    };

    private RetrofitUrlManager() {
    }

    public static RetrofitUrlManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitUrlManager.class) {
                if (instance == null) {
                    instance = new RetrofitUrlManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(interceptor);
    }

    /**
     * Sends every later request to this domain (e.g. "http://127.0.0.1:8080"); null stops the rewriting.
     */
    public void setGlobalDomain(String domain) {
        globalDomain = domain == null ? null : HttpUrl.get(domain);
    }

    private Request processRequest(Request request) {
        HttpUrl domain = globalDomain;
        if (domain == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(domain.scheme())
                .host(domain.host())
                .port(domain.port())
                .build();
        return request.newBuilder().url(url).build();
    }
}
