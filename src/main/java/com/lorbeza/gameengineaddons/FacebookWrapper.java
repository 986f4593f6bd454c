/*
 * Bridges the game engine's native side to the Facebook SDK: each public call logs in, asks for
 * permissions, or sends a Graph API request or web dialog, and reports back through the native
 * on... methods. Request outcomes are keyed by the caller's requestId. Login and dialogs run on
 * the UI thread, while plain reads go through executeRequest, which races a 30-second timer
 * against the SDK callback. A call that needs permissions the session lacks queues a
 * PermissionRequest and asks the SDK for them; SessionStatusCallback later replays or fails that
 * queue when the session reports OPENED, OPENED_TOKEN_UPDATED or CLOSED. Request failures report
 * the literal "}" and timeouts report "timeout" in place of a JSON body.
 */
package com.lorbeza.gameengineaddons;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;
import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.gameengine.IActivityResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Registered with the GameActivity during login as the result callback for
 * Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, so results from the SDK's login and permission
 * activities come back into _session.
 */
public class FacebookWrapper implements IActivityResultCallback
{
    /**
     * Delay after which executeRequest's timer reports "timeout" if the request callback has not
     * yet arrived; 30000 ms is 30 seconds.
     */
    private static final long REQUEST_TIMEOUT = 30000; // ms

    private static final String PREF_KEY_TOKEN = "fb_token";
    private static final String PREF_KEY_EXPIR = "fb_expir";

    private final String _appId;
    /**
     * Set by login from Session.getActiveSession(); the request, publish and logout methods read
     * it directly, so login has to run first.
     */
    private Session _session;

    private SharedPreferences _sharedPreferences;

    /**
     * Passed to openActiveSession in openForReadRequest, so state changes of the session opened
     * there reach SessionStatusCallback.
     */
    private Session.StatusCallback _statusCallback = new SessionStatusCallback();

    private GameActivity _activity;

    /**
     * Calls waiting on a permission grant, added by createRequestCodeCallback and emptied in one
     * pass by processPendingRequests or by the CLOSED branch of the status callback; each drained
     * entry either has its callback run or gets "}".
     */
    private List<PermissionRequest> _permissionRequests = new ArrayList<PermissionRequest>();

    /**
     * Held in publishStream and publishToPath while they check the session's publish permissions
     * and queue a PermissionRequest, so the check and the queueing happen together.
     */
    private Object _reauthLock = new Object();

    /**
     * One queued call: the requestId to fail with "}" if the grant falls short, the callback to
     * replay if it succeeds, and the permissions that must all be present.
     */
    public class PermissionRequest
    {
        public int requestId;
        public Runnable callback;
        public List<String> permissions;

        public PermissionRequest(int requestId, Runnable callback, List<String> permissions)
        {
            this.requestId = requestId;
            this.callback = callback;
            this.permissions = permissions;
        }
    }

    /**
     * Stores the app id and activity only; no SDK work happens until login.
     */
    public FacebookWrapper(String appId, GameActivity activity)
    {
        _appId = appId;
        _activity = activity;
    }

    /**
     * On the UI thread, reports the token at once if the active session is already open; with no
     * session or a closed one, opens a new session with the native read permissions, and the
     * result arrives later through SessionStatusCallback.
     */
    public void login(GameActivity activity)
    {
        final FacebookWrapper wrapper = this;
        Application.runInUiThread(new Runnable(){

            @Override
            public void run()
            {
                try
                {
                    Application.trace("Facebook login. Application id : " + _appId);

                    // Access tokens go to the SDK's log in a debug engine only.
                    if (Application.isDebug())
                        Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
                    // Records an app activation event with the SDK's app events logger on each
                    // login call.
                    AppEventsLogger.activateApp(_activity, _appId);

                    // Registered before any session is opened, so the login activity's result,
                    // returned under this request code, is routed to onActivityResult.
                    _activity.addActivityResultCallback(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, wrapper);

                    // Picks up a session the SDK already holds as active, e.g. one opened by an
                    // earlier login in this process.
                    _session = Session.getActiveSession();

                    if (_session == null)
                    {
                        Application.trace("Facebook login. Session is null");

                        openForReadRequest();
                    }
                    else
                    {
                        Application.trace("Facebook login. Session state : " + _session.getState());

                        if (_session.isOpened())
                        {
                            Application.trace("Facebook login. session opened.");
                            // An already open session reports straight away with its token and
                            // state, e.g. "OPENED", without passing through the status callback.
                            onFacebookAuthorizeComplete(_session.getAccessToken(), String.valueOf(_session.getState()));
                        }
                        else
                        {
                            Application.trace("Facebook login. session closed.");
                            openForReadRequest();
                        }
                    }

                }
                catch (Exception e)
                {
                    Application.trace(e.toString() + e.getStackTrace() + e.getMessage());
                    // Any failure during setup is reported as an empty token with an empty state.
                    onFacebookAuthorizeComplete("", "");
                }
            }});
    }

