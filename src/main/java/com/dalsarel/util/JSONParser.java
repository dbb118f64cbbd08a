/*
 * Performs an HTTP GET for a JSON body: the parameters are URL-encoded into the query string,
 * Version and Authorized headers come from ConstValue, and the response is read as UTF-8 text. Up
 * to three attempts are made; a non-200 status or a socket timeout uses one attempt, a 200 ends
 * the loop once its body is read, and any other exception aborts with an IOException.
 * makeHttpRequest is the public entry and ServiceCall does the work.
 */
package com.dalsarel.util;

import com.dalsarel.Config.ConstValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class JSONParser {

    /**
     * jObj is static, so every JSONParser instance shares it.
     */
    static JSONObject jObj = null;
    String tag = "JSONParser";
    int catex = 0;

    // constructor
    public JSONParser() {

    }

    // function get json from url by making a GET request;
    // the method argument is not used
    public String makeHttpRequest(String url, String method,
                                  List<NameValuePair> params) throws IOException {

        return ServiceCall(url, method, params);
    }

    private String ServiceCall(String req_url1, String method,
                               List<NameValuePair> aParams) throws IOException {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        String json = "";
        int maxtry = 3;
        // Non-200 responses and timeouts share this counter, so one 500 followed by two timeouts
        // also uses up all three attempts.
        int count = 0;
        while (count < maxtry) {
            try {

                // URLEncodedUtils.format joins pairs with & and encodes a space as +, so id=5 and
                // name "a b" give url?id=5&name=a+b; an empty list still leaves a trailing ?.
                String paramString = URLEncodedUtils
                        .format(aParams, "utf-8");
                URL url = new URL(req_url1 + "?" + paramString);
                CommonClass.showLog(tag, "ServiceCall()::GET::220::URL:" + url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Version", ConstValue.COMMON_AppVERSIONCODE);
                urlConnection.setRequestProperty("Authorized", ConstValue.COMMON_AuthorizedKey);
                // The connect and read timeouts are both set to 12 000 ms.
                urlConnection.setConnectTimeout(12 * 1000);
                urlConnection.setReadTimeout(12 * 1000);

                // A non-200 status, such as 500, costs one attempt and is retried at once with no
                // delay; the body of such a response is never read.
                if (urlConnection.getResponseCode() == 200) {
                    is = urlConnection.getInputStream();
                    // Setting count to maxtry makes this pass the last one after the body has been
                    // read.
                    count = maxtry;
                } else {
                    count += 1;
                    urlConnection.disconnect();
                    continue;
                }

                // The body is decoded as UTF-8, as JSON is sent, and every line gets a "\n"
                // appended, so a non-empty result ends with a newline.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                json = sb.toString();
                CommonClass.showLog("JSONResponse", "::" + json);
                urlConnection.disconnect();
            } catch (SocketTimeoutException sx) {
                CommonClass.showLog(tag, sx.getMessage() + ":COUNT:"
                        + count);
                count++;
                CommonClass.writelog(tag, "ServiceCall()::GET::244::SocketTimeoutException::" + sx.getMessage() + "::COUNT:" + count + "::URL:" + req_url1 + "::DATA:" + aParams.toString());
                sx.printStackTrace();

                urlConnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
                CommonClass.writelog(tag, "ServiceCall()::GET::248::Exception::Error connecting:" + ex.getMessage() + "::URL:" + req_url1 + "::DATA:" + aParams.toString());
                urlConnection.disconnect();
                throw new IOException("Error connecting:");
            }
        }
        // After three failed attempts this returns an empty string.
        return json;

    }

}
