/*
 * Serializable data holder with an action string, an int code and a DeviceModel payload.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class DeviceFanhuiModel implements Serializable {
    public String action;
    public int code;
    public DeviceModel params;
}
