/*
 * Loads one page of a store's products in the background and delivers the result to
 * ProductListing.getStoreProducts. It follows the same show-dialog, POST, dismiss sequence as the
 * category task but sends only the grocery id. Errors are reported inside the returned TResponse
 * and are never thrown to the caller.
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

public class GetProductsByStoreTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;
    private TCustomProgressDailogue pd;
    private int pageNo;

    public GetProductsByStoreTask(Context ctx, int pageNo) {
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

            // The page number is concatenated onto the store URL constant, so page 0 appends "0".
            String urlStr = Constants.URL_PRODUCTS_STORE + pageNo;
            RestURLClient restClient = new RestURLClient(urlStr);
            // The bearer header is optional: if no user or token is stored, the request goes out
            // without authorization.
            if (Utils.getUser(ctx)!=null && Utils.getUser(ctx).getToken()!=null){
                restClient.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            // args[0] must be the grocery id; an empty argument array fails here and is reported
            // as an error response.
            restClient.addParam("grocery_id", args[0]);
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
        // The dialog is closed on both success and failure, because this method runs for both
        // outcomes.
        if (pd.isShowing()) pd.dismiss();
        if(ctx instanceof ProductListing) {
            ((ProductListing) ctx).getStoreProducts(result);
        }
    }

}
