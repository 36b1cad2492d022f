/*
 * Persists integral-wall entries in the st_integralwall table of the shared push database through
 * a single shared instance, using the entry name as the key for lookup, update and delete. Loading
 * turns each row into JSON through the helper's getContent and hands it to
 * ZPushIntegralWall.creator, keeping only entries that report valid and time-up. Every operation
 * opens the helper, runs its statement and closes it. Insert first runs isExist in its own
 * open/close cycle to decide between adding and updating.
 */
package com.zm.push.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zm.push.ZPushLog;
import com.zm.push.ZPushUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ZPushIntegralWallDB implements ZPushDBInteface {
	
	
    private static ZPushIntegralWallDB mInstance = null;
    private IntegralWallDBHelper mDBHelper = null;

    protected ZPushIntegralWallDB(Context context)
    {
    	mDBHelper = new IntegralWallDBHelper( context);
    }

    /**
     * Creates the instance on the first call; every call then re-points the helper at the given
     * context, and a null context keeps the previous one.
     */
    public static ZPushIntegralWallDB getInstance(Context context)
    {
        if(null == mInstance)
            mInstance = new ZPushIntegralWallDB( context);
        
        mInstance.setContext(context);
        
        return mInstance;
    }
    
    protected void setContext( Context context ){
    	if(context != null && mDBHelper != null){
    		mDBHelper.setContext(context);
    	} 
    }
    
    @Override		
	public int load(ArrayList<ZPushDBItem> list){
    	int count = 0;
    	try{
			if(list != null&& mDBHelper != null){
				if (!mDBHelper.open()) {
					
				} else {
					String sql = "select * from " + IntegralWallDBHelper.TABLE_NAME;
					Cursor cur = mDBHelper.query(sql, null);
					if (cur != null) {
						
						while (cur.moveToNext()) {
							ZPushDBItem info = ZPushIntegralWall.creator(mDBHelper.getContent(cur));
							// Rows that yield no entry, are not valid or are not time-up stay in
							// the table but are left out of the list.
							if(info != null && info.isValid() && info.isTimeup() ){
								list.add(info);						
							}
							
						}
						cur.close();
					}
					mDBHelper.close();
				}
				
				count = list.size();
			}
    	}catch (Exception e) {
			ZPushLog.i("ZPushIntegralWallDB.load  sqllite excepiton");	
		}
		return count;
    			
	}
	
    @Override	 	
	public void insert(ZPushDBItem info){
    	try{
		    if(info != null && mDBHelper != null  ){
		    	
		    	// Acts as an upsert on name: an existing row with the same name is rewritten
		    	// through update, so names stay unique as long as rows enter through insert.
		    	if(isExist(info)){
		    		update(info);
		    		return;
		    	}
		    	
		    	 if (!mDBHelper.open()) {
		    		 
		    	}else {
		    		ZPushIntegralWall integralwall = (ZPushIntegralWall)info;
		    		
					ContentValues initialValues = new ContentValues();
					initialValues.put(IntegralWallDBHelper.COLUMN_NAME, info.getName());
    				// Booleans are stored as 1 or 0 in integer columns, and getContent reads them
    				// back as those ints.
    				initialValues.put(IntegralWallDBHelper.COLUMN_VALID, integralwall.isValid() ? 1 :0);
    				initialValues.put(IntegralWallDBHelper.COLUMN_CONTENT, integralwall.getContent());
    				initialValues.put(IntegralWallDBHelper.COLUMN_BEGINDATE, integralwall.getBeginDate());
    				initialValues.put(IntegralWallDBHelper.COLUMN_ENDDATE, integralwall.getEndDate());
    				initialValues.put(IntegralWallDBHelper.COLUMN_TASKSUCC, integralwall.getTaskSucc() ? 1 : 0);
    				initialValues.put(IntegralWallDBHelper.COLUMN_AWARDSENT,integralwall.getAwardSent() ? 1 : 0);
    				
    				mDBHelper.insert(initialValues);
					mDBHelper.close();
				}	
		    }
    	}catch (Exception e) {
			ZPushLog.i("ZPushIntegralWallDB.insert  sqllite excepiton");	
		}
	}
	
    @Override			
	public void update(ZPushDBItem info){
    	try{
		    if(info != null &&  mDBHelper != null){
		    	
		    	
				 if (!mDBHelper.open()) {
					 
				 }else {
					
					ContentValues values = new ContentValues();
					ZPushIntegralWall integralwall = (ZPushIntegralWall)info;
		
    				values.put(IntegralWallDBHelper.COLUMN_NAME, info.getName());
    				values.put(IntegralWallDBHelper.COLUMN_VALID, integralwall.isValid() ? 1 :0);
    				values.put(IntegralWallDBHelper.COLUMN_CONTENT, integralwall.getContent());
    				values.put(IntegralWallDBHelper.COLUMN_BEGINDATE, integralwall.getBeginDate());
    				values.put(IntegralWallDBHelper.COLUMN_ENDDATE, integralwall.getEndDate());
    				values.put(IntegralWallDBHelper.COLUMN_TASKSUCC, integralwall.getTaskSucc() ? 1 : 0);
    				values.put(IntegralWallDBHelper.COLUMN_AWARDSENT,integralwall.getAwardSent() ? 1 : 0);
    				
					// Every row with this name is rewritten, the name column included, which keeps
					// the same value.
					mDBHelper.update(values, IntegralWallDBHelper.COLUMN_NAME +"=?", new String[] {info.getName()} );
					mDBHelper.close();
				}		 
		    }
    }catch (Exception e) {
		ZPushLog.i("ZPushIntegralWallDB.update  sqllite excepiton");	
	}
			
	}
	
    @Override			
	public void updateAll(ArrayList<ZPushDBItem> list){
		if(list != null ){
			Iterator<ZPushDBItem> it = list.iterator();
			while(it.hasNext()){
				update(it.next());
			}
			
		}
	}
	
    @Override	
	public void delete(ZPushDBItem info){
		
		if(info != null &&  mDBHelper != null){

			 if (!mDBHelper.open()) {
				
			 }else {
				// Removes every row with this name, not only the first.
				mDBHelper.delete(IntegralWallDBHelper.COLUMN_NAME +"=?", new String[] {info.getName()} );
				mDBHelper.close();
			}
		 
		}
	}
    
    @Override		
	public void deleteAll(){
    	if(mDBHelper != null){
    	
			 if (!mDBHelper.open()) {
				
			 }else {
				 mDBHelper.delete(null, null);
				 mDBHelper.close();
			 }
    	}
		
	}
	
    @Override 	
	public void deleteExpired(){
    	
    	String curDate = ZPushUtils.getCurDate();
    	
    	if(mDBHelper != null && !TextUtils.isEmpty(curDate)){
    	
			 if (!mDBHelper.open()) {
				
			 }else {
				 // Removes rows whose stored end date compares less than the current date string
				 // from ZPushUtils.getCurDate. An entry whose end date equals that string is kept,
				 // and nothing is deleted when the string is empty.
				 mDBHelper.delete(IntegralWallDBHelper.COLUMN_ENDDATE + "<?", new String[] {curDate} );
				 mDBHelper.close();
			 }
    	}
	}
	
    @Override			
	public boolean isExist(ZPushDBItem info){
		boolean ret = false;    	
    	try{
		    if(info != null &&  mDBHelper != null){
 
				 if (!mDBHelper.open()) {
					 
				 }else {
						String sql = "select * from " + IntegralWallDBHelper.TABLE_NAME +" where "+IntegralWallDBHelper.COLUMN_NAME+" = ?";	
						Cursor cursor = mDBHelper.query(sql, new String[] {info.getName()});
						// Any matching row counts. The cursor is closed whether or not it found
						// rows, and before the helper closes.
						if(cursor != null && cursor.getCount() > 0){
							ret = true;
						}
		               if(cursor != null)
		            	   cursor.close();
		               
		              mDBHelper.close();
				}	 
		    }
    	}catch (Exception e) {
			ZPushLog.i("ZPushIntegralWallDB.isExist  sqllite excepiton");	
		}
		
		return ret;
		
	}
	
	
	  private static class IntegralWallDBHelper extends ZDBHelper {
	        public static final String COLUMN_ID = "fid";
	        public static final String COLUMN_NAME = "fname";
	        public static final String COLUMN_VALID = "fvalid";
	        public static final String COLUMN_CONTENT = "fcontent";
	        public static final String COLUMN_BEGINDATE = "fbegindate";
	        public static final String COLUMN_ENDDATE = "fenddate";
	        public static final String COLUMN_TASKSUCC = "ftasksucc";
	        public static final String COLUMN_AWARDSENT = "fawardsent";
	        
            private static final  String DB_NAME = ZPushDBConstants.DB_NAME;
            public static final  String TABLE_NAME = "st_integralwall";

            private static final String CREATE_TABLE =
                    new StringBuffer().append("Create table  IF NOT EXISTS ").
                             append(TABLE_NAME).append(" (").
                             append(COLUMN_ID).append(" integer primary key autoincrement,").
                             append(COLUMN_NAME).append(" text not null,").
	        				 append(COLUMN_VALID).append(" integer not null,").
	        				 append(COLUMN_CONTENT).append(" text not null,").
	        				 append(COLUMN_BEGINDATE).append(" date not null,").
	        				 append(COLUMN_ENDDATE).append(" date not null,").
	        				 append(COLUMN_TASKSUCC).append(" integer not null,").
	        				 append(COLUMN_AWARDSENT).append(" integer not null)").
	        	     toString();

            public IntegralWallDBHelper(Context context)
            {
            	
                super(context, DB_NAME, TABLE_NAME, CREATE_TABLE);
            }

   
            /**
             * Builds the JSON that ZPushIntegralWall.creator reads from the eight table columns,
             * skipping index 0 (fid). Any other column count, or a JSON error, yields an empty
             * string.
             */
            public String getContent( Cursor cur ){
            	String content = "";
            	if(cur != null){
            		JSONObject obj = null;
            		try {
            			obj = new JSONObject();
            			  if(obj != null && cur.getColumnCount() == 8){
  							obj.put("name", cur.getString(1));
  							// valid, tasksucc and awardsent go out as the stored 1/0 integers, not
  							// as booleans.
  							obj.put("valid", cur.getInt(2));
  							obj.put("content", cur.getString(3));
  							obj.put("begindate", cur.getString(4));
  							obj.put("enddate", cur.getString(5));
  							obj.put("tasksucc", cur.getInt(6));
  							obj.put("awardsent", cur.getInt(7));
  							
  							content = obj.toString();
            			  }
						} catch (Exception  e) {
							e.printStackTrace();
						}			
            	    
            	}
            	return content;
            }
     
    }

}
