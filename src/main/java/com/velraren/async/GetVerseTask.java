/*
 * Sends a GET to whatever URL the caller passes and routes the reply to LoginDummy or OTPActivity,
 * adding a bearer token only when one is stored. Unlike the other tasks, the endpoint comes from
 * args[0] rather than a constant, so the caller decides the full address. The dialog is shown
 * before the call and dismissed once the response is ready.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.LoginDummy;
import com.velraren.OTPActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class GetVerseTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;
    private TCustomProgressDailogue pd;

    public GetVerseTask(Context ctx) {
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
            // The full URL comes from the caller; nothing is appended to it and no body parameters
            // are added.
            RestURLClient restClient = new RestURLClient(args[0]);
            if (Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null) {
                restClient.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            // Because this is a GET, any query must already be part of the URL string.
            restClient.execute(RestURLClient.RequestMethod.GET);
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
        if (pd!=null && pd.isShowing()) pd.dismiss();
        // LoginDummy's callback is qmtResponse and OTPActivity's is loginResponse; any other
        // context gets nothing.
        if(ctx instanceof LoginDummy) {
            ((LoginDummy) ctx).qmtResponse(result);
        }else if(ctx instanceof OTPActivity) {
            ((OTPActivity) ctx).loginResponse(result);
        }
    }

}
