// Stands for the device SDK (me.welvelor.sdk): a small working replacement with only the members the app and the plug-in call.
package me.welvelor.sdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** HttpURLConnection on worker threads; the answers are posted to the main thread. */
public class HttpClient implements IHttpClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "hekr-http");
            t.setDaemon(true);
            return t;
        }
    });

    @Override
    public void add(final HttpRequest request) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    /** Sends the request on the calling thread and posts its answer to the main thread. */
    public void execute(final HttpRequest request) {
        if (request.isCanceled()) return;
        int status;
        byte[] body;
        final Map<String, String> headers = new HashMap<>();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setRequestMethod(request.method);
            for (Map.Entry<String, String> h : request.headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            if (request.body != null) {
                if (c.getRequestProperty("Content-Type") == null) c.setRequestProperty("Content-Type", "application/json");
                c.setDoOutput(true);
                OutputStream out = c.getOutputStream();
                out.write(request.body);
                out.close();
            }
            status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            body = in == null ? new byte[0] : readAll(in);
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if (h.getKey() != null) headers.put(h.getKey(), h.getValue().get(0));
            }
            c.disconnect();
        } catch (SocketTimeoutException e) {
            status = 408;
            body = String.valueOf(e).getBytes();
        } catch (IOException e) {
            status = 0;
            body = String.valueOf(e).getBytes();
        }
        final int code = status;
        final byte[] answer = body;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled() || request.response == null) return;
                if (code >= 200 && code < 300) request.response.onSuccess(code, headers, answer);
                else request.response.onError(code, headers, answer);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
