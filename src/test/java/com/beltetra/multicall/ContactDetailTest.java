/*
 * Robolectric tests of the contact detail screen and of the two phone-contact pickers that feed
 * it. Contacts are entered or imported, OK is pressed, and the result is checked in the backend
 * through names() rather than on screen. Pickers are built from the intent the detail screen
 * started, and their result is handed back through receiveResult, as the system would do. Refusals
 * and saves come back on other threads, so each check waits on a toast or on the screen finishing.
 */
package com.beltetra.multicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltetra.multicall.global.ContactsListMultiple;
import com.beltetra.multicall.global.CopyContactsListMultiple;
import com.beltetra.multicall.global.GLOBAL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class ContactDetailTest extends AppTest {

    static void ok(androidx.appcompat.app.AppCompatActivity activity) {
        // The OK button lives in the action bar's custom view, not in the activity layout.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.btn_actionbar_ok).performClick();
    }

    ContactDetailActivity newContact() {
        // The extra new_contact 1 opens the screen empty, for adding a contact.
        return Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("new_contact", 1)).setup().get();
    }

    List<String> names() throws Exception {
        // Asks the backend for the logged-in user's contacts with an empty search, so the check
        // does not depend on what any screen shows.
        JSONArray data = call("get_contacts", "phone_number", GLOBAL.PHONE_NUMBER, "search", "").getJSONArray("data");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) names.add(data.getJSONObject(i).getString("contact_name"));
        return names;
    }

    static View pickerRow(CopyContactsListMultiple picker, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out yet, so
        // callers settle first.
        return ((RecyclerView) picker.findViewById(R.id.list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void newContactIsSavedAndItsRefusalsShown() throws Exception {
        seedGroup("8001", "8002", "Bob");
        seedGroup("8901");
        loginState("8001", 1, "8001");
        ContactDetailActivity detail = newContact();
        // The number is typed with a plus, spaces and brackets and with no name; the saved contact
        // is named 18003, the digits only.
        detail.txt_phone.setText("+1 (800) 3");
        ok(detail);
        waitUntil(detail::isFinishing);
        assertEquals(detail.getString(R.string.msg_new_contact_success), toast());
        assertTrue(names().contains("18003"));

        // Each row holds a number, a name and the name of the expected message: 8002 is already in
        // the group, Bob is a name already used, and 8901 hosts another group.
        String[][] refusals = {{"8002", "Zed", "msg_alreay_exist_id"}, {"8004", "Bob", "msg_alreay_exist_name"}, {"8901", "Yan", "msg_other_group_member"}};
        for (String[] r : refusals) {
            ContactDetailActivity refused = newContact();
            refused.txt_phone.setText(r[0]);
            refused.txt_username.setText(r[1]);
            ok(refused);
            // Looks up the message's resource id from its name at run time.
            int id = app.getResources().getIdentifier(r[2], "string", app.getPackageName());
            waitUntil(() -> refused.getString(id).equals(toast()));
        }
    }

    @Test
    public void editUpdatesTheContactAndSubUserOnlyReads() throws Exception {
        seedGroup("8101", "8102", "Bob");
        loginState("8101", 1, "8101");
        // The id comes from the backend, so the edit targets the stored Bob.
        String id = call("get_contacts", "phone_number", "8101", "search", "Bob").getJSONArray("data").getJSONObject(0).getString("id");
        Intent edit = new Intent().putExtra("new_contact", 0).putExtra("id", id).putExtra("realname", "Bob").putExtra("extra", "x").putExtra("phone_number", "8102");
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, edit).setup().get();
        // In edit mode the import row is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_import).getVisibility());
        detail.txt_username.setText("Robert");
        ok(detail);
        waitUntil(detail::isFinishing);
        assertTrue(names().contains("Robert"));

        // As a sub-user, the same intent opens the contact read-only: the name field takes no
        // input and the OK button is hidden.
        GLOBAL.IS_MAINUSER = 0;
        ContactDetailActivity readOnly = Robolectric.buildActivity(ContactDetailActivity.class, edit).setup().get();
        assertEquals(InputType.TYPE_NULL, readOnly.txt_username.getInputType());
        assertEquals(View.INVISIBLE, readOnly.getSupportActionBar().getCustomView().findViewById(R.id.btn_actionbar_ok).getVisibility());
    }

    @Test
    public void severalPhoneContactsAreImportedInOneBatch() throws Exception {
        seedGroup("8201");
        loginState("8201", 1, "8201");
        // Three phone contacts, with numbers written in different formats.
        PhoneContacts.install(new String[]{"Ann", "+82 10-1"}, new String[]{"Ben", "820 2"}, new String[]{"Cat", "8203"});
        ContactDetailActivity detail = newContact();
        detail.btn_import.performClick();
        // The import button starts the picker; building the picker from that intent lets
        // receiveResult match the result to the request.
        Intent pick = shadowOf(detail).getNextStartedActivity();
        CopyContactsListMultiple picker = Robolectric.buildActivity(CopyContactsListMultiple.class, pick).setup().get();
        waitUntil(() -> ((RecyclerView) picker.findViewById(R.id.list)).getAdapter().getItemCount() == 3);
        // Rows must be laid out before pickerRow can reach their views.
        settle();
        // Ann is picked through her check box and Ben by a tap on his name; either way selects the
        // row.
        pickerRow(picker, 0).findViewById(R.id.chk_sel).performClick();
        pickerRow(picker, 1).findViewById(R.id.txt_username).performClick();
        ok(picker);
        Intent result = shadowOf(picker).getResultIntent();
        // Each result entry is the number with its plus and separators removed, a newline, and
        // then the name.
        assertEquals("82101\nAnn", result.getStringArrayListExtra("GET_CONTACT").get(0));
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, result);
        // The name field takes the last picked contact, and the message line reports the count of
        // two.
        assertEquals("Ben", detail.txt_username.getText().toString());
        assertEquals("一共选择2个联系人", detail.txt_message.getText().toString());
        // One save adds both contacts.
        ok(detail);
        waitUntil(detail::isFinishing);
        assertTrue(names().containsAll(List.of("Ann", "Ben")));
    }

    @Test
    public void pickerSearchesAndInSingleModeKeepsOneChoice() throws Exception {
        PhoneContacts.install(new String[]{"Ann", "111"}, new String[]{"Ben", "222"}, new String[]{"Bo", "223"});
        // fromWhich 1 puts the picker in single-choice mode.
        CopyContactsListMultiple picker = Robolectric.buildActivity(CopyContactsListMultiple.class, new Intent().putExtra("fromWhich", 1)).setup().get();
        waitUntil(() -> ((RecyclerView) picker.findViewById(R.id.list)).getAdapter().getItemCount() == 3);
        settle();
        // Pressing OK with nothing picked only shows a toast.
        ok(picker);
        assertEquals(picker.getString(R.string.msg_select_contact), toast());
        pickerRow(picker, 0).findViewById(R.id.chk_sel).performClick();
        settle();
        // Checking a second row clears the first, so only Bo is returned.
        pickerRow(picker, 2).findViewById(R.id.chk_sel).performClick();
        settle();
        ok(picker);
        assertEquals(List.of("223\nBo"), shadowOf(picker).getResultIntent().getStringArrayListExtra("GET_CONTACT"));

        CopyContactsListMultiple search = Robolectric.buildActivity(CopyContactsListMultiple.class).setup().get();
        waitUntil(() -> ((RecyclerView) search.findViewById(R.id.list)).getAdapter().getItemCount() == 3);
        ((SearchView) search.findViewById(R.id.txt_keyword)).setQuery("22", false);
        settle();
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void olderPickerReturnsTheCheckedContacts() throws Exception {
        PhoneContacts.install(new String[]{"Ann", "+1 11"}, new String[]{"Ben", "222"});
        ContactsListMultiple<?> picker = Robolectric.buildActivity(ContactsListMultiple.class).setup().get();
        ListView list = picker.getListView();
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // Clicking a row of the ListView picker toggles its check.
        list.performItemClick(list.getChildAt(1), 1, 1);
        picker.findViewById(R.id.contacts_done_button).performClick();
        assertEquals(List.of("222\nBen"), shadowOf(picker).getResultIntent().getStringArrayListExtra("GET_CONTACT"));
        // A row shows the number on its first line and the name on the second.
        assertEquals("Ben", ((TextView) list.getChildAt(1)).getText().toString().split("\n")[1]);
        // Returning a result shows no toast.
        assertNull(toast());

        ContactsListMultiple<?> single = Robolectric.buildActivity(ContactsListMultiple.class, new Intent().putExtra("fromWhich", 1)).setup().get();
        ListView one = single.getListView();
        waitUntil(() -> one.getAdapter() != null && one.getChildCount() == 2);
        // In single mode the second click replaces the first, so only Ben is returned.
        one.performItemClick(one.getChildAt(0), 0, 0);
        one.performItemClick(one.getChildAt(1), 1, 1);
        single.findViewById(R.id.contacts_done_button).performClick();
        assertEquals(List.of("222\nBen"), shadowOf(single).getResultIntent().getStringArrayListExtra("GET_CONTACT"));
    }
}
