/*
 * Runs one authenticated POST off the main thread to set a default address. A non-cancelable
 * progress dialog covers the request. The result goes back to the screen that started the task.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.MyAddressActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

/**
 * Makes the address whose id is in urls[0] the user's default; on success the server replies with
 * the message "Default address is set", on which MyAddressActivity reloads its list.
 */
public class DefaultAddressTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private TCustomProgressDailogue pd;

    public DefaultAddressTask(Context context) {

        this.ctx = context;
        pd = new TCustomProgressDailogue(ctx);
        // The dialog can't be dismissed by the user, so the screen is blocked until onPostExecute
        // closes it.
        pd.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected TResponse<String> doInBackground(String... urls) {

        TResponse<String> tResponse = new TResponse<String>();

        try {
            // The same token goes both into the Bearer header and into the access_token form
            // field.
            String token = Utils.getUser(ctx).getToken();
            RestURLClient client = new RestURLClient(Constants.DEFAULT_ADDRESS);
            client.addHeaders("Authorization", "Bearer " + token);
            client.addParam("address_id", urls[0]);
            client.addParam("access_token", token);

            // execute throws only when the request itself fails. A 4xx or 5xx reply still arrives
            // here as content, with hasError false.
            client.execute(RestURLClient.RequestMethod.POST);
            String response = client.getResponseString();

            Log.d("success", response);
            tResponse.setResponseContent(response);
            tResponse.setHasError(false);
        } catch (Exception e) {
            // On failure the content holds the exception text, so callers must check isHasError
            // before reading it.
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

        // From any other context the result is dropped once the dialog is closed. getAddress
        // receives errors too.
        if (ctx instanceof MyAddressActivity) {
            ((MyAddressActivity) ctx).getAddress(tResponse);
        }
    }
}
