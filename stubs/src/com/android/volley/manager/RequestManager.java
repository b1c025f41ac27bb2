// Stand-in for the RequestManager library, which no registry serves: only the members that the app
// calls, handing the HTTP work to Volley and answering on the main thread.
package com.android.volley.manager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A lazily created single instance runs a cacheless Volley queue; get and post call onRequest
 * before queuing, then Volley gives onSuccess the body decoded by its header charset (else UTF-8)
 * with the url as tag, or gives onError the status code, or -1 without a response.
 */
public class RequestManager {

    public interface RequestListener {
        void onRequest();

        void onSuccess(String response, Map<String, String> headers, String tag, int requestCode);

        void onError(String url, String message, int errorCode);
    }

    private static RequestManager instance;
    private final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));

    private RequestManager() {
        queue.start();
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void get(String url, RequestListener listener, int requestCode) {
        send(Request.Method.GET, url, null, listener, requestCode);
    }

    public void post(String url, String body, RequestListener listener, int requestCode) {
        send(Request.Method.POST, url, body, listener, requestCode);
    }

    private void send(int method, final String url, final String body, final RequestListener listener, final int requestCode) {
        Request<NetworkResponse> request = new Request<NetworkResponse>(method, url, error -> listener.onError(url,
                String.valueOf(error), error.networkResponse == null ? -1 : error.networkResponse.statusCode)) {
            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, null);
            }

            @Override
            protected void deliverResponse(NetworkResponse response) {
                String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
                listener.onSuccess(new String(response.data, Charset.forName(charset)),
                        response.headers, url, requestCode);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }
        };
        listener.onRequest();
        queue.add(request);
    }
}
