/*
 * Builds the launcher activity named by the package manager and follows the intent it starts into
 * MainActivity. After the main looper has run, prints the fragment in the content container and
 * every visible, non-empty text in its view tree.
 */
package de.britero.easyclaim;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.britero.easyclaim.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under its host, Robolectric: the manifest's launcher activity with the real App,
 * then the MainActivity it opens. Prints the screen that shows. Run with mvn -Pstart test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is looked up for this app's own package, so the launcher is found from
        // the manifest instead of being named in code.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws a ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, which is when it starts its
        // next activity.
        Activity launcherActivity = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next = shadowOf(launcherActivity).getNextStartedActivity();
        // Building MainActivity from the launcher's own intent passes on any extras the launcher
        // set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // Runs pending main-looper work, such as fragment transactions, so the content container
        // holds the current screen before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Fragment screen = main.getFragmentManager().findFragmentById(R.id.container_content);
        System.out.println("App " + context.getPackageName() + " (" + context.getClass().getSimpleName() + "), launcher "
                + launcher.getSimpleName() + " -> " + main.getClass().getSimpleName());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getView());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button and EditText extend TextView, so their texts print as well; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first, in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
