/*
 * Requests the delivery fee for a grocery id and an address id with an authorized POST and routes
 * the wrapped result to PlaceOrder, CartActivity or Dashboard. The two-argument constructor also
 * keeps a StoreVo that is handed back only to Dashboard together with the response. The dialog
 * brackets the request as in the other tasks.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.velraren.CartActivity;
import com.velraren.Dashboard;
import com.velraren.PlaceOrder;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.StoreVo;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

import java.util.List;

public class GetDeliveryFeeTask extends AsyncTask<String, Void, TResponse<String>> {

    private TCustomProgressDailogue pd;
    private Context ctx;
    /**
     * Null when the one-argument constructor is used, in which case Dashboard.getDeliveryFee
     * receives null as its store.
     */
    private StoreVo store;
    private List<Pair<String, String>> params;

    public GetDeliveryFeeTask(Context ctx) {
        this.ctx = ctx;
        pd = new TCustomProgressDailogue(this.ctx);
        pd.setCancelable(false);
    }

    /**
     * Sets up the same non-cancelable dialog as the other constructor and additionally records the
     * store for the Dashboard callback.
     */
    public GetDeliveryFeeTask(Context ctx, StoreVo store) {
        this.ctx = ctx;
        pd = new TCustomProgressDailogue(this.ctx);
        pd.setCancelable(false);
        this.store = store;
    }


    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected TResponse<String> doInBackground(String... urls) {
        TResponse<String> response = new TResponse<String>();
        try {
            RestURLClient ws = new RestURLClient(Constants.URL_DELIVERY_FEE);
            ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            // Arguments are positional: grocery id first, address id second; passing fewer than
            // two throws inside the try and yields hasError true.
            ws.addParam("grocery_id", urls[0]);
            ws.addParam("address_id", urls[1]);
            ws.execute(RestURLClient.RequestMethod.POST);
            String res = ws.getResponseString();
            Log.d("success", res);
            response.setResponseContent(res);
            response.setHasError(false);
        } catch (Exception e) {
            response.setResponseContent(e.toString());
            response.setHasError(true);
            Log.e("error", e.toString());
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(TResponse<String> data) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // PlaceOrder is tested first, then CartActivity, then Dashboard; the first match gets the
        // response and other contexts get nothing.
        if(ctx instanceof PlaceOrder){
            PlaceOrder placeOrder = (PlaceOrder) ctx;
            placeOrder.getDeliveryFee(data);
        } else if(ctx instanceof CartActivity){
            CartActivity cartActivity = (CartActivity) ctx;
            cartActivity.getDeliveryFee(data);
        } else if(ctx instanceof Dashboard){
            Dashboard dashboard = (Dashboard) ctx;
            dashboard.getDeliveryFee(data, store);
        }
    }
}
