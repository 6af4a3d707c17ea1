/*
 * Runs a product search for a key within a grocery and returns the raw response to the screen that
 * started it, either ProductListing or CategoryListing. No progress dialog is used, so
 * onPreExecute does nothing and the screen stays usable during the search. Failures are folded
 * into an error-flagged TResponse rather than thrown.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.CategoryListing;
import com.velraren.ProductListing;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;

public class GetProductsSearchTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;

    public GetProductsSearchTask(Context ctx) {
        this.ctx = ctx;

    }

    @Override
    protected void onPreExecute() {
    }
    @Override
    protected TResponse<String> doInBackground(String... args) {
        TResponse<String> response = new TResponse<String>();
        try {

            RestURLClient restClient = new RestURLClient(Constants.URL_PRODUCT_SEARCH);
            if (Utils.getUser(ctx)!=null && Utils.getUser(ctx).getToken()!=null){
                restClient.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            // args[0] is the search text and args[1] the grocery id; fewer than two arguments
            // throws and is reported as an error.
            restClient.addParam("search_key", args[0]);
            restClient.addParam("grocery_id", args[1]);
            restClient.execute(RestURLClient.RequestMethod.POST);
            String result = restClient.getResponseString();
            Log.d("success",result);
            response.setResponseContent(result);
            response.setHasError(false);
        } catch (Exception e) {
            response.setResponseContent(e.toString());
            response.setHasError(true);
            Log.e("error",e.toString());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Cancellation only logs. AsyncTask does not call onPostExecute for a cancelled task, so no
     * screen is notified.
     */
    @Override
    protected void onCancelled() {
        Log.e("Product Search","Product Search");
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(TResponse<String> result) {
        // ProductListing is checked first; a context that is neither type gets no callback.
        if(ctx instanceof ProductListing) {
            ((ProductListing) ctx).getProductsSearch(result);
        }else if(ctx instanceof CategoryListing) {
            ((CategoryListing) ctx).getProductsSearch(result);
        }
    }

}
