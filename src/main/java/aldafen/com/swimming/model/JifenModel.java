/*
 * Serializable record of public fields with no logic. Point amounts are split between int fields
 * (points, remainingPoints) and String fields (remaining, exchangepoints).
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class JifenModel implements Serializable {
    public int points;
    public String time;
    public String describe;
    public String remaining;
    public int status;
    public String createDate;
    public String img;
    public String title;
    public int remainingPoints;
    public String exchangepoints;
    public String commodityName;
    public String remark;
}
