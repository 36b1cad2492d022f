/*
 * Parses a JSON string once and keeps the result as either an object or an array, leaving the
 * other field null. If parsing fails, or the text is a plain scalar, both fields stay null and
 * isEmpty reports true.
 */
package com.zm.cccharge.jsonrpc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonBean {
    private JSONObject obj;
    private JSONTokener  tokener;
    private JSONArray array;

    public JsonBean(String json) {
        tokener=new JSONTokener(json);
        Object object = null;
        try {
            object = tokener.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (object instanceof JSONArray) {
            array=(JSONArray) object;
        }else if (object instanceof JSONObject) {
            obj = (JSONObject) object;
        }
    }

    public boolean isEmpty(){
        // True when nothing was parsed or the parsed container has no entries, e.g. for "{}" or
        // "[]".
        return  (obj==null && array==null) || (obj != null && obj.length() <=0) || (array != null && array.length() <=0);

    }

    public JSONObject getObject(){
        return obj;
    }

    public boolean isList(){
        return array!=null;
    }

    public Object get(String name){
       Object o = null;
        try{
             o =obj.get(name);
        }catch (JSONException ex){
            // missing key: return null
        }
        return o;
    }

    public JSONArray getArray() {
        return array;
    }

    /**
     * Replaces only the array and leaves obj as it is, so one bean can hold both, and isList then
     * returns true.
     */
    public void setArray(JSONArray array) {
        this.array = array;
    }
}
