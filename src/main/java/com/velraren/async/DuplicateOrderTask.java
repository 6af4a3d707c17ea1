/*
 * Asks the server to duplicate a past order with an authenticated POST while a non-cancelable
 * progress dialog is shown. The reply, or the caught exception text flagged as an error, goes to
 * OrderDetailsActivity.orderStatus.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.OrderDetailsActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class DuplicateOrderTask extends AsyncTask<String, Void, TResponse<String>> {


    private Context ctx;
    private TCustomProgressDailogue pd;


    public DuplicateOrderTask(Context context) {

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

            RestURLClient client = new RestURLClient(Constants.DUPLICATE_ORDER);
            // The token is sent both as a bearer header and as the access_token form parameter; a
            // missing saved user throws here and is reported as an error response.
            client.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            client.addParam("access_token", Utils.getUser(ctx).getToken());
            // urls[0] is the order id and no other argument is read.
            client.addParam("order_id", urls[0]);

            client.execute(RestURLClient.RequestMethod.POST);
            String response = client.getResponseString();

            Log.d("success", response);
            tResponse.setResponseContent(response);
            tResponse.setHasError(false);
        } catch (Exception e) {
            // The exception's toString becomes the response content with hasError set.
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

        // Only an OrderDetailsActivity host receives the result; elsewhere the dialog just closes.
        if (ctx instanceof OrderDetailsActivity) {
            ((OrderDetailsActivity) ctx).orderStatus(tResponse);
        }
    }

}
