/*
 * Shows YuyueModel time slots in a RecyclerView, one row per slot. BaseQuickAdapter calls convert
 * for each bound item. convert sets the time, builds a teacher-name string, and then styles the
 * row by canReserve. A value of "0" gives a grayed row with the reason text and a hidden type
 * icon. A value of "1" gives a white row that lists the teachers. A separate isReserved check runs
 * last and decides whether the type icon shows.
 */
package aldafen.com.swimming.ui.adapter.yuyue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.model.TeacherModel;
import aldafen.com.swimming.model.YuyueModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class YuyueAdapter extends BaseQuickAdapter<YuyueModel> {

    public YuyueAdapter(Context context, int itemLayoutId, List mDatas) {
        super(context, itemLayoutId, mDatas);

    }

    @Override
    protected void convert(BaseViewHolder helper, YuyueModel item) {
        helper.setIsRecyclable(false);
        RelativeLayout main_rl = helper.getView(R.id.main_rl);
        ImageView type_iv = helper.getView(R.id.type_iv);
        ImageView time_icon = helper.getView(R.id.time_icon);
        TextView teacher_tv = helper.getView(R.id.teacher_tv);
        TextView time_tv = helper.getView(R.id.time_tv);
        helper.setText(R.id.time_tv,item.time);


        // Names are joined with "、" between them and nothing after the last one, so teachers A, B
        // and C give "A、B、C". A null or empty array leaves the empty string.
        String teacher = "";
        TeacherModel []teacherModels = item.teachers;
        if (item.teachers != null) {
            for (int i=0;i<teacherModels.length;i++) {
                if (i< teacherModels.length - 1) {
                    teacher = teacher+teacherModels[i].name+"、";
                } else {
                    teacher = teacher+teacherModels[i].name;
                }
            }
        }
        String canReserve = item.canReserve;
        // canReserve must not be null. For any value other than "0" or "1", the views keep the
        // layout's styling, and only the time text is set.
        if (canReserve.equals("0")) {
            main_rl.setBackgroundColor(mContext.getResources().getColor(R.color.yemian_bg));
            time_icon.setImageResource(R.drawable.time_gray);
            teacher_tv.setText(item.reason);
            teacher_tv.setTextColor(mContext.getResources().getColor(R.color.grey_word_tv));
            time_tv.setTextColor(mContext.getResources().getColor(R.color.quxiao_tv));
            type_iv.setVisibility(View.INVISIBLE);
        } else if (canReserve.equals("1")) {
            main_rl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            time_icon.setImageResource(R.drawable.time);
            // The fixed label is added only in this branch. In the "0" branch, the reason text
            // replaces the teacher list entirely.
            teacher_tv.setText("老师:"+teacher);
            teacher_tv.setTextColor(mContext.getResources().getColor(R.color.et_text));
            time_tv.setTextColor(mContext.getResources().getColor(R.color.et_text));
        }
        String isReserved =  item.isReserved;
        // This runs after the canReserve branch and overrides its visibility choice. Any non-empty
        // isReserved shows type_iv, even for a "0" slot, while a null or empty value hides it.
        if (isReserved != null && !isReserved.equals("")) {
            type_iv.setVisibility(View.VISIBLE);
        } else {
            type_iv.setVisibility(View.INVISIBLE);
        }

    }

}
