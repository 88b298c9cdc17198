/*
 * Checks whether a string is a mainland mobile number.
 */
package aldafen.com.swimming.utils;

import java.util.regex.Pattern;

public class JudgeUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
    public static boolean isMobile(String phone) {
        // null gives false; for example, "13712345678" matches, while "12345678901" fails on its
        // second digit.
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
