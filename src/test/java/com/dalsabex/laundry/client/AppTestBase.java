/*
 * Shared harness for the Robolectric tests. Before each test it sets up the application, Fresco
 * and a running backend, and it stops the backend after the test. A replacement network pool
 * counts submitted requests, and settle() uses that count to run the main looper until replies
 * have been delivered. click, confirm, start and waitFor all call settle, so the next assertion
 * sees the screen after its network round trips. The other helpers read views, toasts, dialogs and
 * started intents through Robolectric shadows.
 */
package com.dalsabex.laundry.client;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.network.CoreExecutor;
import com.dalsabex.laundry.backend.Backend;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of every test: the backend replacement on loopback, and Fresco set up with a
 * native library folder, which Robolectric leaves null (screens opened directly need Fresco, which
 * the app sets up on its home tab).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The seeded user's mobile: login() asks the backend for this user's token, and tests compare
     * sent data against it.
     */
    public static final String MOBILE = "13800000000";

    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File lib = new File(app.getCacheDir(), "lib");
        lib.mkdirs();
        // The folder is created first so the path names a real directory when Fresco.initialize
        // runs next.
        app.getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        Fresco.initialize(app);
        // Tests that stop the backend to make a request fail start it again before they retry.
        Backend.start();
    }

    @After
    public void stopHost() {
        Backend.stop();
    }

    /** Logs in as the seeded user, as the login screen stores it. */
    protected void login() {
        AuthPrefs.saveToken(app, Backend.tokenFor(MOBILE));
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(new Intent(app, type), type);
    }

    protected <T extends Activity> T start(Intent intent, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // setup() runs the activity through create, start and resume; settle then lets the
        // requests the screen fired on opening come back before the activity is returned.
        settle();
        return controller.get();
    }

    /** Requests submitted and not yet run to their end (the pool's own counts miss a task being handed to a thread). */
    private static final AtomicInteger PENDING = new AtomicInteger();

    static {
        // Set in a static block so the shared executor is replaced before any screen submits work.
        // With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size only when
        // the queue refuses a task, so this pool stays at four threads.
        CoreExecutor.EXECUTOR_SERVICE = new ThreadPoolExecutor(4, 50, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable task) {
                // Counted before the pool takes the task, so a queued task that no thread has
                // picked up yet still counts; submit() also goes through execute, so submitted
                // tasks are counted too.
                PENDING.incrementAndGet();
                super.execute(task);
            }

            @Override
            protected void afterExecute(Runnable task, Throwable failure) {
                // afterExecute runs whether or not the task threw, so a failed request still
                // brings the count down.
                PENDING.decrementAndGet();
            }
        };
    }

    /** Runs the main looper until every request has been answered and handed on. */
    protected static void settle() {
        // Three rounds, because a reply handled on the main looper can fire a further request.
        // Each round waits up to ten seconds for the count to reach zero, idling the looper every
        // 10 ms so callbacks posted back to it run, then idles once more for work the last reply
        // posted. A request that never ends makes settle return after about thirty seconds, and
        // the test fails at its assertion instead of hanging.
        for (int round = 0; round < 3; round++) {
            long end = System.currentTimeMillis() + 10000;
            while (PENDING.get() > 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                sleep(10);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Checks the condition again after each settle, for up to ten seconds plus whatever the
        // settles take, and returns quietly on timeout, so callers assert the condition
        // afterwards.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
            sleep(20);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The list view under the id, also inside a FootLoadingListView (after its refresh header). */
    protected static ListView list(Activity activity, int listId) {
        View view = activity.findViewById(listId);
        // Goes down through each container's last child until it reaches a ListView, which skips a
        // FootLoadingListView's refresh header that comes before it; a tree with no ListView ends
        // in an exception.
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        }
        return (ListView) view;
    }

    /** The list's row as its adapter draws it (with its click listeners). */
    protected static View row(Activity activity, int listId, int position) {
        ListView list = list(activity, listId);
        // Passes no convertView, so the adapter draws a fresh row with the listeners it binds,
        // whether or not the list has laid out that row; position is the adapter's own position.
        return list.getAdapter().getView(position, null, list);
    }

    /** Confirms the latest dialog. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted() {
        // Removes and returns the oldest start that Robolectric recorded, so successive calls walk
        // the starts in order and return null when none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next started screen, which must be of this type. */
    protected Intent started(Class<?> type) {
        Intent next = nextStarted();
        // A null intent, meaning nothing was started, also fails here, with an exception.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static void advance(long ms) {
        // Moves the main looper's clock forward and runs tasks posted with delays up to that time;
        // unlike settle, it doesn't wait for network work.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
