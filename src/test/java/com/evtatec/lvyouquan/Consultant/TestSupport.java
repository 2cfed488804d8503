/*
 * Static helpers the tests share. server() starts one AppServer per JVM and publishes its address
 * as base_url. waitFor polls a condition while pumping the main looper, and onWorker runs a call
 * on a new thread with a prepared Looper. SmsInbox is an in-memory content provider under
 * authority "sms" that reports each new message to observers.
 */
package com.evtatec.lvyouquan.Consultant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import appserver.AppServer;

/** Shared by the tests: the server replacement, the device's SMS inbox and waiting for workers. */
public final class TestSupport {
    /**
     * Static, so every test class in the JVM shares one server and its state; it is only reached
     * through the synchronized server().
     */
    private static AppServer server;

    /** Starts the server replacement once and points the app at it through base_url. */
    public static synchronized AppServer server() {
        if (server == null) {
            server = AppServer.start();
            // Set only on the first call; a test that changes base_url must restore it itself.
            System.setProperty("base_url", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (worker threads post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        // A deadline of 15 s; with 20 ms sleeps that is at most about 750 polls.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling first runs anything workers have posted, so the condition sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Waits until no worker thread is left running a Looper: each one has to end once its job is done. */
    public static void waitForWorkersToEnd() {
        // Any thread other than a HandlerThread with Looper.loop on its stack counts as a worker
        // still running; HandlerThreads are left out of the check.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> !(e.getKey() instanceof HandlerThread)
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("android.os.Looper")
                && f.getMethodName().equals("loop"))));
    }

    /** Runs a server call on a worker thread with a Looper, as the screens do, and returns its result. */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(() -> {
            // Prepared on the new thread so that code in call which makes a Handler for its own
            // thread does not throw; the Looper is never run here.
            Looper.prepare();
            return call.call();
        });
        new Thread(task).start();
        // Blocks until call ends; an exception from it comes back wrapped in an
        // ExecutionException.
        return task.get();
    }

    /** The device's SMS inbox, as a content provider for authority "sms". */
    public static class SmsInbox extends ContentProvider {
        private final List<String> bodies = new ArrayList<>();

        public static SmsInbox install() {
            return Robolectric.setupContentProvider(SmsInbox.class, "sms");
        }

        /** An SMS arrives: it is stored and the observers of content://sms/ are told. */
        public void receive(String body) {
            bodies.add(body);
            getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One "body" column, newest first: after receive("a") and receive("b") the rows are
            // "b", "a". The uri, projection, selection and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{"body"});
            for (int i = bodies.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{bodies.get(i)});
            }
            return cursor;
        }

        /**
         * Insert, delete and update change nothing; the inbox only grows through receive.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private TestSupport() {
    }
}
