/*
 * Lists store prices for the remove-ads and VIP tips products and carries a purchase through the
 * store and the app's purchase API. Prices for all four store ids in STORE_PRODUCTS are fetched in
 * one call, then grouped by product id into two sections, each visible only when its flag is set.
 * Buying needs a login. Each purchase the store returns is posted with the user token, and only a
 * 200 status_code leads on to consumePurchasedProduct and a recheck of all transactions, after
 * which a thank-you toast and a MenuRefreshEvent follow.
 */
package com.main.apps.aiapp.ui.account.purchasing;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.main.apps.aiapp.R;
import com.main.apps.aiapp.ui.account.LoginSignupFragment;
import com.main.apps.aiapp.ui.account.events.MenuRefreshEvent;
import com.main.apps.sdk.BillingHelper;
import com.main.apps.sdk.BillingHelperListeners;
import com.main.apps.sdk.PurchaseChecker;
import com.main.apps.sdk.backup.RemotePrice;
import com.main.apps.sdk.backup.RemoteProduct;
import com.main.apps.sdk.backup.SharedPrefsHandler;
import com.main.apps.sdk.constants.Constants;
import com.main.apps.sdk.ui.base.BaseActivity;
import com.main.apps.sdk.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase options for product 10 (remove ads) and product 11 (VIP tips), priced by the store.
 * A purchase is recorded with the purchase API, then acknowledged, then transactions are checked.
 */
public class BuyOptionsFragment extends BaseFragment {

    // store product id, product id (10 remove ads, 11 VIP tips), period shown with the price
    static final String[][] STORE_PRODUCTS = {
            {"remove_ads_month", "10", "1 month"}, {"remove_ads_year", "10", "1 year"},
            {"vip_tips_week", "11", "1 week"}, {"vip_tips_month", "11", "1 month"}};

    /**
     * Set by the constructor and read in onActivityCreated to show or hide each product section.
     */
    boolean showNoAds, showVip;

