/*
 * Submits an order built from caller-supplied key/value pairs and returns the server reply to
 * PlaceOrder.orderStatus. The pair list is given at construction and replayed into the request in
 * doInBackground, so it should not change while the task runs. The dialog is shown before posting
 * and dismissed after the reply.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.velraren.PlaceOrder;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

import java.util.List;

public class PlaceOrderTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;
    private TCustomProgressDailogue pd;
    /**
     * These are the ordered form fields; each pair's first value is the key and second the value.
     */
    private List<Pair<String,String>> params;

    public PlaceOrderTask(Context ctx, List<Pair<String,String>> params) {
        this.ctx = ctx;
        pd = new TCustomProgressDailogue(this.ctx);
        this.params = params;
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

            RestURLClient restClient = new RestURLClient(Constants.PLACE_ORDER);
            // The header is added without a null check: with no stored user the call throws, and
            // the exception is reported below as an error response.
            restClient.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            // Pairs are added in list order; a duplicate key is passed to addParam twice, and how
            // that is encoded depends on RestURLClient.
            for(Pair<String,String> entry:params){
                restClient.addParam(entry.first,entry.second);
            }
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
        // Only a PlaceOrder context receives the status.
        if(ctx instanceof PlaceOrder) {
            ((PlaceOrder) ctx).orderStatus(result);
        }
    }

}
