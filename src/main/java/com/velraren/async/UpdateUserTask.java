/*
 * Uploads a user profile update as a multipart form on a background thread, optionally with an
 * image file, and reports the result to the activity that started it. The constructor takes the
 * form fields as ordered pairs and prepares a non-cancelable progress dialog, which onPreExecute
 * shows. doInBackground builds a RestMultipartClient and writes every pair as a form field. It
 * attaches the file named by the first execute argument when that argument looks like a path, and
 * takes the reply from finish(). onPostExecute dismisses the dialog and calls updateResponse on
 * UserProfileActivity or OTPActivity.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.util.Pair;

import com.velraren.OTPActivity;
import com.velraren.UserProfileActivity;
import com.velraren.http.RestMultipartClient;
import com.velraren.utils.Constants;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

import java.io.File;
import java.util.List;

public class UpdateUserTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private List<Pair<String, String>> params;
    private TCustomProgressDailogue pd;

    public UpdateUserTask(Context ctx, List<Pair<String, String>> params) {
        this.ctx = ctx;
        this.params = params;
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

            // The first pair's value is passed to the multipart client as its token, so params must
            // not be empty and its order matters; it is also sent as a form field below.
            String token = params.get(0).second;

            RestMultipartClient client = new RestMultipartClient(Constants.UPDATE_USER, RestMultipartClient.charset_UTF8, token);

            for (Pair<String, String> pair : params) {
                client.addFormField(pair.first, pair.second);
                Log.e("register",pair.first +"   "+pair.second );
            }
            // A path of two characters or fewer counts as no image, so an empty string skips the
            // upload. Calling execute with no arguments makes values empty, so values[0] throws
            // inside the try and comes back as an error response.
            if (values != null && values[0].length() > 2) {
                client.addFilePart("image", new File(values[0]));
                Log.e("register","file   "+ values[0]);
            }
            // All fields and the file part are added before finish(), whose returned text becomes
            // the response content.
            String response = client.finish();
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

        if (pd.isShowing())
            pd.dismiss();

        // UserProfileActivity is checked before OTPActivity; any other context gets no callback.
        if (ctx instanceof UserProfileActivity) {
            ((UserProfileActivity) ctx).updateResponse( tResponse);
        }
        else if (ctx instanceof OTPActivity) {
            ((OTPActivity) ctx).updateResponse( tResponse);
        }


    }
}
