package aldafen.com.swimming;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part of starting the app. Starts the stand-ins, launches the app through the
 * manifest's MAIN/LAUNCHER intent, lets the launch timer run, follows the app to the screen it shows, prints that
 * screen and its texts and saves target/start.png. With -Dstart.signedIn=true the seeded parent is signed in first.
 * It asserts nothing; the test command does not run it (run it with ./test.sh -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Asserts nothing. It only reports where the launch ends, as printed text and as
     * target/start.png.
     */
    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property, and anything but "true", or no property at
        // all, gives false. Either branch starts the server the app talks to.
        if (Boolean.getBoolean("start.signedIn")) Stands.signIn(Stands.PARENT);
        else Stands.server.baseUrl(); // starts the stand-ins and points the settings at them
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity screen = launch(intent);
        // 200 rounds of 20 ms on the main looper plus 20 ms of real sleep come to about 4 s each
        // way. The sleep gives replies from other threads time to arrive. Any screen started
        // meanwhile is launched, so a chain of screens is followed to its end.
        for (int i = 0; i < 200; i++) { // the launch timer, the replies, the screens the app goes on to
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) screen = launch(next);
        }
        View root = screen.getWindow().getDecorView();
        // Laid out by hand at exactly 1080 by 1920, the size of the bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen: " + screen.getClass().getName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * resolveActivity gives null when no activity in the manifest matches the intent, and
     * getClassName then throws. setup() takes the screen through create, start and resume.
     */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        String name = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
    }

    private static void print(View v) {
        // A view that is not VISIBLE is skipped together with all its children. Empty texts are
        // left out, and line breaks are flattened so each text prints on one line.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
