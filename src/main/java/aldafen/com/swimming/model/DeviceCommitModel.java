/*
 * Serializable data holder pairing an action string with a DeviceModel payload.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class DeviceCommitModel implements Serializable {
    public String action;
    public DeviceModel params;
}
