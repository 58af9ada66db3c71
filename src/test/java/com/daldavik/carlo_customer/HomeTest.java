/*
 * Drives the home screen and the screens it opens under Robolectric, signing in through TestApp
 * and polling with waitUntil rather than fixed waits. The helpers do the view lookups.
 * merchantsTab opens the merchants tab and returns once a first row and the search item exist.
 * currentList walks from the NavHostFragment to the current tab, its ViewPager and the current
 * page's RecyclerView. names and texts read rows back as strings. waitsForMap uses reflection to
 * look inside SupportMapFragment for a pending map callback. The tests cover the bottom tabs and
 * balance broadcasts, the agreement dialog, category tabs, search, shop details and both map
 * screens.
 */
package com.daldavik.carlo_customer;

import static com.daldavik.carlo_customer.TestApp.context;
import static com.daldavik.carlo_customer.TestApp.launch;
import static com.daldavik.carlo_customer.TestApp.nextStarted;
import static com.daldavik.carlo_customer.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.ui.common.AppPreferences;
import app.wallet.Order;

import com.daldavik.carlo_customer.views.CarloUser.HomeActivity;
import com.daldavik.carlo_customer.views.CarloUser.MapActivity;
import com.daldavik.carlo_customer.views.CarloUser.MapMerchantsActivity;
import com.daldavik.carlo_customer.views.CarloUser.SearchActivity;
import com.daldavik.carlo_customer.views.CarloUser.ShopDetailsActivity;
import com.daldavik.carlo_customer.views.Fragments.MerchantsFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J8 and J10 to J15: Home, its tabs, the merchants list, search, shop details and the maps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeOpensEveryTabAndTakesBalanceBroadcasts() {
        TestApp.signIn("mc", "ann@example.org", "Secret123");
        // A stored link that the bottom graph has no deep link for stays for the referral screens.
        AppPreferences.from(context()).setDynamicLink("https://invite-links.example/?referral_code=BO2");
        HomeActivity home = launch(new Intent(context(), HomeActivity.class));
        // contentEquals compares the CharSequence title with a String; equals would fail for a
        // title that is not a String.
        waitUntil(() -> "Wallet".contentEquals(home.getSupportActionBar().getTitle()));
        assertTrue(menu(home).findItem(R.id.action_notification).isVisible());
        // Launching home leaves the stored link in place.
        assertEquals("https://invite-links.example/?referral_code=BO2", AppPreferences.from(context()).getDynamicLink());

        // setPackage keeps the broadcast inside the app.
        home.sendBroadcast(new Intent("notify_balance").setPackage(home.getPackageName()).putExtra("balance", "31.75"));
        // compareTo ignores scale, unlike BigDecimal.equals, so "31.75" and "31.750" both match.
        waitUntil(() -> AppPreferences.from(context()).getUser().getCashback().compareTo(new BigDecimal("31.75")) == 0);
        // Kept so the end of the test can check that this first view stops following the balance.
        TextView first = home.findViewById(R.id.user_balance);
        assertEquals("31.75", first.getText().toString());

        // Tabs and titles are paired by index. The last entry returns to the wallet, so a fresh
        // balance view exists for the final broadcast.
        int[] tabs = {R.id.bottom_merchants, R.id.bottom_refer, R.id.bottom_more, R.id.bottom_wallet};
        String[] titles = {"Merchants", "Refer friends", "More", "Wallet"};
        for (int i = 0; i < tabs.length; i++) {
            ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(tabs[i]);
            // Copied into effectively final locals because the lambda below cannot capture the
            // changing i.
            int tab = tabs[i];
            String title = titles[i];
            waitUntil(() -> Navigation.findNavController(home, R.id.fragment).getCurrentDestination().getId() == tab
                    && title.contentEquals(home.getSupportActionBar().getTitle()));
        }
        assertTrue("the session survives the tabs", AppPreferences.from(context()).isLoggedIn());
        // Only the wallet view now shown follows the balance; the first one is let go.
        home.sendBroadcast(new Intent("notify_balance").setPackage(home.getPackageName()).putExtra("balance", "12.00"));
        // Looked up again, which finds the view of the wallet tab now showing, not the one kept as
        // first.
        waitUntil(() -> "12.00".contentEquals(((TextView) home.findViewById(R.id.user_balance)).getText()));
        assertEquals("31.75", first.getText().toString());
    }

    @Test
    public void agreementIsAskedUntilAnswered() {
        // A social account made without consents: the server reports promotions -1.
        TestApp.startBackend();
        AppPreferences.from(context()).setCity("mc");
        AtomicReference<Object> made = new AtomicReference<>();
        // Both callbacks write to made. A failure stores the message, so the cast below fails at
        // once instead of the test waiting.
        CustomerApi.create(new BaseApi(context(), (kind, message) -> made.set(message)))
                .socialLogin("-1", "-1", "", "dana" + System.nanoTime() + "@example.org", "g-" + System.nanoTime(),
                        "google", "Dana", "Roe", "", (user, message) -> made.set(user));
        waitUntil(() -> made.get() != null);
        AppPreferences.from(context()).saveUser((Order) made.get());

        // setup runs create, start and resume. The controller is kept to drive a later pause and
        // resume.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_submit).performClick();
        // The indicator is visible right after the click, before the answer has come back.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.proccess_indicator).getVisibility());
        waitUntil(() -> !dialog.isShowing());

        // The next resume reads promotions 1 from the server: the dialog does not come back.
        controller.pause().stop().start().resume();
        waitUntil(() -> !AppPreferences.from(context()).getUser().isPromotionsUnanswered());
        // getShownDialogs counts every dialog shown so far, so 1 means the dialog appeared only
        // the first time.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void merchantsTabsNarrowByCategoryAndOpenAShop() {
        HomeActivity home = merchantsTab();
        TabLayout tabs = home.findViewById(R.id.categories_tabs);
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals(List.of("Harbour Cafe", "Port Boutique", "Quick Fix Repairs"), names(currentList(home)));
        // The notification item, visible on the wallet tab, is hidden here.
        assertFalse(menu(home).findItem(R.id.action_notification).isVisible());

        tabs.getTabAt(2).select();
        // Polled because the new category's page fills its list after the tab is selected.
        waitUntil(() -> names(currentList(home)).equals(List.of("Port Boutique", "Quick Fix Repairs")));
        assertEquals("Fashion", tabs.getTabAt(2).getText().toString());

        currentList(home).findViewHolderForAdapterPosition(0).itemView.performClick();
        // nextStarted returns the intent the click asked for, and the test launches it itself.
        Intent details = nextStarted();
        assertEquals(2, details.getIntExtra("shop_id", 0));
        ShopDetailsActivity shop = launch(details);
        waitUntil(() -> "Port Boutique".contentEquals(((TextView) shop.findViewById(R.id.shopName_textView)).getText()));
        assertEquals(View.GONE, shop.findViewById(R.id.shopEmail_textView).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.shopWebsite_textView).getVisibility());
        assertEquals(List.of("Wednesday", "10:00 AM - 07:00 PM"), texts(shop.findViewById(R.id.timing_layout)));
    }

    @Test
    public void searchFindsOneShopOrNoneAndShowsItsDetails() {
        HomeActivity home = merchantsTab();
        // performIdentifierAction runs the item as a tap would.
        menu(home).performIdentifierAction(R.id.action_search, 0);
        SearchActivity search = launch(nextStarted());
        SearchView query = search.findViewById(R.id.searchView);
        RecyclerView results = search.findViewById(R.id.shops_recyclerView);

        // The empty result is checked straight after setQuery, with no wait.
        query.setQuery("zz", false);
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.textView_nodata).getVisibility());

        // The leading space and partial word still find one shop. The shop's name does not contain
        // the query, while its labels checked below include "coffee".
        query.setQuery(" Coff", false);
        waitUntil(() -> results.findViewHolderForAdapterPosition(0) != null);
        assertEquals(List.of("Harbour Cafe"), names(results));
        assertEquals(View.GONE, search.findViewById(R.id.textView_nodata).getVisibility());

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Built with its own controller so the test can destroy it later.
        ActivityController<ShopDetailsActivity> details = Robolectric.buildActivity(ShopDetailsActivity.class, nextStarted()).setup();
        ShopDetailsActivity shop = details.get();
        waitUntil(() -> "Harbour Cafe".contentEquals(shop.getSupportActionBar().getTitle()));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.shopEmail_textView).getVisibility());
        assertEquals("+377 93 00 00 01", ((TextView) shop.findViewById(R.id.shopPhone_textView)).getText().toString());
        assertEquals(List.of("Monday", "08:00 AM - 12:00 PM", "02:00 PM - 06:00 PM", "Tuesday", "08:00 AM - 06:00 PM",
                "Saturday", "09:00 AM - 01:00 PM"), texts(shop.findViewById(R.id.timing_layout)));
        RecyclerView labels = shop.findViewById(R.id.categories_recyclerView);
        waitUntil(() -> labels.getChildCount() > 0);
        List<String> chips = texts(labels);
        // containsAll allows extra labels and any order.
        assertTrue(chips.toString(), chips.containsAll(List.of("Restaurants", "coffee", "breakfast")));
        ViewPager pages = shop.findViewById(R.id.shopsViewPager);
        assertEquals(3, pages.getAdapter().getCount());
        // Left before the next image is due (4.5 s), the screen turns no more pages.
        details.pause().stop().destroy();
        // Waits 5 s of real time, longer than the 4.5 s image interval, before checking that no
        // page turned.
        long end = System.currentTimeMillis() + 5000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void mapsOpenWaitingForTheMap() throws Exception {
        HomeActivity home = merchantsTab();
        menu(home).performIdentifierAction(R.id.action_map, 0);
        MapMerchantsActivity map = launch(nextStarted());
        // The activity passes itself as its own map callback.
        assertTrue(waitsForMap(map, map));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(map.findViewById(R.id.bottom_sheet)).getState());

        ShopDetailsActivity shop = launch(new Intent(context(), ShopDetailsActivity.class).putExtra("shop_id", 1));
        assertTrue(waitsForMap(shop, shop));
        waitUntil(() -> "Harbour Cafe".contentEquals(shop.getSupportActionBar().getTitle()));
        shop.findViewById(R.id.shopLocation_textView).performClick();
        MapActivity single = launch(nextStarted());
        assertEquals("Harbour Cafe", single.getSupportActionBar().getTitle().toString());
        assertEquals("1 Quai du Port, Monaco", ((TextView) single.findViewById(R.id.address_textView)).getText().toString());
        assertTrue(waitsForMap(single, single));
    }

    private static HomeActivity merchantsTab() {
        TestApp.signIn("mc", "ann@example.org", "Secret123");
        HomeActivity home = launch(new Intent(context(), HomeActivity.class));
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_merchants);
        // All three must hold: a current list, a first row bound in it, and the search item shown.
        waitUntil(() -> currentList(home) != null && currentList(home).findViewHolderForAdapterPosition(0) != null
                && menu(home).findItem(R.id.action_search).isVisible());
        return home;
    }

    /** The list of the merchants tab's current category page, or null while there is none. */
    private static RecyclerView currentList(HomeActivity home) {
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The primary navigation fragment is the tab now shown.
        Fragment tab = host.getChildFragmentManager().getPrimaryNavigationFragment();
        if (!(tab instanceof MerchantsFragment) || tab.getView() == null) {
            return null;
        }
        ViewPager pager = tab.getView().findViewById(R.id.shopsViewPager);
        // Null while the pager has no pages yet, so merchantsTab keeps polling.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView() == null ? null : page.getView().findViewById(R.id.shops_recyclerView);
    }

    private static Menu menu(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // A row that is not bound gives a null entry, so comparing lists fails until every row
            // is bound.
            names.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.shopName_textView)).getText().toString());
        }
        return names;
    }

    /** The texts of a container's rows, in order, each row's text views joined. */
    private static List<String> texts(ViewGroup container) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // A TextView adds its own text. A group with children adds its texts joined into one
            // entry, found recursively. Empty groups and other views add nothing.
            if (row instanceof TextView) {
                texts.add(((TextView) row).getText().toString());
            } else if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
                texts.add(String.join("", texts((ViewGroup) row)));
            }
        }
        return texts;
    }

    /**
     * Maps can't draw here, so the SupportMapFragment keeps the callbacks given to getMapAsync
     * until it could deliver the map: true when it holds this one.
     */
    private static boolean waitsForMap(androidx.fragment.app.FragmentActivity activity, Object callback)
            throws IllegalAccessException {
        SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        assertNotNull(map);
        // Looks in every field of SupportMapFragment, then in every field of each non-null value,
        // for a List holding the callback. No field name is used.
        for (Field helperField : SupportMapFragment.class.getDeclaredFields()) {
            // setAccessible lets get read private fields.
            helperField.setAccessible(true);
            Object helper = helperField.get(map);
            for (Field field : helper == null ? new Field[0] : helper.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(helper) instanceof List && ((List<?>) field.get(helper)).contains(callback)) {
                    return true;
                }
            }
        }
        return false;
    }
}
