/*
 * Posts login details to the login endpoint and reports the outcome to LoginActivity or
 * OTPActivity. No Authorization header is sent. The dialog is shown before the request and
 * dismissed afterwards, and exceptions come back as an error-flagged TResponse.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.LoginActivity;
import com.velraren.OTPActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class LoginTask extends AsyncTask<String, Void, TResponse<String>> {
    private Context ctx;
    private TCustomProgressDailogue pd;

    public LoginTask(Context ctx) {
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
            // Callers supply values as args[0] to args[2], starting with name and email; fewer
            // than three arguments fails and is reported as an error.
            RestURLClient restClient = new RestURLClient(Constants.USER_LOGIN);
            restClient.addParam("name", args[0]);
            restClient.addParam("email",args[1]);
            restClient.addParam("password",args[2]);
            restClient.addParam("phone",args[2]);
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
        if (pd!=null && pd.isShowing()) pd.dismiss();
        // LoginActivity is checked before OTPActivity; the dialog closes whichever matches, or if
        // neither does.
        if(ctx instanceof LoginActivity) {
            ((LoginActivity) ctx).loginResponse(result);
        }else if(ctx instanceof OTPActivity) {
            ((OTPActivity) ctx).loginResponse(result);
        }

    }

}
