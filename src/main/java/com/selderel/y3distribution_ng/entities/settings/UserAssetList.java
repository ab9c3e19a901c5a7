/*
 * Converts a JSON array of assets into SelectionButtonItem entries and a parallel array of their
 * "number" titles, then looks items up by id or position.
 */
package com.selderel.y3distribution_ng.entities.settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAssetList {
    ArrayList<SelectionButtonItem> userAsset;
    String[] number;

    public UserAssetList(){}

    public UserAssetList(JSONArray jsonArray) {
        super();
        try{
            userAsset = new ArrayList<>();
            // Sized up front, so if parsing stops at an exception, the slots not yet reached stay
            // null while earlier entries are kept.
            this.number = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);

                // Missing or null fields become empty strings, so getId and getTitle never return
                // null here.
                String id = "";
                if (!jobj.isNull("id")) {
                    id = jobj.getString("id");
                }
                String title = "";
                if (!jobj.isNull("number")) {
                    title = jobj.getString("number");
                }
                SelectionButtonItem item = new SelectionButtonItem(id, "", title);
                this.userAsset.add(item);
                this.number[i] = item.getTitle();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public String getUserAssetById(String id) {
        for (SelectionButtonItem item : this.userAsset) {
            // Returns the first match, so with duplicate ids later items are never found; it
            // returns null when no id matches.
            if (item.getId().equals(id)) {
                return item.getTitle();
            }
        }
        return null;
    }

    public SelectionButtonItem getItem(int position) {
        return this.userAsset.get(position);
    }

    public String[] getNumber() {
        return number;
    }

    public void setNumber(String[] number) {
        this.number = number;
    }
}
