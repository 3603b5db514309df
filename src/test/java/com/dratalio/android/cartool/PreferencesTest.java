/*
 * Robolectric tests of the settings screen and the app menu on the vehicle list. openSettings
 * opens the menu popup, picks its settings item and starts Preferences. choose stands in for a
 * dialog: the change listener runs first, and the value is stored only if the listener accepts it.
 * Finishing the settings and calling returnTo brings the list back, where the new date format,
 * notify distance or language are checked. Further tests cover the screen each menu item starts
 * and Help's rebuild of the example data after a confirmation.
 */
package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends ScreenTest {
    /**
     * The list screen that holds the app menu; settings and help are started from it.
     */
    private ListVehicle vehicles;

    @Before
    public void startWithExampleData() {
        vehicles = (ListVehicle) startNext(startIdle(ListVehicle.class));
    }

    /** Opens an item of the app menu on the given screen. */
    private View menuItem(Activity screen, int item) {
        // The popup only exists after the click is handled, so the looper runs before the latest
        // popup is fetched.
        screen.findViewById(R.id.abt_navigation_ib).performClick();
        idle();
        PopupWindow menu = shadowOf(screen.getApplication()).getLatestPopupWindow();
        return menu.getContentView().findViewById(item);
    }

    private Preferences openSettings() {
        menuItem(vehicles, R.id.settings_ll).performClick();
        Preferences settings = (Preferences) startNext(vehicles);
        // idle lets the preference fragment attach before it is looked up in content_ll.
        idle();
        return settings;
    }

    private static PreferenceFragmentCompat fragment(Preferences settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content_ll);
    }

    /** What a settings dialog does with the user's choice. */
    private static void choose(Preferences settings, int key, String value) {
        // The preference is found by the key stored in string resources, so the key id passed in
        // must be a preference key.
        androidx.preference.Preference p = fragment(settings).findPreference(settings.getString(key));
        // The value is set only when the listener accepts it, as a dialog would do; any preference
        // other than a ListPreference is cast to EditTextPreference.
        if (p.callChangeListener(value)) {
            if (p instanceof ListPreference) ((ListPreference) p).setValue(value);
            else ((EditTextPreference) p).setText(value);
        }
    }

    private View passatRow() {
        ExpandableListView elv = vehicles.findViewById(R.id.vehicles_elv);
        // Group 1 is the Passat in the example data's order.
        return elv.getExpandableListAdapter().getGroupView(1, false, null, elv);
    }

    @Test
    public void dateFormatAndNotifyDistanceChangeTheLists() {
        Preferences settings = openSettings();
        choose(settings, R.string.pref_dateformat_key, "yyyy-MM-dd");
        choose(settings, R.string.pref_service_notifidist_key, "4000");
        settings.finish();
        returnTo(vehicles, settings);
        // The new date pattern changes the period text, and with a notify distance of 4000 one
        // service counts as pending.
        assertEquals("2012-04-17 - 2012-07-25", text(passatRow(), R.id.period_fu_date_tv));
        assertEquals("1", text(passatRow(), R.id.service_pending_val_tv));
    }

    @Test
    public void languageSwitchRestartsOpenScreenInThatLanguage() {
        Preferences settings = openSettings();
        choose(settings, R.string.pref_language_key, "ru");
        // The locale changes on the settings screen at once, before it is closed.
        assertEquals("ru", settings.getResources().getConfiguration().locale.getLanguage());
        settings.finish();
        returnTo(vehicles, settings);
        // On return the list finishes and starts a new ListVehicle, which is launched to check its
        // Russian title.
        assertTrue(vehicles.isFinishing());
        Intent restart = shadowOf(vehicles).getNextStartedActivity();
        assertEquals(ListVehicle.class.getName(), restart.getComponent().getClassName());
        ListVehicle russian = (ListVehicle) launchIdle(restart);
        assertEquals("Автомобили", text(russian, R.id.top_activity_title_tv));
    }

    @Test
    public void appMenuItemsOpenTheirScreensAndGreyTheOpenOne() {
        // Menu items and expected screens are matched by index.
        int[] items = {R.id.settings_ll, R.id.help_ll, R.id.exportimport_ll, R.id.calculator_ll};
        Class<?>[] screens = {Preferences.class, Help.class, ExportImportActivity.class, UConverter.class};
        for (int i = 0; i < items.length; i++) {
            menuItem(vehicles, items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(vehicles).getNextStartedActivity().getComponent().getClassName());
        }
        Help help = startIdle(Help.class);
        // On the Help screen its own menu item is disabled, while the other items stay enabled.
        assertEquals(false, menuItem(help, R.id.help_ll).isEnabled());
        assertEquals(true, menuItem(help, R.id.calculator_ll).isEnabled());
    }

    @Test
    public void helpRecreatesExampleDataAfterAsking() {
        // Deleting one vehicle leaves two, so getting back to three shows that the example data
        // was rebuilt.
        CtDatabase.getInstance(vehicles).deleteVehicle(((Vehicle) ((ExpandableListView) vehicles.findViewById(R.id.vehicles_elv))
                .getExpandableListAdapter().getGroup(0)).id);
        menuItem(vehicles, R.id.help_ll).performClick();
        Help help = (Help) startNext(vehicles);
        help.findViewById(R.id.example_data_ib).performClick();
        // Before the dialog is confirmed nothing is rebuilt; after it, three vehicles exist and
        // Help starts a list that shows all of them.
        assertEquals(2, CtDatabase.getInstance(help).listVehicle().size());
        confirm();
        idle();
        assertEquals(3, CtDatabase.getInstance(help).listVehicle().size());
        ListVehicle list = (ListVehicle) startNext(help);
        ExpandableListView elv = list.findViewById(R.id.vehicles_elv);
        assertEquals(3, elv.getExpandableListAdapter().getGroupCount());
    }
}
