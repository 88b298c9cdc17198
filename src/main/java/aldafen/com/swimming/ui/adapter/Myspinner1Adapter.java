package aldafen.com.swimming.ui.adapter;

/** NewGrowDataActivity 的字段类型 */
public class Myspinner1Adapter {
}
