/*
 * Sends a rating for an order, with optional comments, and hands the server reply to
 * RateOrderActivity.getRatingDetails. The number of execute arguments decides which fields are
 * posted. A bearer token is always attached. The progress dialog is shown before the request and
 * dismissed in onPostExecute.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.velraren.RateOrderActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

import java.util.List;

public class RateOrderTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;
    private TCustomProgressDailogue pd;
    private List<Pair<String,String>> params;

    public RateOrderTask(Context ctx) {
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

            RestURLClient restClient = new RestURLClient(Constants.RATE_ORDER);
            // There is no null check on the user: without one the call throws, and the failure
            // comes back as an error-flagged response.
            restClient.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            // Exactly three arguments adds comments: ("12","4","Good") posts three fields, while
            // ("12","4") posts only order_id and rating. Any other count, such as four, takes the
            // two-field branch and ignores the extras.
            if(args.length==3) {
                restClient.addParam("order_id",args[0]);
                restClient.addParam("rating",args[1]);
                restClient.addParam("comments", args[2]);
            }else{
                restClient.addParam("order_id",args[0]);
                restClient.addParam("rating",args[1]);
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
        // The dialog closes before the type check, so it is hidden even when no callback matches.
        if(ctx instanceof RateOrderActivity) {
            ((RateOrderActivity) ctx).getRatingDetails(result);
        }
    }

}
