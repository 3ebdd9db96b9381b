/*
 * Keeps decoded bitmaps in memory and on disk, and tracks for each image name the highest numeric
 * "time=" version known locally. When the class loads, a recursive scan of the version image
 * directory fills a shared version map, and saving or caching a bitmap adds versions later.
 * getBitmapWithUrl first rewrites the URL to the newest local version. It then looks for a
 * soft-referenced bitmap under that URL's file name, and only on a miss decodes the file from disk
 * and caches it. The bitmap cache belongs to the instance from getInstance, while the version map
 * is static.
 */
package com.branerio.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageCache
{
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure; a cleared
	 * entry stays in the map and counts as a miss.
	 */
	private Map<String,SoftReference<Bitmap>> bitmapCache=new HashMap<String,SoftReference<Bitmap>>();
	
	/**
	 * Maps the part of a file name before "time=" to the highest version seen, so differently
	 * versioned copies of one image share a key.
	 */
	private static Map<String,Long>    mGlobalImageVersionMap=new HashMap<String,Long>();
	private static ImageCache imageCache=new ImageCache();
	private ImageCache()
	{
	};
	
	static
	{
		// This runs after the map field above is initialised, because static initialisers run in
		// text order. Moving this block above that field would make the scan write into a null map.
		initImageVersionMap(GlobalConfig.VERSION_IMAGE_DIR);
	}
	
	private static void initImageVersionMap(String path)
	{
		loadImageVersionMap(path);
	}
	
	/**
	 * True for any name containing "time=" anywhere; null gives false.
	 */
	public static boolean isImageVersionUrl(String filename)
	{
		boolean bRet=false;
		if (filename!=null)
		{
			if (filename.contains("time="))
			{
				bRet=true;
			}
		}
		return bRet;
	}
	
	// Recursively scans the directory and records the newest version found for each image name
	private static void loadImageVersionMap(String path)
	{
	    File file = new java.io.File(path);
	    if (file.exists())
	    {
		    if (!file.isDirectory())
		    {
		    	String name=file.getName();
		    	try
		    	{
		    		// For "cover_time=12.azg" the split gives "cover_" and "12.azg"; stripping
		    		// ".azg" leaves 12, stored only if it beats the version held for "cover_".
		    		// Names without exactly one "time=" are skipped, and a non-numeric version is
		    		// caught and printed.
		    		String[] splits=name.split("time=");
		    		if (splits!=null&&splits.length==2)
		    		{
		    			String versionStr=splits[1].replace(".azg", "");
		    			long version=Long.parseLong(versionStr);
		    			Long curVersion=mGlobalImageVersionMap.get(splits[0]);
		    			if (curVersion==null||curVersion<version)
		    			{
		    				mGlobalImageVersionMap.put(splits[0], version);
		    			}
		    		}
		    	}
		    	catch (Exception e)
		    	{
		    		e.printStackTrace();
		    	}
		    } 
		    else 
		    {
		        String[] tempList = file.list();
		        if (tempList!=null&&tempList.length!=0)
		        {
			        for (int i = 0; i < tempList.length; i++) 
			        {
			            String tempPath=null;
			 
			            // Avoids a doubled separator when the given path already ends with one.
			            if (path.endsWith(File.separator)) 
			            {
			                tempPath = path + tempList[i];
			            } 
			            else 
			            {
			                tempPath = path + File.separator + tempList[i];
			            }
			            loadImageVersionMap(tempPath);
			        }
		        }
		    }
	    }
	}


	
	public static void saveImageFromUrl(String url, Bitmap mBitmap)
	{
		if (mBitmap!=null&&url!=null)
		{
			try
			{
				File f = new File(GlobalFunction.getImageFileFullPathFromUrl(url));
				f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);
				try
				{
					// PNG is lossless, so the quality 100 has no effect; the stream is closed in
					// finally even if compression throws.
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
				}
				finally
				{
					fOut.close();
				}
				// Reached only after a successful write, so a failed save leaves the version map
				// unchanged.
				addLocalImageVersion(url);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static long getImageVersionFromUrl(String url)
	{
		long ret=0;
		if (url!=null)
		{
			try
			{
				// For "a.png?time=5" this yields 5; a URL without "time=", with more than one, or
				// ending right after it yields 0.
				String[] splits=url.split("time=");
				if (splits!=null&&splits.length==2)
				{
					ret=Long.parseLong(splits[1]);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public static void addLocalImageVersion(String url)
	{
		try
		{
			String filename=GlobalFunction.getImageFileName(url);
			String[] splits=filename.split("time=");
			if (splits!=null&&splits.length==2)
			{
				long version=Long.parseLong(splits[1]);
				// Overwrites without comparing, unlike the directory scan, so a lower version can
				// replace a higher one.
				mGlobalImageVersionMap.put(splits[0], version);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static long getLocalImageVersion(String url)
	{
		long ret=0;
		if (url!=null)
		{
			try
			{
				String filename=GlobalFunction.getImageFileName(url);
				String[] splits=filename.split("time=");
				// The key is the file name up to "time=", or the whole name when it is absent; 0
				// means no local version is known.
				if (splits!=null&&splits.length>=1)
				{
					try
					{
						Long versionCode=mGlobalImageVersionMap.get(splits[0]);
						if (versionCode!=null)
						{
							ret=versionCode;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		return ret;
	}

	private static String replaceImageUrlVersion(String url, long destVersion)
	{
		String ret="";
		try
		{
			String[] splits=url.split("time=");
			if (splits!=null&&splits.length>=1)
			{
				// For "a.png?time=5" and 9 this builds "a.png?time=9"; without "time=" the suffix
				// is appended to the whole URL.
				ret=splits[0]+"time="+destVersion;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	private String getLatestImageUrl(String url)
	{
		String ret=url;
		long curVersion=getImageVersionFromUrl(url);
		long localVersion=getLocalImageVersion(url);
		// Example: URL version 5 with local version 9 is rewritten to time=9; local version 3
		// keeps the URL as given.
		if (localVersion>curVersion)
		{
			ret=replaceImageUrlVersion(url,localVersion);
		}
		return ret;
	}
	
	public static Bitmap getBitmapFromLocalFileWithPath(String picfilepath)
	{
		Bitmap        bmp = null;
	    File file = new java.io.File(picfilepath);
	    // Returns null for a missing file, a read error, an out-of-memory while decoding, or data
	    // BitmapFactory cannot decode.
	    if(file.exists())
	    {
			try 
			{
				FileInputStream fin = new FileInputStream(file);
				try
				{
					bmp = BitmapFactory.decodeStream(fin);
				}
				finally
				{
					fin.close();
				}
				
			} 
			catch (IOException e) 
			{
				bmp = null;
				e.printStackTrace();
			}
			catch (OutOfMemoryError e)
	        {
	        	e.printStackTrace();
	        	bmp=null;
	        	System.gc();
	    		Log.d("sample_dev", "OutOfMemoryError");
	        }
	    }
	    return bmp;
	}
	
	public  static Bitmap getBitmapFromLocalFileWithName(String filename)
	{
		String picfilepath=GlobalFunction.getImageFileFullPath(filename);
	    return getBitmapFromLocalFileWithPath(picfilepath);
	}
	
	public static Bitmap getBitmapFromLocalFile(String url)
	{
		String filename=GlobalFunction.getImageFileName(url);
		return getBitmapFromLocalFileWithName(filename);
	}
	
	public Bitmap getBitmapWithUrl(String url)
	{
		Bitmap ret=null;
		if (url!=null&&!url.equals(""))
		{
			String latestUrl=getLatestImageUrl(url);
			String filename=GlobalFunction.getImageFileName(latestUrl);
			// The lookup uses the rewritten URL's file name, so a newer local version is preferred
			// over the one requested.
			SoftReference<Bitmap> bitmapcache=bitmapCache.get(filename);
			if (bitmapcache!=null&&bitmapcache.get()!=null)
			{
				ret=bitmapcache.get();
			} 
			else
			{
				ret=getBitmapFromLocalFile(latestUrl);
				// A null decode result is not cached, so the next call reads the disk again.
				setBitmapWithUrl(latestUrl, ret);
			}
		}
		return ret;
	}
	
	public void setBitmapWithUrl(String url, Bitmap bmp)
	{
		if (url!=null&&bmp!=null)
		{
			String filename=GlobalFunction.getImageFileName(url);
			SoftReference<Bitmap> bitmapcache=new SoftReference<Bitmap>(bmp);
			bitmapCache.put(filename, bitmapcache);
			addLocalImageVersion(url);
		}
	}
	
	@Override
	public void finalize()
	{
		// Recycles every bitmap still referenced, so any bitmap handed out earlier can no longer
		// be drawn after this runs.
		Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = bitmapCache.entrySet().iterator();
		while (iterator.hasNext())
		{
			 Map.Entry<String, SoftReference<Bitmap>> MapEntry = iterator.next();
			 SoftReference<Bitmap> bitmapcache=MapEntry.getValue();
			 if (bitmapcache!=null&&bitmapcache.get()!=null)
			 {
				 Bitmap bmp=bitmapcache.get();
				 bmp.recycle();
			 }
		}
		bitmapCache.clear();
	}
	
	public static ImageCache getInstance()
	{
		// The instance is created when the class loads, before the static version scan runs.
		if (imageCache!=null)
		{
			return ImageCache.imageCache;
		} 
		else
		{
			imageCache=new ImageCache();
			return imageCache;
		}
	}
}
