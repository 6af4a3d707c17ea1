/*
 * Adds an item to the cart by POSTing the name/value pairs given to the constructor to the
 * add-cart endpoint. A non-cancelable progress dialog covers the request from onPreExecute until
 * onPostExecute, which hands the TResponse to whichever listing activity launched the task. Any
 * failure in the background step is caught and returned as an error response carrying the
 * exception text instead of being thrown.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.velraren.AlternateProductListing;
import com.velraren.CategoryListing;
import com.velraren.FavoriteListing;
import com.velraren.ProductListing;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

import java.util.List;

public class AddCartTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private TCustomProgressDailogue pd;
    /**
     * Sent as form parameters in list order; the arguments passed to execute are not read.
     */
    private List<Pair<String, String>> params;

    public AddCartTask(Context context, List<Pair<String, String>> params) {

        this.ctx = context;
        pd = new TCustomProgressDailogue(ctx);
        this.params = params;
        pd.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected TResponse<String> doInBackground(String... urls) {

        TResponse<String> tResponse = new TResponse<String>();

        try {

            RestURLClient client = new RestURLClient(Constants.ADD_CART);
            // The bearer header is added only for a saved user with a token, so guests still send
            // the request without it.
            if (Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null) {
                client.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }

            for (Pair<String, String> pair : params) {

                // Only the quantity value is rewritten: every character that is not an ASCII
                // letter, digit or space becomes a dot, so "1,5" is sent as "1.5". Other values go
                // out as their string form, and a null value becomes the text "null".
                if (pair.first.equalsIgnoreCase("quantity")) {
                    // normalise localized digits and turn any separator into a decimal point
                    client.addParam(pair.first, Utils.replaceNonstandardDigits(pair.second).replaceAll("[^A-Za-z0-9 ]", "."));
                    // Logs the value as passed in, before it was normalised.
                    Log.e(pair.first, pair.second);
                } else {
                    client.addParam(pair.first, "" + pair.second);
                    Log.e("" + pair.first, "" + pair.second);
                }
            }

            client.execute(RestURLClient.RequestMethod.POST);
            String response = client.getResponseString();

            Log.d("success", response);
            tResponse.setResponseContent(response);
            tResponse.setHasError(false);
        } catch (Exception e) {
            // Exceptions from building or running the request end here; the exception's toString
            // becomes the response content and hasError is set.
            tResponse.setResponseContent(e.toString());
            tResponse.setHasError(true);
            Log.e("error", e.toString());
            e.printStackTrace();
        }

        return tResponse;
    }

    @Override
    protected void onPostExecute(TResponse<String> tResponse) {

        if (pd.isShowing()) {
            pd.dismiss();
        }

        // Only these four activity types receive the result; from any other context the dialog is
        // dismissed and the response dropped.
        if (ctx instanceof ProductListing) {
            ((ProductListing) ctx).showAddCartResponse(tResponse);
        } else if (ctx instanceof FavoriteListing) {
            ((FavoriteListing) ctx).showAddCartResponse(tResponse);
        } else if (ctx instanceof AlternateProductListing) {
            ((AlternateProductListing) ctx).showAddCartResponse(tResponse);
        } else if (ctx instanceof CategoryListing) {
            ((CategoryListing) ctx).showAddCartResponse(tResponse);
        }
    }
}
