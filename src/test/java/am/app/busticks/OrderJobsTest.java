/*
 * Robolectric tests cover ticket ordering end to end against the test server: the order screen
 * with its date and ticket-count choices, the email and passport checks an offer can demand, the
 * submit screen with contact confirmation, the payment WebView, the My Orders list with
 * cancelling, and the messages screen. The server holds the users, offers, orders and questions
 * these tests expect. request, inherited from AppTestCase, reads or changes that state directly,
 * both to set up steps and to check what the app sent. openOrder and orderAndAgree carry a test
 * from the tours grid to the submit intent. scan makes a picture file, and text reads a label from
 * either a view or an activity.
 */
package am.app.busticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.app.busticks.activities.ConfirmActivity;
import am.app.busticks.activities.MainActivity;
import am.app.busticks.activities.OrderTicketSubmitActivity;
import am.app.busticks.activities.PaymentActivity;
import am.app.busticks.fragments.MessagesFragment;
import am.app.busticks.fragments.MyOrdersFragment;
import am.app.busticks.fragments.OrderDetailsFragment;
import am.app.busticks.fragments.TourOrderFragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shares launch, grid, row, signInAs, request and the mServer field with the other AppTestCase
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends AppTestCase {

    @Test
    public void orderDailyTourForAChosenDay() throws Exception {
        // Signing in before launch means the app starts with this user already set.
        signInAs("anna@example.com");
        MainActivity main = openOrder(launch(), 0, "Example Tours");
        // The order screen shows the offer's title, sale marker, price with currency sign, type,
        // destinations and formatted duration. The date is tomorrow, the daily offer's first run,
        // with its 08:00 start.
        assertEquals("Garni and Dilijan daily", text(main, R.id.label_fragment_oder_ticket_tour_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.label_fragment_oder_ticket_tour_sale).getVisibility());
        assertEquals("9000 ֏", text(main, R.id.label_view_order_tour_price));
        assertEquals("tour", text(main, R.id.label_view_order_tour_type));
        assertEquals("Garni, Dilijan", text(main, R.id.label_view_order_tour_destination));
        assertEquals("1 week 1 day 8 hours", text(main, R.id.label_view_order_tour_duration));
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        assertEquals(tomorrow + " 08:00", text(main, R.id.label_view_order_tour_date));
        // Anna holds four of tomorrow's thirty places.
        assertEquals("26", text(main, R.id.label_view_order_tour_available_tickets));

        // The date label opens a list of run dates. Item 1 is the day after tomorrow, on which
        // this user holds no tickets, so all 30 places show.
        main.findViewById(R.id.label_view_order_tour_date).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String day = tomorrow.plusDays(1).toString();
        assertEquals(day + " 08:00", text(main, R.id.label_view_order_tour_date));
        assertTrue(TestSupport.waitFor(() -> "30".equals(text(main, R.id.label_view_order_tour_available_tickets))));

        // One minus and two pluses must leave the count at 3.
        main.findViewById(R.id.image_view_order_tour_tickets_minus).performClick();
        main.findViewById(R.id.image_view_order_tour_tickets_plus).performClick();
        main.findViewById(R.id.image_view_order_tour_tickets_plus).performClick();
        assertEquals("3", text(main, R.id.label_view_order_tour_tickets_count));
        // The submit intent carries the offer id, the count under the key tiketsCount, the chosen
        // run date and the list of scan files, which is empty here.
        Intent submit = orderAndAgree(main);
        assertEquals(103, submit.getIntExtra("offerId", 0));
        assertEquals(3, submit.getIntExtra("tiketsCount", 0));
        assertEquals(day, submit.getStringExtra("startDate"));
        assertEquals(0, submit.getStringArrayListExtra("files").size());

        // An offer that can't be loaded: plus changes nothing.
        main.putFragment(TourOrderFragment.newInstance(999, 1, false, ""));
        main.getFragmentManager().executePendingTransactions();
        TestSupport.idle(300);
        main.findViewById(R.id.image_view_order_tour_tickets_plus).performClick();
        assertEquals("", text(main, R.id.label_view_order_tour_tickets_count));
    }

    /**
     * Ordering the Georgia offer asks first for a confirmed email and then for a passport scan.
     * The picked picture is then copied and sent with the order.
     */
    @Test
    public void borderCrossingNeedsConfirmedEmailAndPassport() throws Exception {
        signInAs("david@example.com");
        // The country is stored on the application before launch, so the first grid already lists
        // Georgia's destinations.
        Preferences.setCountry(RuntimeEnvironment.getApplication(), "Georgia");
        MainActivity main = openOrder(launch(), 0, "Ararat Travel");
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_order_ticket_container_attached_image).getVisibility());

        // On the first tap the email is not yet confirmed, so the verification-link dialog opens.
        main.findViewById(R.id.layout_fragment_oder_ticket_tour_order_ticket).performClick();
        assertTrue(TestSupport.waitFor(() -> dialogTitle().equals(main.getString(R.string.verification_link))));
        // The verify request confirms the email on the server without any UI. On the next tap the
        // app goes on to the passport-scan dialog, and Preferences.isValid now reports true.
        request("GET", "user/verify?email=david%40example.com", null);
        main.findViewById(R.id.layout_fragment_oder_ticket_tour_order_ticket).performClick();
        assertTrue(TestSupport.waitFor(() -> dialogTitle().equals(main.getString(R.string.passport_scan))));
        assertTrue(Preferences.isValid(main));

        // Without storage permission, the first tap only requests it, with code 111. After the
        // grant, the same tap opens the picker dialog tagged PickImageDialog.
        main.findViewById(R.id.image_atta_passport_picture).performClick();
        assertEquals(111, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.image_atta_passport_picture).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PickImageDialog");
        ViewGroup buttons = (ViewGroup) picker.getDialog().findViewById(android.R.id.content);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Returning the picture as the gallery result adds exactly one thumbnail to the grid.
        shadowOf(main).receiveResult(gallery.intent, MainActivity.RESULT_OK, new Intent().setData(scan(main)));
        GridLayout thumbnails = main.findViewById(R.id.grid_layout_fragemnt_order_ticket);
        assertTrue(TestSupport.waitFor(() -> thumbnails.getChildCount() == 1));

        // Offer 502 starts in twelve days. Its single file must be non-empty and lie under the
        // app's files directory, while the picked picture was in the cache directory, so the file
        // sent is a copy.
        Intent submit = orderAndAgree(main);
        assertEquals(502, submit.getIntExtra("offerId", 0));
        assertEquals(LocalDate.now().plusDays(12).toString(), submit.getStringExtra("startDate"));
        ArrayList<String> files = submit.getStringArrayListExtra("files");
        assertEquals(1, files.size());
        assertTrue(new File(files.get(0)).length() > 0);
        assertTrue(files.get(0).startsWith(main.getFilesDir().getPath()));
    }

    /**
     * Takes the submit screen through unchanged and changed contacts, the confirmation step, the
     * payment page and its three ways to finish, certificate errors, a refused order and an
     * unreachable server.
     */
    @Test
    public void submitConfirmAndPay() throws Exception {
        signInAs("anna@example.com");
        Context app = RuntimeEnvironment.getApplication();
        // No type is known for the scan's extension: it is sent with none.
        File scan = new File(app.getCacheDir(), "passport.scan");
        // The PNG from scan is renamed to an extension with no known type before the submit screen
        // receives its path.
        new File(scan(app).getPath()).renameTo(scan);
        Intent order = new Intent(app, OrderTicketSubmitActivity.class).putExtra("offerId", 502)
                .putExtra("tiketsCount", 1).putExtra("startDate", LocalDate.now().plusDays(12).toString())
                .putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(scan.getPath())));

        // Email and phone are filled in from the signed-in profile. Submitting them unchanged
        // starts PaymentActivity at once and finishes the submit screen.
        OrderTicketSubmitActivity submit = Robolectric.buildActivity(OrderTicketSubmitActivity.class, order).setup().get();
        assertEquals("anna@example.com", text(submit, R.id.input_fragment_order_ticket_submit_email));
        assertEquals("+37491000001", text(submit, R.id.input_fragment_order_ticket_submit_phone_number));
        submit.findViewById(R.id.label_fragment_order_ticket_submit).performClick();
        Intent payment = shadowOf(submit).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(submit.isFinishing());

        OrderTicketSubmitActivity changed = Robolectric.buildActivity(OrderTicketSubmitActivity.class, order).setup().get();
        ((EditText) changed.findViewById(R.id.input_fragment_order_ticket_submit_email)).setText("anna@work.example");
        changed.findViewById(R.id.label_fragment_order_ticket_submit).performClick();
        // A changed email starts ConfirmActivity for a result. The same intent also comes out of
        // the plain started-activities queue.
        ShadowActivity.IntentForResult confirm = shadowOf(changed).getNextStartedActivityForResult();
        assertEquals(ConfirmActivity.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals(confirm.intent, shadowOf(changed).getNextStartedActivity());
        // A cancelled confirmation starts nothing.
        shadowOf(changed).receiveResult(confirm.intent, ConfirmActivity.RESULT_CANCELED, null);
        assertNull(shadowOf(changed).getNextStartedActivity());
        // Within ConfirmActivity itself, the confirm button sets RESULT_OK.
        ConfirmActivity confirmActivity = Robolectric.buildActivity(ConfirmActivity.class, confirm.intent).setup().get();
        confirmActivity.findViewById(R.id.label_confirm).performClick();
        assertEquals(ConfirmActivity.RESULT_OK, shadowOf(confirmActivity).getResultCode());
        ((EditText) changed.findViewById(R.id.input_fragment_order_ticket_submit_phone_number)).setText("+37499000002");
        shadowOf(changed).receiveResult(confirm.intent, ConfirmActivity.RESULT_OK, null);
        Intent changedPayment = shadowOf(changed).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), changedPayment.getComponent().getClassName());

        // The order reaches the server with its scan and the entered contacts, not paid; the
        // server's page loads.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, changedPayment).setup().get();
        WebView web = pay.findViewById(R.id.web_view_activity_web);
        assertTrue(TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pay/5"));
        String orders = request("GET", "orders", null);
        assertTrue(orders.contains("{\"id\":5,\"url\""));
        assertTrue(orders.contains("\"order_state\":\"not_paid\",\"scans\":1,"
                + "\"email\":\"anna@work.example\",\"phone\":\"+37499000002\""));
        // A page with a bad certificate is not loaded, whichever button is tapped.
        StringBuilder answers = new StringBuilder();
        // The handler only records which of its two methods is called.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel ");
            }
        };
        // For each button, the certificate error opens a dialog, the button is clicked, and the
        // looper is idled to run the click. Both rounds must end in cancel, and the activity stays
        // open.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
                    new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://bank.example/"));
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("cancel cancel ", answers.toString());
        assertFalse(pay.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "inapp://finish");
        assertTrue(pay.isFinishing());

        PaymentActivity byRequest = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        WebView web2 = byRequest.findViewById(R.id.web_view_activity_web);
        // The proxy implements WebResourceRequest and answers only getUrl, with every other method
        // returning null. The request overload must also finish on the same address.
        WebResourceRequest finish = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getUrl") ? Uri.parse("inapp://finish") : null);
        shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, finish);
        assertTrue(byRequest.isFinishing());

        PaymentActivity byScript = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        // The page can finish through a JavaScript interface registered as HTMLOUT. Its onFinish
        // is called by reflection, and setAccessible lets the call through even if the interface
        // class is not public.
        Object htmlOut = shadowOf((WebView) byScript.findViewById(R.id.web_view_activity_web)).getJavascriptInterface("HTMLOUT");
        Method onFinish = htmlOut.getClass().getMethod("onFinish");
        onFinish.setAccessible(true);
        onFinish.invoke(htmlOut);
        assertTrue(byScript.isFinishing());

        // More tickets than are left: the server's message in the Error dialog, no page.
        PaymentActivity refused = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(payment).putExtra("tiketsCount", 1000)).setup().get();
        assertTrue(TestSupport.waitFor(() -> "Error".equals(dialogTitle())));
        assertEquals("not enough tickets", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.label_fragment_offers_description)).getText().toString());
        assertNull(shadowOf((WebView) refused.findViewById(R.id.web_view_activity_web)).getLastLoadedUrl());
        // With the server stopped, starting payment ends in a toast reading fail. A new server is
        // assigned before the test ends.
        mServer.stop();
        Robolectric.buildActivity(PaymentActivity.class, payment).setup();
        assertTrue(TestSupport.waitFor(() -> "fail".equals(ShadowToast.getTextOfLatestToast())));
        mServer = TestSupport.startServer();
    }

    /**
     * Checks the My Orders rows, cancelling the only cancellable order, a refresh that keeps the
     * change, the details screen, and dropping a reply that arrives after the user left.
     */
    @Test
    public void myOrdersListCancelRefreshAndDetails() throws Exception {
        signInAs("anna@example.com");
        MainActivity main = launch();
        main.findViewById(R.id.layout_nav_bar_my_order).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof MyOrdersFragment
                && ((RecyclerView) main.findViewById(R.id.recycler_view_my_orders)).getAdapter().getItemCount() == 4));
        RecyclerView list = main.findViewById(R.id.recycler_view_my_orders);
        // The newest order is first and shows the offer's title, price with sign, ticket count and
        // start date with time.
        View newest = row(list, 0);
        assertEquals("Garni and Dilijan daily", text(newest, R.id.label_my_order_company_name));
        assertEquals("9000 ֏", text(newest, R.id.label_my_order_price));
        assertEquals("4", text(newest, R.id.label_my_order_tickets_count));
        assertEquals(LocalDate.now().plusDays(1) + " 08:00", text(newest, R.id.label_my_order_start_date));
        assertEquals("cancelled", text(row(list, 1), R.id.label_my_order_status));
        assertEquals("not paid", text(row(list, 2), R.id.label_my_order_status));
        // The delete icon is hidden on the first three rows. Only the paid order ten days out
        // shows it.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, row(list, i).findViewById(R.id.image_my_order_delete_order).getVisibility());
        }
        View inTenDays = row(list, 3);
        assertEquals("paid", text(inTenDays, R.id.label_my_order_status));
        assertEquals(View.VISIBLE, inTenDays.findViewById(R.id.image_my_order_delete_order).getVisibility());

        // Cancelling changes that row's status to cancelled and hides its icon. The server record
        // must also show the cancelled state alongside the order's URL, ticket count and start
        // date.
        inTenDays.findViewById(R.id.image_my_order_delete_order).performClick();
        assertTrue(TestSupport.waitFor(() -> "cancelled".equals(text(row(list, 3), R.id.label_my_order_status))));
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.image_my_order_delete_order).getVisibility());
        assertTrue(request("GET", "orders", null).contains("{\"id\":1,\"url\":\"" + main.getString(R.string.api_base_url)
                + "pay/1\",\"tickets\":\"2\",\"user_ticket_id\":\"1\",\"offer_start_date\":\"" + LocalDate.now().plusDays(10)
                + " 10:00:00\",\"order_state\":\"cancelled\""));

        // After the refresh the list still has four rows, and the cancelled order stays cancelled.
        BrowseJobsTest.pullToRefresh(main.findViewById(R.id.swipe_refresh_layout_ordes_fragment));
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4
                && "cancelled".equals(text(row(list, 3), R.id.label_my_order_status))));

        // Opening the newest order shows its offer title, agency, paid state and ticket count.
        row(list, 0).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof OrderDetailsFragment
                && "Garni and Dilijan daily".equals(text(main, R.id.label_order_details_offer_name))));
        assertEquals("Example Tours", text(main, R.id.label_order_details_agency_name));
        assertEquals("paid", text(main, R.id.label_order_details_offer_state));
        assertEquals("4", text(main, R.id.label_view_order_details_ticket_count));

        // Left (Back) before its offer comes, the screen drops the reply.
        main.getFragmentManager().popBackStackImmediate();
        // Back from details, the test waits again for the four orders before the second tap.
        RecyclerView orders = main.findViewById(R.id.recycler_view_my_orders);
        assertTrue(TestSupport.waitFor(() -> orders.getAdapter().getItemCount() == 4));
        row(orders, 0).performClick();
        // The transaction runs before the pop so the details screen is on the back stack. The 300
        // ms idle lets its reply arrive while My Orders stays current.
        main.getFragmentManager().executePendingTransactions();
        main.getFragmentManager().popBackStackImmediate();
        TestSupport.idle(300);
        assertTrue(main.getCurrentFragment() instanceof MyOrdersFragment);
    }

    /**
     * Checks the messages screen: listing, row colours and local times, sending, refreshing, and
     * the two no-connection cases.
     */
    @Test
    public void messagesListSendRefreshAndOffline() throws Exception {
        signInAs("anna@example.com");
        MainActivity main = launch();
        main.findViewById(R.id.layout_nav_bar_messages).performClick();
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof MessagesFragment
                && ((RecyclerView) main.findViewById(R.id.recycler_messages)).getAdapter().getItemCount() == 2));
        RecyclerView list = main.findViewById(R.id.recycler_messages);
        assertEquals("Is lunch included in the Garni tour?", text(row(list, 0), R.id.label_item_message));
        // The two rows have different backgrounds, read from their color drawables.
        assertEquals(main.getResources().getColor(R.color.white), background(row(list, 0)));
        assertEquals(main.getResources().getColor(R.color.gray_company_details_bg_frame), background(row(list, 1)));
        // Sent yesterday at 12:10 UTC, shown in local time.
        assertEquals(LocalDate.now(ZoneOffset.UTC).minusDays(1).atTime(12, 10).atOffset(ZoneOffset.UTC)
                        .atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                text(row(list, 0), R.id.label_item_message_date));

        EditText input = main.findViewById(R.id.input_fragment_message);
        input.setText("When does the bus leave?");
        // Sending clears the field at once. The new message is then appended as the third row and
        // reaches the server.
        main.findViewById(R.id.image_fragment_message_send).performClick();
        assertEquals("", input.getText().toString());
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3));
        assertEquals("When does the bus leave?", text(row(list, 2), R.id.label_item_message));
        assertTrue(request("GET", "questions", null).contains("When does the bus leave?"));

        // A refresh reloads the list and still finds three messages.
        BrowseJobsTest.pullToRefresh(main.findViewById(R.id.swipe_refresh_layout_fragment_messages));
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3));

        // The server can't be reached: the text comes back, with the no-network toast.
        mServer.stop();
        input.setText("Is there a guide?");
        main.findViewById(R.id.image_fragment_message_send).performClick();
        assertTrue(TestSupport.waitFor(() -> "Is there a guide?".equals(input.getText().toString())));
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        mServer = TestSupport.startServer();
        // After the new server starts, the user signs in again before the offline step.
        signInAs("anna@example.com");

        // With no active network the toast appears straight away. After 200 ms the server still
        // has no record of the text.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        input.setText("Offline question");
        main.findViewById(R.id.image_fragment_message_send).performClick();
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        TestSupport.idle(200);
        assertFalse(request("GET", "questions", null).contains("Offline question"));
    }

    /**
     * Opens the details of the tours grid's row and taps the offer of the given agency.
     */
    static MainActivity openOrder(MainActivity main, int row, String agency) throws Exception {
        // Clicks every offer row whose company name matches, without stopping at the first. It
        // returns once the order screen is current and its price label is filled, which shows the
        // offer has loaded.
        row(grid(main), row).performClick();
        assertTrue(TestSupport.waitFor(() -> {
            RecyclerView offers = main.findViewById(R.id.recycler_view_tour_companies);
            return offers != null && offers.getAdapter().getItemCount() > 0;
        }));
        RecyclerView offers = main.findViewById(R.id.recycler_view_tour_companies);
        for (int i = 0; i < offers.getAdapter().getItemCount(); i++) {
            if (agency.equals(text(row(offers, i), R.id.label_tour_details_company_name))) {
                row(offers, i).performClick();
            }
        }
        assertTrue(TestSupport.waitFor(() -> main.getCurrentFragment() instanceof TourOrderFragment
                && !text(main, R.id.label_view_order_tour_price).isEmpty()));
        return main;
    }

    /**
     * Taps order and waits for the notice dialog to contain its agree label, then taps agree. It
     * asserts that the submit activity was started and returns its intent so callers can check the
     * extras.
     */
    static Intent orderAndAgree(MainActivity main) throws Exception {
        main.findViewById(R.id.layout_fragment_oder_ticket_tour_order_ticket).performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.label_dialog_please_notice_agree) != null));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.label_dialog_please_notice_agree).performClick();
        Intent submit = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderTicketSubmitActivity.class.getName(), submit.getComponent().getClassName());
        return submit;
    }

    /**
     * Returns an empty string when there is no dialog or no title view, so waitFor lambdas can
     * call equals on the result without a null check.
     */
    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.label_fragment_offers_description_name);
        return title == null ? "" : title.getText().toString();
    }

    /**
     * A picture file, as the gallery hands it back.
     */
    static Uri scan(Context context) throws Exception {
        // Writes a 40 by 30 PNG into the cache directory, replacing any earlier passport.png, and
        // returns its file URI.
        File file = new File(context.getCacheDir(), "passport.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Accepts either a View or an Activity as the parent, and any other type causes a cast error.
     * The view found must be a TextView.
     */
    static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * The row's main layout must have a ColorDrawable background, whose colour is returned.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.layout_message_main).getBackground()).getColor();
    }
}
