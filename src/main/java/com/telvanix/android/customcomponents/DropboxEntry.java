/*
 * A Dropbox metadata entry filled from a JSON object string, with the source string kept in json.
 * The parsing constructor reads the fields in order and builds child entries recursively from any
 * contents array. A missing required key or a bad value raises JSONException, which is printed,
 * and the fields after it are left unset.
 */
package com.telvanix.android.customcomponents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropboxEntry extends com.dropbox.client2.DropboxAPI.Entry {

    public String json;

    public DropboxEntry() {
        thumbExists = false; //thumb exists
    }

    public DropboxEntry(String json) {
        this.json = json;

        try {
            JSONObject dirent = new JSONObject(json);
      
            isDir = dirent.getBoolean("is_dir");
            path = dirent.getString("path");
            size = dirent.getString("size");
            // The root path "/" is parsed without modified or rev.
            if (!path.equals("/")) {
              modified = dirent.getString("modified");
              rev = dirent.getString("rev");
            }
            thumbExists = dirent.getBoolean("thumb_exists");
      
            if (!isDir) {
              bytes = dirent.getLong("bytes");
            }
      
            // optJSONArray returns null when contents is absent or is not an array, which leaves
            // contents null.
            JSONArray contents = dirent.optJSONArray("contents");
            if (contents != null && contents instanceof JSONArray) {
              this.contents = new ArrayList<DropboxEntry>();
              // Each child is turned back into a string so it goes through this same constructor
              // and keeps its own json.
              for (int i = 0; i < contents.length(); ++i)
                this.contents.add(new DropboxEntry(contents.getJSONObject(i).toString()));
            } else {
              this.contents = null;
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
    }

    /**
     * Child entries. This is null when the JSON had no contents array or the no-argument
     * constructor was used.
     */
    public List<DropboxEntry> contents;

	public String getJson() {
		return json;
	}
}
