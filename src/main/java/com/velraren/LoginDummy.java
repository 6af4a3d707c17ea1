/*
 * Walks through a range of verse ids one request at a time. For each reply it cleans the
 * word-meaning text and sends it back with UpdateVerseTask. onCreate calls getVerse, which
 * launches GetVerseTask for the current count and then increments it. qmtResponse parses the reply
 * as a list of QMT and calls getVerse again when the list is empty or parsing fails. After a
 * successful parse it starts UpdateVerseTask and does not call getVerse itself, and the walk stops
 * once count passes 7000.
 */
package com.velraren;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.velraren.async.GetVerseTask;
import com.velraren.async.UpdateVerseTask;
import com.velraren.utils.Utils;
import com.velraren.utils.ZValidation;
import com.velraren.vo.QMT;
import com.velraren.vo.ResponsePojo;
import com.velraren.vo.TResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class LoginDummy extends BaseActivity implements View.OnClickListener {

    /**
     * Next id to request; getVerse reads it and then adds one, so each call asks for a new id.
     */
    public int count =3076;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        initLayout();

        // Starts the fetch right after the layout is set, so showError has its anchor view if the
        // first reply fails.
        getVerse();
    }

    public void initLayout() {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btSignup:
                signUp();
                break;

            case R.id.btSkip:
                startActivity(new Intent(context, Dashboard.class));
                finishAffinity();
                break;

            case R.id.tvTerms:
                Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
                myWebLink.setData(Uri.parse("https://www.shopwell.example/privacypolicy"));
                startActivity(myWebLink);
                break;

            default:
                break;
        }

    }

    /**
     * Runs the same ordered checks as the login screen, but a complete form goes straight to
     * OTPActivity without the number confirmation dialog.
     */
    public void signUp() {

        EditText etName = findViewById(R.id.etName);
        EditText etMob = findViewById(R.id.etMob);
        EditText etEmail = findViewById(R.id.etEmail);

            if (ZValidation.isEmpty(etName)) {

                showError("Enter valid name", etName);
                etName.requestFocus();

            } else if (ZValidation.isEmpty(etMob)) {

                showError("Enter valid contact number", etName);
                etMob.requestFocus();

            } else if (ZValidation.isEmpty(etEmail)) {

                showError("Enter valid email", etName);
                etEmail.requestFocus();

            } else {
                Intent otpIntent = new Intent(context, OTPActivity.class);
                otpIntent.putExtra("name", Utils.getText(etName));
                otpIntent.putExtra("email", Utils.getText(etEmail));
                otpIntent.putExtra("phone", Utils.getText(etMob));
                startActivity(otpIntent);
                finishAffinity();
            }

    }


    /**
     * The limit test runs before the fetch, so ids up to and including 7000 are requested. For
     * example, with count at 7000 that id is fetched and count becomes 7001, and the next call
     * returns at once.
     */
    public void getVerse() {

        if (count>7000){
            Log.v("COmpleted","completed");
            return;
        }
        new GetVerseTask(context).execute("http://verses.example/qmt/TestAyat/fetch_ayat?id=" + count);

        // execute runs the task asynchronously, so count has already moved on by the time
        // qmtResponse gets the reply.
        count++;
    }


    String html2= "<p dir=\"ltr\" xss=\"removed\"><span xss=\"removed\">";
    String html1= "<p dir=\"ltr\" xss=removed><span xss=removed><br class=\"kix-line-break\">";
    String html3= "</b><br class=\"Apple-interchange-newline\">";
    String html4= "<p dir=\"ltr\" xss=\"removed\"><span xss=\"removed\"><span class=\"Apple-tab-span\" xss=\"removed\">";
    String html5= "<span xss=\"removed\"><br class=\"kix-line-break\"></div><div>";
    String html6= "<b xss=\"removed\" id=\"docs-internal-guid-e866b1bc-8675-8b1d-93a2-fcf7598f3a90\"><p dir=\"ltr\" xss=\"removed\"><span xss=\"removed\">";
    String html7= "<p dir=\"ltr\" xss=\"removed\"><span xss=\"removed\"><span class=\"Apple-tab-span\" xss=\"removed\"> ";
    String html8= "<span xss=\"removed\">";
    String html9= "  <p xss=\"removed\" dir=\"ltr\">";

    /**
     * A null response, an error flag or a null body shows a message or nothing but never calls
     * getVerse, so the walk halts there.
     */
    public void qmtResponse(TResponse<String> t) {
        if (t == null) {
            showError(" please check network connection",findViewById(R.id.btSignup));
        } else if (t.isHasError()) {
            showError("please try later" ,findViewById(R.id.btSignup));
        } else {
            if (t.getResponseContent() != null) {
                try {
                    ObjectMapper mapper = new ObjectMapper();

                    ResponsePojo<List<QMT>> res = mapper.readValue(t.getResponseContent(), new TypeReference<ResponsePojo<List<QMT>>>() {
                        });

                    // Only the first QMT of a non-empty list is used.
                    if (res.getData()!=null && res.getData().size()>0){
                        String meaning =res.getData().get(0).getWord_meaning();

                        // Tags are replaced by a space and HTML entities are dropped. The
                        // remaining replacements join an equals sign that stands alone on its
                        // line, with optional spaces around it, to the text before and after it,
                        // so word, newline, space, equals, space, newline, meaning becomes
                        // word=meaning. Because . does not match a line break, a tag or entity
                        // split across lines is left in place.
                        meaning = meaning.replaceAll("<.*?>"," ").replaceAll("&.*?;","").replaceAll("\n=\n","=")
                                .replaceAll("\n= \n","=").replaceAll("\n=\n ","=").replaceAll("\n= \n ","=")
                                .replaceAll(" \n=\n","=").replaceAll("\n =\n","=").replaceAll(" \n =\n","=")
                                .replaceAll("\n = \n","=");

                        // The cleaned text is sent back under the same record's id.
                        new UpdateVerseTask(context).execute(res.getData().get(0).getId(),meaning);

                    }else {
                        // A null or empty list skips straight to the next id.
                        getVerse();
                    }



                } catch (Exception ex) {
                    showError("please try later" ,findViewById(R.id.btSignup));
                    // A failed parse also moves on to the next id, so one bad record does not stop
                    // the walk.
                    getVerse();
                    Log.e("parse order", ex.toString());
                }


            }
        }
    }

    public void showError(String msg, View v) {
        Snackbar snackbar = Snackbar.make(v, msg, Snackbar.LENGTH_LONG);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    showSystemUI();
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                hideSystemUI();
            }
        });
        snackbar.show();
    }
}
