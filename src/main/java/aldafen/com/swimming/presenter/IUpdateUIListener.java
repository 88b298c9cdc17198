/*
 * Two-way UI contract keyed by an Enum: updateUI pushes an object to the view, and getValue pulls
 * one back.
 */
package aldafen.com.swimming.presenter;

/**
 * 需要更新的ui接口
 */
public interface IUpdateUIListener {
    void updateUI(Object obj,Enum type);
    Object getValue(Enum type);
}
