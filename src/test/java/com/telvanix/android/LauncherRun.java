/*
 * Starts one activity of the app inside Robolectric and prints its visible view tree to standard
 * output, with each line prefixed by "[run-app]". launch resolves the activity from the launch
 * intent unless a system property names another one, builds it through setup, dumps the decor
 * view, and then takes it through pause, stop and destroy. dump walks the tree depth first,
 * indenting two spaces per level.
 */
package com.telvanix.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test (surefire's default includes don't match the name): RunApp runs it so that Robolectric, the
 * host here, sets up the app; it starts the backend replacement and the NTP responder, then the launcher
 * activity (or -Dactivity=...), and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

    @Test
    public void launch() throws Exception {
        TestServers.start();
        System.out.println("[run-app] backend replacement at " + System.getProperty("telvanix.api"));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The manifest's launcher entry decides the default activity, through the package
        // manager's launch intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The property defaults to an empty string, which falls back to the launcher activity.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            name = launch.getComponent().getClassName();
        }
        System.out.println("[run-app] package " + pkg + ", activity " + name);
        // The name must be a fully qualified class name, and asSubclass throws ClassCastException
        // for a class that is not an Activity.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        // setup runs create, start and resume; the launcher intent is passed even when another
        // activity is named.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        Activity activity = controller.get();
        System.out.println("[run-app] started " + activity.getClass().getSimpleName() + ", title=" + activity.getTitle());
        dump(activity.getWindow().getDecorView(), "");
        controller.pause().stop().destroy();
    }

    private static void dump(View v, String indent) {
        // Invisible and gone views are skipped together with everything inside them.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry, such as generated ones, make the lookup throw
                // Resources.NotFoundException, a RuntimeException, and are then printed in hex.
                id = " id=" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " id=0x" + Integer.toHexString(v.getId());
            }
        }
        // Text is printed for TextView and its subclasses, such as buttons and edit boxes.
        String text = v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("[run-app] " + indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
