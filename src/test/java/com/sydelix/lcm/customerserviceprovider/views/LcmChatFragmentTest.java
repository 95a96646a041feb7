/*
 * Robolectric tests that drive LcmChatFragment against a local CustomerServiceServer, checking
 * both what the chat list shows and what the server stores. setUp reserves a free port and builds
 * the server without starting it, and each test starts it only when its scenario needs a reachable
 * server. showCS hosts the fragment in a bare Activity pointed at that port. Replies arrive
 * asynchronously, so assertions go through waitFor, which keeps idling the main looper until a
 * Callable such as count or status holds. tearDown takes any opened activity through pause, stop
 * and destroy before stopping the server.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lormetra.bleach.lcm.GameBridgeTest;
import com.lormetra.bleach.lcm.MainActivity;
import com.sdk.common.SDKManager;
import com.sydelix.lcm.common.NetworkUtils;
import com.sydelix.lcm.customerserviceprovider.beans.ChatBean;
import com.sydelix.lcm.customerserviceprovider.ui.MessageListView;
import com.sydelix.lcm.customerserviceprovider.utils.Res;
import com.sydelix.lcm.sdk.LCMCustomerServiceActivity;
import com.sydelix.lcm.tracking.lib.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.CustomerServiceServer;

@RunWith(RobolectricTestRunner.class)
public class LcmChatFragmentTest {
    /**
     * Local chat server for the test; it is replaced in the Google CS test, and tearDown stops
     * whichever instance is held here.
     */
    private CustomerServiceServer server;
    private int port;
    /**
     * Null means no activity was opened, or it was already destroyed, so tearDown has nothing to
     * take down.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private LcmChatFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed at once so the server can
        // bind that port.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        // The server is not started here; failedSendIsResentOnceServerIsBack depends on the first
        // send finding no server.
        server = new CustomerServiceServer(port);
    }

    @After
    public void tearDown() {
        // Runs the remaining lifecycle so the fragment's destroy path executes before the server
        // goes away.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Opens the chat as the customer-service screen does; the manifest's domain with this test's server port. */
    private void showCS() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // For example, a manifest domain ending in ":8091" with a chosen port of 40123 becomes one
        // ending in ":40123"; a domain without ":8091" is used unchanged.
        String domain = SystemUtils.getMetadataKey(activity, "lcm.cs.domain").replace(":8091", ":" + port);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, LcmChatFragment.newInstance(domain)).commit();
        // The commit is only posted, so the looper must run before findFragmentById can see the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (LcmChatFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Polls the condition every 20 ms and idles the main looper between checks, so results posted
     * back to the main thread get delivered; it fails with "timed out" once the deadline has
     * passed and the condition is still false.
     */
    private void waitFor(long millis, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Looks up the id by resource name, so the tests need no generated R constants.
     */
    private <T extends View> T view(String name) {
        return activity.findViewById(Res.getId(activity, name));
    }

    private ListView list() {
        return ((MessageListView) view("chat_msg_list")).getListView();
    }

    private ChatBean.ChatListBean item(int i) {
        return (ChatBean.ChatListBean) list().getAdapter().getItem(i);
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so the row reflects the item's
     * current state even before the ListView lays itself out.
     */
    private View row(int i, String name) {
        return list().getAdapter().getView(i, null, list()).findViewById(Res.getId(activity, name));
    }

    private Callable<Boolean> count(final int n) {
        return () -> list().getAdapter().getCount() == n;
    }

    /**
     * In these tests a status of 0 means sent, 1 sending and 2 failed, as the assertions on the
     * sending and fail icons show.
     */
    private Callable<Boolean> status(final int i, final int status) {
        return () -> item(i).getStatus() == status;
    }

    private void send(String text) {
        ((EditText) view("content")).setText(text);
        view("send").performClick();
    }

    /** Twelve customer-service messages; the gaps between ids 3..6 are 300, 600 and 601 s. */
    private void history() {
        // The base lies 100000 s in the past, so every message is older than anything the tests
        // send.
        long t = System.currentTimeMillis() / 1000 - 100000;
        long[] at = {0, 300, 600, 1200, 1801, 1811, 1821, 1831, 1841, 1851, 1861, 1871};
        for (int i = 0; i < at.length; i++) {
            server.add(1, 0, "m" + (i + 1), t + at[i]);
        }
    }

    @Test
    public void showGoogleCsOpensTheChatScreenOnTheManifestsServerAndBackClosesIt() throws Exception {
        // This path uses the manifest's domain without the port swap, so the server has to listen
        // on 8091 itself.
        server = new CustomerServiceServer(8091);
        server.start();
        server.add(1, 0, "hello", System.currentTimeMillis() / 1000);
        // Clears the NetworkUtils singleton so it is built again under the Wi-Fi state that onWifi
        // sets.
        ReflectionHelpers.setStaticField(NetworkUtils.class, "mInstance", null);
        GameBridgeTest.onWifi();
        MainActivity game = GameBridgeTest.startGame();
        SDKManager.getInstance().Init();
        String user = SDKManager.getInstance().GetAccountId();
        SDKManager.getInstance().ShowGoogleCS();
        // ShowGoogleCS only records a start request; the captured Intent is replayed into the real
        // customer-service activity.
        Intent opened = shadowOf(game).getNextStartedActivity();
        controller = Robolectric.buildActivity(LCMCustomerServiceActivity.class, opened).setup();
        activity = controller.get();
        fragment = (LcmChatFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        waitFor(5000, count(1));
        assertEquals("hello", item(0).getContent());
        assertEquals(Res.getString(activity, "customer_service"), activity.getTitle().toString());
        send("where is my order?");
        // Index 1 because the greeting "hello" sits at index 0.
        waitFor(5000, status(1, 0));
        assertEquals("where is my order?", server.list(Long.MAX_VALUE, -10).get(1).content);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Already destroyed here, so the field is cleared to keep tearDown from destroying it a
        // second time.
        controller = null;
        // The polling timer must be released once the screen is destroyed.
        assertNull(ReflectionHelpers.getField(fragment, "timer"));
        // Closing the chat must leave the game activity, its content area and the signed-in
        // account as they were.
        assertFalse(game.isFinishing());
        assertNull(game.getFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(user, SDKManager.getInstance().GetAccountId());
    }

    @Test
    public void openShowsNewestPageOldestFirstAtBottomWithTimeLabels() throws Exception {
        history();
        server.start();
        showCS();
        assertEquals("Customer Service", activity.getTitle().toString());
        // The newest page holds ten messages, m3 to m12, in oldest-first order.
        waitFor(10000, count(10));
        assertEquals("m3", item(0).getContent());
        assertEquals("m12", item(9).getContent());
        // Labels follow the gaps: row 0 (m3) shows one as the first row, m4 comes 600 s after m3
        // and shows none, m5 comes 601 s after m4 and shows one, and m6 comes 10 s after m5 and
        // shows none, so a label appears only after a gap over 600 s.
        assertEquals(View.VISIBLE, row(0, "chat_item_time").getVisibility());
        assertEquals(View.GONE, row(1, "chat_item_time").getVisibility());
        assertEquals(View.VISIBLE, row(2, "chat_item_time").getVisibility());
        assertEquals(View.GONE, row(3, "chat_item_time").getVisibility());
        // The last row being visible means the list opened scrolled to the bottom.
        assertEquals(9, list().getLastVisiblePosition());

        // The same fragment's view made again keeps the page it holds, with no second copy.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        MessageListView listView = view("chat_msg_list");
        // Attaching again may start a refresh, so the count is taken only after it ends.
        waitFor(10000, () -> !listView.isRefreshing());
        assertEquals(10, list().getAdapter().getCount());
    }

    @Test
    public void pullDownLoadsOlderPageThenNothingMore() throws Exception {
        history();
        server.start();
        showCS();
        waitFor(10000, count(10));
        MessageListView listView = view("chat_msg_list");
        // what SwipeRefreshLayout calls when the list is pulled down
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(listView, "mListener");
        // The first pull prepends the two older messages m1 and m2 above m3.
        pull.onRefresh();
        waitFor(10000, count(12));
        assertEquals("m1", item(0).getContent());
        assertEquals("m3", item(2).getContent());
        assertFalse(listView.isRefreshing());

        // With nothing older left, a second pull still shows the spinner, then clears it without
        // adding rows.
        pull.onRefresh();
        assertTrue(listView.isRefreshing());
        waitFor(10000, () -> !listView.isRefreshing());
        assertEquals(12, list().getAdapter().getCount());
    }

    @Test
    public void sendTextShowsSendingThenSentAndRefusesBlank() throws Exception {
        server.start();
        showCS();
        send("hello");
        // The message appears with the sending icon and the input is cleared before the server has
        // replied.
        assertEquals("hello", item(0).getContent());
        assertEquals(View.VISIBLE, row(0, "chat_item_sending").getVisibility());
        assertEquals("", ((EditText) view("content")).getText().toString());
        waitFor(10000, status(0, 0));
        CustomerServiceServer.Message stored = server.list(Long.MAX_VALUE, -10).get(0);
        // Once sent, the local item takes the id and timestamp the server stored.
        assertEquals(stored.id, item(0).getId());
        assertEquals(stored.timeStamp, item(0).getTimeStamp());
        assertEquals(View.GONE, row(0, "chat_item_sending").getVisibility());
        assertEquals(View.GONE, row(0, "chat_item_fail").getVisibility());

        // Input made only of spaces or only of newlines counts as blank and is refused with a
        // toast.
        for (String blank : new String[]{"   ", "\n\n"}) {
            ShadowToast.reset();
            send(blank);
            assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        }
        // Lets any posted work finish, so the counts prove nothing was added or sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(1, server.list(Long.MAX_VALUE, -10).size());
    }

    @Test
    public void failedSendIsResentOnceServerIsBack() throws Exception {
        // The server was never started, so this send has to fail.
        showCS();
        send("anyone there?");
        waitFor(10000, status(0, 2));
        assertEquals(View.VISIBLE, row(0, "chat_item_fail").getVisibility());
        // A failed send must not leave the pull-to-refresh spinner running.
        assertFalse(((MessageListView) view("chat_msg_list")).isRefreshing());

        server.start();
        // Clicking the fail icon resends the message and moves it straight back to sending, before
        // any reply.
        row(0, "chat_item_fail").performClick();
        assertEquals(1, item(0).getStatus());
        waitFor(10000, status(0, 0));
        // Exactly one copy is stored, since the first attempt never reached the server.
        assertEquals(1, server.list(Long.MAX_VALUE, -10).size());
        assertEquals("anyone there?", server.list(Long.MAX_VALUE, -10).get(0).content);
    }

    @Test
    public void imageResultIsCompressedUploadedAndShown() throws Exception {
        server.start();
        showCS();
        File photo = new File(activity.getCacheDir(), "photo.png");
        // A 1600 x 1600 PNG is written to the cache and handed over as if the image picker had
        // returned it.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // 111 is the request code this test sends back for the picked image, with the file path
        // under "imagePath".
        fragment.onActivityResult(111, Activity.RESULT_OK, new Intent().putExtra("imagePath", photo.getPath()));
        waitFor(10000, () -> list().getAdapter().getCount() == 1 && item(0).getStatus() == 0);
        // The item's content is the name the server keeps the uploaded image under.
        byte[] uploaded = server.image(item(0).getContent());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, options);
        // The first two bytes FF D8 are the JPEG start-of-image marker, so the PNG was re-encoded
        // as JPEG before upload.
        assertEquals(0xFFD8, (uploaded[0] & 0xFF) << 8 | uploaded[1] & 0xFF);
        // Only the bounds are decoded; 800 is half of the 1600 px source width.
        assertEquals(800, options.outWidth);
        assertNotNull(((ImageView) row(0, "chat_item_image")).getDrawable());

        // A result with no "imagePath" extra is refused with a toast and adds no item.
        fragment.onActivityResult(111, Activity.RESULT_OK, new Intent());
        assertEquals("ImagePath is null", ShadowToast.getTextOfLatestToast());

        // Clicking the image button here starts no activity and leaves the list at its one item.
        view("send_image").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void pollEveryTenSecondsAddsNewMessagesWithoutDuplicates() throws Exception {
        server.start();
        showCS();
        send("hi");
        waitFor(10000, status(0, 0));
        // A reply added on the server side is only picked up by the fragment's periodic fetch.
        server.add(1, 0, "how can we help?", System.currentTimeMillis() / 1000);
        // the fragment's own Timer fetches 10 s after onResume
        waitFor(20000, count(2));
        // The sent message keeps its place and is not shown a second time or flagged as an offline
        // message.
        assertEquals("hi", item(0).getContent());
        assertFalse(item(0).isOfflineMessage());
        assertEquals("how can we help?", item(1).getContent());

        send("my gems did not arrive");
        waitFor(10000, status(2, 0));
        server.add(1, 0, "we will look into it", System.currentTimeMillis() / 1000);
        // The second round checks that later polls add only the new reply.
        waitFor(20000, count(4));
        assertEquals("my gems did not arrive", item(2).getContent());
        assertFalse(item(2).isOfflineMessage());
        assertEquals("we will look into it", item(3).getContent());
    }
}
