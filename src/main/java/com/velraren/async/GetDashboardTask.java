/*
 * Posts to the grocery-category endpoint with the user's bearer token, choosing location
 * parameters by how many arguments execute() receives. The dialog is shown in onPreExecute and
 * dismissed in onPostExecute once the request returns.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.Dashboard;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class GetDashboardTask extends AsyncTask<String, Void, TResponse<String>> {

    private TCustomProgressDailogue pd;
    private Context ctx;

    public GetDashboardTask(Context ctx) {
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
        // A missing stored user makes getToken throw here, which the catch turns into an error
        // response.
        try {
            RestURLClient ws = new RestURLClient(Constants.URL_GROCERIES_CAT_GET);
            ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            // Example: execute("12") sends address_id=12; execute("77.5", "12.9") sends
            // longitude=77.5 then latitude=12.9; no arguments or three or more send the request
            // without any location parameter.
            if (urls != null && urls.length == 1) {
                ws.addParam("address_id", urls[0]);
            } else if(urls != null && urls.length == 2) {
                ws.addParam("longitude", urls[0]);
                ws.addParam("latitude", urls[1]);
            }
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
        if (ctx instanceof Dashboard) {
        }
    }

}
