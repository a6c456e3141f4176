/*
 * Turns request parameters into form name/value pairs and hands them, with the URL, to a
 * JSONParser that makes the call and returns the parsed JSONObject. Each instance owns one parser
 * created in the constructor. postData and postDataWithMultiData send POST bodies, and getData
 * sends a GET with no parameters.
 */
package com.torrorex.aromatus.parserclass;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.torrorex.aromatus.utils.StringConstants;

public class PostAndGetRequestClass {


    private static String RegUrl = StringConstants.BASE_URL + StringConstants.SIGNUP_URL;
    // JSON Parser instance
    private JSONParser jsonParser;


    public PostAndGetRequestClass() {
        jsonParser = new JSONParser();
    }


    public JSONObject postData(Map<String, String> post_params, String url) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Pairs are added in the map's iteration order, which for a HashMap is unspecified.
        for (Map.Entry<String, String> entry : post_params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            params.add(new BasicNameValuePair(key, value));
        }
        JSONObject json = jsonParser.getJSONFromPostUrl(url, params);
        return json;
    }

    public JSONObject postDataWithMultiData(Map<String, String> post_params, Map<String, ArrayList<String>> multiple_entries, String url) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        ArrayList<String> multiples = new ArrayList<>();

        for (Map.Entry<String, String> entry : post_params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            params.add(new BasicNameValuePair(key, value));
        }

        // Every list value is added under the same key, so "ids" mapped to ["a","b"] sends ids=a
        // and ids=b, and an empty list sends nothing for that key.
        for (Map.Entry<String, ArrayList<String>> entry1 : multiple_entries.entrySet()) {
            String arraykey = entry1.getKey();
            multiples = entry1.getValue();

            for (int i = 0; i < multiples.size(); i++)
                params.add(new BasicNameValuePair(arraykey, multiples.get(i)));
        }

        JSONObject json = jsonParser.getJSONFromPostUrl(url, params);
        return json;
    }

    public JSONObject getData(String url) {
        JSONObject json = jsonParser.getJSONFromGetUrl(url);
        return json;
    }


}
