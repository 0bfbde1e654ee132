/*
 * Supplies search suggestions to an autocomplete field. Its Filter sends the typed text as JSON to
 * a remote search service off the main thread and turns each returned row into a label marked by
 * type. The labels are handed back on the UI thread to replace the dropdown list. The parsed rows
 * are kept alongside, so a caller can fetch the full record for a picked label through
 * getResultSearchedCompanyList. Failures become readable messages inside the label list rather
 * than exceptions.
 */
package com.obromex.dcci.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.obromex.dcci.customviews.MyDialog;
import com.obromex.dcci.projectionclasses.SearchedCompany;
import com.obromex.dcci.supportclasses.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Suggestion labels shown by the dropdown; only publishResults replaces them, and only on a
     * non-empty result.
     */
    private ArrayList<String> resultList;
    /**
     * Parsed search rows in server order, exposed through getResultSearchedCompanyList. After a
     * successful search with rows, index i here matches label i in resultList.
     */
    private ArrayList<SearchedCompany> resultSearchedComapnyList = new ArrayList<>();

    private Context context;
    private String page="";
    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId,String page) {
        super(context, textViewResourceId);
        this.context=context;
        this.page=page;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // the network call below stays off the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint or no network gives empty results, which publishResults turns
                // into an invalidated list.
                if (constraint != null) {
                    utils = new Utils();
                    if(utils.checkNetworkConnection(context)){
                        // The new rows go to publishResults, which puts them in resultList on the
                        // UI thread.
                        ArrayList<String> searched = autocomplete(constraint.toString());

                        // Assign the data to the FilterResults
                        filterResults.values = searched;
                        filterResults.count = searched.size();
                    }else {
                        showMessageDialog("Internet Connection is Not Available. Please Try Again");
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // autocomplete adds at least one entry on every path, error messages included. A
                // non-zero count here therefore means the network check passed, and error text
                // shows up as a suggestion.
                if (results != null && results.count > 0) {
                    resultList = (ArrayList<String>) results.values;
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private Utils utils;
    /**
     * Shows a single Ok dialog that cannot be cancelled; both callbacks do nothing.
     */
    private void showMessageDialog(String message){
        MyDialog.MyDialogcall ack = new MyDialog.MyDialogcall() {
            @Override
            public void ok() {
            }

            @Override
            public void cancel() {
            }
        };

        MyDialog dialog=new MyDialog(context, ack);
        dialog.setTitle("Message");
        dialog.setMessage(message);
        dialog.setIscancel(false);
        dialog.setTitle_ok_btn("Ok");
        dialog.setOkButtonVisibility(true);
        dialog.showMyCustomDialog();
    }
    /**
     * Posts {"search_term": input} as JSON and turns the reply into labels. Each row yields one
     * label. No rows, success false, bad JSON or other I/O errors yield "No Result Found". Host,
     * timeout or URL failures yield a network message.
     */
    private ArrayList<String> autocomplete(String input) {
        ArrayList<String> resultList = new ArrayList<String>();
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://directory.example/webservices/search.php");
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 10000 ms; a read timeout ends in the SocketTimeoutException
            // branch.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.connect();
            OutputStream outputStream = conn.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("search_term",input);
            writer.write(jsonParam.toString());
            writer.flush();
            writer.close();
            InputStream inStream = conn.getInputStream();

            BufferedReader iReader = new BufferedReader(new InputStreamReader(
                    inStream));
            StringBuffer sBuffer = new StringBuffer();
            String line = "";
            while ((line = iReader.readLine()) != null)  {
                // Lines are joined with carriage returns, which the JSON parser treats as
                // whitespace.
                sBuffer.append(line + "\r");
            }
            iReader.close();

            JSONObject resobj = new JSONObject(sBuffer.toString());
            // The reply must carry a boolean success and, when that is true, a details array; a
            // missing key throws JSONException.
            boolean status = resobj.getBoolean("success");
            if (status) {
                utils=new Utils();

                JSONArray predsJsonArray = resobj.getJSONArray("details");

                int jsonArraySize = predsJsonArray.length();
                if (jsonArraySize > 0) {
                    // The parsed rows are cleared only when the new reply has rows, so an empty or
                    // failed search leaves the previous rows in place.
                    if (resultSearchedComapnyList.size() > 0)
                        resultSearchedComapnyList.clear();

                    for (int i = 0; i < jsonArraySize; i++) {
                        resultSearchedComapnyList.add(utils.getSearchedComapny((JSONObject) predsJsonArray.get(i)));

                        String type = utils.getSearchedComapny((JSONObject) predsJsonArray.get(i)).getType();

                        // A company label gets two spaces before (company) and a classification
                        // label one space; for example value Acme of type company gives "Acme
                        // (company)". Other types show the value alone.
                        if (type.equals("company"))
                            resultList.add(utils.getSearchedComapny((JSONObject) predsJsonArray.get(i)).getValue()+"  (company)");
                        else if(type.equals("classification"))
                            resultList.add(utils.getSearchedComapny((JSONObject) predsJsonArray.get(i)).getValue()+" (classification)");
                        else
                            resultList.add(utils.getSearchedComapny((JSONObject) predsJsonArray.get(i)).getValue());
                    }
                }else{
                    resultList.add("No Result Found");
                }
            }else{
                resultList.add("No Result Found");
            }
        }catch (UnknownHostException e) {
            resultList.add("Network Problem. Try Again.");
            e.printStackTrace();
        }catch (SocketTimeoutException e){
            resultList.add("Network connection is too slow. Try Again.");
            e.printStackTrace();
        }catch (JSONException e) {
            resultList.add("No Result Found");
            e.printStackTrace();
        }catch (MalformedURLException e) {
            resultList.add("Network Problem. Try Again");
            e.printStackTrace();
        } catch (IOException e) {
            resultList.add("No Result Found");
            e.printStackTrace();
        } catch (Exception e) {
            resultList.add("Network Problem. Try Again");
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on success and on every failure
            // branch.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultList;
    }

    public ArrayList<SearchedCompany> getResultSearchedCompanyList() {
        return resultSearchedComapnyList;
    }
}
