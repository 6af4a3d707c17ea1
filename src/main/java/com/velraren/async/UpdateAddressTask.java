/*
 * Posts an address update for one record on a background thread and hands the result back to the
 * screen that started it. The constructor builds a non-cancelable progress dialog, which
 * onPreExecute shows. doInBackground appends the id to the update endpoint, adds a bearer token
 * from the stored user and every supplied key/value pair, and sends a POST. It wraps either the
 * response body or the exception text in a TResponse. onPostExecute runs on the UI thread,
 * dismisses the dialog, and delivers the TResponse only when the context is an
 * UpdateAddressActivity.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.velraren.UpdateAddressActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

import java.util.List;

public class UpdateAddressTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private TCustomProgressDailogue pd;
    private String id;
    private List<Pair<String, String>> params;


    public UpdateAddressTask(Context ctx, List<Pair<String, String>> params, String id) {
        this.ctx = ctx;
        this.pd = new TCustomProgressDailogue(this.ctx);
        this.params = params;
        pd.setCancelable(false);
        this.id = id;
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected TResponse<String> doInBackground(String... values) {


        TResponse<String> tResponse = new TResponse<>();
        try {

            // The id is concatenated straight onto the base path, so id "42" targets that path
            // followed by 42, and a null id would append the text "null".
            String url = Constants.UPDATE_ADDRESS + id;

            RestURLClient client = new RestURLClient(url);
            // A missing user or token throws here, and the catch turns that into an error response
            // instead of a crash on the worker thread.
            client.addHeaders("Authorization", "Bearer " +  Utils.getUser(ctx).getToken());

            // Each pair in params is forwarded in list order, and the varargs passed to execute
            // are never read.
            for (Pair<String, String> pair : params) {
                client.addParam(pair.first, pair.second);
            }
            client.execute(RestURLClient.RequestMethod.POST);
            String response = client.getResponseString();
            Log.d("success", response);
            tResponse.setResponseContent(response);
            tResponse.setHasError(false);

        } catch (Exception e) {
            // On failure the exception text takes the place of a server body, and hasError tells
            // the activity which of the two it received.
            tResponse.setResponseContent(e.toString());
            tResponse.setHasError(true);
            Log.e("error", e.toString());
            e.printStackTrace();
        }
        return tResponse;

    }

    @Override
    protected void onPostExecute(TResponse<String> tResponse) {

        // The dialog is dismissed before delivery; any context other than UpdateAddressActivity
        // gets no callback, and the result is dropped.
        if (pd.isShowing())
            pd.dismiss();

        if (ctx instanceof UpdateAddressActivity) {
            ((UpdateAddressActivity) ctx).showAddressResponse(tResponse);
        }


    }
}
