/*
 * Sends a blocking HTTP POST and returns the response body as a string, turning failures into
 * small JSON error strings instead of throwing. request adds caller headers and sets 5-second
 * timeouts. It writes form-encoded parameters from encodeParameters only when there are any, then
 * reads the body as UTF-8. A non-200 code returns just the code as text, and each caught exception
 * maps to a status:false, code:-1 JSON with a message. The finally block disconnects the
 * connection on every path.
 */
package com.brilazo.ad.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

    /**
     * Joins entries as URL-encoded key=value pairs, each followed by '&'; for example {a: "x y"}
     * gives "a=x+y&". A null or empty map gives null, which request reads as "send no body".
     */
    private static byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        byte[] byParams;
        if ((params != null) && (params.size() != 0))
        {
            StringBuilder encodedParams = new StringBuilder();
            try
            {
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
                return encodedParams.toString().getBytes(paramsEncoding);
            }
            catch (UnsupportedEncodingException uee)
            {
                // Wrapped as unchecked; inside request it lands in the generic Exception catch.
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
        }
        else
        {
            byParams = null;
        }
        return byParams;
    }

    private static String getParamsEncoding(){
        return "UTF-8";
    }

    public static String request(String url, Map<String, String> params, HashMap<String, String> propertys) {
        StringBuilder responseStr = new StringBuilder();
        String result = "";
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream dos = null;
        boolean isError = false;
        try {
            URL uri = new URL(url);
            connection = (HttpURLConnection) uri.openConnection();
            // Caller headers are added before the fixed settings below, so a caller's Content-Type
            // would sit alongside the one added for a body.
            if (propertys != null) {
                for (String key : propertys.keySet()) {
                    connection.addRequestProperty(key, propertys.get(key));
                }
            }
            connection.setConnectTimeout(5000);
            connection.setDoInput(true);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);
            // The method is POST even when there is no body to send.
            connection.setRequestMethod("POST");
            byte[] body = encodeParameters(params, getParamsEncoding());
            if (body != null) {
                // Output must be enabled before getOutputStream; closing the stream finishes the
                // body before the response code is read.
                connection.setDoOutput(true);
                connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                dos = new DataOutputStream(connection.getOutputStream());
                dos.write(body);
                dos.close();
            }
            int responseCode = connection.getResponseCode();
            // getResponseCode returns -1 when the reply is not valid HTTP; throwing sends this
            // case to the IOException handler.
            if (responseCode == -1) {
                throw new IOException(
                        "Could not retrieve response code from HttpUrlConnection.");
            }
            // Any code other than 200, such as 404, returns only the digits, for example "404",
            // and never reads the body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                responseStr.append(responseCode);
                return responseStr.toString();
            }
            try {
                inputStream = connection.getInputStream();
            } catch (IOException e) {
                // On getInputStream failure the error stream is read instead, and isError later
                // wraps its text as the message.
                inputStream = connection.getErrorStream();
                isError = true;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int length = 0;
            if (inputStream != null) {
                // a failed read keeps the body empty instead of reporting a network error
                try {
                    while ((length = inputStream.read(data)) != -1) {
                        out.write(data, 0, length);
                    }
                    result = new String(out.toByteArray(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (SocketTimeoutException e) {
            // Caught before IOException, its superclass, so timeouts get their own message; the
            // remaining catches all return the same generic network message.
            return responseStr.append("{")
                    .append("\"status\":false,")
                    .append("\"code\":-1,")
                    .append("\"msg\":\"网络连接超时\"")
                    .append("}")
                    .toString();

        } catch (MalformedURLException e) {
            return responseStr.append("{")
                    .append("\"status\":false,")
                    .append("\"code\":-1,")
                    .append("\"msg\":\"网络异常\"")
                    .append("}")
                    .toString();
        } catch (IOException e) {
            return responseStr.append("{")
                    .append("\"status\":false,")
                    .append("\"code\":-1,")
                    .append("\"msg\":\"网络异常\"")
                    .append("}")
                    .toString();
        } catch (Exception e) {
            // Catches unchecked failures too, such as the RuntimeException from encodeParameters
            // or a ClassCastException when the URL does not open an HttpURLConnection.
            return responseStr.append("{")
                    .append("\"status\":false,")
                    .append("\"code\":-1,")
                    .append("\"msg\":\"网络异常\"")
                    .append("}")
                    .toString();
        } finally {
            // finally also runs on the early returns above, so every path disconnects.
            if (connection != null) {
                connection.disconnect();
            }
        }
        if(isError){
            // The error-stream text is placed into the msg field of the same error shape the
            // catches use.
            return responseStr
                    .append("{")
                    .append("\"status\":false,")
                    .append("\"code\":-1,")
                    .append("\"msg\":\""+result+"\"")
                    .append("}").toString();
        }
        // An empty string comes back when no stream was available or the read failed.
        if(TextUtils.isEmpty(result)){
            return result;
        }
        return result;
    }
}
