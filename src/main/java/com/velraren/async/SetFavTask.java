/*
 * Sets a product's favorite status for the current user in a grocery. The reply goes to the
 * listing screen that started it: ProductListing, AlternateProductListing or FavoriteListing. A
 * stored user is needed, since both the bearer token and the user id come from it. The dialog is
 * shown before the request and dismissed afterwards, and errors are returned inside the TResponse.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.AlternateProductListing;
import com.velraren.FavoriteListing;
import com.velraren.ProductListing;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class SetFavTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;
    private TCustomProgressDailogue pd;

    public SetFavTask(Context ctx) {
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

            RestURLClient restClient = new RestURLClient(Constants.SET_FAVORITE);
            // There is no null guard: with no stored user the call throws and is reported as an
            // error response.
            restClient.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());

                // Argument order is status, product id, grocery id; the user id comes from the
                // stored user, not from the arguments.
                restClient.addParam("status",args[0]);
                restClient.addParam("product_id",args[1]);
                restClient.addParam("grocery_id",args[2]);
                restClient.addParam("user_id",Utils.getUser(ctx).getId());

            restClient.execute(RestURLClient.RequestMethod.POST);
            String result = restClient.getResponseString();
            Log.d("success",result);
            response.setResponseContent(result);
            response.setHasError(false);
        } catch (Exception e) {
            // Failure content is the exception text, which screens receive through the same
            // callback as a success.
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
        // The matching screen gets showFavResponse, and the response content is then logged at
        // verbose level; a context of any other type gets neither.
        if(ctx instanceof ProductListing) {
            ((ProductListing) ctx).showFavResponse(result);
            Log.v("velraren", result.getResponseContent());
        }else if(ctx instanceof AlternateProductListing) {
            ((AlternateProductListing) ctx).showFavResponse(result);
            Log.v("velraren", result.getResponseContent());
        }else if(ctx instanceof FavoriteListing) {
            ((FavoriteListing) ctx).showFavResponse(result);
            Log.v("velraren", result.getResponseContent());
        }
    }

}
