// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk;

import aldafen.com.swimming.http.httpContor.URLUtils;

public final class Constants {
    public static final class UrlUtil {
        /** The device cloud's user API, from the setting swimming.hekrUrl (URLUtils.HEKR_URL). */
        public static final String BASE_USER_URL = URLUtils.HEKR_URL + "/";
    }
}
