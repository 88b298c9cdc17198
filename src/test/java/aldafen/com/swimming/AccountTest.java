/*
 * Drives the account screens under Robolectric against the fake server from Stands. Each test
 * opens an activity, types into its fields and clicks, then checks the next activity, toasts,
 * shared preferences and the server's own maps. Phones come from freshPhone, so tests that
 * register use new accounts. registered() creates a user over HTTP, without the UI, when a test
 * needs an existing one. Every read of the server's maps is done while holding the server's
 * monitor.
 */
package aldafen.com.swimming;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import aldafen.com.swimming.app.AppDataUtils;
import aldafen.com.swimming.ui.activity.JiaMengMainActivity;
import aldafen.com.swimming.ui.activity.MainActivity;
import aldafen.com.swimming.ui.activity.login.ForgetPsdActivity;
import aldafen.com.swimming.ui.activity.login.LoginActivity;
import aldafen.com.swimming.ui.activity.login.RegistActivity;
import aldafen.com.swimming.ui.activity.mine.ModifyPsdActivity;
import aldafen.com.swimming.ui.activity.mine.SettingActivity;
import me.welvelor.sdk.Hekr;

import static aldafen.com.swimming.Stands.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register, sign in (parent and franchisee), forgotten password, change password, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static String freshPhone() {
        // "137" plus eight zero-padded random digits gives an 11-digit number that passes
        // JudgeUtils.isMobile; for example, 42 becomes "13700000042".
        return String.format("137%08d", new Random().nextInt(100000000));
    }

    /** A phone registered over HTTP with password PWD. */
    private static String registered() throws Exception {
        String phone = freshPhone();
        // Asks for a registration code directly, then reads it from the server's regCodes map.
        post("autho/regPwdValidCode", null, "phone", phone);
        String code;
        synchronized (server) {
            code = server.regCodes.get(phone);
        }
        // Code 0 in the reply means registration succeeded, with PWD as the user's password.
        assertEquals(0, post("autho/registered", null, "phone", phone, "validCode", code, "pwd", PWD).get("code"));
        return phone;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Mode 0 is MODE_PRIVATE; these are the app's own preference files, read after the screens
     * store login data.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static Object user(String phone, String key) {
        synchronized (server) {
            return server.users.get(phone).get(key);
        }
    }

    /**
     * ShadowToast counts every toast shown so far, so callers pass a running total, not the number
     * of new toasts.
     */
    private static void waitForToasts(final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() >= count;
            }
        });
    }

    @Test
    public void register() throws Exception {
        final String phone = freshPhone();
        RegistActivity a = open(RegistActivity.class);
        type(a, R.id.phone_et, "12345678901"); // not a mobile number: no code is asked for
        click(a.findViewById(R.id.huoqu_yanzhengma_tv));
        type(a, R.id.phone_et, phone);
        // Five requests in a row for the same valid number each succeed and show a toast.
        for (int i = 0; i < 5; i++) click(a.findViewById(R.id.huoqu_yanzhengma_tv));
        waitForToasts(5);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            assertFalse(server.regCodes.containsKey("12345678901"));
        }
        // Advances the main looper's clock so the resend countdown finishes and the button can be
        // clicked again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // the countdown ends
        type(a, R.id.phone_et, "12345678901");
        click(a.findViewById(R.id.huoqu_yanzhengma_tv)); // resend checks the number shown: none sent, no countdown
        assertEquals("重新获取", text(a, R.id.huoqu_yanzhengma_tv));
        type(a, R.id.phone_et, phone);
        click(a.findViewById(R.id.huoqu_yanzhengma_tv)); // asked too often: the picture code first
        // The captcha image loads asynchronously, so the test waits for its drawable before typing
        // the matching text from server.captchas.
        final Dialog d = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) d.findViewById(R.id.yanzhengma_iv)).getDrawable() != null;
            }
        });
        synchronized (server) {
            ((EditText) d.findViewById(R.id.yanzhengma_et)).setText(server.captchas.get(phone));
        }
        // Confirming the right picture code closes the dialog and sends the SMS code.
        click(d.findViewById(R.id.queding_btn));
        waitForToasts(7); // and the invalid number's
        assertFalse(d.isShowing());
        synchronized (server) {
            type(a, R.id.yanzhengma_et, server.regCodes.get(phone));
        }
        type(a, R.id.password_et, "abc123");
        // Registering with the SMS code and "abc123" opens LoginActivity and stores that password
        // on the server.
        click(a.findViewById(R.id.regist_btn));
        next(a, LoginActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", user(phone, "pwd"));
    }

    @Test
    public void parentLogin() throws Exception {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.phone_et, PARENT);
        type(a, R.id.login_password_et, "654321");
        // A wrong password shows an error toast and starts no activity.
        click(a.findViewById(R.id.login_btn));
        waitForToast("账号或密码错误");
        assertNull(shadowOf(a).getNextStartedActivity());
        type(a, R.id.login_password_et, PWD);
        AppDataUtils.longitude = 121.544; // beside the second store
        AppDataUtils.latitude = 31.2304;
        // The coordinates are static, so finally resets them to 0 for later tests even when the
        // login fails.
        try {
            click(a.findViewById(R.id.login_btn));
            next(a, MainActivity.class);
            // The chosen store is saved after MainActivity opens, so the test polls for storeId
            // before checking it.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return prefs("mendian").contains("storeId");
                }
            });
        } finally {
            AppDataUtils.longitude = AppDataUtils.latitude = 0;
        }
        assertEquals("2", prefs("mendian").getString("storeId", ""));
        assertEquals("海豚游泳馆(浦东店)", prefs("mendian").getString("mendianname", ""));
        // "commen" is the role stored for a parent. The saved token must map back to PARENT on the
        // server, and the push alias must be "YY_" plus the server's user id.
        assertEquals("commen", prefs("userinfo").getString("role", ""));
        synchronized (server) {
            assertEquals(PARENT, server.tokens.get(prefs("userinfo").getString("access_token", "")));
        }
        assertEquals("YY_" + user(PARENT, "id"), prefs("jpush").getString("alias", ""));
    }

    @Test
    public void franchiseeLogin() throws Exception {
        Hekr.getHekrUser().logout(null); // so that the cloud sign-in below is seen
        LoginActivity a = open(LoginActivity.class);
        // Switches the form to franchisee sign-in, which reads account_et instead of phone_et.
        click(a.findViewById(R.id.role_login_tv));
        type(a, R.id.account_et, FRANCHISEE);
        type(a, R.id.login_password_et, PWD);
        click(a.findViewById(R.id.login_btn));
        next(a, JiaMengMainActivity.class);
        // "jiamen" marks a franchisee. The same login also signs in to the Hekr cloud, so the test
        // waits until the SDK holds a non-empty token.
        assertEquals("jiamen", prefs("userinfo").getString("role", ""));
        synchronized (server) {
            assertEquals(FRANCHISEE, server.tokens.get(prefs("userinfo").getString("access_token", "")));
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String token = Hekr.getHekrUser().getToken();
                return token != null && !token.isEmpty();
            }
        });
    }

    @Test
    public void forgottenPassword() throws Exception {
        String phone = registered();
        LoginActivity login = open(LoginActivity.class);
        click(login.findViewById(R.id.forget_psd_tv));
        ForgetPsdActivity f = next(login, ForgetPsdActivity.class);
        type(f, R.id.phone_et, phone);
        click(f.findViewById(R.id.huoqu_yanzhengma_rl));
        waitForToast("发送成功");
        synchronized (server) {
            // The reset code comes from forgetCodes, which is separate from the registration
            // codes.
            type(f, R.id.yanzhengma_et, server.forgetCodes.get(phone));
        }
        type(f, R.id.password_et, "new456");
        click(f.findViewById(R.id.find_btn));
        // After the reset the app returns to login, and signing in with "new456" must reach
        // MainActivity.
        LoginActivity again = next(f, LoginActivity.class);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        type(again, R.id.phone_et, phone);
        type(again, R.id.login_password_et, "new456");
        click(again.findViewById(R.id.login_btn));
        next(again, MainActivity.class);
    }

    @Test
    public void changePassword() throws Exception {
        String phone = registered();
        // Logs the user in through Stands before the settings screen opens.
        signIn(phone);
        SettingActivity s = open(SettingActivity.class);
        click(s.findViewById(R.id.modify_psd_rl));
        ModifyPsdActivity m = next(s, ModifyPsdActivity.class);
        type(m, R.id.old_psd_et, "wrong1");
        type(m, R.id.new_psd_et, "new789");
        type(m, R.id.newagain_psd_et, "new789");
        click(m.findViewById(R.id.queding_btn));
        // A wrong old password shows a toast and leaves the screen open. With PWD the change
        // succeeds, the activity finishes and the server stores "new789".
        waitForToast("原密码错误");
        assertFalse(m.isFinishing());
        type(m, R.id.old_psd_et, PWD);
        click(m.findViewById(R.id.queding_btn));
        waitForToast("密码修改成功");
        assertTrue(m.isFinishing());
        assertEquals("new789", user(phone, "pwd"));
    }

    @Test
    public void settings() throws Exception {
        final String phone = registered();
        String token = signIn(phone);
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk");
        // 4096 bytes in the cache directory read as "4.00KB" under DataCleanManager's formatting,
        // while anything below 1024 bytes would read "0K".
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        SettingActivity s = open(SettingActivity.class);
        assertNotEquals("0K", text(s, R.id.huancunNum));
        final ImageView push = (ImageView) s.findViewById(R.id.push_iv);
        // The push switch shows R.drawable.open once the setting loads as on; one click turns it
        // to R.drawable.aa and the server stores ispush 0.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(push.getDrawable()).getCreatedFromResId() == R.drawable.open;
            }
        });
        click(push);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(push.getDrawable()).getCreatedFromResId() == R.drawable.aa;
            }
        });
        assertEquals(0, user(phone, "ispush"));

        click(s.findViewById(R.id.clear_huancun_rl));
        // The clear-cache row opens a confirm dialog, and its baocun button clears the cache,
        // which removes junk.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.baocun));
        assertFalse(junk.exists());

        // Signing out opens LoginActivity, leaves an empty access_token in prefs and removes the
        // old token from the server.
        click(s.findViewById(R.id.exit_btn));
        next(s, LoginActivity.class);
        assertEquals("", prefs("userinfo").getString("access_token", null));
        synchronized (server) {
            assertFalse(server.tokens.containsKey(token));
        }
    }
}
