/*
 * Serializable record of an int id and string fields only: image links, title and content, plus
 * project, user, teacher, arrival, course date and note texts.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class ShouyeModel implements Serializable {
    public int id;
    public String img;
    public String title;
    public String content;
    public String imgUrl;
    public String reservationProjectname;
    public String reservationUsername;
    public String reservationTeachertname;
    public String arriveTime;
    public String courseDate;
    public String note;
}
