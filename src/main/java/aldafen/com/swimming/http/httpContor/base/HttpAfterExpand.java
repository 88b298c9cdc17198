/*
 * Adds one extra no-argument callback on top of the three HttpAfter outcomes.
 */
package aldafen.com.swimming.http.httpContor.base;

/**
 *  扩展http事件，添加一个指定的事件。
 */

public interface HttpAfterExpand extends HttpAfter {

    void afferHttp();
}
