/*
 * Serializable holder for a single name string; YuyueModel carries an array of these.
 */
package aldafen.com.swimming.model;

import java.io.Serializable;

public class TeacherModel implements Serializable {
    public String name;
}
