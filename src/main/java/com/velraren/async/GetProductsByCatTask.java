/*
 * Fetches one page of a category's products off the main thread and hands the outcome to a
 * ProductListing screen. The constructor fixes the page number and builds a non-cancelable
 * progress dialog. onPreExecute shows the dialog, doInBackground posts the category and grocery
 * ids to the paged endpoint, and onPostExecute or onCancelled dismisses it. Success and failure
 * both arrive as one TResponse, whose error flag tells the caller how to read the content.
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

public class GetProductsByCatTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;
    private TCustomProgressDailogue pd;
    private int pageNo;

    public GetProductsByCatTask(Context ctx, int pageNo) {
        this.ctx = ctx;
        pd = new TCustomProgressDailogue(this.ctx);
        pd.setCancelable(false);
        this.pageNo = pageNo;
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }
    @Override
    protected TResponse<String> doInBackground(String... args) {
        TResponse<String> response = new TResponse<String>();
        try {

            // The page number is appended straight to the base URL, so page 2 yields the constant
            // followed by "2"; any separator must already end the constant.
            String urlStr = Constants.URL_PRODUCTS_CAT + pageNo;
            RestURLClient restClient = new RestURLClient(urlStr);
            if (Utils.getUser(ctx)!=null && Utils.getUser(ctx).getToken()!=null){
                restClient.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            // Callers must pass the category id first and the grocery id second; with fewer than
            // two arguments this throws inside the try and comes back as an error response.
            restClient.addParam("category_id", args[0]);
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

    @Override
    protected void onCancelled() {
        if (pd.isShowing()) pd.dismiss();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(TResponse<String> result) {
        if (pd.isShowing()) pd.dismiss();
        // Only a ProductListing context gets the result; any other context drops it, though the
        // dialog has already been dismissed.
        if(ctx instanceof ProductListing) {
            ((ProductListing) ctx).getProducts(result);
        }
    }

}
