/*
 * Fetches the signed-in user's profile with an authorized GET and hands the wrapped result back to
 * the screen that started the task. AsyncTask runs onPreExecute on the UI thread to show the
 * dialog, then doInBackground on a worker thread, then onPostExecute on the UI thread to dismiss
 * the dialog. The context's runtime type decides whether PlaceOrder or UserProfileActivity
 * receives the response.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.PlaceOrder;
import com.velraren.UserProfileActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class FetchProfileTask extends AsyncTask<String, Void, TResponse<String>> {

    /**
     * Non-cancelable blocking dialog, created in the constructor so it already exists when
     * onPreExecute shows it.
     */
    private TCustomProgressDailogue pd;
    private Context ctx;

    public FetchProfileTask(Context ctx) {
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
        // Any Exception lands in the catch, including a missing stored user making getToken fail,
        // so the caller gets a TResponse with hasError true and e.toString() as content instead of
        // a thrown error.
        try {
            //Creating restservice for fetching data
            RestURLClient ws = new RestURLClient(Constants.FETCH_USER);
            ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            ws.execute(RestURLClient.RequestMethod.GET);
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
        // Only these two screen types receive the response; from any other context the task just
        // closes the dialog.
        if (ctx instanceof PlaceOrder) {
            PlaceOrder placeOrder = (PlaceOrder) ctx;
            placeOrder.profileResponse(data);
        } else if (ctx instanceof UserProfileActivity) {
            UserProfileActivity userProfileActivity = (UserProfileActivity) ctx;
            userProfileActivity.profileResponse(data);
        }
    }
}
