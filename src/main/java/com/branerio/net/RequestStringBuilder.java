/*
 * Builds GET URLs for the REST service. The base URL gets a trailing "?" if it lacks one, and each
 * appendParam adds "&key=value" with UTF-8 URL encoding. toString gives the plain URL that is used
 * as a cache key. The two author methods copy the buffer and add device, time and derived
 * parameters to the copy, so signing never alters the stored URL.
 */
package com.branerio.net;

import com.branerio.base.GlobalFunction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class RequestStringBuilder
{
    private StringBuilder sb;

    public RequestStringBuilder(String url)
    {
        sb = new StringBuilder();
        if(!url.endsWith("?"))
            url = url + "?";
        sb.append(url);
    }
    
    public StringBuilder getStringBuilder()
    {
        return sb;
    }
    
    public String toAuthorString()
    {
        StringBuilder asb = new StringBuilder(sb);
        return getAuthorizeParam(asb).toString();
    }
    
    public String toAuthorVersionString(int version)
    {
        StringBuilder asb = new StringBuilder(sb);
        asb = getAuthorizeParam(asb);
        asb.append("&version=" + version);
        return asb.toString();
    }

    @Override
    public String toString()
    {
        return sb.toString();
    }

    public StringBuilder appendParam(String key, String value)
    {
        try
        {
            //every parameter is prefixed with "&", so no check for the first one is needed.
            sb.append("&" + key + "=");
            sb.append(URLEncoder.encode(value, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        return sb;
    }
    
    private StringBuilder getAuthorizeParam(StringBuilder sb)
    {
        long t = new Date().getTime();
        // Example: t = 123456789 gives t % 10000 = 6789. Times 3 is 20367, and adding 2345 gives
        // 22712.
        long p = (t % 10000) * 3 + 2345;
        
        sb.append("&i_=" + GlobalFunction.getDeviceId());
        sb.append("&t_=" + t);
        sb.append("&p_=" + p);
        sb.append("&pkg=com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db");
        sb.append("&cha=ch4");
        
        return sb;
    }
}
