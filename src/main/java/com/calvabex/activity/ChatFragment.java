/*
 * Hosts a chat screen: a WebView shows the conversation page, and an input field's text is posted
 * as JSON to a send endpoint. onActivityCreated wires the field and send button and reads the
 * stored chat user name. It then calls initChatPage, which builds both URLs from the current
 * section's video-chat JSON and calls showChatPage to configure and load the WebView. A network
 * callback registered in onResume and unregistered in onPause keeps isConnected current and
 * reloads the page when a network appears or its link properties change. When no user name is
 * stored, touching the field opens CreateChatUserBottomSheetDialog, which answers through
 * onUsernameCreated or onCancelled.
 */
package com.calvabex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calvabex.database.SectionTable;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.UserPrefs;
import com.calvabex.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acting as the dialog's listener lets a newly created name go straight into chatUserName, so the
 * next send uses it without reading preferences again.
 */
public class ChatFragment extends Fragment implements CreateChatUserBottomSheetDialog.OnCreateChatUserDialogListener {
    private View rootView;
    /**
     * Replaced by the stored preference value in onActivityCreated; an empty or null value is what
     * makes the touch listener ask for a name.
     */
    private String chatUserName = "AcmeTestUser";
    private WebView chatPage;
    private EditText etMessage;
    /**
     * Both stay null if initChatPage fails before building them; showChatPage then loads the
     * built-in error HTML instead of a URL.
     */
    private String chatPageDisplayUrl, chatMsgSendUrl;
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json");
    /**
     * Starts true so sending works before the first network callback arrives; it is written by the
     * network callbacks and read in sendChatMessage.
     */
    private boolean isConnected = true;
    /**
     * Replaced on every onResume, so onPause unregisters only the most recent registration.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chat_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        etMessage = (EditText) rootView.findViewById(R.id.etMessage);
        // Reacts only to the finger lifting off the field. When there is no user name it shows the
        // name dialog and returns true, consuming the touch so the field's own touch handling does
        // not run.
        etMessage.setOnTouchListener((view, motionEvent) -> {
            if(view.getId() == R.id.etMessage && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // chatUserName is read at touch time, so a name set later by onUsernameCreated
                // stops the dialog from appearing on the next touch.
                if(TextUtils.isEmpty(chatUserName)) {
                    CreateChatUserBottomSheetDialog dialog = new CreateChatUserBottomSheetDialog();
                    dialog.setOnCreateChatUserDialogListener(this);
                    dialog.show(getActivity().getSupportFragmentManager(), CreateChatUserBottomSheetDialog.class.getSimpleName());
                    return true;
                }
            }
            return false;
        });
        // Enter and D-pad centre send only on key-down, so the matching key-up is not handled and
        // cannot send a second time.
        etMessage.setOnKeyListener((view, keyCode, keyEvent) -> {
            if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    sendChatMessage();
                    // Return true as we don't want anybody else to handle the event
                    return true;
                }
            }
            return false;
        });

        // The listeners above only read chatUserName when an event fires, so assigning it after
        // installing them still takes effect before any touch.
        chatUserName = UserPrefs.getChatUserName();
        ImageButton btnSend = (ImageButton) rootView.findViewById(R.id.btnSend);
        UIUtils.setAppColor(btnSend);
        btnSend.setOnClickListener(v -> sendChatMessage());
        // initChatPage also sets chatPage through showChatPage, so the WebView exists before
        // onResume first runs.
        initChatPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        startNetworkStatusMonitoring();
        if(chatPage != null) {
            chatPage.reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(networkCallback != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the WebView because network callbacks do not run on the UI thread, and WebView
     * methods must be called there.
     */
    private void reloadChatPage() {
        if(chatPage != null) {
            chatPage.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("ChatFragment", "reloadChatPage()");
                    chatPage.reload();
                }});
        }
    }

    /**
     * onAvailable marks the connection up, reloads the page and clears the input error; onLost and
     * onUnavailable mark it down; onLinkPropertiesChanged reloads. For example, switching Wi-Fi
     * off makes onLost set isConnected false, so sending shows the no-internet error; switching it
     * back on makes onAvailable set it true and clear that error.
     */
    private void startNetworkStatusMonitoring() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    isConnected = true;
                    Log.d("ChatFragment", "NetworkCallback.onAvailable()");
                    reloadChatPage();
                    clearInputFieldError();
                }

                @Override
                public void onLost(Network network) {
                    isConnected = false;
                    Log.d("ChatFragment", "NetworkCallback.onAvailable()");
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    Log.d("ChatFragment", "NetworkCallback.onAvailable()");
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    isConnected = false;
                    Log.d("ChatFragment", "NetworkCallback.onAvailable()");
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                    Log.d("ChatFragment", "NetworkCallback.onLinkPropertiesChanged()");
                    reloadChatPage();
                }
            };
            // Any failure, such as getActivity() returning null after detach, is only printed and
            // leaves isConnected at its last value.
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the two URLs from the section JSON keys message_display_uri and message_send_uri.
     * With display URI D, Firebase instance id I, pubId P and section S, the page URL becomes
     * D?id=I&pubId=P&categoryId=S. The send URL becomes the send URI followed by /P/S/I, with a
     * slash inserted only when the send URI does not already end in one.
     */
    private void initChatPage() {
        try {
            SectionHandler.NewsSection section = SectionHandler.getCurrentSection();
            String videoChatInfo = SectionTable.getInstance().getVideoChatInfo(section.mSectionId);
            JSONObject videoChatJson = new JSONObject(videoChatInfo);
            String displayUri = videoChatJson.getString("message_display_uri");
            String sendUri = videoChatJson.getString("message_send_uri");

            Uri.Builder builder = Uri.parse(displayUri).buildUpon();
            builder.appendQueryParameter("id", FirebaseInstanceId.getInstance().getId());
            builder.appendQueryParameter("pubId", String.valueOf(getResources().getInteger(R.integer.pubId)));
            builder.appendQueryParameter("categoryId", String.valueOf(section.mSectionId));
            builder.build();
            // Uri.Builder.toString() builds the URI itself, so the appended query parameters are
            // present in chatPageDisplayUrl.
            chatPageDisplayUrl = builder.toString();

            StringBuilder chatMsgSendUrlBuilder = new StringBuilder(sendUri);
            // charAt(length-1) throws on an empty send URI; that lands in the catch below like any
            // missing key.
            chatMsgSendUrlBuilder.append(sendUri.charAt(sendUri.length()-1) == '/' ? "" : "/");
            chatMsgSendUrlBuilder.append(getResources().getInteger(R.integer.pubId)).append("/");
            chatMsgSendUrlBuilder.append(section.mSectionId).append("/");
            chatMsgSendUrlBuilder.append(FirebaseInstanceId.getInstance().getId());

            chatMsgSendUrl = chatMsgSendUrlBuilder.toString();
            showChatPage();
        } catch (Exception e1) {
            e1.printStackTrace();
            if(chatPage == null) {
                showChatPage();
            }
        }
    }

    /**
     * Posted to the field because it is called from the network callback, off the UI thread.
     */
    private void clearInputFieldError() {
        etMessage.post(new Runnable() {
            @Override
            public void run() {
                etMessage.setError(null);
            }
        });
    }

    /**
     * Checks connectivity and content, posts the message asynchronously, and clears the field at
     * once without waiting for a reply; only a transport failure puts the text back.
     */
    private void sendChatMessage() {
        if(!isConnected) {
            etMessage.setError(getString(R.string.no_internet_text));
            return;
        }
        String msg = etMessage.getText().toString().trim();
        // A message made only of spaces and line breaks is ignored silently, leaving the field,
        // keyboard and page untouched.
        if(!TextUtils.isEmpty(msg.replaceAll("[ \n\r]", ""))) {
            OkHttpClient client = new OkHttpClient();
            JSONObject bodyJson = new JSONObject();
            try {
                // Sends a body like {"user":"name","message":"hi"}; if chatUserName is null the
                // user key is left out, because org.json's put with a null value removes the name.
                bodyJson.put("user", chatUserName);
                bodyJson.put("message", msg);
                RequestBody body = RequestBody.create(MEDIA_TYPE, bodyJson.toString());
                // The bearer token is Utils.getSHA1Hash of a fixed string, so every request
                // carries the same Authorization value.
                String SHA1BearerToken = Utils.getSHA1Hash("YOUR_VIDEO_API_KEY");
                Request request = new Request.Builder()
                        .url(chatMsgSendUrl)
                        .post(body)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer " + SHA1BearerToken)
                        .addHeader("cache-control", "no-cache")
                        .build();
                // enqueue runs the call on OkHttp's background threads, so the callbacks post back
                // to the field before touching any view.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.w("failure Response", e.getMessage());
                        etMessage.post(new Runnable() {
                            @Override
                            public void run() {
                                etMessage.setText(msg);
                                etMessage.setError(etMessage.getContext().getString(R.string.no_internet_text));
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response body can be consumed only once.
                        String content = null;
                        if(response.body() != null) {
                            content = response.body().string();
                        }
                        if(response.isSuccessful()) {
                            try {
                                new JSONObject(content);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs as soon as the request is queued, even if building it threw above.
            etMessage.setText("");
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0); //hide keyboard
            // Posted so the page is moved to the bottom after the current UI work, showing the
            // newest messages.
            scrollChatPageToBottom();
        }
    }

    /**
     * Configures the WebView once: popups, console logging, settings and link routing. It then
     * loads the chat URL or the error HTML and clears history, so Back does not step through
     * earlier pages.
     */
    private void showChatPage() {
        chatPage = (WebView) rootView.findViewById(R.id.chatPage);
        chatPage.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

         chatPage.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView result = new WebView(view.getContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(result);
                resultMsg.sendToTarget();
                return true;
            }
             @Override
             public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                 // Forwards page console output to logcat.
                 Log.i("onConsoleMessage", consoleMessage.message());
                 return super.onConsoleMessage(consoleMessage);
             }
         });
        WebSettings settings = chatPage.getSettings();
        // Compatibility mode lets an HTTPS page load some HTTP sub-resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        // Every request from this WebView carries the default user agent plus a fixed app suffix.
        settings.setUserAgentString(settings.getUserAgentString() + " Acme-App");
        settings.setDomStorageEnabled(true);
        chatPage.setFocusable(true);
        chatPage.setWebViewClient(new WebViewClient() {
            // These error callbacks only log and then keep WebView's default behaviour.
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // errorResponse.getReasonPhrase() can be used to create a error page
                Log.e("onReceivedHttpError", errorResponse.getReasonPhrase());
                super.onReceivedHttpError(view, request, errorResponse);
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // error.getDescription() can be used to create a error page
                Log.e("onReceivedError", error.getErrorCode() + ": " + error.getDescription());
                super.onReceivedError(view, request, error);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("onReceivedSslError", error.toString());
                // WebView's default handling of an SSL error cancels the load.
                super.onReceivedSslError(view, handler, error);
            }

            // Every branch returns true, so WebView never follows a link on its own. tel: links
            // open the dialler with the number filled in, then the page reloads. mailto: links go
            // to the email intent built by Utils.createEmailIntent. Any other URL is loaded in
            // this same WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        view.reload();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    try {
                        startActivity(Utils.createEmailIntent(url));
                    } catch (Exception e) {
                        // Ignore
                    }
                    return true;
                } else {
                    // Else load url as part of same view
                    chatPage.loadUrl(url);
                    return true;
                }
            }
        });
        if(chatPageDisplayUrl != null) {
            chatPage.loadUrl(chatPageDisplayUrl);
        } else {
            chatPage.loadData("<html><body><h1>Oops! Something went wrong!</h1><p>There was some error while loading the requested page.<br/><br/>Please try again after some time...<br/><br/><b><i>OR</i></b><br/><br/>Go to <b><i>Settings</i></b> page and write to us.</p1></body></html>", "text/html", "utf-8");
        }
        // Clear all history that may have gone on in the view.
        chatPage.clearHistory();
    }

    /**
     * pageDown(true) jumps straight to the bottom of the page instead of scrolling one page;
     * errors are only printed.
     */
    private void scrollChatPageToBottom() {
        chatPage.post(new Runnable() {
            @Override
            public void run() {
                try {
                    chatPage.pageDown(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }});
    }

    @Override
    public void onUsernameCreated(@NonNull String displayMessage) {
        chatUserName = displayMessage;
        Snackbar.make(rootView, "User created: " + displayMessage, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled() {
        try {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "User creation cancelled. You won't be able to send messages.", Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
