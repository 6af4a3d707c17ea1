/*
 * Loads one page of the user's orders with a POST and delivers the wrapped result to MyOrders or
 * FloatingWidgetService. The page number is fixed at construction and appended to the URL, while
 * start and limit come from execute(). When the context is FloatingWidgetService no dialog is
 * created, shown or dismissed, and the constructor, onPreExecute and onPostExecute each guard pd
 * with the same type check.
 */
package com.velraren.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velraren.MyOrders;
import com.velraren.http.RestURLClient;
import com.velraren.utils.Constants;
import com.velraren.utils.FloatingWidgetService;
import com.velraren.utils.Utils;
import com.velraren.vo.TResponse;
import com.velraren.widgets.TCustomProgressDailogue;

public class GetOrdersTask extends AsyncTask<String, Void, TResponse<String>> {

    private TCustomProgressDailogue pd;
    private Context ctx;
    /**
     * Appended to GET_ORDER as text, so pageNo 2 requests that URL followed by 2.
     */
    private int pageNo;

    public GetOrdersTask(Context ctx, int pageNo) {
        this.ctx = ctx;
        // pd stays null for a FloatingWidgetService context, so any new use of pd needs this same
        // instanceof guard.
        if (!(this.ctx instanceof FloatingWidgetService)) {
            pd = new TCustomProgressDailogue(this.ctx);
            pd.setCancelable(false);
        }
        this.pageNo = pageNo;
    }

    @Override
    protected void onPreExecute() {
        if (!(this.ctx instanceof FloatingWidgetService)) {
            pd.show();
        }
    }

    @Override
    protected TResponse<String> doInBackground(String... urls) {
        TResponse<String> response = new TResponse<String>();
        try {
            //Creating restservice for fetching data
            RestURLClient ws = new RestURLClient(Constants.GET_ORDER + pageNo);
            // The token is sent both as the Authorization header and, below, as an access_token
            // body parameter.
            ws.addHeaders("Authorization", "Bearer " + Utils.getUser(ctx).getToken());
            if (Utils.getUser(ctx) != null && Utils.getUser(ctx).getToken() != null) {
                ws.addParam("access_token", Utils.getUser(ctx).getToken());
            }
            // start and limit must be the first and second arguments; fewer than two throws inside
            // the try and yields hasError true.
            ws.addParam("start", urls[0]);
            ws.addParam("limit", urls[1]);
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
        if (!(this.ctx instanceof FloatingWidgetService)) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }

        // MyOrders receives the response through getOrders.
        if (ctx instanceof MyOrders) {
            MyOrders myOrders = (MyOrders) ctx;
            myOrders.getOrders(data);
        } else if (ctx instanceof FloatingWidgetService) {
            FloatingWidgetService service = (FloatingWidgetService) ctx;
            service.setOrders(data);
        }
    }
}
