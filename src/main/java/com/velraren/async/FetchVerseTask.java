/*
 * Posts the id given as the first execute() argument to a fixed verse endpoint with the user's
 * bearer token, then notifies the screen that started it. The dialog is shown in onPreExecute, the
 * request runs in doInBackground, and onPostExecute dismisses the dialog before choosing a
 * callback by the context's type.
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

public class FetchVerseTask extends AsyncTask<String, Void, TResponse<String>> {

    private TCustomProgressDailogue pd;
    private Context ctx;

    public FetchVerseTask(Context ctx) {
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

        // urls[0] is read inside the try, so calling execute() with no arguments produces an error
        // response rather than crashing the worker thread.
        TResponse<String> response = new TResponse<String>();
        try {
            //Creating restservice for fetching data
            RestURLClient ws = new RestURLClient("https://verses.example/qmt/TestAyat/update_ayat");
            ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            ws.addParam("id", urls[0]);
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
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // LoginDummy is told through getVerse(), which takes no argument and so never sees the
        // response; OTPActivity receives the full TResponse through loginResponse.
        if (ctx instanceof LoginDummy) {
            LoginDummy loginDummy = (LoginDummy) ctx;
            loginDummy.getVerse();
        } else if (ctx instanceof OTPActivity) {
            OTPActivity otpActivity = (OTPActivity) ctx;
            otpActivity.loginResponse(data);
        }
    }
}
