/*
 * An abstract factory whose subclasses return an instance of the requested type, with an optional
 * log flag in the second overload.
 */
package aldafen.com.swimming.http.httpContor.base;

/**
 * @说明：工厂，依赖于默认的检查接口，具体的实现由引入包进行选择。
 *          调用方法为@method {@link #getHttpByMethod(Class)}
 *          or {@link #getHttpByMethod(Class, boolean)}
 */

public abstract class HttpFactory {

    public abstract <T> T getHttpByMethod(Class<T> tClass) throws NotInterFaceException;

    public abstract <T> T getHttpByMethod(Class<T> tClass, boolean log) throws NotInterFaceException;

    /**
     * A checked exception that carries only a message. As a non-static inner class, it can only be
     * created through an enclosing HttpFactory instance.
     */
    public class NotInterFaceException extends Exception {

        public NotInterFaceException(String message) {
            super(message);
        }
    }
}
