/*
 * Posts an id and a word meaning to a fixed verse endpoint on a background thread, with a
 * non-cancelable progress dialog shown meanwhile. values[0] is the id and values[1] the meaning,
 * and no authorization header is sent. Errors are caught and become an error TResponse. Afterwards
 * LoginDummy is told to reload through getVerse, which receives no response, while OTPActivity
 * receives the TResponse through loginResponse.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.LoginDummy;
import com.velraren.OTPActivity;
import com.velraren.http.RestURLClient;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class UpdateVerseTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private TCustomProgressDailogue pd;

    public UpdateVerseTask(Context ctx) {
        this.ctx = ctx;
        this.pd = new TCustomProgressDailogue(this.ctx);
        pd.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected TResponse<String> doInBackground(String... values) {


        TResponse<String> tResponse = new TResponse<>();
        try {

            RestURLClient client = new RestURLClient("http://verses.example/qmt/TestAyat/update_ayat");
            // values needs at least two entries; with fewer, an index exception is thrown inside
            // the try and returned as an error.
            client.addParam("id", values[0]);
            client.addParam("word_meaning", values[1]);

            client.execute(RestURLClient.RequestMethod.POST);
            String response = client.getResponseString();
            Log.d("success", response);
            tResponse.setResponseContent(response);
            tResponse.setHasError(false);

        } catch (Exception e) {
            tResponse.setResponseContent(e.toString());
            tResponse.setHasError(true);
            Log.e("error", e.toString());
            e.printStackTrace();
        }
        return tResponse;

    }

    @Override
    protected void onPostExecute(TResponse<String> tResponse) {

        if (pd != null && pd.isShowing())
            pd.dismiss();

        // getVerse takes no argument, so for LoginDummy both the response content and the error
        // flag are ignored.
        if (ctx instanceof LoginDummy) {
            ((LoginDummy) ctx).getVerse();
        } else if (ctx instanceof OTPActivity) {
            ((OTPActivity) ctx).loginResponse(tResponse);
        }


    }
}
