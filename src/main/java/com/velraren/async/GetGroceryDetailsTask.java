/*
 * Fetches details for one grocery by appending the id from the first execute() argument to the
 * details URL and issuing a GET, then hands the wrapped result to CategoryListing. The bearer
 * header is optional and sent only when a stored user has a token. The task also overrides
 * onCancelled so the dialog is closed if the task is cancelled.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.CategoryListing;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class GetGroceryDetailsTask extends AsyncTask<String, Void, TResponse<String>> {

    private TCustomProgressDailogue pd;
    private Context ctx;

    public GetGroceryDetailsTask(Context ctx) {
        this.ctx = ctx;
        pd = new TCustomProgressDailogue(this.ctx);
        pd.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected TResponse<String> doInBackground(String... urls) {
        TResponse<String> response = new TResponse<String>();
        // The id is concatenated straight onto URL_GROCERY_DETAILS, so execute("42") requests that
        // URL followed by 42; with no arguments urls[0] throws and the caller gets an error
        // response.
        try {
            //Creating restservice for fetching data
            RestURLClient ws = new RestURLClient(Constants.URL_GROCERY_DETAILS + urls[0]);
            if (Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null) {
                ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            ws.execute(RestURLClient.RequestMethod.GET);
            String res = ws.getResponseString();
            Log.d("success", res);
            response.setResponseContent(res);
            response.setHasError(false);
        } catch (Exception e) {
            response.setResponseContent(e.toString());
            response.setHasError(true);
            Log.e("error", e.toString());
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onCancelled() {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(TResponse<String> data) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // Only CategoryListing receives the result through getGrocery.
        if (ctx instanceof CategoryListing) {
            CategoryListing categoryListing = (CategoryListing) ctx;
            categoryListing.getGrocery(data);
        }
    }


}
