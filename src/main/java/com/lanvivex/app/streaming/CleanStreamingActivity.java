/*
 * Builds a full-screen browser for streaming sites in code, with no layout file. A toolbar holds
 * back, YT, TW, a URL field, PiP and close buttons, and a GeckoView fills the rest of the screen.
 * All instances share one GeckoRuntime, which is created the first time it is needed, with content
 * blocking and a built-in extension from the app's assets. Each activity opens its own
 * GeckoSession. The start URL comes from the launching intent, with mobile YouTube as the
 * fallback. When the user leaves the app, the activity tries to enter picture-in-picture.
 */
package com.lanvivex.app.streaming;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Rational;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.geckoview.ContentBlocking;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoRuntimeSettings;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSessionSettings;
import org.mozilla.geckoview.GeckoView;

import unnamed.ActionCallback;
import unnamed.ActionClickListener;
import unnamed.BaseActivity;
import unnamed.ContextListener;
import unnamed.EditorActionHandler;
import unnamed.FilterListManager;
import unnamed.InsetsListener;
import unnamed.Lock;
import unnamed.MatchResultHolder;
import unnamed.NavigationListener;
import unnamed.SavedStateProviderImpl;
import unnamed.Strings;
import unnamed.ToolbarClickListener;
import unnamed.ViewCompatHelper;

public final class CleanStreamingActivity extends BaseActivity {
   // The Gecko runtime is shared by all instances and created once.
   public static volatile GeckoRuntime runtime;
   /**
    * Guards the one-time creation of runtime. Because runtime is volatile, other threads see it
    * only once it has been fully built.
    */
   public static final Lock runtimeLock = new Lock();
   public GeckoSession geckoSession;
   public GeckoView geckoView;
   public LinearLayout toolbar;
   public EditText urlInput;
   /**
    * onBackPressed reads this to choose between going back in the page history and the default
    * back action.
    */
   public boolean canGoBack;

   public CleanStreamingActivity() {
      getSavedStateRegistry().registerSavedStateProvider("androidx:appcompat", new SavedStateProviderImpl(this));
      addOnContextAvailableListener(new ContextListener(this));
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FilterListManager.init(this);
      LinearLayout root = new LinearLayout(this);
      root.setOrientation(LinearLayout.VERTICAL);
      root.setBackgroundColor(Color.parseColor("#0B0F19"));
      root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      LinearLayout bar = new LinearLayout(this);
      bar.setOrientation(LinearLayout.HORIZONTAL);
      bar.setGravity(Gravity.CENTER_VERTICAL);
      bar.setBackgroundColor(Color.parseColor("#121827"));
      bar.setPadding(16, 20, 16, 16);
      EditText input = new EditText(this);
      input.setHint("YouTube, Twitch oder URL...");
      input.setHintTextColor(Color.parseColor("#94A3B8"));
      input.setTextColor(Color.WHITE);
      input.setBackgroundColor(Color.parseColor("#182136"));
      input.setPadding(20, 14, 20, 14);
      input.setSingleLine(true);
      input.setImeOptions(EditorInfo.IME_ACTION_GO);
      input.setTextSize(13.0F);
      // A width of 0 with weight 1 lets the field take all the toolbar width that the fixed-size
      // buttons leave free.
      ViewGroup.MarginLayoutParams inputParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
      inputParams.setMargins(6, 0, 6, 0);
      input.setLayoutParams(inputParams);
      input.setOnEditorActionListener(new EditorActionHandler(this, input));
      this.urlInput = input;
      // Each ToolbarClickListener gets this activity and an index from 0 to 4, one per button, in
      // left-to-right order.
      bar.addView(createButton(this, "\u2190", "#1E293B", new ToolbarClickListener(this, 0)));
      bar.addView(createButton(this, "YT", "#DC2626", new ToolbarClickListener(this, 1)));
      bar.addView(createButton(this, "TW", "#7C3AED", new ToolbarClickListener(this, 2)));
      bar.addView(this.urlInput);
      bar.addView(createButton(this, "PiP", "#6366F1", new ToolbarClickListener(this, 3)));
      bar.addView(createButton(this, "\u2715", "#1E293B", new ToolbarClickListener(this, 4)));
      this.toolbar = bar;
      GeckoView view = new GeckoView(this);
      // A height of 0 with weight 1 gives the GeckoView all the vertical space below the toolbar.
      view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
      this.geckoView = view;
      root.addView(this.toolbar);
      root.addView(this.geckoView);
      this.setContentView(root);
      InsetsListener insetsListener = new InsetsListener(this, root);
      ViewCompatHelper.setOnApplyWindowInsetsListener(root, insetsListener);
      // Double-checked locking. The unlocked read skips the lock once a runtime exists. The second
      // read, under the lock, stops two activities created at the same time from each building a
      // runtime. runtime is assigned only after the extension is registered.
      GeckoRuntime geckoRuntime = runtime;
      if (geckoRuntime == null) {
         synchronized (runtimeLock) {
            geckoRuntime = runtime;
            if (geckoRuntime == null) {
               // These settings apply only when the runtime is built, which happens once per
               // process, so any later activity reuses the first configuration.
               ContentBlocking.Settings contentBlockingSettings = new ContentBlocking.Settings.Builder().antiTracking(302)
                     .safeBrowsing(31744).cookieBehavior(1).enhancedTrackingProtectionLevel(2).build();
               GeckoRuntimeSettings runtimeSettings = new GeckoRuntimeSettings.Builder().contentBlocking(contentBlockingSettings)
                     .javaScriptEnabled(true).automaticFontSizeAdjustment(true).build();
               // The application context is used so the shared runtime does not keep this activity
               // alive after it is destroyed.
               geckoRuntime = GeckoRuntime.create(this.getApplicationContext(), runtimeSettings);
               geckoRuntime.getWebExtensionController()
                     .ensureBuiltIn("resource://android/assets/lanvivex_extension/", "lanvivex-shield@lanvivex.app");
               runtime = geckoRuntime;
            }
         }
      }

      // suspendMediaWhenInactive(false) lets media keep playing when the session is inactive, as
      // it can be in picture-in-picture.
      GeckoSessionSettings sessionSettings = new GeckoSessionSettings.Builder().useTrackingProtection(true).userAgentMode(0)
            .suspendMediaWhenInactive(false).build();
      this.geckoSession = new GeckoSession(sessionSettings);
      this.geckoSession.setNavigationDelegate(new NavigationListener(this));
      // The session is opened on the shared runtime before it is attached to the view and given
      // its first URL.
      this.geckoSession.open(geckoRuntime);
      this.geckoView.setSession(this.geckoSession);
      String startUrl = extractUrl(this.getIntent());
      this.loadUrl(startUrl != null ? startUrl : "https://m.youtube.com");
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // setIntent makes later getIntent calls return this intent. If the intent carries no URL,
      // the current page stays loaded.
      this.setIntent(intent);
      String newUrl = extractUrl(intent);
      if (newUrl != null) {
         this.loadUrl(newUrl);
      }
   }

