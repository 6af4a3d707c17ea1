/*
 * Fetches the user's favorites with a POST and passes the wrapped result to FavoriteListing.
 * Arguments given to execute() are not used. The dialog is shown before the request and dismissed
 * on the UI thread after it.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.FavoriteListing;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class GetFavoritesTask extends AsyncTask<String, Void, TResponse<String>> {

    private TCustomProgressDailogue pd;
    private Context ctx;

    public GetFavoritesTask(Context ctx) {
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
        try {
            //Creating restservice for fetching data
            RestURLClient ws = new RestURLClient(Constants.GET_FAVORITE);
            // Checking both the user and the token means a signed-out state sends the request
            // without the Authorization header instead of throwing; the server's reply then
            // becomes the response content.
            if(Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null) {
                ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            ws.execute(RestURLClient.RequestMethod.POST);
            String res = ws.getResponseString();
            Log.d("success", res);
            response.setResponseContent(res);
            // Cleared only when the request and body read finish without an exception; any failure
            // sets it true in the catch.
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
    protected void onPostExecute(TResponse<String> data) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // Only FavoriteListing receives the data; other contexts see the dialog close.
        if (ctx instanceof FavoriteListing) {
            FavoriteListing favoriteListing = (FavoriteListing) ctx;
            favoriteListing.getFavorites(data);
        }
    }
}
