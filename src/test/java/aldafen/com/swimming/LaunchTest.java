/*
 * Starts LaunchActivity in several session states and checks where it sends the user. Nobody
 * signed in gives the guide, then login. A saved parent session gives the main screen, even after
 * the server has dropped its token. An unanswered token check gives login, and a franchisee
 * session gives the franchisee screen.
 */
package aldafen.com.swimming;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import aldafen.com.swimming.ui.activity.GalleryImageActivity;
import aldafen.com.swimming.ui.activity.JiaMengMainActivity;
import aldafen.com.swimming.ui.activity.LaunchActivity;
import aldafen.com.swimming.ui.activity.MainActivity;
import aldafen.com.swimming.ui.activity.login.LoginActivity;

import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private LaunchActivity launch() {
        LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Runs the main looper two seconds of clock ahead so work the launch screen posts with a
        // delay runs before next looks for the started activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return a;
    }

    @Test
    public void firstStartShowsTheGuideThenLogin() {
        GalleryImageActivity guide = next(launch(), GalleryImageActivity.class);
        // Clicks through the guide at most five times, stopping once it finishes, so the loop ends
        // whatever the guide's length.
        for (int i = 0; i < 5 && !guide.isFinishing(); i++) click(guide.findViewById(R.id.guide_btn));
        // Finishing the guide leads to login.
        next(guide, LoginActivity.class);
        next(launch(), GalleryImageActivity.class); // signed out: the guide again
    }

    @Test
    public void savedSessionGoesHome() throws Exception {
        signIn(PARENT);
        next(launch(), MainActivity.class);
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        String token = signIn(PARENT);
        synchronized (server) {
            // Removing the token from server.tokens makes the saved session stale for the server
            // only.
            server.tokens.remove(token);
        }
        next(launch(), MainActivity.class);
        // The app keeps the token in the userinfo preferences under access_token; after the
        // refresh it must differ from the old one and map to the parent on the server.
        String fresh = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).getString("access_token", "");
        assertNotEquals(token, fresh);
        synchronized (server) {
            assertEquals(PARENT, server.tokens.get(fresh));
        }
    }

    @Test
    public void tokenCheckWithNoReplyGoesToLogin() throws Exception {
        // The session is saved first, so reaching LoginActivity here comes from the unanswered
        // check, not from a missing session.
        signIn(PARENT);
        synchronized (server) { // the server answers nothing: the check times out
            next(launch(), LoginActivity.class);
        }
    }

    @Test
    public void franchiseeSessionGoesToFranchiseeHome() throws Exception {
        signIn(FRANCHISEE);
        // The franchisee's saved session leads to JiaMengMainActivity instead of MainActivity.
        next(launch(), JiaMengMainActivity.class);
    }
}