   public final void loadUrl(String input) {
      String target = Strings.trim(input).toString();
      if (!target.startsWith("http://") && !target.startsWith("https://")) {
         // Host-like input becomes a URL, anything else a YouTube search.
         if (Strings.contains(target, ".") && !Strings.contains(target, " ")) {
            target = "https://" + target;
         } else {
            target = "https://m.youtube.com/results?search_query=" + Uri.encode(target);
         }
      }

      // The field shows the normalised URL rather than the text the user typed.
      this.urlInput.setText(target);
      this.geckoSession.loadUri(target);
   }

   /**
    * Returns the first non-blank source, checked in this order: the extra_url extra, the data of a
    * VIEW intent, then the first http(s) link in the TEXT extra of a SEND intent. Returns null for
    * a null intent or when no source yields a value.
    */
   public static String extractUrl(Intent intent) {
      if (intent != null) {
         String extraUrl = intent.getStringExtra("extra_url");
         if (extraUrl != null) {
            if (Strings.isBlank(extraUrl)) {
               extraUrl = null;
            }
            if (extraUrl != null) {
               return extraUrl;
            }
         }

         if ("android.intent.action.VIEW".equals(intent.getAction())) {
            String dataString = intent.getDataString();
            if (dataString != null) {
               if (Strings.isBlank(dataString)) {
                  dataString = null;
               }
               if (dataString != null) {
                  return dataString;
               }
            }
         }

         if ("android.intent.action.SEND".equals(intent.getAction())) {
            String sharedText = intent.getStringExtra("android.intent.extra.TEXT");
            if (sharedText != null) {
               Pattern pattern = Pattern.compile("https?://[^\\s]+");
               Matcher matcher = pattern.matcher(sharedText);
               MatchResultHolder match;
               if (!matcher.find(0)) {
                  match = null;
               } else {
                  match = new MatchResultHolder(matcher, sharedText);
               }
               if (match != null) {
                  return match.matcher.group();
               }
            }
         }
      }

      return null;
   }

   @Override
   public final void onBackPressed() {
      // Navigates back inside the page while history allows it, and only otherwise falls back to
      // the activity's default back behaviour.
      if (this.canGoBack) {
         this.geckoSession.goBack();
         return;
      }
      super.onBackPressed();
   }

   @Override
   public final void onDestroy() {
      // Only this activity's session is closed; the shared runtime stays available for later
      // instances.
      this.geckoSession.close();
      super.onDestroy();
   }

   @Override
   public final void onPause() {
      super.onPause();
      // The session is kept active while the activity is paused, which is the state
      // picture-in-picture leaves it in, so the page keeps running.
      this.geckoSession.setActive(true);
   }

   @Override
   public final void onUserLeaveHint() {
      super.onUserLeaveHint();
      // Requests a 16:9 window. enterPictureInPictureMode throws when picture-in-picture is
      // unavailable, and that failure is ignored so leaving the app still works.
      PictureInPictureParams params = new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).build();
      try {
         this.enterPictureInPictureMode(params);
      } catch (Exception ignored) {
      }
   }

   @Override
   public final void onPictureInPictureModeChanged(boolean isInPiPMode, Configuration newConfig) {
      super.onPictureInPictureModeChanged(isInPiPMode, newConfig);
      // The toolbar is hidden in picture-in-picture so the video fills the window.
      this.toolbar.setVisibility(isInPiPMode ? View.GONE : View.VISIBLE);
   }

   /**
    * Clearing all minimum sizes lets each button shrink to its label plus padding, so that five
    * buttons fit beside the URL field. Padding and margins are raw pixels.
    */
   public static final Button createButton(CleanStreamingActivity activity, String label, String color, ActionCallback action) {
      Button button = new Button(activity);
      button.setText(label);
      button.setTextSize(11.5F);
      button.setAllCaps(false);
      button.setMinWidth(0);
      button.setMinimumWidth(0);
      button.setMinHeight(0);
      button.setMinimumHeight(0);
      button.setTextColor(Color.WHITE);
      button.setBackgroundColor(Color.parseColor(color));
      button.setPadding(18, 12, 18, 12);
      ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMargins(4, 0, 4, 0);
      button.setLayoutParams(params);
      button.setOnClickListener(new ActionClickListener(action));
      return button;
   }
}
