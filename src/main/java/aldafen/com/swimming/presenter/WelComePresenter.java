/*
 * Presenter supplying a fixed menu list in which each ShowType constant is paired once with a
 * Chinese label inside a ListItemModel.
 */
package aldafen.com.swimming.presenter;

import android.content.Context;

import aldafen.com.swimming.model.ListItemModel;

import java.util.ArrayList;
import java.util.List;

public class WelComePresenter extends BasePresenter {
    public enum ShowType {
        TITLE,
        LIST,
        NET_STATUS,
        HTTP,
        ACTIVITY_MANAGER,
        LOGIN
    }
    public WelComePresenter(Context context) {
        super(context);
    }
    /**
     * Builds a new ArrayList on every call, so callers may change it freely. The six entries
     * follow the enum's declaration order, from TITLE first to LOGIN last.
     */
    public List getData() {
        List<ListItemModel> data = new ArrayList<>();
        data.add(new ListItemModel(ShowType.TITLE, "头部统一处理"));
        data.add(new ListItemModel(ShowType.LIST, "列表的统一处理"));
        data.add(new ListItemModel(ShowType.NET_STATUS, "网络状态监听"));
        data.add(new ListItemModel(ShowType.HTTP, "网络请求统一处理"));
        data.add(new ListItemModel(ShowType.ACTIVITY_MANAGER, "activity统一管理"));
        data.add(new ListItemModel(ShowType.LOGIN, "登录"));
        return data;
    }

}
