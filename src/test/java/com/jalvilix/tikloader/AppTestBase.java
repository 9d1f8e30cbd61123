/*
 * Shared base for Robolectric tests that talk to a local API server. The server and its editable
 * data directory are static, so every subclass sees the same instance. The helpers build
 * MainActivity and pump the main looper while answers arrive from other threads.
 */
package com.jalvilix.tikloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvilix.tikloader.utils.PrefManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Runs each test's app against the API server stand-in, started once on the port of
 * API_SERVER_URL over a copy of its data that tests may edit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static ApiServer server;
    static Path data;

    @BeforeClass
    public static void startServer() throws IOException {
        // Later test classes find the server already running and reuse it with the same data.
        if (server != null)
            return;
        data = Files.createTempDirectory("api-data");
        // Tests rewrite files such as update.json, so they work on this copy and never on the
        // files under stubs.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Path.of("stubs/server/data"))) {
            for (Path file : files)
                Files.copy(file, data.resolve(file.getFileName()));
        }
        server = new ApiServer(data, MyApplication.get());
        server.start(ApiServer.port());
    }

    /**
     * PrefManager keeps the first preferences it opens in a static field: let the next test's
     * app open its own, as a new install would.
     */
    @After
    public void forgetPreferences() throws Exception {
        Field pref = PrefManager.class.getDeclaredField("pref");
        pref.setAccessible(true);
        // Passing a null receiver is how reflection sets a static field.
        pref.set(null, null);
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, as network answers reach it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The deadline is 15 s. Each pass runs the queued main-looper tasks, then sleeps 20 ms
            // so background threads can post their results.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        // Pumps the looper for half a second of real time; the condition only turns true with
        // time, so it cannot time out.
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
