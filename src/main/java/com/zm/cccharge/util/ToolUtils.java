/*
 * Static helpers for files, storage and device data. They create or reset files, write a JSON
 * string to a path, delete recursively and chmod a path through a shell command. They also check
 * free space against a 5 * 1024 * 1024 threshold, give a fallback device id and list installed
 * packages whose names contain "com.zm.". getPushApkDir picks a directory for downloaded APKs on
 * external or internal storage. Most methods print I/O errors and return null, false or nothing
 * instead of throwing.
 */
package com.zm.cccharge.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ToolUtils {

	public static RandomAccessFile getRandomAccessFile(String filename,
			boolean reset) {
		RandomAccessFile raf = null;
		try {
			File file = new File(filename);
			// With reset, an existing file is deleted first so createNewFile makes an empty one;
			// without reset, an existing file keeps its contents.
			if (file.exists() && reset)
				file.delete();

			file.createNewFile();
			raf = new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when the file cannot be created or opened.
		return raf;
	}

	public static void saveJson(String json,String flag){

		// flag is the file path: the file is first recreated empty, that handle is closed, and
		// then FileWriter writes the JSON from the start.
		RandomAccessFile raf = getRandomAccessFile(flag, true);
		FileWriter fw;
		try {
			if (raf != null)
				raf.close();
			fw = new FileWriter(flag);
			fw.write(json);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();

		}
	
	}

	
	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. Their results
	 * are ignored, so the return value reflects only the top path.
	 */
	private static boolean delete(final File path) {
		boolean result = true;
		if (path.isDirectory()) {
			File[] child = path.listFiles();
			for (int i = 0; i < child.length; i++) {
				delete(child[i]);
			}
			result = path.delete();
		} else {
			result = path.delete();
		}
		return result;
	}

	/**
	 * Returns false when the path does not exist; otherwise it returns the result of deleting the
	 * path itself.
	 */
	public static boolean delete(final String path) {
		final File file = new File(path);
		if (file.exists()) {
			return delete(file);
		} else {
			return false;
		}
	}

	public static boolean isFileExist(final String path) {
		boolean exists = false;
		try {
			exists = new File(path).exists();
		} catch (final Exception e) {

		}
		return exists;
	}
	
	public static void chmodPath(final String filePath) {
		
		String permission = "755";
		  try {
             // chmod runs as a separate process that is not waited on, and its exit status is not
             // checked; 755 gives the owner full rights and everyone else read and execute.
             String command = "chmod " + permission + " " + filePath;
             Runtime runtime = Runtime.getRuntime();
             runtime.exec(command);
		  } catch (IOException e) {
              e.printStackTrace();
        } 
	}
	
    public static boolean isSDcardExist()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
	
    public static boolean isEnoughSpaceToStart()
    {
        // The threshold is 5 * 1024 * 1024 = 5,242,880. The result is false when internal free
        // space is below it and there is no SD card, or when both SD and internal free space are
        // below it; every other case gives true.
        if (SdMemoryStatus.getAvailableInternalMemorySize() < 5  * 1024 * 1024 && isSDcardExist()== false)
        {
            return false;
        }
        if (isSDcardExist() && SdMemoryStatus.getSDFreeSize() < 5 * 1024 * 1024 && SdMemoryStatus.getAvailableInternalMemorySize() < 5 * 1024 * 1024)
        {
            return false;
        }
        return true;
    }
 
    public static String getIMEI(Context appContext)
	{
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = tm.getDeviceId();
		if (tmDevice == null || tmDevice.trim().equals("")) {
			// A null or blank device id is replaced with fifteen zeros, so callers always get a
			// non-empty string.
			tmDevice = "000000000000000";
		}
		return tmDevice;
	}
    
    public static JSONArray getComZMApks(Context context){
    	JSONArray zmApks = new JSONArray();
		int idx = 0;
		List<PackageInfo> resInfo = context.getPackageManager().getInstalledPackages(0);
		for(int i=0; i<resInfo.size(); i++)
		{
			PackageInfo pinfo = resInfo.get(i);
			String name = pinfo.packageName;
			// contains rather than startsWith is used, so a name with "com.zm." anywhere matches;
			// idx fills the array densely from index 0.
			if(name.contains("com.zm."))
			{
				Log.i("aee"," "+ name);
				try {
					zmApks.put(idx, name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				idx++;
			}
		}
		return zmApks;
    }
    
	public static String getPushApkDir(Context ctx){
		String filedir = "";

		// A null context yields the empty string without touching storage.
		if(ctx == null)
		{
			return filedir;
		}
    	boolean isSdcardExists = isSDcardExist();
    	if(isSdcardExists)
    	{
    		// The path ends with a slash, so callers can append a file name directly.
    		filedir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zmaee/MGame/apks/";
    	}
    	else
    	{
    		   final String packagename = ctx.getPackageName();
    			// The internal fallback lives under the app's data directory, and chmod 755 lets
    			// other users read and list it.
    			filedir = "/data/data/"+packagename+"/apks/";
    			new File(filedir).mkdirs();
    			chmodPath(filedir);
    	}
	  File out = new File(filedir);
	  // Makes sure the directory exists in both branches; the result of mkdirs is not checked.
	  if(!out.exists()){
		  out.mkdirs();
	  }
	  Log.i("aee","getPushApkDir :"+filedir);
      return filedir;
	}
}
