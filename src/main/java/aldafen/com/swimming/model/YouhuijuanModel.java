/*
 * Serializable record with id, name, end time, usage rules and note, plus int isHave and logId
 * fields.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class YouhuijuanModel implements Serializable {
    public int id;
    public String name;
    public String endTime;
    public String useRules;
    public String note;
    public int isHave;
    public int logId;
}
