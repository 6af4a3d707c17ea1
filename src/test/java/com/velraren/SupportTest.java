/*
 * Checks the contact and suggestion forms, which share the etName, etMob, etMessage and btSend
 * views, and the Dashboard drawer's links. A signed-in user's details prefill the contact form,
 * while a guest has to type them, and refused checks the message each incomplete send gives. A
 * form that is sent finishes its screen and thanks the user with a toast.
 */
package com.velraren;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 48-52: contact support, suggestions, and the drawer's rate, share and badge links. */
public class SupportTest extends AppTest {

    @Test
    public void contactSendsThePrefilledMessage() throws Exception {
        signIn();
        ContactUsActivity contact = start(ContactUsActivity.class);
        assertEquals("Test User", text(contact, R.id.etName));
        assertEquals("55500001", text(contact, R.id.etMob));
        assertEquals("test@example.com", text(contact, R.id.etEmail));
        ((TextView) contact.findViewById(R.id.etMessage)).setText("Please stock oat milk");
        contact.findViewById(R.id.btSend).performClick();
        waitFor(contact::isFinishing);
        assertEquals("Thank you for contacting us", toast());
    }

    @Test
    public void contactRefusesEmptyFields() {
        ContactUsActivity contact = start(ContactUsActivity.class);
        // Fields are checked in order, name, number and then message, so each refusal names the
        // first one still empty.
        refused(contact, R.id.btSend, "Enter valid name");
        ((TextView) contact.findViewById(R.id.etName)).setText("Guest");
        refused(contact, R.id.btSend, "Enter valid contact number");
        ((TextView) contact.findViewById(R.id.etMob)).setText("55500099");
        refused(contact, R.id.btSend, "Enter valid message");
        // None of the refused sends closes the screen.
        assertTrue(!contact.isFinishing());
    }

    @Test
    public void suggestionIsSentByAGuest() {
        SuggestUsActivity suggest = start(SuggestUsActivity.class);
        assertEquals("Suggest an item or a service", ((TextView) suggest.findViewById(R.id.etMessage)).getHint().toString());
        // The suggestion form has its own hint and keeps btCall hidden but holding its space,
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, suggest.findViewById(R.id.btCall).getVisibility());
        ((TextView) suggest.findViewById(R.id.etName)).setText("Guest");
        ((TextView) suggest.findViewById(R.id.etMob)).setText("55500099");
        refused(suggest, R.id.btSend, "Enter valid message");
        ((TextView) suggest.findViewById(R.id.etMessage)).setText("Fresh dates");
        suggest.findViewById(R.id.btSend).performClick();
        waitFor(suggest::isFinishing);
        assertEquals("Thank you for your suggestion", toast());
    }

    @Test
    public void drawerOpensRateShareAndBadgeLinks() throws Exception {
        signIn();
        Dashboard dashboard = start(Dashboard.class);
        dashboard.findViewById(R.id.llRate).performClick();
        // Each tap is read back from the intents the Dashboard started, in order, so each
        // getNextStartedActivity takes the one the tap just before it made.
        Intent rate = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.velraren", rate.getDataString());

        dashboard.findViewById(R.id.llShare).performClick();
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the site name inside the share text is checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("www.freshcart.example"));

        dashboard.findViewById(R.id.imBadge).performClick();
        Intent badge = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, badge.getAction());
        assertEquals("http://www.theqa.qa/certificates/details/380f3110-cdf8-4be4-93a0-8125613f5016", badge.getDataString());
    }
}
