/*
 * Exercises the saved-address screens under Robolectric against the local backend: the list in
 * MyAddressActivity, the add form with its map picker, the edit form, delete, set-as-default and
 * the select screen that returns an address to its caller. Each test signs in a user first; the
 * seeded one has a Home address with id 1 as its default and an Office address with id 2. List
 * rows are read through CartTest's adapter, row, textOf, follow and listed helpers. Several
 * assertions check which address Utils keeps as the user's myAddress, since setting the default
 * and deleting both change it.
 */
package com.velraren;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.rtchagas.pingplacepicker.PlacePickerActivity;
import com.velraren.utils.Utils;
import com.velraren.vo.AddressVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.velraren.CartTest.adapter;
import static com.velraren.CartTest.follow;
import static com.velraren.CartTest.listed;
import static com.velraren.CartTest.row;
import static com.velraren.CartTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 42-47: the saved addresses, adding, editing, deleting, the default and picking one for delivery. */
public class AddressTest extends AppTest {


    private MyAddressActivity myAddresses() {
        // Each call starts a new MyAddressActivity, so reopening shows the backend's current
        // addresses rather than a cached list.
        return listed(start(MyAddressActivity.class));
    }

    @Test
    public void addressesAreListedWithTheDefault() throws Exception {
        signIn();
        MyAddressActivity list = myAddresses();
        assertEquals(2, adapter(list).getCount());
        // A home address is titled My Address and an office one Office Address, while the address
        // text keeps the multi-line field as typed.
        assertEquals("My Address", textOf(row(list, 0), R.id.tvTitle));
        assertEquals("Home\nBuilding 12\nAl Sadd Street", textOf(row(list, 0), R.id.tvAddress));
        assertEquals("Default", textOf(row(list, 0), R.id.tvDefault));
        assertEquals("Office Address", textOf(row(list, 1), R.id.tvTitle));
        assertEquals("Set as default", textOf(row(list, 1), R.id.tvDefault));
        // myAddress is never sent by the server, so listing the addresses is what stores the
        // default, id 1, on the user.
        assertEquals("1", Utils.getUser(ctx).getMyAddress().getId());
    }

    @Test
    public void addressWithAMapPointIsAdded() throws Exception {
        signIn();
        AddressActivity form = start(AddressActivity.class);
        type(form, R.id.etTitle, "Villa");
        type(form, R.id.etBname, "Villa 7");
        type(form, R.id.etSname, "Al Waab Street");
        ((RadioButton) form.findViewById(R.id.rbHome)).setChecked(true);
        // The map button starts PlacePickerActivity; its intent is popped here so that the result
        // can be fed back against it below.
        form.findViewById(R.id.btMap).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        PlacePickerActivity picker = start(PlacePickerActivity.class, pick);
        // The picker builds its views in code, so the name field and the confirm button are
        // reached by position: the second child and the last child of the first nested container.
        ViewGroup fields = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        fields = (ViewGroup) fields.getChildAt(0);
        ((EditText) fields.getChildAt(1)).setText("Al Waab");
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        // Sends the picker's result to the form as if the picker had returned to it.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The picked place's name replaces the text on the map button.
        assertEquals("Al Waab", text(form, R.id.btMap));
        form.findViewById(R.id.btFinish).performClick();
        waitFor(form::isFinishing);
        assertEquals("Address added", toast());
        MyAddressActivity list = myAddresses();
        // The new address is appended as the third row, after the two seeded ones.
        assertEquals(3, adapter(list).getCount());
        assertEquals("My Address", textOf(row(list, 2), R.id.tvTitle));
        assertEquals("Villa\nVilla 7\nAl Waab Street", textOf(row(list, 2), R.id.tvAddress));
    }

