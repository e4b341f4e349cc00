/*
 * Robolectric tests that open screens straight from an intent and check the texts they show and
 * the values they save. Every test starts after AppRun.reset(), then launches screens with at most
 * one string extra and reads the visible text of the whole window. The 18+ test shares one
 * logged-in account between the settings screen and repeated service store launches, so its steps
 * must run in order: each provider count depends on the value saved just before it. The profile
 * test walks the form's checks by filling its four fields case by case and reading the dialog that
 * each tap shows.
 */
package com.gartenix.lagoonatv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartenix.lagoonatv.data.UserDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens nothing in the app opens, each from its intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest
{
    @Before
    public void setUp()
    {
        // Runs before each test, so no test depends on what an earlier one left behind.
        AppRun.reset();
    }

    private static <T extends Activity> T open(Class<T> screen, String key, String value)
    {
        // Callers that need no extra pass null for both key and value.
        return AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value));
    }

    private static String texts(Activity activity)
    {
        // Reads the decor view rather than the content, so navigation-bar titles come first, one
        // text per line, as the expected strings show.
        return AppRun.texts(activity.getWindow().getDecorView());
    }

    /** FAQ list and answer, codecs and document viewer open with their titles and what their code fills in. */
    @Test
    public void unlinkedScreensOpenWithTheirTitles()
    {
        FrequentlyAskedQuestionsActivity faq = open(FrequentlyAskedQuestionsActivity.class, null, null);
        assertEquals("Frequently Asked Questions\n", texts(faq));
        // With no data given the FAQ list builds no rows at all.
        assertEquals(0, ((ListView) faq.findViewById(R.id.frequentlyaskedquestionsactivity_content_listview)).getAdapter().getCount());
        // Valid JSON fills the question and answer lines under the screen title.
        Activity answer = open(FrequentlyAskedQuestionsContentActivity.class, FrequentlyAskedQuestionsContentActivity.Bundle_ContentJSONObjectString,
                "{\"title\":\"How do I top up?\",\"content\":\"Open the wallet.\"}");
        assertEquals("Frequently Asked Questions\nHow do I top up?\nOpen the wallet.\n", texts(answer));
        // Text that is not JSON still opens the screen, which then shows only its title.
        answer = open(FrequentlyAskedQuestionsContentActivity.class, FrequentlyAskedQuestionsContentActivity.Bundle_ContentJSONObjectString, "not json");
        assertEquals("Frequently Asked Questions\n", texts(answer));
        assertEquals("Codecs\n", texts(open(CodecActivity.class, null, null)));
        DocumentViewerActivity viewer = open(DocumentViewerActivity.class, null, null);
        // Even with no extras the viewer shows its title and holds its WebView.
        assertEquals("Top Up\n", texts(viewer));
        assertNotNull(viewer.findViewById(R.id.document_viewer_activity_content_webview));
    }

    /** Taps the row of the 18+ setting and tells which row shows the check mark. */
    private static int age18(SettingsDisplayAge18ContentActivity screen, int tap)
    {
        // The 18+ screen reuses the language settings layout, hence the language ids.
        ListView rows = screen.findViewById(R.id.settings_language_activity_content_listview);
        // A negative tap only reads the current choice without changing it.
        if(tap >= 0)
            AppRun.tap(rows.getChildAt(tap).findViewById(R.id.settings_language_activity_content_listview_item_background_imageview));
        // Lets the tap's handler update the rows before the check marks are read.
        AppRun.idle(100);
        // Returns the first row whose accessory image has a drawable, or -1 when no row is
        // checked; for example a tap on row 1 makes it return 1.
        for(int row = 0; row < rows.getChildCount(); ++row)
        {
            if(((ImageView) rows.getChildAt(row).findViewById(R.id.settings_language_activity_content_listview_item_accessory_imageview)).getDrawable() != null)
                return row;
        }
        return -1;
    }

    private static int storeProviders()
    {
        ServiceStoreActivity store = open(ServiceStoreActivity.class, null, null);
        android.widget.GridView grid = store.findViewById(R.id.service_store_activity_content_gridview);
        // Waits up to 20 s, because the grid fills only once the server answers.
        AppRun.idleUntil("the service store", 20000, () -> grid.getAdapter().getCount() > 0);
        return grid.getAdapter().getCount();
    }

    /** The 18+ choice is saved (off at first) and the service store lists the 18+ provider only while it is on. */
    @Test
    public void displayAge18ContentChoiceIsSavedAndServiceStoreFollows()
    {
        AppRun.registerUser("012345671", "secret1");
        AppRun.logIn(AppRun.start(true), "012345671", "secret1");
        SettingsDisplayAge18ContentActivity screen = open(SettingsDisplayAge18ContentActivity.class, null, null);
        assertEquals("Show 18+ Content\nDisabled\nEnabled\n", texts(screen));
        // Before any tap row 0 is checked and 0 is already saved, so the setting starts off.
        assertEquals(0, age18(screen, -1));
        assertEquals(Integer.valueOf(0), UserDefaults.getInteger(screen, "Settings_DisplayAge18Content"));
        // With the setting off the store lists 4 providers; turning it on adds exactly one, making
        // 5.
        assertEquals(4, storeProviders());
        assertEquals(1, age18(screen, 1));
        assertEquals(Integer.valueOf(1), UserDefaults.getInteger(screen, "Settings_DisplayAge18Content"));
        assertEquals(5, storeProviders());
        // A fresh screen shows row 1 checked, so the choice is read back from the saved value.
        assertEquals(1, age18(open(SettingsDisplayAge18ContentActivity.class, null, null), -1));
        assertEquals(0, age18(screen, 0));
        assertEquals(Integer.valueOf(0), UserDefaults.getInteger(screen, "Settings_DisplayAge18Content"));
        assertEquals(4, storeProviders());
    }

    /** The profile form checks its e-mail and password fields in order, one message at a time. */
    @Test
    public void registerUserProfileChecksEmailAndPassword()
    {
        RegisterUserProfileActivity form = open(RegisterUserProfileActivity.class, null, null);
        int[] fields = { R.id.registeraccountactivity_content_step_inputuserinformation_email_content_edittext,
                R.id.registeraccountactivity_content_step_inputuserinformation_emailconfirmation_content_edittext,
                R.id.registeraccountactivity_content_step_inputuserinformation_password_content_edittext,
                R.id.registeraccountactivity_content_step_inputuserinformation_passworconfirmation_content_edittext };
        // Each case fixes the field that the case before failed on, so every message is the first
        // check still failing, in this order: email blank, email invalid, confirmation blank,
        // confirmation invalid, mismatch, then the same four for the password.
        String[][] cases = {
                { "", "", "", "", "Email address cannot be blank." },
                { "someone@", "", "", "", "The email address is not valid." },
                { "a@b.example", "", "", "", "Please confirm your email address." },
                { "a@b.example", "a@b", "", "", "The confirmation email address is not valid." },
                { "a@b.example", "A@b.example", "", "", "The email addresses do not match." },
                { "a@b.example", "a@b.example", "", "", "Password cannot be blank." },
                { "a@b.example", "a@b.example", "x", "", "Please confirm your password." },
                { "a@b.example", "a@b.example", "x", "y", "The passwords do not match." },
                { "a@b.example", "a@b.example", "x", "x", "Registering..." } };
        for(String[] test : cases)
        {
            for(int field = 0; field < fields.length; ++field)
                ((TextView) form.findViewById(fields[field])).setText(test[field]);
            // Clears the dialogs recorded so far, so getLatestDialog returns only the one this tap
            // shows.
            ShadowDialog.reset();
            AppRun.tap(form.findViewById(R.id.registeraccountactivity_content_step_inputuserinformation_register_textview));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(test[4], shadowOf(dialog).getMessage().toString());
        }
    }
}
