/*
 * Serializable holder of img, name and url strings; MendianModel keeps an array of these.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class LunboModel implements Serializable{
    public String img;
    public String name;
    public String url;
}
