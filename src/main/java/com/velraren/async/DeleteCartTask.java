/*
 * Sends the delete as an authenticated POST, then passes the reply, or the caught exception text
 * flagged as an error, to CartActivity.deleteCartStatus after the progress dialog closes. The
 * first three arguments are always cart id, product id and access token, and a fourth or fifth
 * adds attribute and cleaning-mode values.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.CartActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

/**
 * Removes a cart line; customProduct picks the product id key and cleaningMode decides how a
 * fourth argument is read.
 */
public class DeleteCartTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private boolean customProduct;
    private TCustomProgressDailogue pd;
    private boolean cleaningMode;

    public DeleteCartTask(Context context, boolean customProduct, boolean isCleaningProduct) {

        this.ctx = context;
        this.customProduct = customProduct;
        pd = new TCustomProgressDailogue(ctx);
        pd.setCancelable(false);
        cleaningMode = isCleaningProduct;
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected TResponse<String> doInBackground(String... urls) {

        TResponse<String> tResponse = new TResponse<String>();

        try {
            RestURLClient client = new RestURLClient(Constants.URL_CART_DELETE);
            // Requires a saved user; without one this throws and the task returns an error
            // response.
            client.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            client.addParam("cart_id", urls[0]);

            // customProduct only changes the key under which urls[1] is sent.
            if (customProduct)
                client.addParam("custom_product_id", urls[1]);
            else
                client.addParam("product_id", urls[1]);

            client.addParam("access_token", urls[2]);
            // With four arguments, urls[3] is sent as cleaning_mode when cleaningMode is set and
            // as attribute_id otherwise. With five, urls[3] is attribute_id and urls[4] is
            // cleaning_mode whatever the flag. Three arguments, or more than five, add neither.
            if (urls.length == 4) {
                if (cleaningMode)
                    client.addParam("cleaning_mode", urls[3]);
                else
                    client.addParam("attribute_id", urls[3]);
            } else if (urls.length == 5) {
                client.addParam("cleaning_mode", urls[4]);
                client.addParam("attribute_id", urls[3]);
            }

            client.execute(RestURLClient.RequestMethod.POST);
            String response = client.getResponseString();

            Log.d("success", response);
            tResponse.setResponseContent(response);
            tResponse.setHasError(false);
        } catch (Exception e) {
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

        // Only a CartActivity host receives the result, which is also written to the verbose log.
        if (ctx instanceof CartActivity) {
            ((CartActivity) ctx).deleteCartStatus(tResponse);
            Log.v("velraren", tResponse.getResponseContent());
        }
    }
}
