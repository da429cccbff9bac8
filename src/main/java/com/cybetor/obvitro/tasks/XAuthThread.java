/*
 * Runs a social-network sign-in on a background thread and reports the result to a listener on the
 * main thread. Instances live in a static list keyed by network type, so a recreated screen can
 * attach again with reconnect or get. Types 2 and 4 sign in directly with a username and password.
 * Types 5 and 6 run twice on the same instance: the first run leaves an authorization URL in
 * getResponse for a web view, and a restart with what the page returns finishes the exchange,
 * posts the keys and saves the account.
 */
package com.cybetor.obvitro.tasks;

import android.os.Handler;
import android.os.Looper;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.Advice;
import com.obvitro.sdk.ObvitroApiV2;
import com.obvitro.sdk.Service;
import com.gmail.yuyang226.flickr.Flickr;
import com.gmail.yuyang226.flickr.auth.Permission;
import com.gmail.yuyang226.flickr.oauth.OAuth;
import com.gmail.yuyang226.flickr.oauth.OAuthInterface;
import com.gmail.yuyang226.flickr.oauth.OAuthToken;
import com.gmail.yuyang226.flickr.people.User;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XAuthThread implements Runnable {

  /**
   * State runs CREATED, then RUNNING, then SUCCESS or FAIL; get reuses an instance only while it
   * is still CREATED.
   */
  public static final int CREATED = 0;
  public static final int RUNNING = 1;
  public static final int SUCCESS = 2;
  public static final int FAIL = -1;

  /**
   * Bound to the main looper, so listener callbacks run on the UI thread whichever thread ran the
   * task.
   */
  private static final Handler uiHandler;

  static {
    uiHandler = new Handler(Looper.getMainLooper());
  }

  public interface XAuthListener {
    void onSuccess();

    void onFail();
  }

  private final static List<XAuthThread> instances = new ArrayList<>();
  /**
   * Maps each Flickr oauth token to the last verifier seen, so a repeated redirect with the same
   * pair does not start a second exchange.
   */
  private final static HashMap<String, String> flickrVerifiers = new HashMap<>();

  private boolean followObviTro = false;
  private XAuthListener listener;
  private String username;
  private String password;
  /**
   * Saved by the first Flickr run and needed by the second to trade the verifier for an access
   * token.
   */
  private String requestTokenSecret;
  private String oauthToken = null;
  private String oauthVerifier = null;
  private String accessToken = null;
  private int type;

  /**
   * both response and errorMessage can return null
   */
  private String response = null;
  private String errorMessage = null;
  private int state = CREATED;

  /**
   * Checks the listener again on the UI thread, because clearListener may null it after run posted
   * this; in the CREATED or RUNNING state neither method is called.
   */
  private Runnable callbackRunnable = new Runnable() {
    @Override
    public void run() {
      if (listener != null) {
        if (state == SUCCESS) {
          listener.onSuccess();
        } else if (state == FAIL) {
          listener.onFail();
        }
      }
    }
  };

  /**
   * Null until the first Flickr run; once set, the next run takes the second step.
   */
  private Flickr flickrClient = null;

  public static void clear(int type) {

    XAuthThread clearInstance = null;

    // The scan does not stop early, so when several entries share a type, the last one is cleared.
    for (XAuthThread instance : instances) {
      if (instance.getType() == type) {
        clearInstance = instance;
      }
    }

    if (clearInstance != null) {
      instances.remove(clearInstance);
      clearInstance.clearListener();
    }

  }

  /**
   * Unlike get, this returns an instance in any state, so a screen can pick up a finished or
   * running task; it returns null when no entry has that type.
   */
  public static XAuthThread reconnect(int type, XAuthListener listener) {

    for (XAuthThread instance : instances) {
      if (instance.getType() != type) {
        continue;
      }

      instance.setListener(listener);
      return instance;
    }

    return null;

  }

  public static XAuthThread get(int type, XAuthListener listener) {

    XAuthThread islamLenin = null;

    // Returns the first unstarted instance of the type and remembers any started one so it can be
    // replaced.
    for (XAuthThread instance : instances) {

      if(instance.getType() != type) continue;

      if (instance.getState() == CREATED) {
        instance.setListener(listener);
        return instance;
      } else {
        islamLenin = instance;
      }

    }

    // Only the last started match is removed before the fresh instance is added.
    if(islamLenin != null) {
      instances.remove(islamLenin);
    }

    XAuthThread instance = new XAuthThread(type);
    instance.setListener(listener);
    instances.add(instance);
    return instance;

  }

  // supported types: 2 twitter, 4 tumblr, 5 flickr, 6 foursquare
  private XAuthThread(int type) {
    if (type != 2
        && type != 4
        && type != 6
        && type != 5) {
      // Any other type code fails here, before anything is added to the list.
      throw new UnsupportedOperationException("Unsupported social network " + Tools.serviceName(type));
    }

    this.type = type;
  }

  /**
   * start on background
   */
  public void start(String username, String password) {
    this.username = username;
    this.password = password;
    App.backgroundPost("xAuthThread start", this);
  }

  /**
   * only for WebView based services
   */
  public void startGetUrl() {
    App.backgroundPost("xAuthThread startGetUrl", this);
  }

  /**
   * only for FLICKR
   */
  public void restartFlickr(String oauthToken, String oauthVerifier) {

    // The same token and verifier pair returns at once and leaves the state and fields unchanged.
    if(flickrVerifiers.containsKey(oauthToken) && flickrVerifiers.get(oauthToken).equals(oauthVerifier)) return;

    flickrVerifiers.put(oauthToken, oauthVerifier);

    this.oauthToken = oauthToken;
    this.oauthVerifier = oauthVerifier;
    this.state = RUNNING;

    App.backgroundPost("xAuthThread restartFlickr", this);
  }

  /**
   * only for FOURSQUARE
   */
  public void restartFourSquare(String accessToken) {
    // A non-null accessToken makes the next run post the token instead of building the URL.
    this.accessToken = accessToken;
    this.state = RUNNING;

    App.backgroundPost("xAuthThread restartFourSquare", this);
  }

  // twitter or tumblr
  private boolean isXAuth() {
    return type == 2 || type == 4;
  }

  private void setListener(XAuthListener listener) {
    this.listener = listener;
  }

  public void clearListener() {
    listener = null;
  }

  public void followObviTro() {
    this.followObviTro = true;
  }

  public int getType() {
    return type;
  }

  public int getState() {
    return state;
  }

  /**
   * both response and errorMessage can return null
   */
  public String getResponse() {
    return response;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public void run() {
    this.state = RUNNING;
    // The path depends only on type: 2 and 4 take the password path, 5 and 6 the web view path.
    this.state = isXAuth() ? (executeXAuth() ? SUCCESS : FAIL)
        : (executeWebView() ? SUCCESS : FAIL);

    // With no listener, the result stays in state, response and errorMessage for a later
    // reconnect.
    if (listener != null) {
      uiHandler.post(callbackRunnable);
    }

  }

  // xAuth

  private boolean executeXAuth() {

    boolean success = false;

    try {

      String screenName  = executeXAuthWithException();

      Service service = new Service();
      service.status = "active";

      // Only Twitter keeps a nickname; Tumblr gets an active service without one.
      switch (type) {
        case 2:
          service.nickname = screenName;
          App.the().account().services.twitter = service;
          break;
        case 4:
          App.the().account().services.tumblr = service;
          break;
      }

      App.the().account().save();

      success = true;
    } catch (Exception e) {
      Log.e(this, "Failed to authenticate", e);
      // Any exception, from the network calls or the save, ends in FAIL with a decoded message.
      errorMessage = Advice.decodeException(e, false);
    }

    return success;
  }

  private String executeXAuthWithException() throws Exception {

    // Expects key=value strings in the order token, secret, user id, screen name; replace strips
    // the key, so "oauth_token=abc" becomes "abc".
    String[] response = ObvitroApiV2.performXAuth(username, password, type);

    String oauth_token = response[0].replace("oauth_token=", "");
    String oauth_token_secret = response[1].replace("oauth_token_secret=", "");

    //-- we need additional fields for twitter
    String screenName = null;
    String userId = null;
    // For Tumblr both values stay null and are posted that way.
    if (type == 2) screenName = response[3].replace("screen_name=", "");
    if (type == 2) userId = response[2].replace("user_id=", "");

    ObvitroApiV2.postOAuthServiceKeys(type, oauth_token, oauth_token_secret, userId, screenName, followObviTro);

    return screenName;
  }

  // WebView

  private boolean executeWebView() {

    boolean success = false;

    // Cleared first, so a failed run never leaves the URL from an earlier run.
    this.response = null;

    try {

      // Holds the authorization URL after a first step; after a finishing step it is null, because
      // those branches return null.
      this.response = executeWebViewWithException();

      success = true;
    } catch (Exception e) {
      Log.e(this, "Failed to authenticate", e);
      errorMessage = Advice.decodeException(e, false);
    }

    return success;
  }

  /**
   * The client id goes between these two parts to form the authorization URL, which asks for a
   * token response.
   */
  private static final String FOURSQUARE_PT1 = "https://foursquare.com/oauth2/authenticate?client_id=";
  private static final String FOURSQUARE_PT2 = "&response_type=token&redirect_uri=https://www.photoshare.example/settings/page/share/share/foursquare";
  private static final String FLICKR_URL = "http://www.photoshare.example/settings/page/share/share/flickr";

  private String executeWebViewWithException() throws Exception {

    String oauth_token = null;
    String oauth_token_secret = null;
    String user_id = null;
    String screen_name = null;

    switch (type) {
      case 5: // flickr

        if (flickrClient == null) {

          // step 1: if this is the first time, generate client & challenge keys

          String keys[] = ObvitroApiV2.getSocialServiceKeys(5);

          // The key pair comes back with the secret first, then the key.
          final String apiKey = keys[1];
          final String sharedSecret = keys[0];

          flickrClient = new Flickr(apiKey, sharedSecret);

          OAuthToken requestToken = flickrClient.getOAuthInterface().getRequestToken(FLICKR_URL);
          // Only the secret is kept; the token itself returns from the web page and arrives
          // through restartFlickr.
          this.requestTokenSecret = requestToken.getOauthTokenSecret();

          URL url = flickrClient.getOAuthInterface().buildAuthenticationUrl(Permission.WRITE, requestToken);

          // return the url for the webview
          return url.toString();
        } else {

          // step 2: after user's response, get all keys and confirmation from Flickr
          OAuthInterface flickr = flickrClient.getOAuthInterface();
          // Needs restartFlickr to have set oauthToken and oauthVerifier on this same instance.
          OAuth auth = flickr.getAccessToken(oauthToken, requestTokenSecret, oauthVerifier);

          final OAuthToken token = auth.getToken();
          final String secret = token.getOauthTokenSecret();
          final String t = token.getOauthToken();

          oauth_token = t;
          oauth_token_secret = secret;

          // step 3: post the keys to ObviTro

          ObvitroApiV2.postOAuthServiceKeys(type, oauth_token, oauth_token_secret, user_id, screen_name, false);

          // step 4: update local user services info

          final User user = auth.getUser();
          final Service service = new Service();
          service.status = "active";
          service.id = user.getId();
          service.nickname = user.getUsername();

          App.the().account().services.flickr = service;
          App.the().account().save();
        }

        break;
      case 6: // foursquare
        // Only restartFourSquare sets accessToken, so a run started by startGetUrl alone builds
        // the URL.
        if (accessToken == null) {

          // step 1: If this is the first time, generate client & challenge keys

          String keys[] = ObvitroApiV2.getSocialServiceKeys(6);

          final String clientId = keys[1];

          return FOURSQUARE_PT1 + clientId + FOURSQUARE_PT2;

        } else {

          // step2: post the keys to ObviTro

          ObvitroApiV2.postOAuthServiceKeys(type, accessToken, null, null, null, false);

          // step3: update local user service info

          final Service service = new Service();
          service.status = "active";
          // no nickname is set for foursquare

          App.the().account().services.foursquare = service;
          App.the().account().save();
        }

        break;
    }

    // Reached after either finishing step, so getResponse is null on those successes.
    return null;
  }
}
