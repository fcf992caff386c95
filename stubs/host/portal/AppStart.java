package portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of starting the app here, where Robolectric stands in for Android: it starts the
 * dealer-portal stand-in and points the app at it, sets up Picasso's provider, opens the launcher
 * DeepLinkView as the system does (from the sign-up link given as -Dlink, or from the home
 * screen), follows each activity the app starts, and prints the texts of the screen it reaches.
 * Run by the README's start command; the tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        startHost();
        Activity screen = launch(System.getProperty("link", ""));
        idleUntil(2000, () -> false); // lets the screen's own loads arrive before it is printed
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /** Starts the app from a sign-up link, or from the launcher when the link is empty. */
    public static Activity launch(String link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = link.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        return open(intent);
    }

    /**
     * The host's part of a new process: a freshly seeded portal, and Picasso's provider installed.
     * Nothing is kept from an earlier run in this JVM: not its Picasso, whose threads Robolectric
     * has stopped, nor FileProvider's paths into its data folder, nor the snackbar it left showing,
     * which a new snackbar would wait behind, held only weakly, until that one has slid away.
     */
    public static DealerPortal startHost() throws Exception {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
        return DealerPortal.start();
    }

    /** Opens the app's activity for the intent as the system does, and follows what it starts in the app. */
    public static Activity open(Intent intent) throws Exception {
        Activity screen = null;
        while (intent != null) {
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (target == null)
                throw new IllegalStateException("Nothing in the app opens " + intent);
            screen = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            // A screen that neither shows anything nor has finished is still deciding where to go;
            // only one that finished has handed on to another, which may still be on its way.
            Activity opened = screen;
            ViewGroup content = screen.findViewById(android.R.id.content);
            idleUntil(10000, () -> content.getChildCount() > 0 || opened.isFinishing());
            intent = nextStarted(opened.isFinishing() ? 2000 : 0);
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Opens outside the app: " + intent);
                break;
            }
        }
        return screen;
    }

    /** Idles the main looper until the app starts an activity, or null after the given time. */
    public static Intent nextStarted(long millis) {
        Intent[] started = new Intent[1];
        idleUntil(millis, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Idles the main looper, while the app's background calls run, until the condition holds. */
    public static boolean idleUntil(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                print(list.getAdapter().getView(i, null, list));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
