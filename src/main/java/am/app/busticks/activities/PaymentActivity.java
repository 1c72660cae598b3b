package am.app.busticks.activities;

import am.app.busticks.R;
import am.app.busticks.client.ApiManager;
import am.app.busticks.client.Results;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity for payment ticket
 **/

public class PaymentActivity extends BaseActivity {


    public static final String PAYMENT_URL = "web.url";
    private Toolbar mToolbar;
    WebView mWebView;
    /**
     * Holds the payment URL from the last successful order response; it is set just before that
     * URL is loaded.
     */
    private String mUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initToolBar();
        initView();
        initCurrentUrl();
    }


    public void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
        }
        Drawable navIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        // Tints the back arrow white before it is set on the toolbar.
        navIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        mToolbar.setNavigationIcon(navIcon);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow behaves like the system back button.
                onBackPressed();
            }
        });
    }

    private  void initView(){
        mWebView = findViewById(R.id.web_view_activity_web);

        // Keeps the default JavaScript alert handling; the override only delegates to the base
        // class.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, final String url, final String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @TargetApi(Build.VERSION_CODES.N)
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri url = request.getUrl();
                    if (url.toString().equals("inapp://finish")) {
                        finish();
                    }
                }
                return false;
            }


            // Pre-API 24 path with the same finish rule; other URLs defer to the base class, which
            // leaves loading to the WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean result = false;
                if (url.equals("inapp://finish")) {
                    finish();
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }

            // Any certificate error stops the load: both dialog buttons call handler.cancel(), and
            // the message names the primary error. For example, SSL_EXPIRED gives "The certificate
            // has expired. The page can't be opened."
            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {

                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                // Error codes not listed above keep the generic "SSL Certificate error." text
                // before this suffix.
                message += " The page can't be opened.";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();

                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
                // The buttons exist only after show(), so they are recolored afterwards.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(PaymentActivity.this, R.color.black));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(PaymentActivity.this, R.color.black));

            }
        });
        // Exposes processHTML and onFinish to page scripts as window.HTMLOUT; these calls need
        // JavaScript, which is enabled just below.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // DOM storage lets the payment page use localStorage.
        webSettings.setDomStorageEnabled(true);
        // A wide viewport with overview mode fits desktop-width pages to the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }


    /**
     * Builds the order request from the intent extras, then sends it asynchronously; the loading
     * indicator stays up until either callback runs.
     */
    public void initCurrentUrl() {
        showLoading();
        Intent  intent = getIntent();
        HashMap<String, RequestBody> params = new HashMap<>();
        int offerId = intent.getIntExtra("offerId", 0);
        String offerStartDate = intent.getStringExtra("startDate");
        int offerTicketsCount = intent.getIntExtra("tiketsCount", 0);
        Log.d("offerId", String.valueOf(offerId));
        Log.d("startDate", offerStartDate);
        Log.d("offerId", String.valueOf(offerTicketsCount));
        // Numeric extras default to 0 when absent and are sent as decimal text, so 3 tickets
        // becomes the part "3".
        params.put("offer_id", createPartFromString(String.valueOf(offerId)));
        params.put("offer_start_date", createPartFromString(offerStartDate));
        params.put("tickets", createPartFromString(String.valueOf(offerTicketsCount)));
        params.put("email", createPartFromString(intent.getStringExtra("email")));
        params.put("phone", createPartFromString(intent.getStringExtra("phone")));

        // Each path becomes its own part named by its position, so three files give scans[0],
        // scans[1] and scans[2].
        List<String> files = getIntent().getStringArrayListExtra("files");
        List<MultipartBody.Part> filesParams = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            filesParams.add(createPartFromFile(files.get(i),i));
        }

        // Retrofit delivers both callbacks on Android's main thread, so they can touch the WebView
        // and dialogs directly.
        Call<Results.OrderForUrl> call = ApiManager.getApiClient(this).orderTicket(params, filesParams);
        call.enqueue(new retrofit2.Callback<Results.OrderForUrl>() {
            @Override
            public void onResponse(@NonNull Call<Results.OrderForUrl> call, @NonNull Response<Results.OrderForUrl> response) {
                // A successful body carries the payment URL to load; otherwise the error body is
                // parsed as the same result type and its error field is shown in a dialog.
                if (response.body() != null) {
                    mUrl = response.body().url;
                    mWebView.loadUrl(mUrl);
                } else if (response.errorBody() != null) {
                    showDescriptionDialog(new Gson().fromJson(response.errorBody().charStream(),
                            Results.OrderForUrl.class).error);
                }
                dissmissLoading();
            }

            @Override
            public void onFailure(@NonNull Call<Results.OrderForUrl> call, @NonNull Throwable t) {
                dissmissLoading();
                // Network or parsing failures arrive here instead of onResponse and only show a
                // short toast.
                Toast.makeText(PaymentActivity.this, "fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wraps a plain string as a request part labelled text/html; every text field of the order
     * goes through here.
     */
    public RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MediaType.parse("text/html"), descriptionString);
    }

    /**
     * Builds one upload part from a local path: for example, "/sdcard/scan.jpg" at index 0 becomes
     * part scans[0] with file name scan.jpg and type image/jpeg.
     */
    public MultipartBody.Part createPartFromFile(String fileUrl, int i){
        File file = new File(fileUrl);
        // An extension without a known type sends the file with no content type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUrl));
        RequestBody requestFile = RequestBody.create(mimeType == null ? null : MediaType.parse(mimeType), file);
        return MultipartBody.Part.createFormData("scans[" + i + "]", file.getName(), requestFile);
    }


    class MyJavaScriptInterface{

        @JavascriptInterface
        public void processHTML(String html) {

        }

        @JavascriptInterface
        public void onFinish() {
            PaymentActivity.this.finish();
        }
    }

    /**
     * Shows a server error message in the offer description dialog layout, with its title set to
     * "Error" and a transparent window background so the layout's own shape shows.
     */
    public void  showDescriptionDialog(String message){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_offers_description, null);
        final android.app.AlertDialog descriptionDialog = new android.app.AlertDialog.Builder(this).create();
        descriptionDialog.setView(dialogView);
        descriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView offerName = dialogView.findViewById(R.id.label_fragment_offers_description_name);
        TextView offerDescription = dialogView.findViewById(R.id.label_fragment_offers_description);

        offerName.setText("Error");
        offerDescription.setText(message);
        dialogView.findViewById(R.id.label_dialog_description_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionDialog.dismiss();
            }
        });

        // Back or an outside tap dismisses the dialog.
        descriptionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               dialog.dismiss();
               dialog.cancel();
            }
        });


        descriptionDialog.show();
    }
}
