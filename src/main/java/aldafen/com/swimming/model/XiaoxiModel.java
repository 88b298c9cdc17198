/*
 * Serializable holder of title, content and createDate strings.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class XiaoxiModel implements Serializable {
    public String title;
    public String content;
    public String createDate;
}
