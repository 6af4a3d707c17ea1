/*
 * Sends a contact-support message as a POST carrying name, email, phone and message while a
 * non-cancelable progress dialog is shown. The reply, or the caught exception text marked as an
 * error, is routed by host type to ContactUsActivity.contactUsResponse or
 * OTPActivity.loginResponse.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.ContactUsActivity;
import com.velraren.OTPActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.vo.UserVo;
import com.velraren.widgets.TCustomProgressDailogue;

public class ContactTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private TCustomProgressDailogue pd;

    public ContactTask(Context context) {

        this.ctx = context;
        pd = new TCustomProgressDailogue(ctx);
        pd.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected TResponse<String> doInBackground(String... params) {

        TResponse<String> tResponse = new TResponse<String>();

        try {
            RestURLClient client = new RestURLClient(Constants.CONTACT_SUPPORT);
            // Guests can still send the form; the bearer header is added only when a saved user
            // has a token.
            if (Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null) {
                client.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            }
            // The four execute arguments must come in this order: name, email, phone, message;
            // fewer than four throws and comes back as an error response.
            client.addParam("name", params[0]);
            client.addParam("email", params[1]);
            client.addParam("phone", params[2]);
            client.addParam("message", params[3]);

            UserVo user = Utils.getUser(ctx);
            if (user != null) {
                client.addHeaders("Authorization", "Bearer " + user.getToken());
            }
            client.execute(RestURLClient.RequestMethod.POST);
            String response = client.getResponseString();

            Log.d("success", response);
            tResponse.setResponseContent(response);
            tResponse.setHasError(false);
        } catch (Exception e) {
            // The exception's toString becomes the response content so the host handles failures
            // through the same callback as replies.
            tResponse.setResponseContent(e.toString());
            tResponse.setHasError(true);
            Log.e("error", e.toString());
            e.printStackTrace();
        }

        return tResponse;
    }

    @Override
    protected void onPostExecute(TResponse<String> tResponse) {

        if (pd.isShowing()) {
            pd.dismiss();
        }
        // An OTPActivity host treats the reply as a login response; any other host only sees the
        // dialog close.
        if (ctx instanceof ContactUsActivity) {
            ((ContactUsActivity) ctx).contactUsResponse(tResponse);
        } else if (ctx instanceof OTPActivity) {
            ((OTPActivity) ctx).loginResponse(tResponse);
        }
    }
}
