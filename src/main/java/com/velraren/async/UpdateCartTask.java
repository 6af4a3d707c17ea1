/*
 * Sends a cart line update as a POST on a background thread and passes the server reply to
 * CartActivity. A non-cancelable progress dialog is shown before the request and dismissed after
 * it. The positional arguments to execute supply the cart id, product id, quantity and token, plus
 * one or two optional trailing values whose meaning depends on the constructor flags. The grocery
 * id and the field name used for the product come from constructor state. Failures are caught and
 * returned as an error TResponse rather than thrown.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.CartActivity;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class UpdateCartTask extends AsyncTask<String, Void, TResponse<String>> {

    private Context ctx;
    private TCustomProgressDailogue pd;
    private String groceryId;
    private boolean customProduct;
    private boolean cleaningMode;

    public UpdateCartTask(Context ctx, boolean customProduct, boolean cleaningMode, String groceryId) {
        this.ctx = ctx;
        this.customProduct = customProduct;
        this.cleaningMode = cleaningMode;
        this.pd = new TCustomProgressDailogue(this.ctx);
        pd.setCancelable(false);
        this.groceryId = groceryId;

    }

    @Override
    protected void onPreExecute() {
        pd.show();
    }

    @Override
    protected TResponse<String> doInBackground(String... values) {


        TResponse<String> tResponse = new TResponse<>();
        try {

            RestURLClient client = new RestURLClient(Constants.URL_CART_UPDATE);
            client.addHeaders("Authorization", "Bearer " +  Utils.getUser(ctx).getToken());
            // values must hold at least four entries (cart id, product id, quantity, token). With
            // fewer, an index exception is thrown, which the catch reports as an error response.
            client.addParam("cart_id", values[0]);
            client.addParam("grocery_id", groceryId);
            // customProduct only chooses the field name for values[1]: custom_pro_id when it is
            // true, product_id when it is false.
            if (customProduct)
                client.addParam("custom_pro_id", values[1]);
            else
                client.addParam("product_id", values[1]);

            // After Utils.replaceNonstandardDigits, every character that is not an ASCII letter,
            // digit or space becomes a dot. For example, a normalized "1,5" is sent as "1.5", so a
            // decimal comma reaches the server as a point.
            client.addParam("quantity", Utils.replaceNonstandardDigits(values[2]).replaceAll("[^A-Za-z0-9 ]", "."));
            client.addParam("token", values[3]);

            // With five values, the fifth is an attribute id unless cleaningMode is set, in which
            // case it is the cleaning mode. With six values, both fields are sent whatever the
            // flag says. With four values, or more than six, no extra field is added.
            if (values.length == 5) {
                if (!cleaningMode)
                    client.addParam("attribute_id", values[4]);
                else
                    client.addParam("cleaning_mode", values[4]);
            } else if (values.length == 6) {
                client.addParam("attribute_id", values[4]);
                client.addParam("cleaning_mode", values[5]);
            }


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

        if (pd.isShowing())
            pd.dismiss();

        // Only CartActivity receives the result, and the verbose log reads the content after
        // getCartDetails has run.
        if (ctx instanceof CartActivity) {
            ((CartActivity) ctx).getCartDetails(tResponse);
            Log.v("velraren", tResponse.getResponseContent());
        }


    }
}
