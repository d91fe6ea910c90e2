/*
 * Lazily created singleton client that exchanges JSON with a provisioning service over HTTP(S). It
 * fetches the service's list of Wi-Fi networks and posts an SSID and password to set up Wi-Fi. Its
 * SSL socket factory validates server certificates against one CA certificate bundled as a raw
 * resource; on API level 19 and below the factory is wrapped so sockets use only TLS 1.2 where
 * supported. getInstance must run first to build the factory and set the base URL. getWifiList
 * goes through request and requestJson and returns parsed items, while configureWifi goes through
 * sendRequest and reports only whether the status was 200.
 */
package com.ralvomex.zhipao.core.wifi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.wifi.model.ScanResultItem;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the device's Wi-Fi provisioning service.
 */
public class WifiProvisioningClient {
    /**
     * Stays null until setBaseUrl runs; getInstance sets it right after construction.
     */
    private String baseUrl;
    /**
     * Built once in the constructor and applied to each HTTPS connection in requestJson and
     * sendRequest.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * Stays null if construction failed, so the next getInstance call tries again.
     */
    private static WifiProvisioningClient instance;
    /**
     * TLS 1.2 support on Android 4.4
     */
    public static class  TlsSocketFactory extends SSLSocketFactory {

        /**
         * Does all real socket creation; this wrapper only adjusts enabled protocols afterwards.
         */
        private SSLSocketFactory delegate;


        public TlsSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        /**
         * Null and non-SSL sockets pass through unchanged. An SSLSocket that supports TLSv1.2 gets
         * that as its only enabled protocol, which disables every other version. Otherwise the
         * defaults are kept.
         */
        private static Socket enableTls12(Socket socket) {
            if (socket != null && socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                boolean supportsTls12 = supportsTls12(sslSocket);
                if (supportsTls12) {
                    sslSocket.setEnabledProtocols(new String[]{"TLSv1.2"});
                }
            }
            return socket;
        }

