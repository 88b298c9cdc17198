// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.utils;

import java.util.HashMap;
import java.util.Map;

/** Texts of the SDK's own error codes. */
public final class AndroidErrorMap {
    public static final Map<Integer, String> errMap = new HashMap<>();

    static {
        errMap.put(20001, "配网超时，未发现新设备");
        errMap.put(20002, "添加子设备超时");
    }
}
