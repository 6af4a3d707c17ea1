/*
 * Full-screen dialog where a logged-in user types a free-text product, an optional size and a
 * quantity, and adds it to the cart of the given store. The button first checks for a user with a
 * token; without one it asks the hosting listing activity to show its login error, otherwise
 * addItem validates the fields, sends them through AddCartTask and closes the dialog.
 */
package com.velraren.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.velraren.AlternateProductListing;
import com.velraren.CategoryListing;
import com.velraren.ProductListing;
import com.velraren.R;
import com.velraren.async.AddCartTask;
import com.velraren.utils.Utils;
import com.velraren.utils.ZValidation;
import com.velraren.vo.StoreVo;

import java.util.ArrayList;

public class CustomProductDialog extends Dialog {
    private Context context;
    private StoreVo store;

    public CustomProductDialog(Context context, StoreVo store) {
        super(context, R.style.full_screen_dialog);
        setContentView(R.layout.custom_product);
        // The context is kept as given, and the instanceof checks in the click handler test this
        // same object.
        this.context = context;
        this.store = store;
        initLayout();
    }

    private void initLayout() {
        findViewById(R.id.btAddCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getUser(context) == null || Utils.getUser(context).getToken() == null) {
                    // If the context is none of these three activities, a click without login does
                    // nothing.
                    if (context instanceof CategoryListing) {
                        ((CategoryListing) context).showLoginError(v);
                    } else if (context instanceof ProductListing) {
                        ((ProductListing) context).showLoginError(v);
                    } else if (context instanceof AlternateProductListing) {
                        ((AlternateProductListing) context).showLoginError(v);
                    }
                } else {
                    addItem();
                }
            }
        });
    }

    public void addItem() {
        EditText etQty = findViewById(R.id.etQty);
        EditText etName = findViewById(R.id.etName);
        EditText etSize = findViewById(R.id.etSize);
        if (ZValidation.isEmpty(etName)) {
            etName.requestFocus();
            Toast.makeText(context, "Enter a valid name", Toast.LENGTH_SHORT).show();
        } else {
            String name = Utils.getText(etName);
            // A non-empty size is appended after a space: name "Rice" with size "5 kg" becomes
            // "Rice 5 kg".
            if (!ZValidation.isEmpty((etSize))) {
                name += " " + Utils.getText(etSize);
            }
            // The name is checked before the quantity, so each click reports at most one missing
            // field.
            if (ZValidation.isEmpty(etQty)) {
                etQty.requestFocus();
                Toast.makeText(context, "Enter quantity", Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<Pair<String, String>> params = new ArrayList<>();
                params.add(new Pair<>("access_token", Utils.getUser(context).getToken()));
                params.add(new Pair<>("grocery_id", store.getId()));
                params.add(new Pair<>("custom_product", name));
                // Quantity is sent as the raw field text; it is not parsed or range-checked here.
                params.add(new Pair<>("quantity", Utils.getText(etQty)));
                new AddCartTask(context, params).execute();
                // The dialog closes as soon as the task starts, without waiting for its result.
                dismiss();
            }
        }
    }
}
