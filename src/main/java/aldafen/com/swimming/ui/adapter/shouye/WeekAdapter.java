/*
 * Feeds a list of WeekModel entries to an AdapterView, with one item_week row per entry showing
 * the entry's week text. Each entry's isSelected flag chooses the look: a selected entry gets a
 * pink background and white text, and any other entry gets a gray background and the quxiao_tv
 * color. The caller's list is held by reference and getView reads the flag on every call, so a
 * flag changed on a model shows the next time its row is drawn.
 */
package aldafen.com.swimming.ui.adapter.shouye;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.WeekModel;

import java.util.ArrayList;
import java.util.List;

public class WeekAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, so the count and the items
     * always come from that list object.
     */
    List<WeekModel> weekModelList = new ArrayList<>();
    private Context mContext;

    public WeekAdapter(Context context, List<WeekModel> weekModelList) {
        this.weekModelList = weekModelList;
        this.mContext = context;
    }

    ViewHolder viewHolder;

    @Override
    public int getCount() {
        // The list passed in must not be null, because the count is read straight from its size.
        return weekModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return weekModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its place in the list and not the
        // entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = new ViewHolder();
        // A row is inflated only when none is offered for reuse, and its holder is stored as the
        // view's tag. A reused row hands back the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_week, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The views are looked up again on every call, whether or not the row was reused.
        viewHolder.week_tv = (TextView) convertView.findViewById(R.id.week_tv);
        viewHolder.background_rl = (RelativeLayout) convertView.findViewById(R.id.background_rl);

        viewHolder.week_tv.setText(weekModelList.get(position).week);
        boolean isSelected = weekModelList.get(position).isSelected;
        // Both branches set the background and the text color, so a reused row never keeps the
        // previous entry's look.
        if (isSelected) {
            viewHolder.background_rl.setBackgroundResource(R.drawable.pink);
            viewHolder.week_tv.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewHolder.background_rl.setBackgroundResource(R.drawable.gray);
            viewHolder.week_tv.setTextColor(mContext.getResources().getColor(R.color.quxiao_tv));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView week_tv;
        private RelativeLayout background_rl;

    }
}
