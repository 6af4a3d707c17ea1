/*
 * Requests a page of products for a subcategory within a grocery and passes the response to
 * ProductListing.getProductsBySub. The page number is set at construction, while the two ids
 * arrive as execute arguments. The non-cancelable dialog is shown before the request and hidden
 * once the response is ready. Exceptions become an error-flagged TResponse.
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

public class GetProductsBySubCatTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;
    private TCustomProgressDailogue pd;
    private int pageNo;

    public GetProductsBySubCatTask(Context ctx, int pageNo) {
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

            // The paged URL is built by plain concatenation, so page 3 appends "3" to the
            // subcategory constant.
            String urlStr = Constants.URL_PRODUCTS_SUBCAT + pageNo;
            RestURLClient restClient = new RestURLClient(urlStr);
            if (Utils.getUser(ctx)!=null && Utils.getUser(ctx).getToken()!=null){
                restClient.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            // Argument order matters: the subcategory id comes first and the grocery id second.
            restClient.addParam("subcategory_id", args[0]);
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
    protected void onPostExecute(TResponse<String> result) {
        if (pd.isShowing()) pd.dismiss();
        // Dispatch is by context type; a context that is not a ProductListing receives nothing.
        if(ctx instanceof ProductListing) {
            ((ProductListing) ctx).getProductsBySub(result);
        }
    }

}
