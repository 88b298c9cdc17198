/*
 * Serializable wrapper around one raw string, used as DeviceModel's data field.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class RawModel implements Serializable {
    public String raw;
}
