/*
 * Loads the user's saved addresses with an authorized GET and delivers the wrapped result to
 * MyAddressActivity or AddressSelectActivity, which both expose a getAddress callback. Arguments
 * passed to execute() are ignored. The dialog shown in onPreExecute stays up until onPostExecute
 * runs on the UI thread after the request finishes.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.velraren.AddressSelectActivity;
import com.velraren.MyAddressActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

import java.util.List;

public class GetAddressTask extends AsyncTask<String,Void,TResponse<String>> {

    private TCustomProgressDailogue pd;
    private Context ctx;
    private List<Pair<String, String>> params;

    public GetAddressTask(Context ctx){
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
        // Success and failure both come back as one TResponse: hasError false with the raw body,
        // or hasError true with e.toString() when the client, the stored user or the token lookup
        // throws.
        TResponse<String> response = new TResponse<String>();
        try{
            //Creating restservice for fetching data
            RestURLClient ws = new RestURLClient(Constants.GET_ADDRESS);
            ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            ws.execute(RestURLClient.RequestMethod.GET);
            String res=ws.getResponseString();
            Log.d("success", res);
            response.setResponseContent(res);
            response.setHasError(false);
        }catch(Exception e){
            response.setResponseContent(e.toString());
            response.setHasError(true);
            Log.e("error", e.toString());
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(TResponse<String> data) {
        // pd needs no null check here because the constructor assigns it before the task can run.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // MyAddressActivity is tested before AddressSelectActivity; any other context gets no
        // callback.
        if(ctx instanceof MyAddressActivity){
            MyAddressActivity myAddressActivity = (MyAddressActivity) ctx;
            myAddressActivity.getAddress(data);
        } else if(ctx instanceof AddressSelectActivity){
            AddressSelectActivity addressSelectActivity = (AddressSelectActivity) ctx;
            addressSelectActivity.getAddress(data);
        }

    }


}
