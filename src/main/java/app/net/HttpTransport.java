/*
 * Performs blocking HTTP GET and POST calls with HttpURLConnection and returns the response body
 * as one string. Both paths join baseUrl with the path and set the charset, the timeouts and any
 * headers from getHeaders. They then read the body line by line while polling a Cancelable, and
 * decrypt it with DesCipher and the key when encryption is on. The cookie field is state shared
 * across calls: doPost saves the first part of a Set-Cookie header and sends it on later POSTs.
 * Subclasses set the fields before issuing requests.
 */
package app.net;

import app.base.BaseTask;
import app.codec.DesCipher;
import app.log.DebugLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * http请求
 */

public class HttpTransport extends BaseTask {

    private boolean encrypted = false;
    /**
     * Timeouts are in milliseconds, as HttpURLConnection takes them.
     */
    private int connectTimeout = 5000;
    private int readTimeout = 15000;
    private String baseUrl = "";
    private String key = "";
    private String charset = "utf-8";
    private boolean debug = false;
    /**
     * Session cookie from the last POST that set one; null until then.
     */
    private String cookie = null;

    /**
     * A null cancelable never counts as cancelled.
     */
    private boolean isCancelled(Cancelable cancelable) {
        if (cancelable != null && cancelable.isCancelled())
            return true;
        else
            return false;
    }

    /**
     * Blocks the calling thread. Returns null if the request is cancelled at any check, and throws
     * I/O and decryption errors to the caller.
     */
    protected String doGet(String url, String requestParams,
                           Cancelable cancelable) throws Exception {

        String result = null;
        InputStreamReader reader = null;
        HttpURLConnection conn = null;
        try {
            // The query is appended only when present: baseUrl "x/", url "list" and params "p=1"
            // give "x/list?p=1".
            String getLink = (baseUrl + url);
            if (requestParams != null && requestParams.length() > 0) {
                getLink = getLink + "?" + requestParams;
            }
            URL link = new URL(getLink);
            if (isDebug())
                trace("HttpGet Link:" + getLink);
            conn = (HttpURLConnection) link.openConnection();
            // Set before applyHeaders, so a header of the same name there replaces it.
            conn.setRequestProperty("Accept-Charset", getCharset());
            applyHeaders(conn);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(getReadTimeout());
            String charset = getCharset();
            // getInputStream connects. For a status of 400 or more it throws an IOException, which
            // reaches the caller after the finally block.
            reader = new InputStreamReader(conn.getInputStream(), charset);
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            // readLine drops line breaks, so "a\nb" is read as "ab". A stop() ends reading at the
            // next line.
            while (!isCancelled(cancelable)
                    && (line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            // Returning inside try still runs the finally block, so the connection is released.
            if (isCancelled(cancelable))
                return null;
            result = stringBuffer.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        if (isCancelled(cancelable))
            return null;
        // Any decryption failure is replaced by a new Exception that does not carry the original
        // as its cause.
        if (isEncrypted()) {
            try {
                result = DesCipher.decrypt(result, key);
            } catch (Exception e) {
                throw new Exception("解密出错!");
            }
        }
        if (isDebug())
            trace("HttpGet Result:" + result);
        if (isCancelled(cancelable))
            return null;
        return result;
    }

    /** The headers a subclass sends with each request; none here. */
    public HashMap<String, String> getHeaders() {
        return null;
    }

    /**
     * Called after the built-in properties, so these entries can replace them. A null map adds
     * nothing.
     */
    private void applyHeaders(HttpURLConnection conn) {
        if (getHeaders() != null)
            for (Map.Entry<String, String> header : getHeaders().entrySet())
                conn.setRequestProperty(header.getKey(), header.getValue());
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public boolean isDebug() {
        return isDebugEnabled();
    }

    /**
     * A null or empty charset falls back to "utf-8", so every reader and encoder gets a usable
     * charset name.
     */
    public String getCharset() {
        if (charset == null || charset.length() == 0)
            return "utf-8";
        return this.charset;
    }

    /**
     * Sends requestParams as a form-encoded body. Reading, cancellation, decryption and tracing
     * then follow the same steps as doGet.
     */
    protected String doPost(String url, String requestParams,
                            Cancelable cancelable) throws Exception {
        String result = "";
        URL sendContentURL = null;
        HttpURLConnection connection = null;
        DataOutputStream output = null;
        InputStreamReader reader = null;
        BufferedReader bufferReader = null;
        try {
            sendContentURL = new URL(baseUrl + url);
            if (isDebug())
                trace("HttpPost Link:" + sendContentURL.toString());
            connection = (HttpURLConnection) sendContentURL.openConnection();
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream, which otherwise throws.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", getCharset());
            // Only POSTs send the saved session cookie.
            if (getCookie() != null)
                connection.setRequestProperty("cookie", getCookie());
            applyHeaders(connection);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(getReadTimeout());
            // 获得输出流
            output = new DataOutputStream(connection.getOutputStream());
            // 写入请求的字符串
            if (requestParams != null)
                output.writeBytes(requestParams);
            // writeBytes sends the low eight bits of each char, so the body must be ASCII, which
            // URL-encoded values are. Closing the stream ends the body before the response is
            // read.
            output.flush();
            output.close();

            // Reading a header fetches the response. Only the part before the first ";" is kept,
            // so "sid=42; Path=/" is stored as "sid=42".
            String sCookieValue = connection.getHeaderField("set-cookie");
            if (sCookieValue != null) {
                int end = sCookieValue.indexOf(";");
                setCookie(end >= 0 ? sCookieValue.substring(0, end) : sCookieValue);
            }

            // 读取返回值
            reader = new InputStreamReader(connection.getInputStream(),
                    getCharset());
            bufferReader = new BufferedReader(reader);
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while (!isCancelled(cancelable) && (line = bufferReader.readLine()) != null) {
                buffer.append(line);
            }
            if (isCancelled(cancelable))
                return null;
            result = new String(buffer);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isCancelled(cancelable))
            return null;
        if (isEncrypted()) {
            try {
                result = DesCipher.decrypt(result, key);
            } catch (Exception e) {
                throw new Exception("解密出错!");
            }
        }
        if (isDebug())
            trace("HttpPost Result:" + result);
        if (isCancelled(cancelable))
            return null;
        return result;
    }

    protected void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    protected void setCacheable(boolean cacheable) {
    }

    protected void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCookie() {
        return cookie;
    }

    protected void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    protected void setKey(String key) {
        this.key = key;
    }

    public boolean isDebugEnabled() {
        return debug;
    }

    /**
     * The log shows only whether a cookie is set, masked as "***", and never its value.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
        if (DebugLog.isEnabled())
            DebugLog.log(tag, "sessionid=" + (cookie == null ? "null" : "***"));
    }

    protected boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Polled by the read loops and by RequestTask. stop() requests cancellation.
     */
    public interface Cancelable {
        boolean isCancelled();

        void stop();
    }

    /**
     * stop() sets the flag that is checked during reading and in RequestTask, after which
     * onSuccess is withheld. setLoading is an empty hook for subclasses.
     */
    public abstract static class ResponseCallback<T> implements Cancelable {

        private boolean cancelled;

        public abstract void onStart();

        public abstract void onParsed(T response);

        public abstract void onSuccess(T response);

        public abstract void onError(Throwable ex);


        public void setLoading(boolean loading) {

        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void stop() {
            cancelled = true;
        }

    }
}
