/*
 * Collects the contact email and phone for a ticket order, prefilled from saved preferences, then
 * hands the order on to the payment screen. If the entered email differs from the saved one, a
 * confirmation screen runs first, and the payment screen opens only when it returns success. Order
 * details from the launching intent go to the payment screen together with the typed contact
 * fields.
 */
package am.app.busticks.activities;

import am.app.busticks.Preferences;
import am.app.busticks.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

public class OrderTicketSubmitActivity extends BaseActivity {

    private static final String TAG = OrderTicketSubmitActivity.class.getSimpleName();
    private EditText mInputEmail;
    private EditText mInputNumber;
    private RatingBar mRatingBar;
    /**
     * Matches the confirmation screen's result in onActivityResult; other request codes are
     * ignored there.
     */
    private static final int CONFIRM_REQUEST_CODE = 1122;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_ticket_submit);
        init();
    }


    private void init() {
        mInputEmail = findViewById(R.id.input_fragment_order_ticket_submit_email);
        mInputNumber = findViewById(R.id.input_fragment_order_ticket_submit_phone_number);
        findViewById(R.id.label_fragment_order_ticket_submit).setOnClickListener(mOnClickListener);
        mInputEmail.setText(Preferences.getEmail(this));
        // Places the cursor after the prefilled text so the user can keep typing at the end.
        mInputEmail.setSelection(mInputEmail.getText().length());
        // The phone field is filled only when a non-empty number is saved; the email field is set
        // even when nothing is stored, which leaves it blank.
        if (!TextUtils.isEmpty(Preferences.getPhoneNumber(this))) {
            mInputNumber.setText(Preferences.getPhoneNumber(this));
            mInputNumber.setSelection(mInputNumber.getText().length());
        }

    }


    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.label_fragment_order_ticket_submit:
                    // When no email is saved, the comparison against null is false, so the user
                    // always goes through the confirmation screen.
                    if (!(mInputEmail.getText().toString().equals(Preferences.getEmail(OrderTicketSubmitActivity.this)))) {
                        Intent intent = new Intent(OrderTicketSubmitActivity.this, ConfirmActivity.class);
                        startActivityForResult(intent, CONFIRM_REQUEST_CODE);
                    } else {
                        openPaymentActivity();
                    }
                    break;
            }
        }
    };

    public void showThanksForOrderDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_thanks_for_order, null);
        final AlertDialog thanksDialog = new AlertDialog.Builder(this).create();
        thanksDialog.setView(dialogView);
        thanksDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogView.findViewById(R.id.label_dialog_thanks_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thanksDialog.dismiss();
            }
        });
        // With no cancel listener, back or an outside tap simply closes the dialog.
        thanksDialog.setOnCancelListener(null);
        thanksDialog.show();
    }

    /**
     * Forwards the launching intent's order extras under the keys PaymentActivity reads, including
     * the "tiketsCount" spelling, then finishes so that back from payment does not return here.
     */
    public void openPaymentActivity() {
        Intent intent = new Intent(OrderTicketSubmitActivity.this, PaymentActivity.class);
        intent.putExtra("offerId", getIntent().getIntExtra("offerId", 0));
        intent.putExtra("tiketsCount", getIntent().getIntExtra("tiketsCount", 0));
        intent.putExtra("startDate", getIntent().getStringExtra("startDate"));
        intent.putStringArrayListExtra("files", getIntent().getStringArrayListExtra("files"));
        intent.putExtra("email", mInputEmail.getText().toString());
        intent.putExtra("phone", mInputNumber.getText().toString());
        startActivity(intent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled confirmation leaves the user on this screen with the entered values.
        if (resultCode==RESULT_OK && requestCode==CONFIRM_REQUEST_CODE){

            openPaymentActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
