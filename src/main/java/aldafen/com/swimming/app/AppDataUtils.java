/*
 * Process-wide static position; coordinates stay 0.0 and city null until APP sets them.
 */
package aldafen.com.swimming.app;

/**
 * 当前位置（APP 启动时填入），门店列表按它排序。
 */
public class AppDataUtils {
    public static double longitude;
    public static double latitude;
    public static String city;
}
