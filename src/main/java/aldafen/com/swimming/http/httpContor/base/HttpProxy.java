/*
 * Has a single boolean check that implementations use to report whether the HTTP service is
 * usable.
 */
package aldafen.com.swimming.http.httpContor.base;

/**
 *  检查http服务的有效性。
 */

public interface HttpProxy {
    boolean checkHttp();
}
