/*
 * Applies a coupon code to a cart with an authenticated POST while a non-cancelable progress
 * dialog is shown. The server reply, or the caught exception's text flagged as an error, is passed
 * to CartActivity.applyCouponStatus once the dialog is dismissed.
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

public class ApplyCouponTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private boolean cust_products;
    private TCustomProgressDailogue pd;
    private boolean cleaningMode;

    public ApplyCouponTask(Context context) {

        this.ctx = context;
        pd = new TCustomProgressDailogue(ctx);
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

            RestURLClient client = new RestURLClient(Constants.URL_APPLY_COUPON);
            // The token header is added without checking for a saved user; a null user makes this
            // line throw, and the catch block turns that into an error response.
            client.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            // Arguments are positional, cart id first and coupon code second; fewer than two
            // throws and is reported the same way.
            client.addParam("cart_id", urls[0]);
            client.addParam("coupon_code", urls[1]);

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

        // Only a CartActivity host receives the response, which is also written to the verbose
        // log.
        if (ctx instanceof CartActivity) {
            ((CartActivity) ctx).applyCouponStatus(tResponse);
            Log.v("velraren", tResponse.getResponseContent());
        }
    }
}
