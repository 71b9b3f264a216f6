/*
 * Fetches a weather JSON document over HTTP on a background thread and hands a condensed JSON
 * summary to a listener on the UI thread. doInBackground downloads url[0] through
 * getWeatherDataFromAPI. onPostExecute then pulls out the icon, condition, place name and Celsius
 * temperatures with the helper methods and builds a smaller JSON object from them. The listener is
 * called before the task starts and once after it ends; if the response lacks usable weather data
 * or parsing fails, it gets the raw response, or null, instead of the summary. setListener must be
 * called before execute for onPreExecuteConcluded to fire.
 */
package com.s9h.megatv;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherTask extends AsyncTask<String, String, String> {

    private WeatherTaskListener wListener;

    public interface WeatherTaskListener {
        void onPreExecuteConcluded();

        void onPostExecuteConcluded(String result);
    }

    public final void setListener(WeatherTaskListener wListener){
        Log.d("Rowan", "set listener called weather task");
        this.wListener = wListener;
    }

    @Override
    protected final String doInBackground(String... url) {
        Log.d("Rowan", "doinBackground weather task");
        // Only the first URL argument is used.
        return getWeatherDataFromAPI(url[0]);
    }

    @Override
    protected final void onPreExecute() {
        if (wListener != null) {
            wListener.onPreExecuteConcluded();
        }
    }

    /**
     * These fields hold the most recently parsed values and are written only in onPostExecute.
     */
    String data = null;
    String weather = null;
    String image_code = null;
    String location = null;
    String temp=null;
    String min_temp = null;
    String max_temp = null;

    @Override
    protected final void onPostExecute(String result) {
        try {

            // A null or very short response, five characters or fewer, skips parsing and goes to
            // the listener as it is.
            if(result!=null && result.length() > 5) {

                Log.d("Rowan",result);

                // Both values come from the weather array; when it has several entries, the last
                // one wins.
                image_code = getWeatherInfo(result, "icon");
                weather = getWeatherInfo(result, "main");

                // With no weather value, the listener gets the original response and the method
                // returns here.
                if(weather == null) {
                    if (wListener != null) {
                        wListener.onPostExecuteConcluded(result);
                    }
                    return;
                }

                JSONObject jsonObj = new JSONObject();
                JSONObject mainObject = new JSONObject(result);

                location = getLocation(mainObject);
                temp = getTemprature("temp", mainObject);
                min_temp = getTemprature("temp_min", mainObject);
                max_temp = getTemprature("temp_max", mainObject);
                // Concatenating "" turns a null temperature into the string "null", so min_temp
                // and max_temp are never null here, unlike temp.
                min_temp = min_temp+"";
                max_temp = max_temp+"";

                // Add weather info
                jsonObj.put("imageCode", image_code);
                jsonObj.put("weather", weather);
                jsonObj.put("location", location);
                jsonObj.put("current_temp", temp);
                jsonObj.put("min_temp", min_temp);
                jsonObj.put("max_temp", max_temp);

                data = jsonObj.toString();
                // result is replaced only after the whole summary is built, so an exception
                // anywhere above leaves the raw response for the listener.
                result = data;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


        if (wListener != null) {

            wListener.onPostExecuteConcluded(result);
        }
    }

    public String getWeatherDataFromAPI(String link) {
        String response = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            URL

                    url = new URL(link);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Only a 5000 ms connect timeout is set; reads use the default.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setDoInput(true);
            urlConnection.connect();

            StringBuffer stringBuffer = new StringBuffer();
            inputStream = urlConnection.getInputStream();
            BufferedReader bin = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while((line = bin.readLine()) != null) {
                // Lines are joined back with "\r\n", so the line endings differ from the raw body
                // while the text still parses as JSON.
                stringBuffer.append(line + "\r\n");
            }
            inputStream.close();
            urlConnection.disconnect();
            response = stringBuffer.toString();
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes the stream and disconnects on every path. Its catches
            // absorb the error when the stream was never opened or is already closed.
            try {
                inputStream.close();
            } catch(Exception exc) {
                exc.printStackTrace();
            }
            try {
                urlConnection.disconnect();
            } catch(Exception exc) {
                exc.printStackTrace();
            }
        }
        return response;
    }

    public String getWeatherInfo(String weatherJsonStr, String key) {
        String keyVal = null;
        // Returns null for null input, a missing or null weather entry, or an empty array. A JSON
        // error is printed, and whatever was read before it is returned.
        if(weatherJsonStr != null) {
            try {
                JSONObject mainObject = new JSONObject(weatherJsonStr);
                if(mainObject.isNull("weather")) {
                    return null;
                }
                JSONArray array = (JSONArray)mainObject.get("weather");
                for(int i=0; i<array.length(); ++i) {
                    keyVal = (String)((JSONObject)array.get(i)).get(key);
                }
            } catch(JSONException exc) {
                exc.printStackTrace();
            }
        }
        return keyVal;
    }

    public String getTemprature(String tempKey,JSONObject jObj) {
        String currentTemp=null;
        double tempVal = 0;
        try {
            JSONObject mainObject = (JSONObject)jObj.get("main");
            // Kelvin to Celsius
            tempVal = Math.round((mainObject.getDouble(tempKey) - 273.15));
            // == compares references; it matches here because the literal "temp" passed in
            // onPostExecute is the same interned string. The current temperature gets " ℃"
            // appended and min and max get "°", as in "27 ℃" and "27°".
            if(tempKey == "temp") {
                currentTemp = String.format("%.0f", tempVal) + " \u2103";
            } else {
                currentTemp = String.format("%.0f", tempVal) + "°";
            }
        } catch(JSONException exc) {
            exc.printStackTrace();
        }

        return currentTemp;
    }

    public String getLocation(JSONObject jsonObject) {
        String location = null;
        try {
            JSONObject mainObject = (JSONObject)jsonObject.get("sys");
            // Joins the top-level name and sys.country, so "Oslo" and "NO" give "Oslo, NO"; a
            // missing key leaves null.
            location = jsonObject.getString("name")+", "+mainObject.getString("country");
        } catch(JSONException exc) {
            exc.printStackTrace();
        }
        return location;
    }
}
