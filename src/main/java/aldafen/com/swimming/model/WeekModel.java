/*
 * Serializable pair of a week label and a selection flag, false by default.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class WeekModel implements Serializable {
    public String week;
    public boolean isSelected;
}
