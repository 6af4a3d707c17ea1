package com.velraren;

import android.app.Dialog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velraren.backend.Backend;
import com.velraren.http.RestURLClient;
import com.velraren.vo.QMT;
import com.velraren.vo.ResponsePojo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** LoginDummy's verse loop: each fetched verse goes back with its word_meaning cleaned. */
public class VerseTest extends AppTest {

    @BeforeClass
    public static void startVerseHost() {
        // Port 80, because the verse URLs name no port and http defaults to 80.
        Backend.startVerseHost(80);
    }

    /** The verse's word_meaning as the verse host now holds it. */
    private static String meaning(String id) {
        // Checked exceptions are wrapped so meaning can be called inside a waitFor lambda.
        try {
            RestURLClient ws = new RestURLClient("http://verses.example/qmt/TestAyat/fetch_ayat?id=" + id);
            ws.execute(RestURLClient.RequestMethod.GET);
            ResponsePojo<List<QMT>> res = new ObjectMapper().readValue(ws.getResponseString(), new TypeReference<ResponsePojo<List<QMT>>>() {});
            return res.getData().get(0).getWord_meaning();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void startingCleansTheVersesInTurn() throws Exception {
        LoginDummy dummy = start(LoginDummy.class);
        // Waits for the later id. Since 3076 is cleaned first, both are done once 3077 is.
        waitFor(() -> !meaning("3077").contains("<"));
        // The cleaned meanings keep their spaces, because the host stores them untrimmed.
        org.junit.Assert.assertEquals("  bismi  = in the name ", meaning("3076"));
        org.junit.Assert.assertEquals("  allahi   = of God ", meaning("3077"));
        // Moves the loop past its last id and waits for the request still running, so that the
        // loop does not go on into the next tests and show its progress dialogs there.
        dummy.count = 7001;
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
