/*
 * Serializable device record: devTid and ctrlKey strings plus a RawModel data field.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class DeviceModel implements Serializable {
    public String devTid;
    public String ctrlKey;
    public RawModel data;
}
