/*
 * Posts a product id to the alternate-products endpoint and returns the wrapped result to
 * AlternateProductListing. When a stored user has a token, it is sent both in the Authorization
 * header and as an access_token parameter; otherwise the request carries only the id. The dialog
 * is shown before the request and dismissed on the UI thread once it returns.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.AlternateProductListing;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class GetProductsByAltTask extends AsyncTask<String, Void, TResponse<String>> {

    private TCustomProgressDailogue pd;
    private Context ctx;

    public GetProductsByAltTask(Context ctx) {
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
            RestURLClient ws = new RestURLClient(Constants.URL_PRODUCTS_ALT);
            // Both the user and token are checked so a signed-out state skips authentication
            // instead of throwing.
            if (Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null) {
                ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            // The id must be the first execute() argument; without it urls[0] throws inside the
            // try and the caller receives an error response.
            ws.addParam("id", urls[0]);
            if (Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null) {
                ws.addParam("access_token", Utils.getUser(ctx).getToken());
            }
            ws.execute(RestURLClient.RequestMethod.POST);
            String res = ws.getResponseString();
            Log.d("success", res);
            response.setResponseContent(res);
            // Cleared only after the body has been read without an exception; the catch sets it
            // true and stores e.toString() instead.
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
        // Only AlternateProductListing receives the response through getProducts.
        if (ctx instanceof AlternateProductListing) {
            AlternateProductListing productListing = (AlternateProductListing) ctx;
            productListing.getProducts(data);
        }
    }


}
