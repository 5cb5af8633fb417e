/*
 * Drives CleanStreamingActivity under Robolectric and checks its visible behaviour. Each test
 * builds the activity from an Intent shaped like a caller's and runs it through setup(). It then
 * checks which URL the address field and the GeckoSession end on, how toolbar clicks and the back
 * key move through history, and how picture-in-picture, window insets and the static shared
 * GeckoRuntime behave. shows is the common check: the field text and the session URI must both
 * equal the expected URL.
 */
package com.lanvivex.app;

import static android.view.WindowInsets.Type.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.lanvivex.app.streaming.CleanStreamingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    static final String YT = "https://m.youtube.com", PAGE = "https://www.youtube.com/watch?v=1";

    /** The Intent openCleanStreaming sends. */
    static Intent open(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), CleanStreamingActivity.class).putExtra("extra_url", url);
    }

    static ActivityController<CleanStreamingActivity> build(Intent i) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen when the test inspects it.
        return Robolectric.buildActivity(CleanStreamingActivity.class, i).setup();
    }

    static CleanStreamingActivity start(Intent i) {
        return build(i).get();
    }

    /**
     * Child indices follow the toolbar order asserted in toolbarOpensSitesGoesBackAndCloses: 0
     * back, 1 YT, 2 TW, 3 address, 4 PiP, 5 close.
     */
    static void click(CleanStreamingActivity a, int i) {
        a.toolbar.getChildAt(i).performClick();
    }

    static void shows(CleanStreamingActivity a, String url) {
        // Both sides must match, so a URL that only reaches the field or only the session fails
        // here.
        assertEquals(url, a.urlInput.getText().toString());
        assertEquals(url, a.geckoSession.getCurrentUri());
    }

    static void backKey(CleanStreamingActivity a) {
        // A full press is sent, down and then up, the same pair a real key produces.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensExtraUrlElseViewLinkElseSharedLinkElseYouTube() {
        Uri link = Uri.parse("https://v.example/p");
        // extra_url wins over the VIEW data when both are present.
        shows(start(open(PAGE).setAction(Intent.ACTION_VIEW).setData(link)), PAGE);
        // A blank extra counts as absent, so the VIEW data link is used.
        shows(start(open(" ").setAction(Intent.ACTION_VIEW).setData(link)), link.toString());
        // A VIEW Intent whose data is blank falls back to the YouTube start page.
        shows(start(new Intent(Intent.ACTION_VIEW, Uri.parse(" "))), YT);
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "see https://s.example/x?t=1 or http://t.example");
        // From shared text only the first link is taken, with its query kept; the later http link
        // is ignored.
        shows(start(send), "https://s.example/x?t=1");
        shows(start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "no link")), YT);
    }

    @Test
    public void goActionLoadsTypedTextAsUrlHostOrSearch() {
        CleanStreamingActivity a = start(open(PAGE));
        String[][] cases = {{"  http://h.example/p ", "http://h.example/p"}, {"example.org/live", "https://example.org/live"},
                {"v2.0 lofi & jazz", YT + "/results?search_query=v2.0%20lofi%20%26%20jazz"}};
        for (String[] c : cases) {
            a.urlInput.setText(c[0]);
            a.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
            shows(a, c[1]);
        }
        a.urlInput.setText("other.example");
        // IME_ACTION_DONE loads nothing, so the session stays on the last search URL.
        a.urlInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(cases[2][1], a.geckoSession.getCurrentUri());
    }

    @Test
    public void toolbarOpensSitesGoesBackAndCloses() {
        CleanStreamingActivity a = start(open(PAGE));
        String bar = "";
        // Every toolbar child is cast to TextView, so a child of any other type fails the test
        // with a ClassCastException.
        for (int i = 0; i < a.toolbar.getChildCount(); i++) bar += ((TextView) a.toolbar.getChildAt(i)).getText() + " ";
        // Expected order is the back arrow, two site buttons, the address field showing the start
        // page, PiP and the cross.
        assertEquals("\u2190 YT TW " + PAGE + " PiP \u2715 ", bar);
        click(a, 1);
        shows(a, YT);
        click(a, 2);
        shows(a, "https://m.twitch.tv");
        // The toolbar back button steps from Twitch to YouTube. The back key then reaches PAGE,
        // and a further key press with no history left finishes the activity.
        click(a, 0);
        assertEquals(YT, a.geckoSession.getCurrentUri());
        backKey(a);
        assertEquals(PAGE, a.geckoSession.getCurrentUri());
        assertFalse(a.isFinishing());
        backKey(a);
        assertTrue(a.isFinishing());
        CleanStreamingActivity b = start(open(PAGE));
        click(b, 1);
        // On a fresh activity the close button finishes it even though it still has history.
        click(b, 5);
        assertTrue(b.isFinishing());
    }

    @Test
    public void pictureInPictureHidesToolbarUntilItEnds() {
        CleanStreamingActivity a = start(open(PAGE));
        click(a, 4);
        assertTrue(a.isInPictureInPictureMode());
        // The mode-change callback is called by hand with true and then false, to check that the
        // toolbar hides and comes back.
        a.onPictureInPictureModeChanged(true, null);
        assertEquals(View.GONE, a.toolbar.getVisibility());
        a.onPictureInPictureModeChanged(false, null);
        assertEquals(View.VISIBLE, a.toolbar.getVisibility());
        // userLeaving() alone, with no PiP click, also puts the activity into picture-in-picture.
        assertTrue(build(open(PAGE)).userLeaving().get().isInPictureInPictureMode());
    }

    @Test
    public void newIntentLoadsItsUrlElseKeepsPage() {
        ActivityController<CleanStreamingActivity> c = build(open(PAGE));
        c.newIntent(open("https://n.example/"));
        shows(c.get(), "https://n.example/");
        // A MAIN Intent without a URL leaves the current page as it is.
        c.newIntent(new Intent(Intent.ACTION_MAIN));
        shows(c.get(), "https://n.example/");
    }

    @Test
    public void rootIsPaddedBySystemBars() {
        CleanStreamingActivity a = start(open(PAGE));
        View root = (View) a.toolbar.getParent();
        // Status bars give top 24 and navigation bars give 10, 12 and 48, while the IME asks for
        // 300 at the bottom. The expected padding 10 24 12 48 takes both bar insets but ignores
        // the IME.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(statusBars(), Insets.of(0, 24, 0, 0))
                .setInsets(navigationBars(), Insets.of(10, 0, 12, 48))
                .setInsets(ime(), Insets.of(0, 0, 0, 300)).build());
        assertEquals("10 24 12 48", root.getPaddingLeft() + " " + root.getPaddingTop() + " " + root.getPaddingRight() + " " + root.getPaddingBottom());
    }

    @Test
    public void oneRuntimeWithBuiltInExtensionServesEveryScreen() throws Exception {
        // Clears the static runtime so the next start must create it.
        CleanStreamingActivity.runtime = null;
        start(open(PAGE));
        GeckoRuntime r = CleanStreamingActivity.runtime;
        // The extension is looked up by its id and must report its name.
        assertEquals("LanviVex Shield", r.getWebExtensionController().getInstalled().get("lanvivex-shield@lanvivex.app").getString("name"));
        start(open(PAGE));
        // A second activity reuses the runtime rather than making another.
        assertSame(r, CleanStreamingActivity.runtime);
    }

    @Test
    public void sessionStaysActiveOnPauseAndClosesOnDestroy() {
        ActivityController<CleanStreamingActivity> c = build(open(PAGE));
        GeckoSession s = c.get().geckoSession;
        assertSame(s, c.get().geckoView.getSession());
        // A second activity is opened first so the check at the end shows destroying one closes
        // only its own session.
        CleanStreamingActivity b = start(open(PAGE));
        c.pause();
        // After pause the session stays open and active.
        assertTrue(s.isOpen() && s.isActive());
        c.stop().destroy();
        assertFalse(s.isOpen());
        assertTrue(b.geckoSession.isOpen());
    }
}
