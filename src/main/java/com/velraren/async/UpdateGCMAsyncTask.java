/*
 * Registers the device identifier with the server by POSTing it with a fixed device type, on a
 * background thread with no dialog. values[0] is the device id. The authorization header is added
 * only when a context, a stored user and its token all exist, so the call can go out before
 * sign-in. The TResponse built in doInBackground reaches an empty onPostExecute, so callers see
 * nothing of the outcome beyond log output.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;

public class UpdateGCMAsyncTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;

    public UpdateGCMAsyncTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected TResponse<String> doInBackground(String... values) {


        TResponse<String> tResponse = new TResponse<>();
        try {


            RestURLClient client = new RestURLClient(Constants.UPDATE_GCM);
            // The checks run left to right, so each guards the next getUser call; a missing user
            // skips the header instead of throwing.
            if (ctx != null && Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null)
                client.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            client.addParam("device_id", values[0]);
            client.addParam("device_type", "android");

            client.execute(RestURLClient.RequestMethod.POST);
            String response = client.getResponseString();
            Log.d("success", response);
            tResponse.setResponseContent(response);
            tResponse.setHasError(false);

        } catch (Exception e) {
            tResponse.setResponseContent(e.toString());
            tResponse.setHasError(true);
            Log.e("error", e.toString());
            e.printStackTrace();
        }
        return tResponse;

    }

    @Override
    protected void onPostExecute(TResponse<String> tResponse) {
    }
}
