package com.main.apps.aiapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.main.apps.aiapp.ui.MainGamesFragment;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

/** Starts MainActivity against the backend stand-in and waits for the games screen; helpers to drive it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Runs before the activity starts (preferences, backend data). */
    protected void beforeStart() throws Exception {
    }

    @Before
    public void startApp() throws Exception {
        // Reset comes before beforeStart, so the data and failures a subclass sets there are what
        // the starting activity sees.
        Backend.reset();
        beforeStart();
        // Set up before the activity is built, so image loading during its first screens finds
        // Picasso's provider in place.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setup() drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Every test begins on the games screen with its view inflated.
        screen(MainGamesFragment.class);
    }

    @After
    public void stopApp() {
        // The lifecycle is ended in order, and the looper is idled so work posted during destroy
        // runs here and not in the next test.
        controller.pause().stop().destroy();
        idle();
    }

    /** Lets the main looper run what is due and moves its clock a little, so posted and delayed work runs. */
    protected void idle() {
        // The main looper is paused under Robolectric. Each call moves its clock 50 ms and runs
        // every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles until the condition holds (network replies arrive on background threads), failing after 20 s. */
    protected void waitFor(BooleanSupplier condition) {
        // Wall-clock time, because replies come from real background threads. The looper clock
        // moves 50 ms per turn regardless.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition that is already true
            // passes even at the last turn.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles until the backend has answered the requests made so far and the replies are handled. */
    protected void settle() {
        // There is no condition here, only a fixed ten rounds: 500 ms of looper time and at least
        // 300 ms of real time.
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The last added fragment of this class, or null (fragments are added with a back stack name, not a tag). */
    protected <T extends Fragment> T fragment(Class<T> type) {
        T found = null;
        // The scan does not stop at the first match, so the latest added fragment in the manager's
        // list wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    /** The root view of the last added fragment of this class, once it is there. */
    protected View screen(Class<? extends Fragment> type) {
        // The view is null between the fragment being added and its view being created.
        waitFor(() -> fragment(type) != null && fragment(type).getView() != null);
        return fragment(type).getView();
    }

    /** The fragment on top of the back stack. */
    protected Fragment top() {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        // This relies on getFragments listing fragments in the order they were added.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    protected void click(View view) {
        // isShown needs the view and every ancestor to be visible. A user could not tap a hidden
        // view, so clicking one fails.
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        idle();
    }

    /** Clicks the shown view with this id in the given root. */
    protected void click(View root, int id) {
        click(root.findViewById(id));
    }

    /** Clicks the first shown TextView whose text equals the given one (ignoring case) under root. */
    protected void clickText(View root, String text) {
        for (View v : views(root))
            if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)) {
                click(v);
                return;
            }
        throw new AssertionError("no view with text " + text + " in " + texts(root));
    }

    /** All shown views under root, depth first. */
    protected static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        // A view that is not shown hides its whole subtree, so the walk stops there.
        if (root == null || !root.isShown()) return out;
        out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    /** The texts shown under root, one line each. */
    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : views(root))
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        return sb.toString();
    }

    /** The requests the backend received whose line contains the given text. */
    protected static List<String> requests(String contains) {
        List<String> out = new ArrayList<>();
        for (String r : Backend.requests()) if (r.contains(contains)) out.add(r);
        return out;
    }
}
