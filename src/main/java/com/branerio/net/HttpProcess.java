/*
 * Runs one blocking GET and turns the reply into text.
 */
package com.branerio.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpProcess
{
    /**
     * GETs the url and returns its body as text, or null on any failure (a status other than 200
     * included).
     */
    public static String httpGetJson(String url, boolean useCaches)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // useCaches decides whether the connection may use a response cache.
            conn.setUseCaches(useCaches);
            // getResponseCode sends the request, so the status is known before any of the body is
            // read.
            int status = conn.getResponseCode();
            if(status != HttpURLConnection.HTTP_OK)
                throw new HttpStatusException("http status " + status, status);

            // The stream passes through MyStream.Trim. The whole body is then buffered in memory
            // and decoded as UTF-8, whatever charset the server named.
            InputStream in = MyStream.Trim(conn.getInputStream());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while((n = in.read(buffer)) != -1)
            {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // Runs on every path, after the return value is computed.
            if(conn != null)
                conn.disconnect();
        }
    }
}
