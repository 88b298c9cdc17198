/*
 * Reports the outcome of a finished request through three callbacks, each receiving a Result.
 */
package aldafen.com.swimming.http.httpContor.base;

import aldafen.com.swimming.http.httpContor.Result;

/**
 * @说明：基本的http请求完成后关于其成功、失败和异常方法提供。
 */

public interface HttpAfter {

    void afterFail(Result result);

    void afterError(Result error);

    void afterSuccess(Result result);
}