    @Test
    public void addressFormsRefuseMissingFields() throws Exception {
        signIn();
        AddressActivity form = start(AddressActivity.class);
        // Checks run title, then address, then map location; each refused click leaves the form
        // open.
        refused(form, R.id.btFinish, "Enter an address title");
        type(form, R.id.etTitle, "Villa");
        refused(form, R.id.btFinish, "Enter valid Address");
        type(form, R.id.etBname, "Villa 7");
        refused(form, R.id.btFinish, "Please select loctation on map");

        MyAddressActivity list = myAddresses();
        // The edit form is opened through the second row's rlEdit view.
        UpdateAddressActivity edit = follow(list, row(list, 1).findViewById(R.id.rlEdit), UpdateAddressActivity.class);
        type(edit, R.id.etBname, " ");
        refused(edit, R.id.btFinish, "Enter valid Address");
    }

    @Test
    public void editedAddressIsSaved() throws Exception {
        signIn();
        MyAddressActivity list = myAddresses();
        UpdateAddressActivity edit = follow(list, row(list, 1).findViewById(R.id.rlEdit), UpdateAddressActivity.class);
        // The form preloads the full address text and checks the radio button matching the saved
        // type.
        assertEquals("Office\nTower 3\nWest Bay", text(edit, R.id.etBname));
        assertTrue(((RadioButton) edit.findViewById(R.id.rbOffice)).isChecked());
        type(edit, R.id.etBname, "Office\nTower 9\nWest Bay");
        edit.findViewById(R.id.btFinish).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Address updated", toast());
        MyAddressActivity again = myAddresses();
        assertEquals("Office\nTower 9\nWest Bay", textOf(row(again, 1), R.id.tvAddress));
        // Only the address text changed, so the type and its Office Address title stay.
        assertEquals("Office Address", textOf(row(again, 1), R.id.tvTitle));
    }

    @Test
    public void deletedAddressIsGoneAfterTheReload() throws Exception {
        signIn();
        MyAddressActivity list = myAddresses();
        row(list, 1).findViewById(R.id.imDelete).performClick();
        // Deleting reloads the list in the same activity, so its adapter shrinks to one row.
        waitFor(() -> adapter(list).getCount() == 1);
        assertEquals("My Address", textOf(row(list, 0), R.id.tvTitle));
        // Deleting the last one empties the list and the stored default.
        row(list, 0).findViewById(R.id.imDelete).performClick();
        waitFor(() -> adapter(list).getCount() == 0);
        // With no addresses left, the stored user has no myAddress.
        assertNull(Utils.getUser(ctx).getMyAddress());
    }

    @Test
    public void setAsDefaultMovesTheDefault() throws Exception {
        signIn();
        MyAddressActivity list = myAddresses();
        // Clicking tvDefault on the second row makes it Default after the reload, puts the first
        // row back to Set as default and stores id 2.
        row(list, 1).findViewById(R.id.tvDefault).performClick();
        waitFor(() -> "Default".equals(textOf(row(list, 1), R.id.tvDefault)));
        assertEquals("Set as default", textOf(row(list, 0), R.id.tvDefault));
        assertEquals("2", Utils.getUser(ctx).getMyAddress().getId());
    }

    @Test
    public void selectReturnsTheChosenAddress() throws Exception {
        signIn();
        AddressSelectActivity select = listed(start(AddressSelectActivity.class));
        View office = row(select, 1);
        // On the select screen the same tvDefault view reads Select and returns the address
        // instead of changing the default.
        assertEquals("Select", textOf(office, R.id.tvDefault));
        office.findViewById(R.id.tvDefault).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The chosen AddressVO comes back as a Serializable extra keyed address.
        assertEquals("2", ((AddressVO) shadowOf(select).getResultIntent().getSerializableExtra("address")).getId());
    }

    @Test
    public void selectWithNoAddressOpensTheAddFormOnce() throws Exception {
        // 55500009 registers a fresh user with no addresses, so the select screen has nothing to
        // list.
        signInAs("55500009");
        // The controller is kept so that the screen can be paused and resumed later.
        ActivityController<AddressSelectActivity> controller = Robolectric.buildActivity(AddressSelectActivity.class).setup();
        AddressSelectActivity select = controller.get();
        waitFor(() -> started(select) != null);
        // Popping this intent empties the queue, so the check after resume sees only intents
        // started later.
        assertEquals(AddressActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please add an address", toast());
        // Resuming after the empty load must not open the add form again; once the progress dialog
        // closes, nothing new has been started.
        controller.pause().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(select));
    }
}
