/*
 * Caches images from URLs as files under zpush/<app package>/ on external storage through one
 * shared instance. downloadImage checks whether the target file exists and, if it does not,
 * fetches the URL on an AsyncTask. The body is written to a temporary file that is renamed once it
 * is fully read. The file name is the last path segment of the URL, computed the same way for the
 * check and the write.
 */
package com.zm.push.local;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.zm.push.ZPushApplication;
import com.zm.push.ZPushLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ZPushImageManager {
    private static ZPushImageManager mInstance = null;
    
    /**
     * Base directory; the constructor appends the package name when an application context is
     * available, otherwise files go straight into zpush/.
     */
    private String ZPUSH_IMAGE_DIR = Environment.getExternalStorageDirectory().toString() + File.separator + "zpush" + File.separator;
    
    protected ZPushImageManager(){
        Context context = ZPushApplication.getAppContext();
        if(context != null){
            
        	ZPUSH_IMAGE_DIR += context.getPackageName() + File.separator;
        }
        File f = new File(ZPUSH_IMAGE_DIR);
        if(f != null && !f.exists()){
        	f.mkdirs();
        }
    }
    
    public static ZPushImageManager getInstance(){
        if(mInstance == null){
            mInstance = new ZPushImageManager();
        }
        return mInstance;
    }
    
    /**
     * Null or empty URLs are ignored. An existing file means no request is made, so two URLs
     * ending in the same segment share one cached file.
     */
    public void downloadImage(String imageUrl){
        if(!TextUtils.isEmpty(imageUrl)){
           boolean isExist = imageIsExist(imageUrl);
        
          if(!isExist){
             loadImageTask loadTask = new loadImageTask();
              loadTask.execute(imageUrl);
          }
        }
    }
    
    private boolean imageIsExist(String imageUrl){    	
    	String filePath = getImagePath(imageUrl);
    	File f = new File(filePath);
    	return (f != null && f.exists());
    }
    
    private void loadImageFromUrl(String url) throws Exception {
    	DefaultHttpClient client = new DefaultHttpClient();		
		HttpGet getRequest = new HttpGet(url);
		String filePath = getImagePath(url);
		try {
		HttpResponse response = client.execute(getRequest);
		final int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			ZPushLog.e("loadImageFromUrl error code =" + statusCode);
		} else {
			HttpEntity entity = response.getEntity();
			if(entity == null){
				ZPushLog.e("loadImageFromUrl entiry == null");
			}else {				 
				// Writing to a _temp sibling first means imageIsExist never sees a partly written
				// file under the final name; a stale temp file is deleted before reuse.
				File f = new File(filePath + "_temp");
				File fparent = f.getParentFile();
				if(fparent != null && !fparent.exists()){ 
					fparent.mkdirs();
				}
						 
				if(f!= null && f.exists()){
					f.delete();
				}						 
					 
				f.createNewFile();						 
				FileOutputStream foutos = new FileOutputStream(f);
					
				try{ 
						 
					InputStream is = entity.getContent();
					byte[] buf = new byte[1024];
					int readlen = 0;
					while((readlen = is.read(buf)) != -1 ) {
						foutos.write(buf, 0, readlen);
					}
					 
				}finally{
					foutos.close();
				}
				ZFileUtil.Rename(filePath + "_temp",  filePath);
			  
			}
		}    	
		} finally {
			client.getConnectionManager().shutdown();
		}
    }
    
    public String getImagePath(String url){
    	return getImageDir() + parseName(url);
    }
    
    public String getImageDir(){
    	return ZPUSH_IMAGE_DIR;
    }
    
    private String parseName(String resUrl){
		String filename = "";
		if (!TextUtils.isEmpty(resUrl)) {
			String sresurl = resUrl.replaceAll("\\\\", "/");
			int idx = sresurl.lastIndexOf("/");
			if (idx >= 0) {
				filename = sresurl.substring(idx + 1, sresurl.length());
			} else {
				filename = resUrl;
			}
		}
		return filename;
	}
    
    public class loadImageTask extends AsyncTask<String, String, String> {
		
		public loadImageTask(){
			
		}

		@Override
		protected String doInBackground(String... params) {	
			try {
				loadImageFromUrl(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
            return null;
		}
	}
}
