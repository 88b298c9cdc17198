/*
 * Three-level address tree for a picker: a province holds its cities in items, a city holds its
 * areas, and an area has no children. Each level returns its name as the picker text and exposes
 * its numeric id through getId.
 */
package aldafen.com.swimming.model;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * 省 / 市 / 区三级地址（location/locationList），每级 {id, name, items}。
 */
public class AddressBean implements IPickerViewData {

    public int id;
    public String name;
    public List<CityBean> items;

    public int getId() {
        return id;
    }

    public List<CityBean> getItems() {
        return items;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * Second level; its items are the third-level areas.
     */
    public static class CityBean implements IPickerViewData {

        public int id;
        public String name;
        public List<AreaBean> items;

        public int getId() {
            return id;
        }

        public List<AreaBean> getItems() {
            return items;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

    /**
     * Leaf level with no items list.
     */
    public static class AreaBean implements IPickerViewData {

        public int id;
        public String name;

        public int getId() {
            return id;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }
}
