/*
 * Creates an address by POSTing caller-supplied name/value pairs with the user's bearer token,
 * behind a non-cancelable progress dialog. The reply, or the caught exception text flagged as an
 * error, goes to AddressActivity.showAddressResponse.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.velraren.AddressActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

import java.util.List;

public class CreateAddressTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private TCustomProgressDailogue pd;
    /**
     * Field names and values chosen by the caller, added in list order; the execute arguments are
     * ignored.
     */
    private List<Pair<String, String>> params;

    public CreateAddressTask(Context context, List<Pair<String, String>> params) {

        this.ctx = context;
        pd = new TCustomProgressDailogue(ctx);
        this.params = params;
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

            RestURLClient client = new RestURLClient(Constants.CREATE_ADDRESS);
            // Requires a saved user; a missing one throws here and is returned as an error
            // response rather than crashing the task.
            client.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            for (int i = 0; i < params.size(); i++) {
                client.addParam(params.get(i).first, params.get(i).second);
            }

            client.execute(RestURLClient.RequestMethod.POST);
            String response = client.getResponseString();

            Log.d("success", response);
            tResponse.setResponseContent(response);
            tResponse.setHasError(false);
        } catch (Exception e) {
            // The exception text is stored as the content with hasError set, so the activity sees
            // failures through the same callback as server replies.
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

        // Only an AddressActivity host receives the result; elsewhere the dialog simply closes.
        if (ctx instanceof AddressActivity) {
            ((AddressActivity) ctx).showAddressResponse(tResponse);
        }
    }
}
