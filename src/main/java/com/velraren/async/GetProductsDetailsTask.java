/*
 * Fetches the details of one product in a given grocery and returns them to
 * ProductListing.getProductsDetails. Unlike the listing tasks it is not paged, so the constructor
 * takes only the context and builds the dialog. The dialog is shown in onPreExecute and dismissed
 * in onPostExecute. The network result, or the exception text, is wrapped in a TResponse with its
 * error flag set to match.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.ProductListing;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class GetProductsDetailsTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;
    private TCustomProgressDailogue pd;

    public GetProductsDetailsTask(Context ctx) {
        this.ctx = ctx;
        pd = new TCustomProgressDailogue(this.ctx);
        pd.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }
    @Override
    protected TResponse<String> doInBackground(String... args) {
        TResponse<String> response = new TResponse<String>();
        try {

            // The endpoint is fixed, with no page suffix; the POST parameters alone say what to
            // fetch.
            RestURLClient restClient = new RestURLClient(Constants.URL_PRODUCTS_DETAILS);
            // The token header is sent only when a user and token exist, so a guest still gets
            // the product.
            if (Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null) {
                restClient.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            // Here the grocery id comes first and the product id second.
            restClient.addParam("grocery_id", args[0]);
            restClient.addParam("product_id", args[1]);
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

    @Override
    protected void onPostExecute(TResponse<String> result) {
        if (pd.isShowing()) pd.dismiss();
        // Results are delivered only to a ProductListing context; otherwise the response is
        // discarded.
        if(ctx instanceof ProductListing) {
            ((ProductListing) ctx).getProductsDetails(result);
        }
    }

}
