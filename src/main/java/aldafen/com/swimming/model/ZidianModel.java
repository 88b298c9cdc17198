/*
 * Serializable key/value pair with an int key and a string value.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class ZidianModel implements Serializable{
    public int key;
    public String value;
}
