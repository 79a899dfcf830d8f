/*
 * Uploads an image as a background Task. The constructor stores the target and file path, get()
 * chooses the upload routine by httpType, and sendPic runs the whole POST on the calling thread.
 * The reply body, or the marker "1", goes to the NetReturnListener. A PHPSESSID cookie in the
 * reply overwrites the shared GlobalInfo.Cookies that later requests send. netResult begins as
 * null and holds the body once it has been delivered, and the catch block checks it so that a
 * later failure does not also report "1".
 */
package com.ixvavan.readbook.net;

import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Uploads one local file (content = its path) as a multipart/form-data POST under the field
 * "file", with the same app headers and PHPSESSID cookie handling as HttpTask, and hands the body
 * to netReturnListener ("1" when the reply is not 2xx); get() returns the status code or a
 * negative value.
 */
public class PicHttpTask extends Task<Integer> {
    private static final String BOUNDARY = "----ReadbookFormBoundary7MA4YWxkTrZu0gW";
    private static final String LINE_END = "\r\n";
    private String url = "";
    private String content = "";
    private String timestamp = "";
    private String netResult = "";
    private NetReturnListener netReturnListener;
    /**
     * Only 0 is handled in get(); any other value skips the upload.
     */
    private int httpType = 0;

    public PicHttpTask(TaskListener listener, String url, String content, String timestamp,
                       NetReturnListener nrl, int httpType) {
        super(listener);
        this.url = url;
        this.content = content;
        Utils.Log("url = " + url);
        Utils.Log("file = " + content);
        this.timestamp = timestamp;
        cancelConnect = false;
        // Must be null because the 2xx branch reads the body only while netResult == null; the
        // field initializer "" would otherwise block that branch.
        netResult = null;
        netReturnListener = nrl;
        this.httpType = httpType;
    }

    @Override
    public Integer get() {
        int responseCode = -1;
        // With any httpType other than 0 nothing is sent, the listener is never called, and get()
        // returns -1.
        switch (httpType) {
            case 0:
                responseCode = sendPic(url, content);
                break;
        }
        return responseCode;
    }

    /**
     * Returns the 2xx status on success, -1 if cancelled, and -2 on a non-2xx status, a missing
     * file or when no status was received.
     */
    public int sendPic(String url, String path) {
        // Starts at -2, so an exception thrown before a status arrives (a missing file or a
        // refused connection) returns -2.
        int responseCode = -2;
        StringBuffer sb = new StringBuffer();
        try {
            File file = new File(path);
            URL urls = new URL(url);
            HttpURLConnection uc = (HttpURLConnection) urls.openConnection();
            uc.setRequestMethod("POST");
            uc.setRequestProperty("Authorization", "Basic");
            uc.setRequestProperty("User-Agent", "Mozilla/5.0");
            // The boundary declared here must match the delimiters written into the body below, or
            // the server cannot split the parts.
            uc.setRequestProperty("Content-type", "multipart/form-data; boundary=" + BOUNDARY);
            uc.setRequestProperty("app_key", GlobalInfo.HTTP_APP_KEY);
            uc.setRequestProperty("app_imei", GlobalInfo.phoneimei);
            uc.setRequestProperty("app_os_type", "2");
            uc.setRequestProperty("app_os_ver", GlobalInfo.sdkver);
            // Sends the session cookie captured from an earlier reply, so the upload runs in the
            // same server session.
            uc.setRequestProperty("Cookie", GlobalInfo.Cookies);
            uc.setDoOutput(true);
            uc.setDoInput(true);
            uc.setUseCaches(false);
            // The connect and read waits are 10 seconds each; a timeout throws and ends in the
            // catch block.
            uc.setReadTimeout(10 * 1000);
            uc.setConnectTimeout(10 * 1000);

            // Opening the output stream starts the request, so all headers must be set before this
            // line and the body must be complete before getResponseCode.
            DataOutputStream dos = new DataOutputStream(uc.getOutputStream());
            // The part header is made of the opening boundary, a disposition naming the field
            // "file" with the file's own name, and a fixed image/jpeg type whatever the file
            // holds. An empty line follows to end the headers.
            dos.write(("--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("utf-8"));
            InputStream is = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // Copies the file in chunks of up to 4096 bytes; a 10,000-byte file is written as
            // 4096, 4096 and then 1808 bytes.
            while ((len = is.read(buffer)) != -1) {
                dos.write(buffer, 0, len);
            }
            is.close();
            // The trailing "--" after the boundary marks the end of the multipart body.
            dos.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("utf-8"));
            dos.flush();
            dos.close();

            // Blocks until the server answers or the read timeout fires.
            responseCode = uc.getResponseCode();
            // A task cancelled while waiting returns -1 and gives the listener neither a body nor
            // "1".
            if (cancelConnect) {
                responseCode = -1;
            } else {
                if (responseCode >= 200 && responseCode <= 299 && netResult == null) {
                    // readLine drops line breaks, so a body with several lines reaches the
                    // listener joined into one string.
                    BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                    String readLine;
                    while ((readLine = in.readLine()) != null) {
                        sb.append(readLine);
                    }
                    in.close();
                    netResult = sb.toString();
                    netReturnListener.netReturn(netResult);
                    Map<String, List<String>> map = uc.getHeaderFields();
                    List<String> setCookies = map.get("Set-Cookie");
                    if (setCookies != null) {
                        for (String header : setCookies) {
                            // Only a header that contains PHPSESSID replaces the global cookie.
                            // The whole header value is stored, and if several headers match, the
                            // last one wins.
                            if (header.indexOf("PHPSESSID") > -1) {
                                GlobalInfo.Cookies = header;
                            }
                        }
                    }
                    return responseCode;
                } else {
                    // A non-2xx status sends the failure marker and returns -2 instead of the real
                    // code.
                    netReturnListener.netReturn("1");
                    responseCode = -2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing file or a failed connection reports the failure marker, so the caller
            // does not wait for its full timeout.
            if (netResult == null) {
                netReturnListener.netReturn("1");
            }
        }
        return responseCode;
    }
}
