/*
 * Serializable record joining an id and int status to a nested MendianModel, with project, teacher
 * name and arrival time strings.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class OrderModel implements Serializable {
    public int id;
    public MendianModel storeInfo;
    public String reservationProjectname;
    public int status;
    public String reservationTeachertname;
    public String arriveTime;
}
