/*
 * Holds a book id and a list of word URL strings that setInfo fills from a JSON object; the fields
 * go through the ObjInfo parsing hook it overrides.
 */
package com.ixvavan.readbook.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Words extends ListInfo.ObjInfo implements Serializable{

    private int book_id ;
    private List<String> wordUrl ;

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public List<String> getWordUrl() {
        return wordUrl;
    }

    public void setWordUrl(List<String> wordUrl) {
        this.wordUrl = wordUrl;
    }

    @Override
    public void setInfo(JSONObject obj) {
        // optInt yields 0 when "id" is absent or not numeric.
        setBook_id(obj.optInt("id"));
        JSONArray array = obj.optJSONArray("words") ;
        // When "words" is missing or empty, wordUrl is left as it was, which is null on a fresh
        // object.
        if(array!=null && array.length()>0){
            wordUrl = new ArrayList<>() ;
            for(int i=0 ; i<array.length() ; i++){
                wordUrl.add(array.optString(i)) ;
            }
        }
    }
}