        /**
         * Exact, case-sensitive match against the socket's supported protocol names.
         */
        private static boolean supportsTls12(SSLSocket sslSocket) {
            String protocols[] = sslSocket.getSupportedProtocols();
            for (String p : protocols) {
                if (p.equals("TLSv1.2")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Every createSocket overload delegates with the same arguments and then applies
         * enableTls12 to the result.
         */
        @Override
        public Socket createSocket(String host, int port) throws IOException {
            Socket sock = delegate.createSocket(host, port);
            return enableTls12(sock);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            Socket sock = delegate.createSocket(host, port, localHost, localPort);
            return enableTls12(sock);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Socket sock = delegate.createSocket(host, port);
            return enableTls12(sock);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            Socket sock = delegate.createSocket(address, port, localAddress, localPort);
            return enableTls12(sock);
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            Socket sock = delegate.createSocket(s, host, port, autoClose);
            return enableTls12(sock);
        }

        /**
         * Cipher suites are passed through unchanged; only protocols are restricted.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }
    }

    /**
     * Any failure while loading the certificate or building the SSL context propagates to
     * getInstance.
     */
    private WifiProvisioningClient(Context context) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        sslSocketFactory = createSslSocketFactory(context);
    }

    private SSLSocketFactory createSslSocketFactory(Context context) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        InputStream caInput = null;
        try {
            // generateCertificate reads one X.509 certificate from the raw resource.
            caInput = context.getResources().openRawResource(R.raw.ca);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(caInput);

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initialises an empty keystore; setCertificateEntry on an unloaded
            // keystore throws KeyStoreException.
            keyStore.load(null, null);
            // This alias is the keystore's only entry, so the trust manager accepts only chains
            // ending at this certificate.
            keyStore.setCertificateEntry("myca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom selects
            // the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            // KITKAT is API level 19, so only devices at that level or lower get the TLS 1.2
            // wrapper.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                return new TlsSocketFactory(sslContext.getSocketFactory());
            }
            return sslContext.getSocketFactory();
        } finally {
            // Runs on every path, including when certificate parsing throws.
            IOUtils.closeQuietly(caInput);
        }
    }

    /**
     * On failure it prints the stack trace and returns null, so callers must handle null. The
     * context is used only until construction succeeds; later contexts are ignored.
     */
    public static WifiProvisioningClient getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new WifiProvisioningClient(context);
                // The system property zhipao.provisioning (e.g. "https://127.0.0.1:8443") points runs
                // and tests at a stand-in; the device's own address is the default.
                instance.setBaseUrl(System.getProperty("zhipao.provisioning", "https://10.201.126.1:8443"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Issues a GET; a null response (status 204 or an empty body) yields an empty list rather than
     * an exception.
     */
    public List<ScanResultItem> getWifiList() throws IOException, JSONException {
        List<ScanResultItem> resultItems = new ArrayList<>();
        JSONObject responses = request((HttpURLConnection) new URL(baseUrl + "/provision/wifiListInfo").openConnection());
        if (responses == null) {
            Log.d("ProvisioningClient", "Get wifi list, response is null.");
            return resultItems;
        }
        // getJSONArray throws JSONException if "content" is missing or not an array, so jsonArray
        // is non-null after this line.
        JSONArray jsonArray = responses.getJSONArray("content");
        try {
            Log.d("ProvisioningClient", "WifiListActivity: " + (jsonArray == null ? "null" : jsonArray.toString()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Each field is read with getString, which throws on a missing key, so one incomplete
        // entry aborts the whole list.
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            ScanResultItem result = new ScanResultItem();
            result.setBssid(obj.getString("bssid"));
            result.setFlags(obj.getString("flags"));
            result.setFrequency(obj.getString("frequency"));
            result.setSignalLevel(obj.getString("signalLevel"));
            result.setSsid(obj.getString("ssid"));
            resultItems.add(result);
        }
        return resultItems;
    }

    /**
     * No body is passed, so requestJson issues a GET.
     */
    JSONObject request(HttpURLConnection conn) throws IOException, JSONException {
        return requestJson(conn, null);
    }


        /**
         * With a non-null json it POSTs the body; otherwise it sends a GET. It returns null for
         * status 204 or an empty body, and otherwise the parsed object. A non-object body throws
         * JSONException.
         */
        JSONObject requestJson(HttpURLConnection conn, String json) throws IOException, JSONException {
            JSONObject result = null;
            DataOutputStream wr = null;
            int responseCode = -1;
            InputStream inputStream = null;
            InputStream es = null;
            try {

                if (conn instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
                }
                conn.setRequestProperty("Content-Type", "application/json");
                if (json != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    wr = new DataOutputStream(conn.getOutputStream());
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    wr.write(json.getBytes());
                    wr.flush();
                    wr.close();
                }
                else {
                    conn.setRequestMethod("GET");
                }
                responseCode = conn.getResponseCode();
                Log.d("ProvisioningClient", "responseCode:" + responseCode);
                // HttpURLConnection throws IOException here for error statuses (400 and above),
                // which moves control to the catch block.
                inputStream = conn.getInputStream();
                if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    return null;
                }
                String resultLog = IOUtils.toString(inputStream);
                if (TextUtils.isEmpty(resultLog)){
                    return null;
                }
                result = new JSONObject(resultLog);
            }
            catch(IOException ioe){
                // responseCode is still -1 when the failure came before any response, so that case
                // also reaches getErrorStream, which can return null.
                if (responseCode < 200 || responseCode >= 300) {
                     // Drain the error body before rethrowing
                     es = conn.getErrorStream();
                     if (es != null) {
                         IOUtils.toString(es);
                     }
                }
                // The original exception is rethrown unchanged after the error body is read.
                throw ioe;
            }
            finally {
                // closeQuietly ignores null and repeated closes, so the stream already closed
                // after writing is harmless here.
                IOUtils.closeQuietly(wr);
                IOUtils.closeQuietly(es);
                IOUtils.closeQuietly(inputStream);
            }
            return result;
        }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Posts a body such as {"ssid":"Home","pwd":"pw","confirm":true}; "confirm" is added only when
     * ifForceSetup is true. JSON and IO errors return false, including a MalformedURLException
     * when baseUrl is null.
     */
    public boolean configureWifi(String ssid, String pwd, boolean ifForceSetup){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ssid", ssid);
            jsonObject.put("pwd", pwd);
            if (ifForceSetup){
                jsonObject.put("confirm", true);
            }
            // Only the SSID and the confirm flag are logged; the password is left out.
            Log.d("AlexaActivity", "wifiSetup ssid=" + ssid + ", confirm=" + ifForceSetup);
            return sendRequest((HttpURLConnection) new URL(baseUrl + "/provision/wifiSetup").openConnection(), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same connection setup as requestJson but never reads the body. It returns true only
     * for status 200, so 204, any other status or an IOException gives false.
     */
    boolean sendRequest(HttpURLConnection conn, String json) {
        DataOutputStream wr = null;
        int responseCode = -1;
        InputStream inputStream = null;
        try {
            if (conn instanceof HttpsURLConnection) {
                 ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            }
            conn.setRequestProperty("Content-Type", "application/json");
            if (json != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                wr = new DataOutputStream(conn.getOutputStream());
                wr.write(json.getBytes());
                wr.flush();
                wr.close();
            }
            else {
                conn.setRequestMethod("GET");
            }
            responseCode = conn.getResponseCode();
            Log.d("ProvisioningClient", "responseCode:" + responseCode);
            // The stream is opened so that finally can close it; for error statuses this call
            // throws, and the method returns false.
            inputStream = conn.getInputStream();
            return responseCode == HttpURLConnection.HTTP_OK;
        }
        catch(IOException ioe){
            return false;
        }
        finally {
            IOUtils.closeQuietly(wr);
            IOUtils.closeQuietly(inputStream);
        }
    }
}
