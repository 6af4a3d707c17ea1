/*
 * Posts to the groceries listing endpoint, optionally located by an address id or a
 * longitude/latitude pair, and gives the wrapped result to Dashboard through getGrocery. The
 * bearer header is added only when a stored user has a token, so the request still goes out when
 * no user is signed in.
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

public class GetGroceryTask extends AsyncTask<String, Void, TResponse<String>> {

    private TCustomProgressDailogue pd;
    private Context ctx;

    public GetGroceryTask(Context ctx) {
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
            RestURLClient ws = new RestURLClient(Constants.URL_GROCERIES_GET);
            // Both the user and the token are null-checked, so a missing login sends an
            // unauthenticated request rather than failing.
            if (Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null) {
                ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            // Example: execute("12") sends address_id=12; execute("77.5", "12.9") sends
            // longitude=77.5 and latitude=12.9 in that order; any other count sends no location at
            // all.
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
        // Only Dashboard receives the response; other contexts just close the dialog.
        if (ctx instanceof Dashboard) {
            Dashboard home = (Dashboard) ctx;
            home.getGrocery(data);
        }
    }

}
