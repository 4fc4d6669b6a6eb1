/*
 * Provides blocking HTTP helpers that each open their own connection and share no state. getData
 * performs a GET and returns the body text, or null on any exception. postMessage writes a request
 * body and returns the response text. The response is read from the input stream on 200 and from
 * the error stream otherwise, and the method returns null on exceptions. deleteURL sends a DELETE
 * and only logs the status. getJSONData and getJSONList parse getData's text into an object or an
 * array, so callers see null instead of exceptions.
 */
package quatatix.is.pei.model;

import android.util.Log;

import quatatix.is.pei.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {



    ////////////////////////////////////////////////
    //Method for retrieving JSON objects from API //
    ////////////////////////////////////////////////

    public String getData(String site, String bAuth64){
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(site);
            urlConnection = (HttpURLConnection) url.openConnection();

            // The header value is sent as given, so callers must include the scheme, such as
            // "Bearer " plus the token.
            if(bAuth64 != null) {
                urlConnection.setRequestProperty("Authorization", bAuth64);
            }
            urlConnection.setRequestMethod("GET");
            StringBuilder jsonResult = new StringBuilder();
            String line;
            // HttpURLConnection's getInputStream throws for status codes of 400 and above, so
            // error responses end in the catch block and return null.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while ((line = reader.readLine()) != null) {
                // A newline is added after each line, so a body with the lines "a" and "b" comes
                // back as "a\nb\n".
                jsonResult.append(line + "\n");
            }
            return jsonResult.toString();
        } catch (Exception e) {


            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A return inside finally replaces the earlier result, so a failure to close
                    // turns even a successful read into null.
                    return null;
                }
            }

        }

    }

    public String postMessage(String endpoint, String postString, String contentType, String bAuth64)
    {

        String returnStr = null;

        BufferedWriter writer;
        HttpsURLConnection urlConnection = null;

        try
        {
            URL url = new URL(endpoint);

            // The cast needs an https URL. With plain http the ClassCastException is caught by the
            // last catch, and the method returns null.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);

            // When no content type is given, the body is labelled as JSON.
            if (contentType == null) {
                urlConnection.setRequestProperty("Content-Type", "application/json");

            }
            else {
                urlConnection.setRequestProperty("Content-Type", contentType);
            }
            if(bAuth64!=null) {
                urlConnection.setRequestProperty("Authorization", bAuth64);
            }

            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("POST");
            urlConnection.connect();



            OutputStream outputStream = urlConnection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(postString);
            writer.close();
            outputStream.close();

            BufferedReader br = null;
            // Any status other than 200, including other 2xx codes, is read from the error stream.
            // If that stream is null, the NullPointerException falls to the last catch and the
            // method returns null.
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            }
            else
            {
                br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), "UTF-8"));
            }
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                // Lines are joined with no separator, unlike getData, which keeps the newlines.
                sb.append(output);
            }
            returnStr = sb.toString();
            br.close();

        }
        catch(UnsupportedEncodingException e)
        {
            Log.e(MainActivity.TAG, "postMessage->UnsupportedEncodingException -> " + e.toString());
        }
        catch (IOException e) {
            Log.e(MainActivity.TAG, "postMessage->IOException -> " + e.toString());
        }
        catch(Exception e)
        {
            Log.e(MainActivity.TAG, "postMessage->Exception -> " + e.toString());
        }

        // A non-200 reply still returns its body as a string. Null means only that an exception
        // occurred, so callers must inspect the content to tell success from failure.
        return returnStr;



    }

    /***
     *
     * @param urlPath
     *    url for delete request
     */
    public void deleteURL (String urlPath)
    {
        URL url = null;
        try
        {
            url = new URL(urlPath);
        }
        catch(MalformedURLException m)
        {
            Log.e(MainActivity.TAG, m.toString());

        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestMethod("DELETE");
            // The request is sent only when getResponseCode is called; without this call no DELETE
            // would reach the server.
            Log.e(MainActivity.TAG, "RESPONSE: " + urlConnection.getResponseCode());

        } catch (IOException e) {
            Log.e(MainActivity.TAG, e.toString());

        }finally
        {
            if(urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
    }

        /**
         * If the fetch returns null, or the logging or parsing throws, the exception is caught and
         * jObj stays null.
         */
        public JSONObject getJSONData(String url, String bAuth64) {

        String json = getData(url, bAuth64);
        JSONObject jObj = null;

        try {
                    Log.i(MainActivity.TAG, json);
                    jObj = new JSONObject(json);

        } catch (Exception e) {
                    Log.e(MainActivity.TAG, e.getMessage());
        }

        return jObj;
    }

    /**
     * Returns null when getData fails or the text is not a JSON array.
     */
    public JSONArray getJSONList(String url, String bAuth64) {

        JSONArray jarray;
        String json = getData(url, bAuth64);

        try {
            jarray = new JSONArray(json);

        } catch (Exception e) {
            Log.e(MainActivity.TAG, e.getMessage());
            return null;
        }

        return jarray;

    }
}
