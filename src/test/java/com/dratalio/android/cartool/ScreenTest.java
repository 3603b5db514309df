package com.dratalio.android.cartool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Starts screens as the app does and waits for their background tasks. */
public abstract class ScreenTest {

    /** AsyncTasks run their background part at once, so a test knows when they are done. */
    @Before
    public void runTasksInOrder() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The database helper and FileProvider's paths are process-wide; each test gets a fresh app. */
    @After
    public void forgetDatabase() throws Exception {
        Field instance = CtDatabase.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    protected <T extends Activity> T start(Class<T> cls) {
        return launch(Robolectric.buildActivity(cls));
    }

    protected Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(Robolectric.buildActivity(cls, intent));
    }

    private <T extends Activity> T launch(ActivityController<T> c) {
        T a = c.setup().get();
        controllers.put(a, c);
        return a;
    }

    /** Opens the screen that the given one started last; the caller stops behind it. */
    protected Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        controllers.get(from).pause().stop();
        try {
            return start(next);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Hands the finished callee's result back to its caller, which comes to the front again. */
    protected void returnTo(Activity caller, Activity callee) {
        ActivityController<?> c = controllers.get(caller);
        c.restart();
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        c.resume();
        idle();
    }

    /**
     * Opens the list screen that the given one started last, turns it, expands a row of its list,
     * then leaves it and comes back to it; returns that list.
     */
    protected static ExpandableListView turnExpandAndReturn(Activity from, Class<? extends Activity> cls, int listId, int group) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
        c.recreate();
        ((ExpandableListView) c.get().findViewById(listId)).expandGroup(group);
        c.pause().stop().restart().resume();
        return c.get().findViewById(listId);
    }

    /** Starts a screen and lets its background tasks finish. */
    protected <T extends Activity> T startIdle(Class<T> cls) {
        T a = start(cls);
        idle();
        return a;
    }

    protected Activity launchIdle(Intent intent) {
        try {
            Activity a = start(intent);
            idle();
            return a;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Answers yes to the dialog the screen shows, after checking that it shows one. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, with its delayed messages, until it is idle. */
    protected void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }
}
