/*
 * Keeps one shared instance whose counter gives each alias request a new sequence number.
 */
package aldafen.com.swimming.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送别名：登录时设为 "YY_" + 用户 id，退出时设为空。
 */
public class JPushHelper {

    private static final JPushHelper instance = new JPushHelper();

    private int sequence;

    public static JPushHelper getInstance() {
        return instance;
    }

    public void setAlias(Context context, String alias) {
        // Pre-increment, so the first call sends 1, the next 2, and so on.
        JPushInterface.setAlias(context, ++sequence, alias);
    }
}
