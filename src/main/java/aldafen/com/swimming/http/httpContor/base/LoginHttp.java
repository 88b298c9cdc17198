/*
 * Two login calls, each taking a URL, a key and an HttpAfterExpand callback, and returning xUtils
 * RequestParams.
 */
package aldafen.com.swimming.http.httpContor.base;

import org.xutils.http.RequestParams;

public interface LoginHttp {

    RequestParams login(String url, String key, HttpAfterExpand httpAfterExpand);

    RequestParams loginCath(String url, String key, HttpAfterExpand httpAfterExpand);
}
