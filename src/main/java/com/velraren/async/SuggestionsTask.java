/*
 * Posts a suggestion or support message with the sender's contact details and returns the reply to
 * SuggestUsActivity or OTPActivity. A bearer token is attached when a user and token are stored;
 * otherwise the request goes out without an Authorization header. The dialog is shown before the
 * request and dismissed when the response is ready, and exceptions become an error-flagged
 * TResponse.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.OTPActivity;
import com.velraren.SuggestUsActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class SuggestionsTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;
    private TCustomProgressDailogue pd;

    public SuggestionsTask(Context ctx) {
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

            RestURLClient restClient = new RestURLClient(Constants.SUGGEST_SUPPORT);
            if (Utils.getUser(ctx)!=null && Utils.getUser(ctx).getToken()!=null){
                restClient.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            // Expects at least four arguments: name, email, a third value, and the message as
            // args[3]; fewer throws and is reported as an error.
            restClient.addParam("name", args[0]);
            restClient.addParam("email",args[1]);
            restClient.addParam("password",args[2]);
            restClient.addParam("phone",args[2]);
            restClient.addParam("message",args[3]);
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
        // SuggestUsActivity is handled by contactUsResponse, OTPActivity reuses its loginResponse,
        // and any other context gets no callback.
        if(ctx instanceof SuggestUsActivity) {
            ((SuggestUsActivity) ctx).contactUsResponse(result);
        }else if(ctx instanceof OTPActivity) {
            ((OTPActivity) ctx).loginResponse(result);
        }

    }

}
