/*
 * Retrieves cart details with an authorized POST carrying the grocery id passed as the first
 * execute() argument, then returns the wrapped result to CartActivity. The dialog is shown before
 * the request and dismissed on the UI thread once the result arrives.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.velraren.CartActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

import java.util.List;

public class GetCartTask extends AsyncTask<String, Void, TResponse<String>> {

    private TCustomProgressDailogue pd;
    private Context ctx;
    private List<Pair<String, String>> params;

    public GetCartTask(Context ctx) {
        this.ctx = ctx;
        pd = new TCustomProgressDailogue(this.ctx);
        pd.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected TResponse<String> doInBackground(String... urls) {
        TResponse<String> response = new TResponse<String>();
        try {
            RestURLClient ws = new RestURLClient(Constants.GET_CART);
            ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            // The grocery id must be the first argument; with no arguments urls[0] throws inside
            // the try and the caller receives hasError true.
            ws.addParam("grocery_id", urls[0]);
            ws.execute(RestURLClient.RequestMethod.POST);
            String res = ws.getResponseString();
            Log.d("success", res);
            response.setResponseContent(res);
            // Set only after getResponseString returns, so hasError false means the full request
            // completed without an exception.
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
        // Only CartActivity receives the response; other contexts just see the dialog closed.
        if(ctx instanceof CartActivity){
            CartActivity cartActivity = (CartActivity) ctx;
            cartActivity.getCartDetails(data);

        }

    }


}
