/*
 * Deletes a saved address by sending an authenticated PUT to the delete URL with the address id
 * appended, behind a non-cancelable progress dialog. The reply, or the caught exception text
 * flagged as an error, is handed to getAddress on MyAddressActivity or AddressSelectActivity.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.AddressSelectActivity;
import com.velraren.MyAddressActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class DeleteAddressTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private boolean cust_products;
    private TCustomProgressDailogue pd;

    public DeleteAddressTask(Context context) {

        this.ctx = context;
        pd = new TCustomProgressDailogue(ctx);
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
            // The first argument is appended to the base URL as is, with no separator added here;
            // a missing argument or saved user throws and is reported as an error response.
            RestURLClient client = new RestURLClient(Constants.URL_ADDRESS_DELETE + urls[0]);
            client.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());

            // Uses PUT with no form parameters; the id travels only in the URL.
            client.execute(RestURLClient.RequestMethod.PUT);
            String response = client.getResponseString();

            Log.d("success", response);
            tResponse.setResponseContent(response);
            tResponse.setHasError(false);
        } catch (Exception e) {
            // The exception's toString replaces the reply so the same callback receives the
            // failure.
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

        // Both address screens receive the reply through their getAddress method; other hosts get
        // nothing.
        if (ctx instanceof MyAddressActivity) {
            ((MyAddressActivity) ctx).getAddress(tResponse);
        } else if (ctx instanceof AddressSelectActivity) {
            ((AddressSelectActivity) ctx).getAddress(tResponse);
        }
    }
}
