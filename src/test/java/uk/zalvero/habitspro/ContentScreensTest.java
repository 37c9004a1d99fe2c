/*
 * Runs the content list and detail screens against a real local HTTP server fed from a temporary
 * JSON file. The tests check that only items whose platforms include android are listed, that
 * tapping a row passes the item's fields on, and that the detail screen loads the item and opens
 * its link. The endpoint reaches the activity through the content.endpoint system property, set
 * before each launch and cleared after each test. Because the fetch finishes asynchronously, the
 * launch helper waits for a log entry under the api.content tag before the views are checked.
 */
package uk.zalvero.habitspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * A fresh server is started before each test and stopped after it.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Three items are written; "Web only" lists only web, so the android screen should skip
        // it.
        Path file = Files.createTempFile("content", ".json");
        Files.write(file, ("["
                + item("Streaks", "Why streaks work", "[\"android\",\"ios\"]") + ","
                + item("Web only", "Not for phones", "[\"web\"]") + ","
                + item("Habits", "Small steps", "[\"android\"]") + "]").getBytes("UTF-8"));
        // Port 0 lets the system choose a free port; endpoint() reads back the port it got.
        server = ContentServer.start(0, file);
    }

    /**
     * Builds one JSON object by plain concatenation with no escaping, so arguments must not
     * contain quotes or backslashes. The uri and link embed the title, so each item's values are
     * distinct.
     */
    private static String item(String title, String description, String platforms) {
        return "{\"title\":\"" + title + "\",\"shortDescription\":\"" + description
                + "\",\"uri\":\"http://127.0.0.1/" + title + "\",\"link\":\"http://127.0.0.1/buy/" + title
                + "\",\"linkName\":\"Get " + title + "\",\"platforms\":" + platforms + "}";
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property keeps one test's endpoint from reaching the next.
        System.clearProperty("content.endpoint");
    }

    /** Starts ContentActivity against the given endpoint and idles until the callback has run. */
    private ContentActivity startContent(String endpoint) throws InterruptedException {
        System.setProperty("content.endpoint", endpoint);
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // Polls up to 200 times at 25 ms, about 5 seconds, idling the main looper between sleeps
        // so the posted callback can run. It stops as soon as an api.content log appears.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("api.content").isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one log entry is expected, meaning the callback ran once for this launch.
        assertEquals(1, ShadowLog.getLogsForTag("api.content").size());
        return activity;
    }

    private String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void listsAndroidItemsAndOpensTappedOne() throws Exception {
        ContentActivity activity = startContent(endpoint());
        ListView list = (ListView) activity.findViewById(R.id.content_list_view);
        // Two of the three items carry android.
        assertEquals(2, list.getAdapter().getCount());
        String[][] expected = {{"Streaks", "Why streaks work"}, {"Habits", "Small steps"}};
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.item_description)).getText().toString());
        }

        // Position 1 is Habits, the second android item in file order.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewContentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Habits", started.getStringExtra("title"));
        assertEquals("http://127.0.0.1/Habits", started.getStringExtra("uri"));
        assertEquals("http://127.0.0.1/buy/Habits", started.getStringExtra("link"));
        assertEquals("Get Habits", started.getStringExtra("linkName"));
    }

    @Test
    public void failingServerLeavesListEmpty() throws Exception {
        // The /missing prefix keeps the request off /content, the one path the server answers, so
        // it gets a 404. The callback still logs once, but no rows are added.
        ContentActivity activity = startContent(endpoint() + "/missing");
        ListView list = (ListView) activity.findViewById(R.id.content_list_view);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void viewContentShowsItemAndOpensLink() {
        Intent intent = new Intent()
                .putExtra("title", "Habits")
                .putExtra("uri", "http://127.0.0.1/Habits")
                .putExtra("link", "http://127.0.0.1/buy/Habits")
                .putExtra("linkName", "Get Habits");
        // The detail screen is built from intent extras alone and needs no server.
        ViewContentActivity activity = Robolectric.buildActivity(ViewContentActivity.class, intent).setup().get();

        assertEquals("Habits", activity.getTitle().toString());
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1/Habits", shadowOf(webView).getLastLoadedUrl());
        Button button = (Button) activity.findViewById(R.id.link_button);
        assertEquals("Get Habits", button.getText().toString());

        // The link button opens the link through ACTION_VIEW, not inside the WebView.
        assertTrue(button.performClick());
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/buy/Habits"), browse.getData());
    }
}
