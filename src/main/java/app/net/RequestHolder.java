/*
 * Holds one shared AsyncHttpClient; the protected constructor limits creation to subclasses and
 * this package.
 */
package app.net;

/**
 * 请求的对象
 */

public class RequestHolder {

    private AsyncHttpClient httpClient;

    protected RequestHolder() {
    }

    public AsyncHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(AsyncHttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
