package aldafen.com.swimming.app;

import aldafen.com.swimming.app.ActivityBuilder.Impl.ActivityDirector;

/**
 * 两个主界面（MainActivity、JiaMengMainActivity）的基类。
 */
public abstract class MainBase extends ActivityDirector {
}
