/*
 * Drives ChatActivity under Robolectric for one logged-in user and vendor "1", checking text
 * messages and picture attachments. Each test starts from Backend.fresh and logIn, opens the chat
 * with that user's id, and waits for pending replies after each step and again after the test.
 * Outcomes are checked twice: in the on-screen message list, and in the conversation that CHAT_URL
 * returns for the same user and vendor. Picture tests install DeviceImages before the chat opens,
 * and the picker then lists those files.
 */
package com.torrorex.aromatus;

import static com.torrorex.aromatus.Backend.click;
import static com.torrorex.aromatus.Backend.row;
import static com.torrorex.aromatus.Backend.text;
import static com.torrorex.aromatus.Backend.type;
import static com.torrorex.aromatus.Backend.waitForReplies;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.torrorex.aromatus.utils.StringConstants;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Id returned by logIn before each test. The chat intent and conversation() both use it, so
     * the screen and the backend query refer to the same user.
     */
    private String uid;

    @Before
    public void backend() throws Exception {
        Backend.fresh();
        uid = Backend.logIn("Mona", "mona@example.com");
    }

    @After
    public void replies() {
        // Waits for outstanding requests after each test, so a late reply from one test is not
        // handled during the next.
        Backend.waitForReplies();
    }

    private ChatActivity openChat() {
        // Vendor "1" matches the vendor_id used by conversation() and by the seeding post, so all
        // of them address one conversation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("user_id", uid).putExtra("vendor_id", "1");
        // setup() runs create, start and resume, so loading has begun and waitForReplies then lets
        // its reply fill the list.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitForReplies();
        return chat;
    }

    private static RecyclerView messages(ChatActivity chat) {
        return chat.findViewById(R.id.recycler_view);
    }

    /** The conversation as the stand-in keeps it. */
    private JSONObject conversation() {
        return Backend.post(StringConstants.CHAT_URL, "user_id", uid, "vendor_id", "1");
    }

    private static View pictures() {
        // The picture picker is shown as a dialog. Its content view holds images_recyclerview and
        // the select and send buttons.
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    private static View picture(int position) {
        // Positions count from 0 in the picker grid, the same index DeviceImages uses for its
        // files, which is why picture(1) is compared with DeviceImages.file(1).
        return row(pictures().findViewById(R.id.images_recyclerview), position);
    }

    @Test
    public void openingTheChatLoadsTheConversation() {
        // Seeds one user message before the activity exists, so the single row can only come from
        // loading the conversation.
        Backend.post(StringConstants.CHAT_URL, "user_id", uid, "vendor_id", "1", "message", "Hello", "sent_by", "user");
        ChatActivity chat = openChat();
        assertEquals(1, messages(chat).getAdapter().getItemCount());
        View first = row(messages(chat), 0);
        assertEquals("Hello", text(first, R.id.usermsg_txt));
        // A message sent by the user hides the client layout in its row.
        assertEquals(View.GONE, first.findViewById(R.id.clientlayout).getVisibility());
    }

    @Test
    public void aTextIsSentAndTheFieldClearedButAnEmptyFieldSendsNothing() {
        ChatActivity chat = openChat();
        type(chat, R.id.editText, "Is Royal Oud in stock?");
        click(chat, R.id.msg_submitbtn);
        waitForReplies();
        assertEquals("Is Royal Oud in stock?", text(row(messages(chat), 0), R.id.usermsg_txt));
        // The input field is emptied after a successful send.
        assertEquals("", text(chat, R.id.editText));

        // Whitespace only: after waiting, the list still holds just the one earlier message, so
        // nothing was sent.
        type(chat, R.id.editText, "   ");
        click(chat, R.id.msg_submitbtn);
        waitForReplies();
        assertEquals(1, messages(chat).getAdapter().getItemCount());
    }

    @Test
    public void attachingSendsTheTappedPictureOnceStorageIsAllowed() throws Exception {
        DeviceImages.install(3);
        ChatActivity chat = openChat();
        click(chat, R.id.attachbtn);
        // The first tap only requests storage access. The grant is then applied on the shadow
        // application and the result delivered by hand, because Robolectric shows no system
        // prompt.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.onRequestPermissionsResult(ChatActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the picker lists all three installed pictures.
        assertEquals(3, ((RecyclerView) pictures().findViewById(R.id.images_recyclerview)).getAdapter().getItemCount());

        // A single tap on the second picture sends it at once, without the select mode used in the
        // next test.
        click(picture(1), R.id.itemgrid);
        waitForReplies();
        View sent = row(messages(chat), 0);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.userimgmsg_layout).getVisibility());
        JSONObject stored = conversation();
        // The address is the conversation's images_path, a slash, and the first stored message's
        // file name. Downloading it must give exactly the bytes of DeviceImages file 1.
        String url = stored.optString("images_path") + "/" + stored.optJSONArray("chat_data").optJSONObject(0).optString("file");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(DeviceImages.file(1).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void severalTickedPicturesAreSentUpToTen() throws Exception {
        // Eleven pictures, one more than the limit of ten that this test checks.
        DeviceImages.install(11);
        // Granted before the chat opens, so the attach tap needs no permission round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatActivity chat = openChat();
        click(chat, R.id.attachbtn);
        // selecttxt switches the picker to ticking. Sending with nothing ticked only shows a
        // toast.
        click(pictures(), R.id.selecttxt);
        click(pictures(), R.id.sendbtn);
        assertEquals("Select images to send", ShadowToast.getTextOfLatestToast());

        // Ticks all 11, which is over the limit, so the send below is refused with "limit
        // exceeded".
        for (int i = 0; i < 11; i++) {
            click(picture(i), R.id.itemgrid);
        }
        assertTrue(((CheckBox) picture(4).findViewById(R.id.checkbox)).isChecked());
        click(pictures(), R.id.sendbtn);
        assertEquals("limit exceeded", ShadowToast.getTextOfLatestToast());
        // Unticking picture 4 leaves 10 ticked, so the next send goes through.
        click(picture(4), R.id.itemgrid);
        assertEquals(false, ((CheckBox) picture(4).findViewById(R.id.checkbox)).isChecked());
        click(pictures(), R.id.sendbtn);
        waitForReplies();

        // Each ticked picture becomes its own message: 10 rows on screen and 10 stored entries,
        // each sent by the user with a non-empty file name.
        assertEquals(10, messages(chat).getAdapter().getItemCount());
        JSONArray stored = conversation().optJSONArray("chat_data");
        assertEquals(10, stored.length());
        for (int i = 0; i < stored.length(); i++) {
            assertEquals("user", stored.optJSONObject(i).optString("sent_by"));
            assertTrue(stored.optJSONObject(i).optString("file").length() > 0);
        }
    }
}
