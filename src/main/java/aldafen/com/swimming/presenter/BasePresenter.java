/*
 * Keeps the Context passed at construction in a protected field for subclasses.
 */
package aldafen.com.swimming.presenter;

import android.content.Context;

public class BasePresenter {

    protected Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }
}
