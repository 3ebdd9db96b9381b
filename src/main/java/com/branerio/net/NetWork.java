/*
 * Fetches JSON from the book service's REST endpoints and maps it to model objects, using a file
 * cache as a fallback. Each get method builds a RequestStringBuilder for one endpoint, passes it
 * to fetchJson and parses the text with fastjson, returning null when no JSON is available.
 * fetchJson uses the unsigned URL as the cache key and sends the signed, versioned URL to the
 * server. It falls back to the cached copy when offline, when the request returns null, or when
 * the response code is not "200". A response is stored only when its version is newer than the
 * cached one.
 */
package com.branerio.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.branerio.base.FileCacheManager;
import com.branerio.model.AllowMoreBookModel;
import com.branerio.model.BaseModel;
import com.branerio.model.BookListModel;
import com.branerio.model.CatalogModel;
import com.branerio.model.HotWordModel;
import com.branerio.model.TestModel;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class NetWork
{
    public static final String   BOOK_SEARCH_URL     = "http://203.0.113.10/book/apis/rest/SearchService/results";
    public static final String   HOME_ADDRESS        = "http://203.0.113.10/book/apis/rest/";
    public static final String   GET_TEST_URL        = HOME_ADDRESS + "TestService/t";
    public static final String   GET_CATALOG_URL     = HOME_ADDRESS + "BooksService/cats";
    public static final String   GET_BOOKLIST_URL    = HOME_ADDRESS + "BooksService/lists";
    public static final String   GET_BACKADS_URL     = HOME_ADDRESS + "BooksService/backAds";
    public static final String   GET_HOTWORD_URL     = HOME_ADDRESS + "SearchService/hotwords";
    public static final String   GET_ALLOW_BOOK_URL  = HOME_ADDRESS + "BooksService/isBackAds";
    public static final String   HTTPCODE_OK         = "200";
    public static final String   FAIL                = "FALSE";
    public static final String   SUCCEED             = "TRUE";

    /**
     * Any parse exception is logged and returned as null, so a null result can mean either no
     * input or malformed input.
     */
    public static Object parseJsonObject(String jsonString, Class<?> cls)
    {
        Object object = null;
        try
        {
            object = JSON.parseObject(jsonString, cls);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return object;
    }
    
    /**
     * Returns true only when an active network exists, reports itself connected and is in the
     * CONNECTED state. Any exception, such as the application context not being set yet, gives
     * false.
     */
    public static boolean isConnect()
    {
        try
        {
            ConnectivityManager connectivity = (ConnectivityManager) FBReaderApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivity != null)
            {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if(info != null && info.isConnected())
                {
                    if(info.getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Reads only the cached copy for this request's plain URL and never touches the network.
     */
    public static String fetchJsonFromCache(RequestStringBuilder rsb)
    {
        //加载缓存
        FileCacheManager fcm = new FileCacheManager();
        String cacheKey = rsb.toString();
        return fcm.get(cacheKey);
    }
    
    /**
     * Tries the network first and falls back to the cache, and only writes to the cache when the
     * version is newer. The string it returns may be a fresh response or a cached one, and the
     * caller cannot tell which.
     */
    public static String fetchJson(RequestStringBuilder rsb)
    {
        //缓存读取以及加载
        FileCacheManager fcm = new FileCacheManager();
        // The key holds only the endpoint and its request parameters. The time-dependent auth
        // values are added to a copy later, so they never change the key.
        String cacheKey = rsb.toString();
        String json = null;
        //when offline, read the cache.
        if(!isConnect())
        {
            json = fcm.get(cacheKey);
        }
        else
        {
            //网络状态正常
            boolean isCache = false;
            // The cached version goes to the server as the version parameter.
            int oldVersion = fcm.getVersion(cacheKey);
            int nowVersion = 0;
            
            json = HttpProcess.httpGetJson(rsb.toAuthorVersionString(oldVersion), false);
            
            if(json == null)
            {
                json = fcm.get(cacheKey);
            }
            else
            {
                try
                {
                    BaseModel bm = (BaseModel) NetWork.parseJsonObject(json,BaseModel.class);
                    // A null model means the text did not parse, and that is handled like an error
                    // response.
                    if(bm != null)
                    {
                        // Any code other than "200" switches to the cached copy, and so does a
                        // missing code.
                        isCache = (bm.getCode() != null && bm.getCode().equals(HTTPCODE_OK)) ? false : true;
                        
                        if(bm.getVersion() != null)
                        {
                            // A non-numeric version throws here. The catch leaves isCache as
                            // already set and nowVersion at 0, so the fresh JSON is returned but
                            // not cached.
                            nowVersion = Integer.parseInt(bm.getVersion());
                        }
                    }
                    else
                        isCache = true;
                    
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                
                //如果出错，读取缓存文件
                if(isCache)
                {
                	json = fcm.get(cacheKey);
                }
                //否则，写入缓存文件
                else
                {
                    // Example: with cached version 3, a response with version 5 is saved as
                    // version 5. A response with version 3, or with no version (0), is not saved
                    // but is still returned.
                    if(nowVersion > oldVersion)
                    	fcm.save(cacheKey, json, nowVersion);
                }
            }
        }
        
        return json;
    }

    public static TestModel getTestModel()
    {
        RequestStringBuilder rsb = new RequestStringBuilder(GET_TEST_URL);
        String json = fetchJson(rsb);
        
        // A null from fetchJson short-circuits to null. A non-null string that fails to parse also
        // ends as null through parseJsonObject.
        return json == null ? null : (TestModel) parseJsonObject(json,TestModel.class);
    }
    
    public static CatalogModel getCatalogModel()
    {
        RequestStringBuilder rsb = new RequestStringBuilder(GET_CATALOG_URL);
        String json = fetchJson(rsb);
        
        return json == null ? null : (CatalogModel) parseJsonObject(json,CatalogModel.class);
    }
    
    /**
     * Parameters are appended in a fixed order, so the same arguments give the same cache key.
     * Each cid, page and orderby combination is cached separately.
     */
    public static BookListModel getBookListItemModel(String cataid, int page, String orderby)
    {
        RequestStringBuilder rsb = new RequestStringBuilder(GET_BOOKLIST_URL);
        rsb.appendParam("cid", cataid);
        rsb.appendParam("page", String.valueOf(page));
        rsb.appendParam("orderby", orderby);
        
        String json = fetchJson(rsb);
        
        return json == null ? null : (BookListModel) parseJsonObject(json,BookListModel.class);
    }
      
    /**
     * With fromCache true the network is not used, so the result is only what an earlier fetchJson
     * for this endpoint stored.
     */
    public static BookListModel getBackAdsBookModel(boolean fromCache)
    {
    	RequestStringBuilder rsb = new RequestStringBuilder(GET_BACKADS_URL);
    	String json = null;
    	if(fromCache)
    	    json = fetchJsonFromCache(rsb);
    	else
            json = fetchJson(rsb);
    	return json == null ? null : (BookListModel) parseJsonObject(json,BookListModel.class);
    }
    
    public static BookListModel getSearchBookModel(String keyword, int page)
    {
        RequestStringBuilder rsb = new RequestStringBuilder(BOOK_SEARCH_URL);
        rsb.appendParam("keyword", keyword);
        rsb.appendParam("page", "" + page);
        
        String json = fetchJson(rsb);
        
        return json == null ? null : (BookListModel) parseJsonObject(json,BookListModel.class);
    }
    
    public static HotWordModel getHotWordModel()
    {
    	RequestStringBuilder rsb = new RequestStringBuilder(GET_HOTWORD_URL);
    	
    	String json = fetchJson(rsb);
    	return json == null ? null : (HotWordModel)parseJsonObject(json,HotWordModel.class);
    }
    
    public static AllowMoreBookModel getAllowBookModel()
    {
        RequestStringBuilder rsb = new RequestStringBuilder(GET_ALLOW_BOOK_URL);
        
        String json = fetchJson(rsb);
        return json == null ? null : (AllowMoreBookModel)parseJsonObject(json,AllowMoreBookModel.class);
    }
}
