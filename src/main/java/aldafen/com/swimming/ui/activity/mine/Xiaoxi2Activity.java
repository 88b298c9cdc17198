/*
 * Shows one message's title, content and creation date in three text views. The model comes from
 * the launching intent's extras under "model", which is where Xiaoxi1Activity puts the tapped row.
 * Nothing is fetched from the network, and the remaining lifecycle hooks do nothing.
 */
package aldafen.com.swimming.ui.activity.mine;

import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.XiaoxiModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息通知的详情
 */
@ContentView(R.layout.ac_xiaoxi_detail)
public class Xiaoxi2Activity extends ActivityDirector {

    @ViewInject(R.id.title1_tv)
    TextView title1_tv;
    @ViewInject(R.id.describe_tv)
    TextView describe_tv;

    @ViewInject(R.id.time_tv)
    TextView time_tv;
    XiaoxiModel questionModel;

    @Override
    public void initData() {

         questionModel = (XiaoxiModel) getIntent().getExtras().get("model");

        // With no model in the extras, an empty XiaoxiModel is created so the three setText calls
        // below don't dereference null; the views then show that object's default field values.
        if (questionModel==null)
        {
            questionModel=new XiaoxiModel();
        }
        title1_tv.setText(questionModel.title);
        describe_tv.setText(questionModel.content);
        time_tv.setText(questionModel.createDate);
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
        initTitle("消息详情",true);
    }

    @Override
    public void showView() {

    }

    @Override
    public void getDataNet() {

    }

    @Override
    public Object getValue(Enum object) {
        return null;
    }

    @Override
    public void updateUI(Object params, Enum object) {

    }
}
