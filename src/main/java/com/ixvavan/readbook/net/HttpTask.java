/*
 * Runs one HTTP request on the calling thread when get() is called, and reports the outcome twice.
 * The response text, or "1" on failure, goes to the NetReturnListener, and the status code or a
 * -1/-2 sentinel becomes the task's Integer result. httpType selects the request: 0 is a POST with
 * app headers, 1 a GET with the same headers, and 2 a bare GET with a JSON content type. The first
 * two share session state through GlobalInfo.Cookies, sending it as the Cookie header and
 * replacing it with any Set-Cookie value that contains PHPSESSID. netResult makes each task
 * single-use, so once a body has been read, later calls report failure.
 */
package com.ixvavan.readbook.net;

import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentProducer;

public class HttpTask extends Task<Integer> {
    private String url = "";
    private String content = "";
    private String timestamp = "";
    private String netResult = "";
    private String sessionID = "";
    private String cookie = "";
    private int netTimeOut = 1000 * 60;
    private NetReturnListener netReturnListener;
    private int httpType = 0;

    /**
     * Logs the URL and body, then sets netResult to null and the inherited cancelConnect flag to
     * false; the null netResult is what lets the first successful read into the 2xx branch.
     */
    public HttpTask(TaskListener listener, String url, String content, String timestamp,
                    NetReturnListener nrl,int httpType) {
        super(listener);
        this.url = url;
        this.content = content;
        Utils.Log("url = "+url);
        Utils.Log("content = "+content);

        this.timestamp = timestamp;
        cancelConnect = false;
        netResult = null;
        netReturnListener = nrl;
        this.httpType = httpType;
    }

    /**
     * Any httpType other than 0, 1 or 2 skips the network and returns -1 without calling the
     * NetReturnListener.
     */
    @Override
    public Integer get() {
        int responseCode = -1;
        switch (httpType){
            case 0:
                responseCode = sendPost(url, content);
                break;
            case 1:
                responseCode = sendGet(url, content);
                break;
            case 2:
                responseCode = sendGetByWb(url, content);
                break;
        }
        return responseCode;

    }


