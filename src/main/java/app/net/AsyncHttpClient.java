/*
 * Runs form-encoded requests on an AsyncTask and reports to a ResponseCallback. The Builder
 * collects the settings, and build() copies them into the HttpTransport fields. send() creates a
 * RequestTask that joins the params, calls doPost or doGet, parses the body with a ResultParser
 * and hands the outcome to the callback. The stored headers are returned by getHeaders, which the
 * transport reads for every connection.
 */
package app.net;

import android.os.AsyncTask;

import app.log.DebugLog;
import app.parser.ResultParser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AsyncHttpClient extends HttpTransport {


    /**
     * Null by default, meaning no extra headers.
     */
    private HashMap<String, String> headers = null;

    /**
     * Only build() calls this.
     */
    protected AsyncHttpClient(Builder builder) {
        setCacheable(builder.cacheable);
        setEncrypted(builder.encrypted);
        setConnectTimeout(builder.connectTimeout);
        setReadTimeout(builder.readTimeout);
        setBaseUrl(builder.url);
        setKey(builder.key);
        setCharset(builder.getCharset());
        setDebug(builder.debug);
        setReadTimeout(builder.getReadTimeout());
        setHeaders(builder.getHeaders());
    }

    /**
     * Returns at once. The task is always started with true, so send always issues a POST.
     */
    public <T> void send(String url, HashMap<String, String> params, ResponseCallback<T> callback, ResultParser<T> parser) {
        RequestTask<T> task = new RequestTask<T>(url, params, callback, parser,
                getHeaders());
        task.execute(new Boolean[]{true});
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * Exceptions are kept in error, not thrown.
     */
    class RequestTask<T> extends AsyncTask<Boolean, Integer, T> {
        String url;
        HashMap<String, String> params;
        ResponseCallback<T> callback;
        ResultParser<T> parser;
        Exception error;
        HashMap<String, String> headers;

        public RequestTask(String url, HashMap<String, String> params,
                           ResponseCallback<T> callback, ResultParser<T> parser, HashMap<String, String> headers) {
            super();
            this.url = url;
            this.params = params;
            this.callback = callback;
            this.parser = parser;
            this.headers = headers;
            // onPostExecute sets loading back to false whatever the outcome.
            if (callback != null) {
                callback.setLoading(true);
            }
        }

        @Override
        protected T doInBackground(Boolean... arg0) {
            T result = null;
            try {
                String param = "";
                boolean post = false;
                // With no argument the request is a GET.
                if (arg0 != null && arg0.length > 0) {
                    post = arg0[0];
                }
                // Values are URL-encoded in the client charset but keys are not, and a null value
                // gives "key=". For example, {q="a b"} becomes "q=a+b". Entry order follows
                // HashMap iteration.
                if (params != null && params.size() > 0) {
                    Iterator iter = params.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        param += (param.length() > 0 ? "&" : "")
                                + entry.getKey()
                                + "="
                                + (entry.getValue() == null ? ""
                                : URLEncoder.encode((String) entry
                                .getValue(), getCharset()));
                    }
                }
                if (DebugLog.isEnabled())
                    log("条件：" + param);
                String response = "";
                if (post) {
                    response = doPost(url, param, callback);
                } else {
                    response = doGet(url, param, callback);
                }
                // A stop() during the network call skips parsing.
                if (callback != null && callback.isCancelled())
                    return null;
                // With no parser or an empty response, result stays null. onParsed runs on the
                // worker thread.
                if (callback != null && parser != null && response != null
                        && response.length() > 0) {
                    result = parser.parse(response);
                    if (result != null)
                        callback.onParsed(result);
                }
                // Checked again so that a stop() during parsing still suppresses onSuccess.
                if (callback != null && callback.isCancelled())
                    return null;
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
                error = e;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * A null result with a stored error goes to onError. A null result without one, such as
         * from an empty body, still reaches onSuccess unless the callback was cancelled.
         */
        @Override
        protected void onPostExecute(T result) {
            super.onPostExecute(result);
            if (callback != null)
                callback.setLoading(false);
            if (result == null && error != null) {
                if (callback != null)
                    callback.onError(error);
                return;
            }
            log("onPostExecute");
            if (callback != null && !callback.isCancelled())
                callback.onSuccess(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null && !callback.isCancelled())
                callback.onStart();
        }
    }


    /**
     * The defaults are a 5000 ms connect timeout, a 15000 ms read timeout, utf-8, no encryption,
     * an empty key and no headers. Only the URL, connect timeout, charset, cacheable flag and
     * debug flag have setters.
     */
    public static class Builder {
        private boolean cacheable = false;
        private boolean encrypted = false;
        private int connectTimeout = 5000;
        private int readTimeout = 15000;
        private String url = "";
        private String key = "";
        private String charset = "utf-8";
        private HashMap<String, String> headers = null;
        private boolean debug = false;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setCharset(String charset) {
            this.charset = charset;
            return this;
        }

        public Builder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public AsyncHttpClient build() {
            return new AsyncHttpClient(this);
        }

        public Builder enableDebug() {
            this.debug = true;
            return this;
        }

        public HashMap<String, String> getHeaders() {
            return headers;
        }

        /**
         * A null or empty charset falls back to "utf-8".
         */
        public String getCharset() {
            if (charset == null || charset.length() == 0)
                return "utf-8";
            return this.charset;
        }

        public int getReadTimeout() {
            return readTimeout;
        }
    }


    /**
     * The map is stored by reference, so later edits to it reach requests that have not yet
     * connected.
     */
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Overrides the transport's version, which returns null, so applyHeaders sends this map.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

}
