package com.obromex.dcci.supportclasses;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * Posts a JSON body to a URL off the main thread, started as execute(jsonObject, url). The
 * response text goes to onSuccess, or a readable message to onError, both on the main thread.
 * A status outside 200-299 counts as an error, so its body is never passed to onSuccess.
 */
public class WebServiceCall extends AsyncTask<Object, Void, String> {

    /**
     * Used for an unknown host, a refused connection and exceptions without a message.
     */
    private static final String NETWORK_PROBLEM = "Network Problem. Try Again.";

    private Context context;
    private INetworkResponse iNetworkResponse;
    /**
     * Set by doInBackground when the call fails; onPostExecute then reports it instead of the
     * result.
     */
    private String errorMessage;

    public WebServiceCall(Context context, INetworkResponse iNetworkResponse) {
        this.context          = context;
        this.iNetworkResponse = iNetworkResponse;
    }

    /**
     * params[0] is the JSONObject to send and params[1] the full URL, query included.
     */
    @Override
    protected String doInBackground(Object... params) {
        HttpURLConnection conn = null;
        try {
            // Wrong or missing params throw, and the exception's message reaches onError.
            JSONObject body = (JSONObject) params[0];
            String url      = (String) params[1];

            conn = (HttpURLConnection) new URL(url).openConnection();
            // Same ten-second connect and read limits as the autocomplete search.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            // POST with a JSON body; setDoOutput(true) is needed to write it.
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            // Written as UTF-8 to match the Content-Type header.
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            writer.write(body.toString());
            writer.flush();
            // The body must be fully written before getResponseCode, which sends the request and
            // reads the status.
            writer.close();

            int status = conn.getResponseCode();
            // Checked before getInputStream, which throws for error statuses; a 404 gives "Server
            // error 404. Try Again."
            if (status < 200 || status > 299) {
                errorMessage = "Server error " + status + ". Try Again.";
                return null;
            }

            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            StringBuilder response = new StringBuilder();
            // Reads in 4096-char chunks until end of stream; an empty body gives "" to onSuccess.
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                response.append(buffer, 0, read);
            }
            reader.close();
            return response.toString();

        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorMessage = NETWORK_PROBLEM;
        } catch (ConnectException e) {
            e.printStackTrace();
            errorMessage = NETWORK_PROBLEM;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorMessage = "Network connection is too slow. Try Again.";
        } catch (Exception e) {
            e.printStackTrace();
            // Some exceptions carry no message; the generic text is used for those.
            errorMessage = e.getMessage() != null ? e.getMessage() : NETWORK_PROBLEM;
        } finally {
            // Runs on every path, including the early return for a bad status.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // With no listener the result is dropped.
        if (iNetworkResponse == null) {
            return;
        }
        // The result is null on every error path, so the error is checked first.
        if (errorMessage != null) {
            iNetworkResponse.onError(errorMessage);
        } else {
            iNetworkResponse.onSuccess(result);
        }
    }
}
