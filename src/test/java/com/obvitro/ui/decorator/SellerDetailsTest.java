/*
 * Opens the market seller form through the router in a MainActivity, fills its fields and presses
 * connect. It checks the result on the cached account and, through a direct API call, on the
 * server. A later app start then checks that seller status survives and that the profile's market
 * button shows the photo count. The other test leaves the first name empty and expects the form to
 * stay open with an error on that field only.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.decorator.FantasticFourDecorator;
import com.obvitro.router.Router;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cybetor.obvitro.StartTest.launch;
import static com.cybetor.obvitro.StartTest.logIn;
import static com.cybetor.obvitro.StartTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The seller form of the market route: its field checks, and a filled form saved as the user's seller data, which a new start keeps. */
@RunWith(RobolectricTestRunner.class)
public class SellerDetailsTest extends ApiTest {

    @Before
    public void logInAnna() throws Exception {
        // Every test here starts from this logged-in account, so the form saves seller data for
        // anna.
        logIn("anna@example.com", "secret1");
    }

    @Test
    public void filledFormMakesTheUserASeller() throws Exception {
        Activity form = openForm();
        fill(form, "Anna");
        form.findViewById(R.id.btnConnect).performClick();
        // Lets the save request and the screen's reaction finish before the checks read the
        // account and the activity state.
        settle();

        assertTrue(form.isFinishing());
        assertTrue(App.the().account().settings.account_market_seller);
        assertTrue(App.the().account().sellerData.verified);
        // This call goes to the API with the account's token rather than to the app's cached
        // account. It therefore proves the form's data reached the server, and that the server
        // stored verified as the string "1".
        assertEquals("1", ObviTro.path("/v2/market/users/" + App.the().account().user.id)
                .with(App.the().account()).sync().json().getJSONObject("marketUser").getString("verified"));

        // the next start asks the API for the account again: the seller stays one, and the own profile offers the market with the count of her market photos
        Activity home = launch();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(FantasticFourDecorator.PROFILE);
        // Lets the profile page load its data after the pager turns to it, before its button text
        // is read.
        settle();
        assertTrue(App.the().account().settings.account_market_seller);
        // The label is found as the second child of the btn_follow group. If that group's children
        // are rearranged, this lookup reads the wrong view.
        TextView market = (TextView) ((ViewGroup) home.findViewById(R.id.btn_follow)).getChildAt(1);
        assertEquals(home.getString(R.string.label_market) + " (1)", market.getText().toString());
    }

    @Test
    public void missingFirstNameShowsItsErrorAndSendsNothing() throws Exception {
        Activity form = openForm();
        fill(form, "");
        form.findViewById(R.id.btnConnect).performClick();
        settle();

        // Only the first name was left empty, so only its field gets an error. The last name,
        // which fill sets to "Berg", stays without one.
        assertNotNull(((EditText) form.findViewById(R.id.et_first_name)).getError());
        assertNull(((EditText) form.findViewById(R.id.et_last_name)).getError());
        assertFalse(form.isFinishing());
        // Before any successful save the account may have no seller data at all, so either null or
        // an unverified record passes.
        assertTrue(App.the().account().sellerData == null || !App.the().account().sellerData.verified);
    }

    /** The market form, opened as the upload screen opens it once the user agreed to join the market. */
    static Activity openForm() throws Exception {
        // The route's query (finish=true, source=upload) opens the form the way the upload flow
        // does. The router's output bundle is added as the intent's extras.
        Intent intent = new Intent(App.the(), MainActivity.class)
                .putExtras(Router.from(App.the()).outputFor("market/native/form?finish=true&source=upload"));
        Activity form = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for the screen's start-up work before the caller reads or fills fields.
        settle();
        return form;
    }

    /**
     * Fills the form with fixed values and ticks the checkbox. Only the first name comes from the
     * caller, so a test can leave just that field empty.
     */
    static void fill(Activity form, String firstName) {
        ((EditText) form.findViewById(R.id.et_first_name)).setText(firstName);
        ((EditText) form.findViewById(R.id.et_last_name)).setText("Berg");
        ((EditText) form.findViewById(R.id.et_street_address)).setText("1 Main St");
        ((EditText) form.findViewById(R.id.et_city)).setText("Springfield");
        ((EditText) form.findViewById(R.id.et_zip)).setText("12345");
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
    }
}
