/*
 * Presenter that builds a fixed menu of ListItemModel entries tagged with its own ShowType values.
 */
package aldafen.com.swimming.presenter;

import android.content.Context;

import aldafen.com.swimming.model.ListItemModel;

import java.util.ArrayList;
import java.util.List;

public class ListPresenter extends BasePresenter {
    public enum ShowType {
        TEST,
        PULL_AND_REFRESH
    }
    public ListPresenter(Context context) {
        super(context);
    }
    /**
     * Returns a new list on each call holding one PULL_AND_REFRESH entry; TEST has no entry.
     */
    public List getData() {
        List<ListItemModel> data = new ArrayList<>();
        data.add(new ListItemModel(ShowType.PULL_AND_REFRESH, "刷新与分页"));
        return data;
    }
}