    /**
     * Opens the active session with the permissions returned by native getReadPermissions,
     * allowing the login UI (the true argument), then caches whichever session the SDK now holds
     * as active; the outcome arrives later through _statusCallback, not from this call.
     */
    private void openForReadRequest()
    {
        Session.openActiveSession(_activity, true, Arrays.asList(getReadPermissions()), _statusCallback);
        _session = Session.getActiveSession();
    }

    /**
     * Reads the user's id, names and picture from the "me" node; executeRequest reports the
     * response JSON text, "}" or "timeout" to onFacebookRequestComplete.
     */
    public void getSelfInfo(int requestId)
    {
        Application.trace("Facebook getSelfInfo. requestId = " + requestId);

        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,first_name,last_name,picture");

        // The null callback is replaced in executeRequest before the request runs.
        Request request = new Request(_session, "me", bundle, null);

        executeRequest(requestId, request);
    }

    /**
     * Same fields as getSelfInfo, but for the Graph node named by userId.
     */
    public void getUserInfo(int requestId, String userId)
    {
        Application.trace("Facebook getUserInfo. requestId = " + requestId + ", user =" +userId);

        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,first_name,last_name,picture");

        Request request = new Request(_session, userId, bundle, null);

        executeRequest(requestId, request);
    }

    /**
     * Reads the same four fields for the entries under me/friends.
     */
    public void getFriendsList(int requestId)
    {
        Application.trace("Facebook getFriendsList. requestId = " + requestId);

        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,first_name,last_name,picture");

        Request request = new Request(_session, "me/friends", bundle, null);

        executeRequest(requestId, request);
    }

    /**
     * Fetches me/permissions with no extra parameters.
     */
    public void getPermissions(int requestId)
    {
        Application.trace("Facebook getPermissions. requestId = " + requestId);

        Bundle bundle = new Bundle();

        Request request = new Request(_session, "me/permissions", bundle, null);

        executeRequest(requestId, request);
    }


    /**
     * Queues a PermissionRequest whose callback only notifies native code through
     * onFacebookPermissionsComplete, then asks the SDK for the extra read permissions on the
     * calling thread. When the session later reports OPENED or OPENED_TOKEN_UPDATED, the callback
     * runs if every listed permission was granted; otherwise requestId gets "}".
     */
    public void requestNewReadPermissions(int requestId, String[] permissions)
    {
        List<String> permList = Arrays.asList(permissions);

        Session.NewPermissionsRequest pr = new Session.NewPermissionsRequest(_activity, permList);

        // createRequestCodeCallback queues the entry and returns DEFAULT_AUTHORIZE_ACTIVITY_CODE,
        // so the permission activity's result comes back through the code that login registered.
        pr.setRequestCode(createRequestCodeCallback(requestId,
        new Runnable(){
            @Override
            public void run()
            {
                onFacebookPermissionsComplete();
            }
        },
        permList));

        _session.requestNewReadPermissions(pr);
    }

    /**
     * Same flow as requestNewReadPermissions, but for publish permissions.
     */
    public void requestNewPublishPermissions(int requestId, String[] permissions)
    {
        List<String> permList = Arrays.asList(permissions);
        Session.NewPermissionsRequest pr = new Session.NewPermissionsRequest(_activity, permList);

        pr.setRequestCode(createRequestCodeCallback(requestId,
        new Runnable(){
            @Override
            public void run()
            {
                onFacebookPermissionsComplete();
            }
        },
        permList));

        _session.requestNewPublishPermissions(pr);
    }

