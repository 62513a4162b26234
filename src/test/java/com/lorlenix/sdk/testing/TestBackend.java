package com.lorlenix.sdk.testing;

import static org.junit.Assert.fail;

import com.lorlenix.backend.BackendServer;
import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/**
 * The stand-in backend for a test: starts BackendServer on a free port and points RetrofitUrlManager's global
 * domain at it, so every SDK request (whatever host its code or config names) reaches it; stops it afterwards.
 * Use as {@code @Rule public TestBackend backend = new TestBackend();}, or call start()/stop() yourself.
 * After stop() the domain keeps pointing at the closed port, so nothing a test starts ever leaves this machine
 * (and a request then meets a dead server).
 */
public class TestBackend extends ExternalResource {
    private BackendServer server;

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public BackendServer start() throws IOException {
        // Port 0 lets the system pick a free port, and getBaseUrl then carries that port.
        server = new BackendServer(0);
        server.start();
        // Set only after start(), so the domain points at the real bound port.
        RetrofitUrlManager.getInstance().setGlobalDomain(server.getBaseUrl());
        return server;
    }

    public void stop() {
        // Null if start() never ran or failed.
        if (server != null) {
            server.stop();
        }
    }

    public BackendServer server() {
        return server;
    }

    /**
     * Runs the main looper (where the SDK's answers arrive), moving its clock along with real time, until the
     * condition holds; fails after timeoutMillis.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // A condition that already holds returns at once, without idling the looper.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within " + timeoutMillis + " ms");
            }
            // Each round moves the looper's clock 10 ms and then sleeps 10 ms of real time, so
            // that HTTP threads can post their answers.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