    /**
     * Returns the 2xx status on success; -1 if cancelConnect is set once the status has arrived;
     * -2 for any other status or a repeat call; after an exception, whatever responseCode held (-2
     * if the failure came before the status was read). The message is sent as the raw UTF-8
     * request body.
     */
    public int sendPost(String url, String message) {
        int responseCode = -2;
        StringBuffer sb = new StringBuffer();
        try {
            URL urls = new URL(url);
            HttpURLConnection uc = (HttpURLConnection) urls
                    .openConnection();
            uc.setRequestMethod("POST");

            // Fixed headers and GlobalInfo-derived headers sent with every POST; sendGet sends the
            // same set.
            uc.setRequestProperty("Authorization", "Basic");
            uc.setRequestProperty("User-Agent", "Mozilla/5.0");

            uc.setRequestProperty("Content-type",
                    "text/xml; charset=UTF-8");
            uc.setRequestProperty("app_key",
                    GlobalInfo.HTTP_APP_KEY);
            uc.setRequestProperty("app_imei", GlobalInfo.phoneimei);
            uc.setRequestProperty("app_os_type", "2");
            uc.setRequestProperty("app_os_ver", GlobalInfo.sdkver);
            // GlobalInfo.Cookies may hold a session value stored by an earlier sendPost or sendGet
            // response.
            uc.setRequestProperty("Cookie", GlobalInfo.Cookies);
            Utils.Log("GlobalInfo.phoneimei = " + GlobalInfo.phoneimei);
            Utils.Log("GlobalInfo.sdkver = " + GlobalInfo.sdkver);

            uc.setDoOutput(true);
            uc.setDoInput(true);
            // Connecting and reading each time out after 10 seconds; a timeout surfaces as an
            // exception and ends in the catch with no listener call.
            uc.setReadTimeout(10 * 1000);
            uc.setConnectTimeout(10 * 1000);

            // The body must be fully written and the stream closed before getResponseCode(), which
            // sends the request and waits for the reply.
            OutputStream os = uc.getOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            dos.write(message.getBytes("utf-8"));
            dos.flush();
            os.close();

            responseCode = uc.getResponseCode();

            // Cancellation is checked only after the reply has arrived, and on this path the
            // listener is not called.
            if (cancelConnect) {
                responseCode = -1;
            } else {
                // Example: status 200 on the first call reads the body; status 404, or 200 on a
                // second get() after netResult was filled, goes to the else branch.
                if (responseCode >= 200 && responseCode <= 299 && netResult == null) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(uc.getInputStream()));
                    String readLine;
                    // readLine drops line terminators, so a multi-line body is joined with no
                    // separators.
                    while ((readLine = in.readLine()) != null) {
                        sb.append(readLine);
                    }
                    netResult = sb.toString();
                    // The listener receives the body before any cookie handling runs.
                    netReturnListener.netReturn(netResult);

                    Map<String, List<String>> map = uc
                            .getHeaderFields();
                    // Every Set-Cookie value is scanned; the last one containing PHPSESSID
                    // replaces GlobalInfo.Cookies for all later POST and header-carrying GET
                    // requests.
                    List<String> setCookies = map.get("Set-Cookie");
                    for (String header : setCookies) {
                        if (header.indexOf("PHPSESSID") > -1) {
                            GlobalInfo.Cookies = header;

                        }
                    }
                    in.close();
                    return responseCode;
                } else {
                    // "1" is the failure marker handed to the listener for any non-2xx status or a
                    // repeat call.
                    netReturnListener.netReturn("1");
                    responseCode = -2;
                }
            }

            } catch (Exception e) {
        }
        // Reached after the else branch (-2), the cancel branch (-1) or an exception; success
        // returns earlier from inside the try.
        return responseCode;
    }

    /**
     * Sends only a JSON Content-type header, with no app headers or Cookie, and stores no
     * Set-Cookie reply; return values follow the same rules as sendPost.
     */
    public int sendGetByWb(String url, String message) {
        int responseCode = -2;
        Utils.Log("get url = "+url);
        StringBuffer sb = new StringBuffer();
        try {

            URL urls = new URL(url);
            HttpURLConnection uc = (HttpURLConnection) urls
                    .openConnection();
            // Nothing is written to the connection; the request goes out when getResponseCode() is
            // called.
            uc.setRequestMethod("GET");
            uc.setRequestProperty("Content-type",
                    "application/json; charset=UTF-8");

            uc.setDoInput(true);
            uc.setReadTimeout(10 * 1000);
            uc.setConnectTimeout(10 * 1000);

            responseCode = uc.getResponseCode();

            if (cancelConnect) {
                responseCode = -1;
            } else {
                if (responseCode >= 200 && responseCode <= 299 && netResult == null) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(uc.getInputStream()));
                    String readLine;
                    while ((readLine = in.readLine()) != null) {
                        sb.append(readLine);
                    }
                    netResult = sb.toString();
                    netReturnListener.netReturn(netResult);
                    in.close();
                    return responseCode;
                } else {
                    netReturnListener.netReturn("1");
                    responseCode = -2;
                }
            }

            } catch (Exception e) {
        }
        return responseCode;

    }

    /**
     * GET with the same app headers and cookie exchange as sendPost but no request body; return
     * values follow the same rules.
     */
    public int sendGet(String url, String message) {
        int responseCode = -2;
        Utils.Log("get url = "+url);
        StringBuffer sb = new StringBuffer();
        try {

            URL urls = new URL(url);
            HttpURLConnection uc = (HttpURLConnection) urls
                    .openConnection();
            uc.setRequestMethod("GET");

            uc.setRequestProperty("Authorization", "Basic");
            uc.setRequestProperty("User-Agent", "Mozilla/5.0");

            uc.setRequestProperty("Content-type",
                    "text/xml; charset=UTF-8");
            uc.setRequestProperty("app_key",
                    GlobalInfo.HTTP_APP_KEY);
            uc.setRequestProperty("app_imei", GlobalInfo.phoneimei);
            uc.setRequestProperty("app_os_type", "2");
            uc.setRequestProperty("app_os_ver", GlobalInfo.sdkver);
            // Shares session state with sendPost through GlobalInfo.Cookies in both directions: it
            // is sent here and replaced below.
            uc.setRequestProperty("Cookie", GlobalInfo.Cookies);


            uc.setReadTimeout(10 * 1000);
            uc.setConnectTimeout(10 * 1000);

            responseCode = uc.getResponseCode();

            if (cancelConnect) {
                responseCode = -1;
            } else {
                if (responseCode >= 200 && responseCode <= 299 && netResult == null) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(uc.getInputStream()));
                    String readLine;
                    while ((readLine = in.readLine()) != null) {
                        sb.append(readLine);
                    }
                    netResult = sb.toString();
                    netReturnListener.netReturn(netResult);

                    Map<String, List<String>> map = uc
                            .getHeaderFields();
                    List<String> setCookies = map.get("Set-Cookie");
                    for (String header : setCookies) {
                        if (header.indexOf("PHPSESSID") > -1) {
                            GlobalInfo.Cookies = header;
                        }
                    }

                    in.close();
                    return responseCode;
                } else {
                    netReturnListener.netReturn("1");
                    responseCode = -2;
                }
            }

            } catch (Exception e) {
        }
        return responseCode;

    }

    /**
     * ContentProducer that writes data as text in the charset named by encode; both fields must be
     * set before writeTo, and an unknown charset name throws UnsupportedEncodingException.
     */
    class StreamEntity implements ContentProducer {
        public String encode;
        public String data;

        public void writeTo(final OutputStream outstream) throws IOException {
            Writer writer = new OutputStreamWriter(outstream, encode);
            writer.write(data);
            // Flushes but does not close the writer, so the caller's stream stays open.
            writer.flush();
        }
    }
}
