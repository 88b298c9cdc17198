/*
 * Serializable record with no logic. Position is stored twice: latitude and longitude as doubles,
 * and a separate lnglat string. Images are a LunboModel array, and it carries the same devTid and
 * ctrlKey pair as DeviceModel.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class MendianModel implements Serializable {
    public int id;
    public String img;
    public String name;
    public double latitude;
    public double longitude;
    public String mobile;
    public String serviceBeginDate;
    public String serviceEndDate;
    public String address;
    public LunboModel[] storeInfoImgList;
    public float rating;
    public int popularity;
    public String awaytime;
    public String lnglat;
    public String devTid;
    public String ctrlKey;
}
