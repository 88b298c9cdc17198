// Stand-in for the push service's client API (no push SDK is served by any registry): it only
// keeps the alias the app sets, in SharedPreferences "jpush" under key "alias".
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE)
                .edit().putString("alias", alias).commit();
    }
}
