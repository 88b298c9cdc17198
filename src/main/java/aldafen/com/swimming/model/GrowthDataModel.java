/*
 * Serializable record with an int id and age plus float weight and height.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class GrowthDataModel implements Serializable {
    public int id;
    public int age;
    public float weight;
    public float height;
}
