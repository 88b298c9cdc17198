/*
 * Serializable record with no logic. isClick starts false explicitly, while isReserved and
 * canReserve are strings, not booleans. teachers holds TeacherModel entries, and type is a plain
 * int code.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class YuyueModel implements Serializable {
    public int type;
    public String headImg;
    public String project;
    public String reason;
    public String address;
    public String time;
    public String teacher;
    public boolean isClick = false;
    public String id;
    public String itemName;
    public String isReserved;
    public String canReserve;
    public TeacherModel[] teachers;
    public String name;
}
