/*
 * Extends the Dropbox SDK entry so it can be built from a JSON string and turned back into that
 * same text. The string constructor reads one entry's fields and recurses over any "contents"
 * array, building each child from its own JSON text, so a whole folder tree comes from one string.
 * The map constructor leaves parsing to the SDK and keeps no JSON text.
 */
package com.telvanix.android.utils;

import com.dropbox.client2.DropboxAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    
    public CustomDropboxEntry(String json) {
    	
        super();
        
        // Stored before parsing, so toJSONString returns the input text even when parsing stops
        // partway with a JSONException.
        jsonString = json;
        
        try {
			JSONObject jsonObject = new JSONObject(json);
			
			isDir = jsonObject.getBoolean("is_dir");
			path = jsonObject.getString("path");
			size = jsonObject.getString("size");
			// The root path "/" is read without modified or rev.
			if (!path.equals("/")){
				modified = jsonObject.getString("modified");
				rev = jsonObject.getString("rev");
			}
			thumbExists = jsonObject.getBoolean("thumb_exists");
	        JSONArray jsonContents = jsonObject.optJSONArray("contents");
	        if (jsonContents != null && (jsonContents instanceof JSONArray) ) {
	        	
	        	contents = new ArrayList<CustomDropboxEntry>();
	        	
	            for (int i=0; i<jsonContents.length(); i++) {
	            	
	                JSONObject child = jsonContents.getJSONObject(i);
	                contents.add(new CustomDropboxEntry(child.toString()));
	              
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
