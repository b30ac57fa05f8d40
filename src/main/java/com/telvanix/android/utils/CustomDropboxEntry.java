package com.telvanix.android.utils;

import com.dropbox.client2.DropboxAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dropbox entry parsed from its metadata JSON, keeping that raw text so toJSONString returns it
 * unchanged.
 */
public class CustomDropboxEntry extends DropboxAPI.Entry {
	
	public String jsonString;
    /**
     * The contents of a directory, or null if the JSON has no "contents" array.
     */
    public List<CustomDropboxEntry> contents;


    public CustomDropboxEntry() {
        super();
        thumbExists = false;
    }
    
	public CustomDropboxEntry(Map<String, Object> map) {
        super(map);
    }
    
    /**
     * A JSONException is only printed: fields read before the failure keep their values and later
     * ones stay as super() left them.
     */
    public CustomDropboxEntry(String json) {
    	
        super();
        
        jsonString = json;
        
        try {
			JSONObject json_obj = new JSONObject(json);
			
			isDir = json_obj.getBoolean("is_dir");
			path = json_obj.getString("path");
			size = json_obj.getString("size");
			// The root path "/" is read without modified and rev, so those stay unset for it.
			if (!path.equals("/")){
				modified = json_obj.getString("modified");
				rev = json_obj.getString("rev");
			}
			thumbExists = json_obj.getBoolean("thumb_exists");
	        JSONArray json_contents = json_obj.optJSONArray("contents");
	        if (json_contents != null && (json_contents instanceof JSONArray) ) {
	        	
	        	contents = new ArrayList<CustomDropboxEntry>();
	        	
	            for (int i=0; i<json_contents.length(); i++) {
	            	
	                JSONObject ent = json_contents.getJSONObject(i);
	                // Each child is parsed recursively from its own JSON text, so it keeps its own
	                // jsonString and contents.
	                contents.add(new CustomDropboxEntry(ent.toString()));
	              
	            }
	        } else {
	            contents = null;
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public String toJSONString(){
    	return jsonString;
    }
}
