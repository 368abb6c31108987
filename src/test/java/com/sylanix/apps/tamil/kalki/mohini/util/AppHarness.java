package com.sylanix.apps.tamil.kalki.mohini.util;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part for the tests and the start: the promotion server replacement from stubs/, and
 * the run of a service that an activity started.
 */
public class AppHarness {

    private static Process server;

    /** Starts stubs/promotion-server on localhost:8089 and waits until it accepts connections. */
    public static synchronized void startPromotionServer() throws Exception {
        if (server != null) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/promotion-server/PromotionServer.java", "8089")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(AppHarness::stopPromotionServer));
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("localhost", 8089)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("promotion server did not start");
    }

    public static synchronized void stopPromotionServer() {
        if (server != null) {
            server.destroy();
            server = null;
        }
    }

    /**
     * Runs the ConnectionUtilService that was started last, as Android would, and lets its
     * broadcast reach the registered receivers. Returns the intent it was given.
     */
    public static Intent runStartedService(Application app) {
        Intent intent = shadowOf(app).getNextStartedService();
        ConnectionUtilService service = Robolectric.buildService(ConnectionUtilService.class, intent).create().get();
        service.onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
        return intent;
    }
}
