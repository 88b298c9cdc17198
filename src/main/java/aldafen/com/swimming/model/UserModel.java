/*
 * Serializable user profile with no logic. Sex, age, ispush and the region codes province, city
 * and area are ints, beside a procitydis string. Balance and remainingPoints are kept as strings
 * rather than numbers.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    public String balance;
    public String memberCard;
    public int id;
    public String account;
    public String phone;
    public String userName;
    public int sex;
    public int age;
    public String headImg;
    public String birthday;
    public int province;
    public int city;
    public int area;
    public String address;
    public String procitydis;
    public int ispush;
    public String remainingPoints;
}
