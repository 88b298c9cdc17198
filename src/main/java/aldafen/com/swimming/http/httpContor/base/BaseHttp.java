/*
 * Declares one callback hook that takes a tag string and an HttpAfter handler.
 */
package aldafen.com.swimming.http.httpContor.base;

/**
 * @说明：指代http对象，使用泛型，选定其中的方法作为调用业务的规则
 *              具体需要调用的方法就由选择好的http对象，里面的方法进行调用
 */

public interface BaseHttp {

    void afterSuccess(String tag, HttpAfter httpAfter);
}
