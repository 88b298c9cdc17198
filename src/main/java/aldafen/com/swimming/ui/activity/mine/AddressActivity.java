/*
 * Edits the user's region and street address. initData shows the current values from the Intent
 * and starts loading the province/city/area tree. The success callback flattens that tree into
 * three parallel lists, indexed province, then city, then area, which the picker wheels need.
 * Picking stores the three ids. The title-bar confirm posts whichever ids and address are set to
 * the modify-personal-info endpoint, and the screen closes on success.
 */
package aldafen.com.swimming.ui.activity.mine;

import aldafen.com.swimming.http.httpContor.URLUtils;
import android.view.View;
import android.widget.TextView;

import aldafen.com.swimming.R;
import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;
import aldafen.com.swimming.model.AddressBean;
import aldafen.com.swimming.model.JsonBean;
import aldafen.com.swimming.utils.AsyncHttpUtil;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nicodelee.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_address)
public class AddressActivity extends ActivityDirector {


    @ViewInject(R.id.addresss_tv)
    TextView mTvAddress;
    @ViewInject(R.id.xiangxi_address_et)
    TextView xiangxi_address_et;

    /**
     * Initial values from the Intent, used only to fill the views. rightTextClick reads the views,
     * not these fields.
     */
    String address, procitydis;
    /**
     * options2Items.get(p) holds the cities of province p, and options3Items.get(p).get(c) holds
     * the areas of city c in that province. The three lists must be built in the same order and
     * stay aligned in length.
     */
    private ArrayList<AddressBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<AddressBean.CityBean>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AddressBean.AreaBean>>> options3Items = new ArrayList<>();
    /**
     * Selected ids, where 0 means not chosen. rightTextClick sends only the ones that are
     * non-zero.
     */
    private int province = 0;
    private int city = 0;
    private int area = 0;

    @Event(value = {R.id.address_rl, R.id.xiangxi_address_rl})
    private void clickEvent(View view) {
        switch (view.getId()) {
            // Only the region row opens the picker. The detail row is registered but has no case.
            case R.id.address_rl:
                showPickerView();
                break;
        }
    }

