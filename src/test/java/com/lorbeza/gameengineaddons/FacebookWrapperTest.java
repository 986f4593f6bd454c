/*
 * Exercises FacebookWrapper against the Facebook SDK's Session under Robolectric, with the harness
 * activity as the activity that the SDK's login screens start from. The SDK asks for login or new
 * permissions by starting an activity for a result. answerLoginScreen plays the user by taking
 * that started intent and feeding a result code back to the activity. Every outcome is read as a
 * FacebookWrapper line in the engine log, and a refusal or failure appears as a lone closing brace
 * after the request id. Some answers arrive by running the UI thread; the rest are awaited.
 */
package com.lorbeza.gameengineaddons;

import static com.lorbeza.gameengine.GameHarness.await;
import static com.lorbeza.gameengine.GameHarness.count;
import static com.lorbeza.gameengine.GameHarness.engine;
import static com.lorbeza.gameengine.GameHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;
import com.lorbeza.gameengine.GameHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest
{
    private final GameHarness m_game = new GameHarness();
    /**
     * The wrapper is bound to the same activity that the SDK's screens are started from.
     */
    private final FacebookWrapper m_facebook = new FacebookWrapper("app-1", m_game.activity);

    @After
    public void tearDown()
    {
        // Logs out only an open session, since some tests never open one and one test closes it
        // itself.
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened())
        {
            m_facebook.logout();
        }
        m_game.destroy();
    }

    /** The user answers the login screen that the SDK started. */
    private void answerLoginScreen(int resultCode)
    {
        // Idling first lets the SDK's posted start of the login screen run. The screen must carry
        // the SDK's default authorize request code. receiveResult delivers the code to the
        // activity's onActivityResult, and the second idle runs the callbacks that follow.
        idle();
        ShadowActivity activity = shadowOf(m_game.activity);
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, screen.requestCode);
        activity.receiveResult(screen.intent, resultCode, null);
        idle();
    }

    private String login()
    {
        m_facebook.login(m_game.activity);
        answerLoginScreen(Activity.RESULT_OK);
        // Returns the access token, because the engine line for a successful login carries it.
        return Session.getActiveSession().getAccessToken();
    }

    @Test
    public void loginOpensTheSessionAndASecondLoginAnswersAtOnce()
    {
        String token = login();
        assertEquals(1, count("FacebookWrapper.onFacebookAuthorizeComplete(" + token + ", OPENED)"));
        // With the session already open, a second login answers at once: the count rises to 2 and
        // no login screen is started.
        m_facebook.login(m_game.activity);
        idle();
        assertEquals(2, count("FacebookWrapper.onFacebookAuthorizeComplete(" + token + ", OPENED)"));
        assertEquals(null, shadowOf(m_game.activity).getNextStartedActivityForResult());

        m_facebook.logout();
        // After logout the active session remains, in state CLOSED, which is why tearDown checks
        // isOpened and not only null.
        assertEquals("CLOSED", String.valueOf(Session.getActiveSession().getState()));
    }

    @Test
    public void cancelledLoginAnswersCanceled()
    {
        m_facebook.login(m_game.activity);
        answerLoginScreen(Activity.RESULT_CANCELED);
        // A cancelled login reports an empty token before the comma and the state CANCELED.
        assertTrue(engine().contains("FacebookWrapper.onFacebookAuthorizeComplete(, CANCELED)"));
    }

    @Test
    public void requestsBeforeLoginAnswerTheFailureMark()
    {
        m_facebook.getSelfInfo(1);
        // Without a session both requests get the failure mark. The first is awaited, while the
        // path request is answered within one idle of the UI thread.
        await("FacebookWrapper.onFacebookRequestComplete(1, })");
        m_facebook.publishToPath(2, "me/scores", new Bundle());
        idle();
        assertTrue(engine().contains("FacebookWrapper.onFacebookRequestComplete(2, })"));
    }

    @Test
    public void graphRequestsAnswerFromTheSession()
    {
        login();
        m_facebook.getSelfInfo(1);
        String self = await("FacebookWrapper.onFacebookRequestComplete(1, ");
        // The self request answers with the user's numeric id as JSON.
        assertTrue(self, self.matches(".*\\{\"id\":\"\\d+\"\\}\\)"));
        m_facebook.getUserInfo(2, "4242");
        await("FacebookWrapper.onFacebookRequestComplete(2, {\"id\":\"4242\"})");
        m_facebook.getFriendsList(3);
        await("FacebookWrapper.onFacebookRequestComplete(3, {\"data\":[]})");
        m_facebook.getPermissions(4);
        // A freshly logged-in session reports public_profile and email as granted.
        await("FacebookWrapper.onFacebookRequestComplete(4, {\"data\":[{\"permission\":\"public_profile\",\"status\":\"granted\"},"
                + "{\"permission\":\"email\",\"status\":\"granted\"}]})");
    }

    @Test
    public void newPermissionsCompleteWhenGrantedAndAnswerTheFailureMarkWhenRefused()
    {
        login();
        m_facebook.requestNewReadPermissions(5, new String[] { "user_friends" });
        // A granted read permission gives exactly one permissions-complete line and adds the
        // permission to the session.
        answerLoginScreen(Activity.RESULT_OK);
        assertEquals(1, count("FacebookWrapper.onFacebookPermissionsComplete()"));
        assertTrue(Session.getActiveSession().getPermissions().contains("user_friends"));

        m_facebook.requestNewPublishPermissions(6, new String[] { "publish_actions" });
        // A refused publish permission answers request 6 with the failure mark and sends no second
        // permissions-complete line.
        answerLoginScreen(Activity.RESULT_CANCELED);
        assertEquals(1, count("FacebookWrapper.onFacebookRequestComplete(6, })"));
        assertEquals(1, count("FacebookWrapper.onFacebookPermissionsComplete()"));
    }

    @Test
    public void publishStreamAsksForPublishPermissionsThenPostsOnce()
    {
        login();
        Bundle post = new Bundle();
        post.putString("message", "New high score");
        // The first post needs the publish permission, so the login screen appears before the
        // post. The post then answers with an id made of two digit runs joined by an underscore.
        m_facebook.publishStream(7, post);
        answerLoginScreen(Activity.RESULT_OK);
        String answer = await("FacebookWrapper.onFacebookRequestComplete(7, ");
        assertTrue(answer, answer.matches(".*\\(7, \\{\"id\":\"\\d+_\\d+\"\\}\\)"));

        m_facebook.publishStream(8, post);
        // The permission is already granted, so no screen appears. Running a single main-looper
        // task starts post 8, and logging out before the rest runs closes the session under it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The session closes while the post is in flight: the Graph error gets one answer.
        m_facebook.logout();
        idle();
        // The resulting Graph error is reported exactly once, as the failure mark for 8.
        assertEquals(1, count("FacebookWrapper.onFacebookRequestComplete(8, })"));
    }

    @Test
    public void publishStreamRefusedAnswersTheFailureMark()
    {
        login();
        m_facebook.publishStream(9, new Bundle());
        answerLoginScreen(Activity.RESULT_CANCELED);
        assertEquals(1, count("FacebookWrapper.onFacebookRequestComplete(9, })"));
    }

    @Test
    public void dialogsAndPathsAnswerWithWhatTheyCreated()
    {
        login();
        // The dialog answers with something more than an empty payload.
        m_facebook.publishStreamDialog(10, new Bundle());
        idle();
        assertTrue(await("FacebookWrapper.onFacebookRequestComplete(10, ").length() > "FacebookWrapper.onFacebookRequestComplete(10, )".length());

        Bundle invite = new Bundle();
        invite.putString("to", "111,222");
        m_facebook.appRequests(11, invite);
        idle();
        String requests = await("FacebookWrapper.onFacebookRequestComplete(11, ");
        // The invite answers with a request id and the recipients, split from "111,222" into a
        // list of two.
        assertTrue(requests, requests.matches(".*\\(11, \\{\"request\":\"[^\"]+\",\"to\":\\[\"111\",\"222\"\\]\\}\\)"));

        m_facebook.publishToPath(12, "me/scores", new Bundle());
        // Publishing to a path in this session still has to pass the permission screen before it
        // answers with a post id.
        answerLoginScreen(Activity.RESULT_OK);
        String path = await("FacebookWrapper.onFacebookRequestComplete(12, ");
        assertTrue(path, path.matches(".*\\(12, \\{\"id\":\"\\d+_\\d+\"\\}\\)"));
    }
}
