package aldafen.com.swimming.model;

/** 省份数据（AddressActivity.parseData 的 Gson 目标） */
public class JsonBean {
}