    //弹出地址选择器
    private void showPickerView() {
        if (options1Items.isEmpty()) {//省市区还没拿到（请求未完成或失败），没有可选的
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(AddressActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String opt1tx = options1Items.get(options1).getPickerViewText();
                // The picker's three wheel positions pick one path through the parallel lists. For
                // example, (2,1,0) reads province 2, city 1 of that province, and area 0 of that
                // city.
                String opt2tx = options2Items.get(options1).get(options2).getPickerViewText();
                //无地区的城市，第三级是 null 占位
                AddressBean.AreaBean areaBean = options3Items.get(options1).get(options2).get(options3);
                // A null placeholder area adds "" to the text and gives id 0, so a city without
                // areas shows province plus city and sends no area parameter.
                String opt3tx = areaBean == null ? "" : areaBean.getPickerViewText();
                String tx = opt1tx + opt2tx + opt3tx;

                mTvAddress.setText(tx);

                //返回的分别是三个级别的选中位置

                province = options1Items.get(options1).getId();
                city = options2Items.get(options1).get(options2).getId();
                area = areaBean == null ? 0 : areaBean.getId();
            }
        }).setTitleText("")
                .setDividerColor(getResources().getColor(R.color.et_text))
                .setTextColorCenter(getResources().getColor(R.color.et_text))
                .setCancelColor(getResources().getColor(R.color.quxiao_tv))
                .setSubmitColor(getResources().getColor(R.color.queding_tv))
                .setContentTextSize(16)
                .setOutSideCancelable(false)
                .build();
        // The lists go to the picker in wheel order. The empty check above ensures they have been
        // filled first.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    @Override
    public void initData() {
        address = (String) getIntent().getExtras().get("address");
        procitydis = (String) getIntent().getExtras().get("procitydis");
        mTvAddress.setText(procitydis);
        xiangxi_address_et.setText(address);
        // The request is asynchronous. Until it succeeds, tapping the region row does nothing.
        getAddress();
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
        initTitle("地址编辑", R.drawable.return1, "确定", 0);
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

    /**
     * 请求获取省市区
     */
    public void getAddress() {
        AsyncHttpUtil.noParamsPost(AddressActivity.this, URLUtils.LOCATION_LIST, new AsyncHttpUtil.InternetResultListener() {

            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // The response is converted into an array of provinces with the shared
                // ObjectMapper. Each province lists its cities in getItems, and each city lists
                // its areas in its own getItems.
                AddressBean[] addressBean = JsonUtils.getObjectMapper().convertValue(fromValue, AddressBean[].class);
                ArrayList<AddressBean> jsonBean = new ArrayList<>();
                jsonBean.addAll(Arrays.asList(addressBean));//得到省/市一级的数据

                // options1Items is replaced, while the other two lists are appended to. They stay
                // aligned only if those two start empty, as they do on the single call made from
                // initData.
                options1Items = jsonBean;
                for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
                    ArrayList<AddressBean.CityBean> CityList = new ArrayList<>();//该省的城市列表（第二级）
                    ArrayList<ArrayList<AddressBean.AreaBean>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

                    for (int c = 0; c < jsonBean.get(i).getItems().size(); c++) {//遍历该省份的所有城市
                        AddressBean.CityBean CityName = jsonBean.get(i).getItems().get(c);
                        CityList.add(CityName);//添加城市

                        ArrayList<AddressBean.AreaBean> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                        //如果无地区数据，添加 null 占位，保持三级列表长度一致
                        if (jsonBean.get(i).getItems().get(c).getItems() == null
                                || jsonBean.get(i).getItems().get(c).getItems().size() == 0) {
                            // The placeholder gives every city at least one third-level entry, so
                            // the area wheel always has an index 0 to select.
                            City_AreaList.add(null);
                        } else {
                            for (int d = 0; d < jsonBean.get(i).getItems().get(c).getItems().size(); d++) {//该城市对应地区所有数据
                                AddressBean.AreaBean AreaName = jsonBean.get(i).getItems().get(c).getItems().get(d);

                                City_AreaList.add(AreaName);//添加该区
                            }
                        }
                        Province_AreaList.add(City_AreaList);//添加该省所有地区数据
                    }

                    /**
                     * 添加城市数据
                     */
                    options2Items.add(CityList);

                    /**
                     * 添加地区数据
                     */
                    options3Items.add(Province_AreaList);
                }
            }
        });
    }

    /**
     * Parses a JSON array string element by element into JsonBean objects with Gson. Any
     * exception, including a non-object element, is caught and printed, and the beans parsed
     * before it are returned. Malformed input therefore yields a partial or empty list rather than
     * an exception.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }


    /**
     * 标题栏的 确定
     */
    @Override
    public void rightTextClick() {
        // Only non-zero ids and a non-empty address are added. An untouched picker sends no region
        // fields, and if nothing is set the request still goes out with no parameters.
        super.rightTextClick();
        String address = xiangxi_address_et.getText().toString();
        RequestParams params = new RequestParams();
        if (province != 0) {
            params.put("province", province);
        }
        if (city != 0) {
            params.put("city", city);
        }
        if (area != 0) {
            params.put("area", area);
        }
        if (address != null && !address.equals("")){
            params.put("address", address);
        }
        modifyInfo(params);
    }

    /**
     * 修改用户信息
     */
    public void modifyInfo(RequestParams params) {
        AsyncHttpUtil.ParamsMsgPost(AddressActivity.this, URLUtils.MODIFY_PERSONAL_INFO, params, new AsyncHttpUtil.InternetResultListener() {

            @Override
            public void onPostStart() {

            }

            @Override
            public void onPostFailure(Throwable error, String content) {

            }

            @Override
            public void onPostSuccess(int statusCode, Object fromValue) {
                // The activity finishes before the toast is shown. The toast is still displayed
                // because it does not depend on this screen staying open.
                finish();
                showShortToast("修改成功");
            }
        });
    }

}
