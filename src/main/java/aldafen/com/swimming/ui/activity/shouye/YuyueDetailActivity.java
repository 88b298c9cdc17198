/*
 * Shows one reservation's teacher, project, arrival time and note, taken from the ShouyeModel
 * passed in the launching intent under "model". It makes no network calls.
 */
package aldafen.com.swimming.ui.activity.shouye;

import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.ShouyeModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_yuyue_detail)
public class YuyueDetailActivity extends ActivityDirector {


    @ViewInject(R.id.teacher_tv)
    TextView teacher_tv;
    @ViewInject(R.id.project_tv)
    TextView project_tv;
    @ViewInject(R.id.time_tv)
    TextView time_tv;
    @ViewInject(R.id.beizhu_tv)
    TextView beizhu_tv;
    ShouyeModel shouyeModel;

    @Override
    public void initData() {

        shouyeModel = (ShouyeModel) getIntent().getExtras().get("model");
        // A missing model is replaced by an empty one so the setText calls below still run,
        // showing whatever its fields default to.
        if (shouyeModel == null) shouyeModel = new ShouyeModel();

        teacher_tv.setText(shouyeModel.reservationTeachertname);
        time_tv.setText(shouyeModel.arriveTime);
        project_tv.setText(shouyeModel.reservationProjectname);
        beizhu_tv.setText(shouyeModel.note);
    }

    @Override
    public void initView() {
    }

    @Override
    public void setViewClickListener() {

    }

    @Override
    public void getDataLoc() {

    }

    @Override
    public void showTitle() {

        initTitle("预约详情", true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    public Object getValue(Enum type) {

        return null;
    }

    @Override
    public void updateUI(Object params, Enum type) {

    }

}
