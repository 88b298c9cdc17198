/*
 * Feeds a ListView from a list of GrowthDataModel rows, showing age, weight and height, each
 * followed by two spaces and a unit suffix. A tap on a row becomes a callback that carries that
 * row's position. getView inflates a row view or reuses one, keeps its three TextViews in a Holder
 * stored as the row's tag, and writes the current position into the age TextView's tag. onClick
 * reads both tags back to recover the position, then calls the listener registered through
 * setOnItemClickListener.
 */
package aldafen.com.swimming.ui.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.GrowthDataModel;

import java.util.List;

public class GrowthDataAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * May be null; getCount then reports zero rows.
     */
    private List<GrowthDataModel> datas = null;
    private Context context;
    private OnCourseViewItemClickListener mOnItemClickListener = null;

    public GrowthDataAdapter(Context context, List<GrowthDataModel> datas) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * The position tag is rewritten on every bind, so a reused row view reports the item it now
     * shows rather than the one it was first inflated for.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        GrowthDataModel growthData = datas.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_growth_data, null);
            holder.age_tv = (TextView) convertView.findViewById(R.id.age_tv);
            holder.weight_tv = (TextView) convertView.findViewById(R.id.weight_tv);
            holder.shengao_tv = (TextView) convertView.findViewById(R.id.shengao_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.age_tv.setText(growthData.age + "  个月");
        holder.weight_tv.setText(growthData.weight+ "  kg");
        holder.shengao_tv.setText(growthData.height+ "  cm");
        holder.age_tv.setTag(position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public void setOnItemClickListener(OnCourseViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnCourseViewItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Clicks are ignored until a listener is set. The view passed in is the row view, whose tag
     * holds the Holder built in getView.
     */
    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            Holder holder = (Holder) view.getTag();
            int pt = (int) holder.age_tv.getTag();
            mOnItemClickListener.onItemClick(view, pt);
        }
    }

    public class Holder {
        TextView age_tv;
        TextView weight_tv;
        TextView shengao_tv;
    }
}
