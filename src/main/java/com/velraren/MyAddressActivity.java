/*
 * Lists the user's saved addresses and keeps the locally stored user in step with them. The list
 * is fetched with GetAddressTask in every onResume, so coming back from AddressActivity, opened by
 * the toolbar button, shows fresh data. getAddress turns the reply into an AddressListAdapter,
 * stores the default address on the user through Utils.setUser, and clears the stored addresses
 * when the list is empty. A reply with no data but a message about an update, a deletion or a
 * default change starts another fetch. When the screen is opened with a register extra, closing it
 * opens Dashboard.
 */
package com.velraren;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.velraren.adapter.AddressListAdapter;
import com.velraren.async.GetAddressTask;
import com.velraren.utils.Utils;
import com.velraren.vo.AddressVO;
import com.velraren.vo.ErrorData;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.velraren.vo.UserVo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class MyAddressActivity extends BaseActivity {
    /**
     * Only the presence of the register extra counts, not its value; finish reads this flag to
     * decide whether to open Dashboard.
     */
    private boolean register=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.address_layout);
        initLayout();
        setToolbar("MY ADDRESSES");

        if (getIntent().hasExtra("register")){
            register=true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than in onCreate reloads the list on first start and every time the
        // user comes back to this screen.
        new GetAddressTask(context).execute();
    }

    public void initLayout() {

        findViewById(R.id.btToolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressActivity.class);
                startActivity(intent);
            }
        });
    }

    public void getAddress(TResponse<String> t) {
        if (t == null) {
            showError(" please check network connection",findViewById(R.id.listView));
        } else if (t.isHasError()) {
            showError("please try later" ,findViewById(R.id.listView));
        } else {
            if (t.getResponseContent() != null) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Log.d("shopwell", "Parsing categories");
                    // As in the favorites screen, error replies are detected by the exact fragment
                    // response":"error, because their data is an ErrorData object rather than a
                    // list.
                    if (!t.getResponseContent().toLowerCase().contains("response\":\"error")) {
                         ListView listView= findViewById(R.id.listView);

                        ResponsePojo<List<AddressVO>> res = mapper.readValue(t.getResponseContent(), new TypeReference<ResponsePojo<List<AddressVO>>>() {
                        });

                        if(res.getData()!= null) {
                            if (!res.getData().isEmpty()) {
                                // The stored user is loaded once and saved again for each address
                                // whose is_default is 1. If several are flagged, the last one in
                                // the list ends up as myAddress. A null stored user makes
                                // setMyAddress throw, which ends in the retry text.
                                UserVo user = Utils.getUser(context);

                                for (AddressVO addressVO : res.getData()) {
                                    if (addressVO.getIs_default() == 1) {
                                        user.setMyAddress(addressVO);
                                        Utils.setUser(context, user);
                                    }
                                }

                                // The cast relies on Jackson building an ArrayList for the List
                                // target.
                                AddressListAdapter aAdapter = new AddressListAdapter((ArrayList<AddressVO>) res.getData(), context);
                                listView.setAdapter(aAdapter);
                            } else {
                                // With an empty list, the stored user's addresses are emptied and
                                // its chosen address cleared, and the user is saved back even when
                                // it is null.
                                me = Utils.getUser(context);
                                if (me != null) {
                                    me.setAddress(new ArrayList<AddressVO>());
                                    me.setMyAddress(null);
                                }

                                Utils.setUser(context, me);
                                // An empty adapter replaces any earlier one, so addresses removed
                                // on the server also disappear from the screen.
                                listView.setAdapter(new AddressListAdapter(new ArrayList<AddressVO>(), context));

                                showError("Please add an address",findViewById(R.id.listView));
                            }
                        }else if (res.getMessage()!= null) {
                            // After an update, a deletion or a default change, the list is fetched
                            // again so the screen matches the server.
                            if (res.getMessage().contains("Updated")|| res.getMessage().contains("Address is deleted")|| res.getMessage().contains("Default address is set")){
                                new GetAddressTask(context).execute();
                            }
                            // The message is shown in every case here, whether or not a new fetch
                            // was started.
                            showError(res.getMessage(),findViewById(R.id.listView));
                        }



                    } else {
                        ResponsePojo<ErrorData> res = mapper.readValue(t.getResponseContent(), new TypeReference<ResponsePojo<ErrorData>>() {
                        });
                        if (res != null) {
                            // If data is null, getMessage throws and the inner catch shows the
                            // retry text instead.
                            if (res != null && res.getResult() != null) {
                                try {
                                    showError(res.getData().getMessage() ,findViewById(R.id.listView));
                                } catch (Exception e) {
                                    showError("please try later" ,findViewById(R.id.listView));
                                }

                            } else {
                                showError("please try later" ,findViewById(R.id.listView));
                            }
                        }
                    }
                } catch (Exception ex) {
                    showError("please try later" ,findViewById(R.id.listView));
                    Log.e("parse order", ex.toString());
                }
            }
        }
    }

    public void showError(String msg,View v){
        Snackbar snackbar= Snackbar.make(v,msg,Snackbar.LENGTH_LONG);

        snackbar.setCallback(new Snackbar.Callback()
        {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT){
                    showSystemUI();
                }
            }
            @Override
            public void onShown(Snackbar snackbar)
                {
                hideSystemUI();
            }
        });

        snackbar.show();
    }

    @Override
    public void finish() {
        // Dashboard is started after super.finish whenever the screen was opened for registration,
        // including on the back key, whose default handling calls finish.
        super.finish();

        if (register) {
            startActivity(new Intent(context, Dashboard.class));
        }
    }
}