    /**
     * showNoAds shows the remove-ads option (product 10), showVip the VIP tips option (product 11).
     */
    public BuyOptionsFragment(boolean showNoAds, boolean showVip) {
        this.showNoAds = showNoAds;
        this.showVip = showVip;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_buy, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.back).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        // Hiding a section does not stop the download: prices for all four store ids are still
        // fetched and filled into both sections.
        rootView.findViewById(R.id.buy_parent_1).setVisibility(showNoAds ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.buy_parent_2).setVisibility(showVip ? View.VISIBLE : View.GONE);
        downloadPrices();
    }

    private void downloadPrices() {
        Activity activity = getActivity();
        ArrayList<String> ids = new ArrayList<>();
        // Column 0 is the store id; the store is asked for every row whatever the visibility flags
        // are.
        for (String[] row : STORE_PRODUCTS)
            ids.add(row[0]);
        BillingHelper.INSTANCE.downloadPrices(activity, ids, new BillingHelperListeners.BillingHelpersPriceDownloadListener() {
            @Override
            public void onPricesDownloaded(List<ProductDetails> productDetailsList) {
                // The store may answer on another thread.
                activity.runOnUiThread(() -> showPrices(productDetailsList));
            }

            @Override
            public void onError() {
                // On error only the no-purchase notice is shown, and both sections stay without
                // cells.
                activity.runOnUiThread(() -> rootView.findViewById(R.id.no_buy).setVisibility(View.VISIBLE));
            }
        });
    }

    private void showPrices(List<ProductDetails> productDetailsList) {
        // An empty answer shows the notice; the fill calls below then find no prices and add no
        // cells.
        if (productDetailsList.isEmpty())
            rootView.findViewById(R.id.no_buy).setVisibility(View.VISIBLE);
        // Product 10 fills the first section with one cell layout, product 11 the second section
        // with another.
        fillProduct(getProduct(productDetailsList, "10"), R.id.buy_parent_1, R.layout.cell_product_price);
        fillProduct(getProduct(productDetailsList, "11"), R.id.buy_parent_2, R.layout.cell_product_price_2);
    }

    private RemoteProduct getProduct(List<ProductDetails> productDetailsList, String productId) {
        ArrayList<RemotePrice> prices = new ArrayList<>();
        // Example: for productId "11" only the vip_tips rows match; if the store returned
        // vip_tips_week, its text becomes "1 week", two spaces, then the formatted price. Prices
        // follow STORE_PRODUCTS order, not the order of the store's answer.
        for (String[] row : STORE_PRODUCTS)
            for (ProductDetails details : productDetailsList)
                if (row[1].equals(productId) && row[0].equals(details.getProductId()))
                    prices.add(new RemotePrice(row[2] + "  " + details.getOneTimePurchaseOfferDetails().getFormattedPrice(), productId, row[0], details));
        RemoteProduct product = new RemoteProduct();
        // A store id missing from the store's answer gets no price, so a product can end up with
        // no cells at all.
        product.prices = prices.toArray(new RemotePrice[0]);
        return product;
    }

    private void fillProduct(RemoteProduct product, int parentId, int cellLayout) {
        LinearLayout parent = rootView.findViewById(parentId);
        // Cells are appended to whatever the section already holds, one per price.
        for (RemotePrice price : product.prices) {
            View cell = LayoutInflater.from(getActivity()).inflate(cellLayout, parent, false);
            ((TextView) cell.findViewById(R.id.txt_buy)).setText("BUY  " + price.text);
            // The captured price carries the ProductDetails that starts the store's purchase flow.
            cell.findViewById(R.id.parent_buy).setOnClickListener(v -> buy(price));
            parent.addView(cell);
        }
    }

    private void buy(RemotePrice price) {
        // The purchase is kept on the user's account, so a logged-out user logs in first.
        if (!SharedPrefsHandler.isLoggedIn(getActivity())) {
            showLoginPopup();
            return;
        }
        // Every purchase in the store's answer is saved by its own request, each with the clicked
        // price.
        BillingHelper.INSTANCE.buyProduct(price.store_sku_details, getActivity(), purchases -> {
            for (Purchase purchase : purchases)
                savePurchase(price, purchase);
        });
    }

    private void showLoginPopup() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.z_sy_login_vip_popup_b, null);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(popupView).create();
        popupView.findViewById(R.id.btn_later).setOnClickListener(click -> alertDialog.dismiss());
        popupView.findViewById(R.id.btn_submit).setOnClickListener(click -> {
            alertDialog.dismiss();
            // The login screen opens on top; nothing resumes the purchase, so the user taps buy
            // again after logging in.
            addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN", getBaseActivity());
        });
        alertDialog.show();
    }

    /**
     * Records the purchase for the user with the purchase API; only then is it acknowledged in the
     * store and the transactions checked again.
     */
    private void savePurchase(RemotePrice price, Purchase purchase) {
        BaseActivity activity = getBaseActivity();
        JSONObject json = new JSONObject();
        try {
            json.put("function", "purchase");
            json.put("token", SharedPrefsHandler.getRemoteUserToken(activity));
            json.put("productid", Integer.parseInt(price.value));
            json.put("store_id", price.store_id);
            json.put("purchase_token", purchase.getPurchaseToken());
        } catch (JSONException e) { }
        final String postData = json.toString();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.API_URL_VIP,
                response -> {
                    activity.hideLoading();
                    try {
                        JSONObject jo = new JSONObject(response);
                        // Only a status_code of "200", compared as text ignoring case, leads on to
                        // the store step; any other code shows the server's message and the
                        // purchase is not consumed.
                        if (jo.getString("status_code").equalsIgnoreCase("200")) {
                            // The transaction recheck is passed as the completion, so it runs only
                            // after consumePurchasedProduct has finished.
                            BillingHelper.INSTANCE.consumePurchasedProduct(activity, purchase, () -> checkTransactions(activity));
                        } else {
                            activity.showToastRelease(jo.getString("message"));
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not JSON or lacks status_code or message.
                        activity.showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                },
                error -> {
                    activity.hideLoading();
                    activity.showToastRelease("Service temporary unavailable. Please try again Later.");
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("data", postData);
                return params;
            }
        };
        // Loader and toasts go through the captured activity rather than this fragment, so the
        // callbacks reach them even after this screen is popped.
        activity.showLoading();
        Volley.newRequestQueue(activity).add(postRequest);
    }

    private void checkTransactions(BaseActivity activity) {
        // Only the finish is acted on; didStartChecking is left empty.
        PurchaseChecker.checkAllTransactions(activity, new PurchaseChecker.PHResponse() {
            @Override
            public void didFinishChecking() {
                // The toast and the menu event are moved onto the UI thread.
                activity.runOnUiThread(() -> {
                    activity.showToastRelease("Thank you for your purchase!");
                    EventBus.getDefault().post(new MenuRefreshEvent());
                });
            }

            @Override
            public void didStartChecking() {
            }
        });
    }
}
