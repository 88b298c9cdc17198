/*
 * Holds an enum tag and a title string, both set once by the constructor.
 */
package aldafen.com.swimming.model;

public class ListItemModel {

    public Enum type;
    public String title;

    public ListItemModel(Enum type, String title) {
        this.type = type;
        this.title = title;
    }
}
