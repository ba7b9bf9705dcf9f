/*
 * Drives FaqActivity end to end against a local StubServer whose questions and feedbacks lists the
 * tests fill before opening the activity. Each test starts a server, points ApiUrl at it, and
 * captures the launch intent that FaqActivity.start sends from a host activity. The activity is
 * then built from that intent. Screens are read from whichever fragment currently fills
 * fragment_container, after the main looper is idled so pending transactions are applied. Network
 * answers arrive asynchronously, so await polls and idles the main looper until a condition holds
 * or ten seconds pass.
 */
package com.netease.android.cloudgame.gaming.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;
import com.netease.android.cloudgame.gaming.data.Question;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.cloud.game.client.network.ApiUrl;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {
    private StubServer stub;
    private Intent intent;
    private FaqActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so question and feedback lists never carry over.
        stub = StubServer.start(0, new File("unused.apk"));
        // All API calls made by the activity go to this stub.
        ApiUrl.setBaseUrl(stub.baseUrl());
        Activity host = Robolectric.setupActivity(Activity.class);
        FaqActivity.start(host);
        // The intent FaqActivity.start would launch, reused by open() so the activity gets its
        // real extras.
        intent = shadowOf(host).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        // Stopping in tearDown frees the server even when a test fails.
        stub.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
    }

    private View top() {
        // Idling first applies fragment transactions started by the last click or back press.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /**
     * Fails the test once ten seconds pass. Each round idles the main looper so results posted
     * from the network can reach the views.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ListView awaitList(int count) throws InterruptedException {
        ListView list = top().findViewById(R.id.faq_list);
        // The adapter can be absent until the first response arrives, so both it and the count are
        // checked.
        await(() -> list.getAdapter() != null && list.getCount() == count);
        return list;
    }

    @Test
    public void listsQuestionsTapShowsDetailBackReturnsBackAgainFinishes() throws Exception {
        stub.questions.add(Map.of("title", "Lag", "content", "Use Wi-Fi"));
        stub.questions.add(Map.of("title", "Sound", "content", "Check the volume"));
        open();
        ListView list = awaitList(2);
        // Items are the question titles, in server order.
        assertEquals("Sound", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        assertEquals("Sound", text(R.id.faq_title));
        assertEquals("Check the volume", text(R.id.faq_content));
        // The detail's arguments come back whole from a parcel, as when the state is saved.
        Parcel parcel = Parcel.obtain();
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireArguments().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without Question's class loader, the parcelable cannot be rebuilt from the bundle.
        restored.setClassLoader(Question.class.getClassLoader());
        Question question = restored.getParcelable("argument_question");
        assertEquals(Arrays.asList("Sound", "Check the volume"), Arrays.asList(question.title, question.content));
        // The first back pops the detail and shows the list again, and only the second finishes
        // the activity.
        activity.onBackPressed();
        assertNotNull(top().findViewById(R.id.faq_list));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createRefusesEmptyDescriptionAndSubmittedTextAppearsInHistory() throws Exception {
        open();
        top().findViewById(R.id.faq_create).performClick();
        View form = top();
        form.findViewById(R.id.faq_submit).performClick();
        // An empty description is refused with a toast before anything is sent.
        assertEquals(activity.getString(R.string.faq_description_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.faq_description)).setText("Screen freezes");
        form.findViewById(R.id.faq_submit).performClick();
        // Submission is asynchronous, so the test waits for the success toast and then checks the
        // server got exactly one feedback.
        await(() -> activity.getString(R.string.faq_submitted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, stub.feedbacks.size());
        form.findViewById(R.id.faq_history).performClick();
        // History is fetched again from the server, so the new description appears there.
        assertEquals("Screen freezes", awaitList(1).getItemAtPosition(0));
    }

    @Test
    public void historyItemShowsReplyOrDefaultAndCreateNewOpensForm() throws Exception {
        stub.feedbacks.add(Map.of("description", "Lag", "reply_status", "pending"));
        stub.feedbacks.add(Map.of("description", "Crash", "reply_status", "replied", "reply", "Fixed"));
        open();
        top().findViewById(R.id.faq_create).performClick();
        top().findViewById(R.id.faq_history).performClick();
        ListView list = awaitList(2);
        // These two items give an unread count of 1.
        assertEquals(activity.getString(R.string.faq_unread, 1), text(R.id.faq_unread));
        shadowOf(list).performItemClick(1);
        assertEquals("Fixed", text(R.id.faq_reply));
        assertEquals(activity.getString(R.string.faq_status_replied), text(R.id.faq_status));
        activity.onBackPressed();
        // After going back, the list reference from before still accepts the click.
        shadowOf(list).performItemClick(0);
        assertEquals("Lag", text(R.id.faq_description));
        // A pending item shows the same reply text as a fresh FeedbacksResponse.Item.
        assertEquals(new FeedbacksResponse.Item().getReply(), text(R.id.faq_reply));
        top().findViewById(R.id.faq_create).performClick();
        // Creating from a detail opens the form with an editable description.
        assertTrue(top().findViewById(R.id.faq_description) instanceof EditText);
    }

    @Test
    public void touchOutsideFocusedFieldHidesKeyboard() {
        open();
        top().findViewById(R.id.faq_create).performClick();
        EditText field = top().findViewById(R.id.faq_description);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field); // Robolectric reports only what is set here
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(field, 0);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        // A touch one pixel inside the field leaves the keyboard up.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The right edge counts as outside.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + field.getWidth(), at[1] + 1, 0));
        // A touch at x + width counts as outside the focused field and hides the keyboard.
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
