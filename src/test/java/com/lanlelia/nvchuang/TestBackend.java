package com.lanlelia.nvchuang;

import static org.junit.Assert.fail;

import com.lanlelia.nvchuang.community.MainCommunitySetActivity;
import com.lanlelia.nvchuang.community.ModifyCommunityInfoActivity;
import com.lanlelia.nvchuang.utils.ApiRequest;
import com.lanlelia.nvchuang.utils.MyApplication;

import backend.BackendServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper: the backend replacement, started once, and waiting for the app's requests. */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts the backend replacement (once) and points the app at it. */
    public static BackendServer start() {
        if (server == null) {
            server = BackendServer.start();
        }
        ApiRequest.baseUrl = server.baseUrl();
        MyApplication.imageDomain = server.mediaDomain();
        // The community avatars' Qiniu bucket hosts are the same media host.
        MainCommunitySetActivity.avatarDomain = server.mediaDomain();
        ModifyCommunityInfoActivity.bucketDomain = server.mediaDomain();
        // The IM stand-in takes any numeric app id; the app parses this one as a number.
        MyApplication.tencentAppId = "1400000000";
        return server;
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds: requests run on the
     * HTTP client's threads and deliver their callbacks to the main looper, and the app's tips
     * end their animations before going on.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