    /**
     * Posts params to me/feed. If the session lacks any native publish permission, it queues a
     * replay of itself with the same arguments and asks for the permissions; the replay runs
     * publishStream again once the grant succeeds, or requestId gets "}" if it falls short.
     * Success sends the response JSON, and every other outcome sends "}".
     */
    public void publishStream(final int requestId, final Bundle params)
    {
        Application.trace("publishStream params: " + params.toString());

        Application.runInUiThread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    if (_session.isOpened())
                    {
                        synchronized (_reauthLock)
                        {
                            List<String> publishPermissions = Arrays.asList(getPublishPermissions());

                            // containsAll means a single missing permission is enough, e.g. two
                            // required and one granted, to request the whole list again.
                            if(!_session.getPermissions().containsAll(publishPermissions))
                            {
                                Session.NewPermissionsRequest pr = new Session.NewPermissionsRequest(_activity, publishPermissions);

                                pr.setRequestCode(createRequestCodeCallback(requestId,
                                        new Runnable(){
                                            @Override
                                            public void run()
                                            {
                                                publishStream(requestId, params);
                                            }
                                        },
                                        publishPermissions));

                                _session.requestNewPublishPermissions(pr);

                                // Returns without posting; the queued callback re-enters
                                // publishStream after the grant, and this check passes on that
                                // run.
                                return;
                            }
                        }

                        // The post id is parsed before the error is examined, so a response with
                        // no graph object throws here and ends in "}".
                        Request.Callback callback= new Request.Callback() {
                            @Override
                            public void onCompleted(Response response)
                            {
                                String postId = null;
                                try
                                {
                                    JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
                                    Application.trace("publishStream response : " + graphResponse.toString());
                                    // A response without an "id" field also throws and goes to the
                                    // catch below.
                                    postId = graphResponse.getString("id");
                                }
                                catch (Exception e)
                                {
                                    Application.trace("JSON error " + e.getMessage());
                                    // Returns, so the request id gets this one completion.
                                    onFacebookRequestComplete(requestId, "}");
                                    return;
                                }
                                FacebookRequestError error = response.getError();
                                if (error != null)
                                {
                                    Application.trace("publishStream error : " + error.getErrorMessage());
                                    onFacebookRequestComplete(requestId, "}");
                                }
                                else
                                {
                                    Application.trace("publishStream succes - post id : " + postId);
                                    // Sends the whole response object to native code, not just
                                    // postId.
                                    onFacebookRequestComplete(requestId, response.getGraphObject().getInnerJSONObject().toString());
                                }
                            }

                        };

                        // The caller's params bundle is the POST body unchanged.
                        Request request = new Request(_session, "me/feed", params, HttpMethod.POST, callback);

                        // RequestAsyncTask runs the POST off the UI thread; unlike executeRequest,
                        // no timer limits how long it may take.
                        RequestAsyncTask task = new RequestAsyncTask(request);
                        task.execute();
                    }
                    else
                    {
                        Application.trace("Facebook Session isn't opened!");
                        onFacebookRequestComplete(requestId, "}");
                    }
                }
                catch (Exception e)
                {
                    Application.trace(e.toString() + e.getStackTrace() + e.getMessage());
                    onFacebookRequestComplete(requestId, "}");
                }
            }
        });
    }

    /**
     * Shows the SDK feed dialog prefilled from params on the UI thread and checks no permissions.
     * A post reports the bare post id string, not JSON; a cancel, a dialog error or a closed
     * session reports "}".
     */
    public void publishStreamDialog(final int requestId, final Bundle params)
    {
        Application.trace("publishStreamDialogRequest params : " + params.toString());

        Application.runInUiThread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    if (_session.isOpened())
                    {
                        WebDialog dialog = (new WebDialog.FeedDialogBuilder(_activity, _session, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                            @Override
                            public void onComplete(Bundle values, FacebookException error)
                            {
                                // Replacing a null bundle lets the post_id lookup below run
                                // without its own null check.
                                if (values == null)
                                    values = new Bundle();

                                if (error == null)
                                {
                                      final String postId = values.getString("post_id");

                                      // A null post_id with no error means the dialog closed
                                      // without posting, which is reported as a cancel.
                                      if (postId != null)
                                      {
                                          Application.trace("publishStreamDialogRequest - post id :" + postId);
                                          onFacebookRequestComplete(requestId, postId);
                                      }
                                      else
                                      {
                                          Application.trace("publishStreamDialogRequest - Publish cancelled");
                                          onFacebookRequestComplete(requestId, "}");
                                      }
                                }
                                else if (error instanceof FacebookOperationCanceledException)
                                {
                                    Application.trace("publishStreamDialogRequest - Publish cancelled");
                                    onFacebookRequestComplete(requestId, "}");
                                }
                                else
                                {
                                    Application.trace("publishStreamDialogRequest - Error posting story");
                                    onFacebookRequestComplete(requestId, "}");
                                }
                            }
                        }).build();

                        dialog.show();
                    }
                    else
                    {
                        Application.trace("Facebook Session isn't opened!");
                        onFacebookRequestComplete(requestId, "}");
                    }
                }
                catch (Exception e)
                {
                    Application.trace(e.toString() + e.getStackTrace() + e.getMessage());
                    onFacebookRequestComplete(requestId, "}");
                }
            }
        });
    }

    /**
     * POSTs params to any Graph path on the UI thread. It fails fast with "}" when there is no
     * open session, and queues a replay with the same arguments when publish permissions are
     * missing, as publishStream does.
     */
    public void publishToPath(final int requestId, final String path, final Bundle params)
    {
        Application.trace("publishToPath reach - requestId: %d - path : %s -  params: ", requestId, path, params.toString());

        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if ((_session == null || !_session.isOpened()))
                {
                    Application.trace("Cannot call publishToPath, no opened session.");
                    onFacebookRequestComplete(requestId, "}");
                    return;
                }

                synchronized(_reauthLock)
                {
                    List<String> publishPermissions = Arrays.asList(getPublishPermissions());

                    if(!_session.getPermissions().containsAll(publishPermissions))
                    {
                        Session.NewPermissionsRequest pr = new Session.NewPermissionsRequest(_activity, publishPermissions);

                        pr.setRequestCode(createRequestCodeCallback(requestId,
                                new Runnable(){
                                    @Override
                                    public void run()
                                    {
                                        publishToPath(requestId, path, params);
                                    }
                                },
                                publishPermissions));

                        _session.requestNewPublishPermissions(pr);

                        return;
                    }
                }

                Request.Callback callback = new Request.Callback()
                {
                    @Override
                    public void onCompleted(Response response)
                    {
                        // The flag lets the finally block send one "}" for an error response, a
                        // session closed during the request, or an exception such as a response
                        // with no graph object.
                        boolean error = false;

                        try
                        {
                            if (response.getError() != null)
                            {
                                Application.trace("publishToPath error: %s - %s", response.getError().getErrorType(), response.getError().getErrorMessage());
                                error = true;
                            }
                            else if (!_session.isOpened())
                            {
                                error = true;
                            }

                            if (!error)
                            {
                                String strResponse = response.getGraphObject().getInnerJSONObject().toString();
                                Application.trace("publishToPath response : " + strResponse);
                                onFacebookRequestComplete(requestId, strResponse);
                            }
                        }
                        catch (Exception e)
                        {
                            Application.trace(e.toString() + e.getStackTrace() + e.getMessage());
                            error = true;
                        }
                        finally
                        {
                            if (error)
                                onFacebookRequestComplete(requestId, "}");
                        }
                    }
                };

                // The SDK runs the callback above once this POST completes.
                Request request = new Request(_session, path, params, HttpMethod.POST, callback);

                RequestAsyncTask task = new RequestAsyncTask(request);
                task.execute();
            }
        });
    }

    /**
     * Shows the SDK requests dialog built from params. A sent request reports String.valueOf of
     * the bundle's "response" entry, which becomes "null" if that key is absent; cancels, errors
     * and a closed session report "}".
     */
    public void appRequests(final int requestId, final Bundle params)
    {
        Application.trace("appRequests params : " + params.toString());

        Application.runInUiThread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    if (_session.isOpened())
                    {
                        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(_activity, _session, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
                            @Override
                            public void onComplete(Bundle values, FacebookException error)
                            {
                                if (values == null)
                                    values = new Bundle();

                                if (error != null)
                                {
                                    Application.trace("appRequests - Response : " + error);

                                    if (error instanceof FacebookOperationCanceledException)
                                    {
                                        Application.trace("appRequests - Request cancelled : " + values.toString());
                                        onFacebookRequestComplete(requestId, "}");
                                    }
                                    else
                                    {
                                        Application.trace("appRequests - Network Error.");
                                        onFacebookRequestComplete(requestId, "}");
                                    }
                                }
                                else
                                {
                                    Application.trace("appRequests - Response : " + values.toString());

                                    // A "request" id in the result bundle marks that the dialog
                                    // sent something; its absence without an error is treated as a
                                    // cancel.
                                    final String sentRequestId = values.getString("request");

                                    if (sentRequestId != null)
                                    {
                                        Application.trace("appRequests - Request sent");
                                        onFacebookRequestComplete(requestId, String.valueOf( values.get("response")));
                                    }
                                    else
                                    {
                                        Application.trace("appRequests - Request cancelled");
                                        onFacebookRequestComplete(requestId, "}");
                                    }
                                }
                            }
                        }).build();

                        requestsDialog.show();
                    }
                    else
                    {
                        Application.trace("Facebook Session isn't opened!");
                        onFacebookRequestComplete(requestId, "}");
                    }
                }
                catch (Exception e)
                {
                    Application.trace(e.toString() + e.getStackTrace() + e.getMessage());
                    onFacebookRequestComplete(requestId, "}");
                }
            }
        });
    }

    /**
     * Closes the session and wipes its stored token, so the next login finds a closed session and
     * opens a new one; needs a session from an earlier login.
     */
    public void logout()
    {
        _session.closeAndClearTokenInformation();
        Application.trace("FacebookWrapper logout. Session status : %s", String.valueOf(_session));
    }

    /**
     * Receives results only under DEFAULT_AUTHORIZE_ACTIVITY_CODE, the one code login registers,
     * and forwards them to the session so it can finish the pending login or permission prompt.
     */
    @Override
    public void onActivityResult(int resultCode, Intent data)
    {
        Application.trace("Facebook onActivityResult.");
        _session.onActivityResult(_activity, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, resultCode, data);
    }

    /**
     * A new thread starts a 30-second Timer, sets a callback on the request and posts executeAsync
     * to the UI thread. The timer sends "timeout" and sets timeoutExpired; the SDK callback
     * cancels the timer and reports only while that flag is false, so normally just one of the two
     * reports. Errors whose message starts with EOFException, UnknownHostException or
     * ConnectException also report "timeout"; other errors report "}".
     */
    private void executeRequest(final int requestId, final Request request)
    {
        Application.trace("executeRequest requestId : " + String.valueOf(requestId));

        new Thread(){
            // Written by the timer thread and read by the request callback; volatile so that the
            // callback sees it. Once it is set, the callback stays silent.
            volatile boolean timeoutExpired = false;

            @Override
            public void run()
             {
                // Scheduled before the session check, which is why the early failure branches
                // below cancel it before reporting.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        timeoutExpired = true;
                        Application.trace("Request timeout reached.");
                        onFacebookRequestComplete(requestId, "timeout");
                    }
                }, REQUEST_TIMEOUT);

                try
                {
                    if (_session.isOpened())
                    {
                        request.setCallback(new Request.Callback() {

                            @Override
                            public void onCompleted(Response response)
                            {
                                // Cancelled first so the timer does not fire after a real response
                                // has come in.
                                timer.cancel();

                                try
                                {
                                    // A response carrying a graph object counts as success;
                                    // otherwise its error is inspected.
                                    if( response.getGraphObject() != null)
                                    {
                                        Application.trace("executeRequest onCompleted");
                                        if (!timeoutExpired)
                                            onFacebookRequestComplete(requestId, response.getGraphObject().getInnerJSONObject().toString());
                                    }
                                    else
                                    {
                                        FacebookRequestError error = response.getError();

                                        Application.trace( "Facebook Error code: %d | HttpStatus: %d | Type: %s | Message: %s",
                                                                error.getErrorCode(),
                                                                error.getRequestStatusCode(),
                                                                error.getErrorType(),
                                                                error.getErrorMessage());

                                        if (!timeoutExpired)
                                        {
                                            // Connection failures map to "timeout" so native code
                                            // sees the same answer as for an expired timer, e.g.
                                            // an offline device whose error message starts with
                                            // "java.net.UnknownHostException".
                                            if (error.getErrorMessage().startsWith("java.io.EOFException")
                                                    || error.getErrorMessage().startsWith("java.net.UnknownHostException")
                                                    || error.getErrorMessage().startsWith("java.net.ConnectException"))
                                            {
                                                onFacebookRequestComplete(requestId, "timeout");
                                            }
                                            else
                                            {
                                                onFacebookRequestComplete(requestId, "}");
                                            }
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Catches a response with neither a graph object nor an error,
                                    // which makes the trace call above throw, and reports "}".
                                    if (!timeoutExpired)
                                        onFacebookRequestComplete(requestId, "}");
                                }
                            }

                        });
                        // The SDK request starts on the UI thread; this worker thread only sets up
                        // the timer and callback, then ends.
                        Application.runInUiThread(new Runnable(){
                            @Override
                            public void run()
                            {
                                request.executeAsync();
                            }});
                    }
                    else
                    {
                        timer.cancel();
                        Application.trace("Facebook Session isn't opened!");
                        if (!timeoutExpired)
                            onFacebookRequestComplete(requestId, "}");
                    }
                }
                catch (Exception e)
                {
                    timer.cancel();
                    Application.trace(e.toString() + e.getStackTrace() + e.getMessage());
                    if (!timeoutExpired)
                        onFacebookRequestComplete(requestId, "}");
                }
            }
        }.start();
    }

    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset)
        {
            if (!superset.contains(string))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the entry to _permissionRequests and returns the one request code every permission
     * prompt shares; queued entries differ only in their permission lists and callbacks.
     */
    private int createRequestCodeCallback(int requestId,Runnable callback,List<String> permissions)
    {
        _permissionRequests.add(new PermissionRequest(requestId, callback, permissions));
        return Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE;
    }

    /**
     * Checks every queued entry against the session's current permissions, running the callback of
     * each fully granted entry and sending "}" for the rest, then empties the queue after the
     * pass.
     */
    private void processPendingRequests()
    {
        for(PermissionRequest pr : _permissionRequests)
        {
            if (_session.getPermissions().containsAll(pr.permissions))
                pr.callback.run();
            else
                onFacebookRequestComplete(pr.requestId, "}");
        }
        _permissionRequests.clear();
    }

    // Facebook responses
    public native void onFacebookAuthorizeComplete(String accessToken, String sessionState);
    public native void onFacebookAuthorizeError(String error);
    /**
     * Single exit for request results: response JSON, a post id, "}" for failure or "timeout".
     */
    public native void onFacebookRequestComplete(int requestId, final String responseJson);
    public native void onFacebookLogoutComplete(String result);
    /**
     * Called by the callbacks that the two permission request methods queue.
     */
    public native void onFacebookPermissionsComplete();

    public native String[] getPermissions();
    /**
     * Supplies the permissions that login opens the session with.
     */
    public native String[] getReadPermissions();
    /**
     * Supplies the permissions that publishStream and publishToPath require before posting.
     */
    public native String[] getPublishPermissions();

    /**
     * Maps SDK session states to native calls: OPENED either drains the permission queue or
     * reports login, CLOSED_LOGIN_FAILED reports an empty token, OPENED_TOKEN_UPDATED drains the
     * queue, and CLOSED fails each queued entry.
     */
    private class SessionStatusCallback implements Session.StatusCallback
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            Application.trace("Facebook Session. State : " + session.getState() + ", Session : " + session);

            if (state.equals(SessionState.OPENED))
            {
                // With entries queued, this opening is handled as a permission result, and
                // onFacebookAuthorizeComplete is not called.
                if (_permissionRequests.size() > 0)
                {
                    processPendingRequests();
                }
                else
                {
                    Application.trace("Facebook Session isOpened.");
                    onFacebookAuthorizeComplete(session.getAccessToken(), String.valueOf(session.getState()));
                }
            }
            else if (state.equals(SessionState.CLOSED_LOGIN_FAILED))
            {
                String sessionState = String.valueOf(session.getState());

                if (exception != null)
                {
                    Application.trace("Facebook Session. State : " + session.getState() + ", Exception : " + exception.getClass().getName());

                    // A user cancel is reported as the state "CANCELED" in place of the SDK's
                    // state name.
                    if (exception instanceof FacebookOperationCanceledException)
                        sessionState = "CANCELED";
                }
                onFacebookAuthorizeComplete("", sessionState);
            }
            else if (state.equals(SessionState.OPENED_TOKEN_UPDATED))
            {
                // Unlike OPENED, this state sends no login report, even when the queue is empty.
                processPendingRequests();
            }
            else if (state.equals(SessionState.CLOSED))
            {
                // Once the session is closed, no queued permission request can be satisfied. Each
                // one gets "}" before it is dropped.
                for (PermissionRequest pr : _permissionRequests)
                    onFacebookRequestComplete(pr.requestId, "}");
                _permissionRequests.clear();
            }
        }
    }
}
