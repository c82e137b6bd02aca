/*
 * Opens each screen reached from the admin menu and checks what it lists and saves: the bill list
 * and one bill's order lines, the add-expense form and its effect on the Expense tab, and the
 * sub-menu price editor. rows reads a ListView through its adapter, building every row view and
 * joining two of its text views. This lets the checks cover every row, not only those laid out on
 * screen. Lists filled from the backend are polled with waitFor before being read, and expected
 * values come from the seeded records.
 */
package com.peltetia.restaurant;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltetia.restaurant.activity.AddExpenseActivity;
import com.peltetia.restaurant.activity.AdminActivity;
import com.peltetia.restaurant.activity.ListBill;
import com.peltetia.restaurant.activity.Main2Activity;
import com.peltetia.restaurant.activity.UpdateSubMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three screens of AdminActivity's menu: ListBill, AddExpenseActivity, UpdateSubMenuActivity. */
public class ScreensTest extends AppTestBase {

    /** Each row's two text views (ids a, b) as "a | b"; empty until the adapter is set. */
    private static List<String> rows(ListView list, int a, int b) {
        List<String> rows = new ArrayList<>();
        // The null-adapter check in the loop condition returns an empty list while loading, so
        // rows is safe to call inside waitFor predicates.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(a)).getText() + " | " + ((TextView) row.findViewById(b)).getText());
        }
        return rows;
    }

    private static void tap(ListView list, int i) {
        // The row view is built fresh from the adapter; only the position and the click listener
        // matter, so the id is 0.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
    }

    private static String day(int offset, String pattern) {
        // English keeps full month names such as "March" in "dd MMMM yyyy" independent of the
        // default locale.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    @Test
    public void listBillShowsTheAccountsBillsAndABillsOrderLines() {
        shadowOf(openAdmin()).clickMenuItem(R.id.action_showbill);
        ListView list = start(ListBill.class).findViewById(R.id.list_bill);
        waitFor(() -> list.getAdapter() != null);
        List<String> shown = rows(list, R.id.txt_date, R.id.txt_amt);
        List<String> expected = new ArrayList<>();
        int[] offsets = {0, 0, -1, -2, -9, -20, -40, -400};
        // Amounts pair with offsets by index and are written as the list shows them, without
        // trailing zeros, for example 294.5.
        String[] amounts = {"450", "900", "480", "294.5", "1200", "520", "1190", "400"};
        for (int i = 0; i < offsets.length; i++) {
            expected.add(day(offsets[i], "dd-MM-yyyy") + " | \u20B9 " + amounts[i]);
        }
        // Only the set of rows is checked, so both lists are sorted. shown keeps its original
        // order so indexOf finds the row's real position.
        List<String> sorted = new ArrayList<>(shown);
        Collections.sort(sorted);
        Collections.sort(expected);
        assertEquals(expected, sorted);

        tap(list, shown.indexOf(day(-20, "dd-MM-yyyy") + " | \u20B9 520")); // Ravi's bill 6
        // The order dialog fills asynchronously, so the test waits until it is showing and holds
        // its order list.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.list_order) != null);
        ListView order = ShadowDialog.getLatestDialog().findViewById(R.id.list_order);
        assertEquals(1, order.getAdapter().getCount());
        View line = order.getAdapter().getView(0, null, order);
        String[] cells = new String[4];
        int[] ids = {R.id.txt_quntity, R.id.txt_name, R.id.txt_price, R.id.txt_remark};
        for (int i = 0; i < 4; i++) {
            cells[i] = ((TextView) line.findViewById(ids[i])).getText().toString();
        }
        // The cells are quantity, item name, unit price with two decimals, and remark.
        assertEquals(Arrays.asList("2", "Chicken Biryani", "260.00", "less spicy"), Arrays.asList(cells));
    }

    @Test
    public void addedExpenseIsCountedInTheExpenseTab() {
        // openAdmin(), keeping the controller so AdminActivity can be taken back to the front
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writes the same login preferences openAdmin relies on, with rid 1 selecting the seeded
        // account.
        app.getSharedPreferences("LoginPrefs", 0).edit().putString("logged", "logged").putString("uname", EMAIL)
                .putString("pwd", PASSWORD).putString("rid", "1").commit();
        Robolectric.buildActivity(Main2Activity.class).setup();
        // Main2Activity starts AdminActivity, which is built from that started intent so the
        // controller can later restart it.
        ActivityController<AdminActivity> admin =
                Robolectric.buildActivity(AdminActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TextView total = admin.get().findViewById(R.id.total_expense);
        // The seeded expenses sum to 1250 + 340 + 1850 + 5000 + 3200.50 = 11640.50.
        waitFor(() -> total.getText().toString().equals("\u20B9 11640.50")); // the seeded expenses
        shadowOf(admin.get()).clickMenuItem(R.id.add_showexpense);
        AddExpenseActivity screen = start(AddExpenseActivity.class);
        // Pausing and stopping the admin screen mimics it being covered by the new screen.
        admin.pause().stop();
        EditText detail = screen.findViewById(R.id.edt_detail), amount = screen.findViewById(R.id.edt_amount);

        detail.setText("Ice");
        amount.setText(" ");
        // The shown-dialog count is recorded so the next check can prove that no progress dialog
        // opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("Blank Not Allow", amount.getError().toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no "Saving Record.." request
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Ice", detail.getText().toString());

        amount.setText("49.75");
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Expense added", ShadowToast.getTextOfLatestToast());
        // The concatenation is empty only if both fields were cleared after the save.
        assertEquals("", detail.getText().toString() + amount.getText());

        // back: AddExpenseActivity finishes, AdminActivity restarts; then the Expense tab
        screen.finish();
        // Restarting runs the admin screen's resume path again, which reloads the lists.
        admin.restart().start().resume();
        ((ViewPager) admin.get().findViewById(R.id.pager)).setCurrentItem(1);
        ListView list = admin.get().findViewById(R.id.list_expense);
        // Today's expense row becomes 1250 + 49.75 = 1299.75.
        String today = day(0, "dd MMMM yyyy") + " | \u20B9 1299.75";
        waitFor(() -> rows(list, R.id.txt_date, R.id.txt_amt).contains(today));
        // The total becomes 11640.50 + 49.75 = 11690.25.
        waitFor(() -> total.getText().toString().equals("\u20B9 11690.25")); // seeded 11640.50 + 49.75
    }

    @Test
    public void subMenuPriceIsUpdated() {
        shadowOf(openAdmin()).clickMenuItem(R.id.update_submenu);
        ListView list = start(UpdateSubMenuActivity.class).findViewById(R.id.list_submenu);
        // The expected order is the order the screen shows, with the currency sign followed by a
        // dot.
        List<String> expected = new ArrayList<>(Arrays.asList("Paneer Tikka | \u20B9. 180.00",
                "Butter Naan | \u20B9. 45.00", "Masala Dosa | \u20B9. 120.00", "Lassi | \u20B9. 60.00"));
        waitFor(() -> list.getAdapter() != null);
        assertEquals(expected, rows(list, R.id.txt_submenu, R.id.txt_price));

        tap(list, 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Butter Naan", ((TextView) popup.findViewById(R.id.txt_price_submenu)).getText().toString());
        EditText price = popup.findViewById(R.id.edt_price);
        assertEquals("45.00", price.getText().toString());
        // An empty price is refused and the popup stays open.
        price.setText("");
        popup.findViewById(R.id.btn_price_submit).performClick();
        assertEquals("Blank Not Allow", price.getError().toString());
        assertTrue(popup.isShowing());

        price.setText("55.5");
        popup.findViewById(R.id.btn_price_submit).performClick();
        // The popup closes as soon as the price is accepted; the reloaded list and the toast come
        // later, so both are awaited.
        assertFalse(popup.isShowing());
        expected.set(1, "Butter Naan | \u20B9. 55.50"); // as the backend stores it, from the reloaded list
        waitFor(() -> rows(list, R.id.txt_submenu, R.id.txt_price).equals(expected));
        assertEquals("Price updated", ShadowToast.getTextOfLatestToast());
    }
}
