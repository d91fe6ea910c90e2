package app.net;

/**
 * 请求的对象
 */

public class RequestHolder {

    private AsyncHttpClient cancelable;

    protected RequestHolder() {
    }

    public AsyncHttpClient getCancelable() {
        return cancelable;
    }

    public void setCancelable(AsyncHttpClient cancelable) {
        this.cancelable = cancelable;
    }
}
