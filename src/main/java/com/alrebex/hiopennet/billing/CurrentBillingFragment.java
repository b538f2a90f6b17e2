/*
 * Fetches the current bill of one contract and shows one of three states: a horizontal snapping
 * pager of bills with a pay button, a paid notice with a registration prompt chosen by payment
 * type, or a no-bill message. onAttach keeps the host activity as Listener. onCreateView reads the
 * arguments, binds the views and sends the request, and the reply sets visibility, builds a
 * two-dot indicator and calls setupPager. Button clicks and adapter actions 55, 82 and 95 reach
 * the host through onCurrentBillingAction. The one stored call is cancelled before each new
 * request and on detach, and both callbacks ignore cancelled calls.
 */
package com.alrebex.hiopennet.billing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.activity.BaseApplication;
import com.alrebex.hiopennet.billing.ui.BillingPagerAdapter;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.billing.BillingResponse;
import com.alrebex.hiopennet.model.request.ContractHistoryRequest;
import com.alrebex.hiopennet.util.ActivityUtils;
import com.alrebex.hiopennet.util.Constants;
import com.alrebex.hiopennet.util.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick serves the three buttons registered in bindViews, which it tells apart by view id.
 */
public class CurrentBillingFragment extends Fragment implements View.OnClickListener {
    /**
     * The latest reply body, stored so setupPager can read its data. It is set only by a reply
     * with status "0" before setupPager runs.
     */
    private BillingResponse response;
    private LinearLayout btnPayment;
    private RecyclerView billsPager;
    private BillingPagerAdapter pagerAdapter;
    /**
     * Created in setupPager. The scroll listener reads the first visible position from it to
     * decide which dot to light.
     */
    private LinearLayoutManager layoutManager;
    private Listener listener;
    private Context context;

    private ConstraintLayout layout_no_have_bill;
    private ConstraintLayout layout_have_bill;
    private ConstraintLayout layout_already_paid;
    private ConstraintLayout layout_manual_register;
    private ConstraintLayout layout_auto_pay_register;
    private LinearLayout layout_loading;

    private BundleCallback bundleCallback;
    private String customerToken = "";
    private String language = "";
    private String contractId = "";
    private String selectedBillId = "";
    /**
     * When false, the paid notice is shown even if bills or receipts exist.
     */
    private boolean showCurrent = false;
    private Call call;
    /**
     * Passed to BillingPagerAdapter along with the whole data object.
     */
    private int screenWidth;
    private TextView btn_manual;
    private TextView btn_auto_pay;
    private TextView txtConfirm;
    private TextView tvNoInvoice;
    private LinearLayout layoutInvoice;

    private ImageView imgViewUseManual;
    private ImageView imgViewUseManualAutopay;

    public interface Listener {
        void onCurrentBillingAction(Bundle bundle);
    }

    public static CurrentBillingFragment newInstance(Bundle args) {
        CurrentBillingFragment bf = new CurrentBillingFragment();
        bf.setArguments(args);
        return bf;
    }

    /**
     * The cast to Listener requires the host activity to implement it, or it throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (this.context != null) {
            ActivityUtils.setup(this.context);
        }
        //Ep kieu listener tu activity cha cung cap
        listener = (Listener) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_current_billing, container, false);
        // Khoi tao cac bien toan cuc
        initArguments();
        //Khoi tao cac ID
        bindViews(root);
        //Goi API custumerToken
        loadCurrentBill();
        return root;
    }

    private void initArguments() {
        if (getArguments() != null) {
            //Lay bien customerToken tu Activity truyen qua
            customerToken = getArguments().getString(Constants.BundleKeys.SESSION);
            //Lay bien language tu Activity truyen qua
            language = getArguments().getString(Constants.BundleKeys.language);
            //Lay bien contractId tu Activity truyen qua
            contractId = getArguments().getString(Constants.BundleKeys.CONTRACT_ID);
            //Lấy bien selectedBillId tu Activity truyen qua
            selectedBillId = getArguments().getString(Constants.BundleKeys.selectedBillId);
            //Lay bien autopayEnable tu Activity truyen qua
            showCurrent = getArguments().getBoolean(Constants.BundleKeys.SHOW_CURRENT);
            //Lay gia tri screenWidth  tu Activity truyen qua, neu khong co thi lay gia tri mac dinh la 300
            screenWidth = getArguments().getInt(Constants.BundleKeys.SCREEN_WIDTH, 300);
        }
        // Adapter actions are filtered here: only 55, 82 and 95 are forwarded to the host
        // unchanged, and all others are dropped. The adapter must pass a non-null bundle, since
        // getInt is called on it directly.
        bundleCallback = new BundleCallback() {
            @Override
            public void onAction(Bundle bundle) {
                int action = bundle.getInt(Constants.ActionKeys.action);
                if (action == 55 || action == 82 || action == 95) {
                    if (listener != null)
                        listener.onCurrentBillingAction(bundle);
                }
            }
        };
    }

    /**
     * Every view used by loadCurrentBill and its reply is looked up here once, so this must run
     * before the first load.
     */
    private void bindViews(View root) {
        layout_no_have_bill = root.findViewById(R.id.layoutNoHaveBill);
        layout_have_bill = root.findViewById(R.id.layoutHaveBill);
        billsPager = root.findViewById(R.id.rycViewPagerCurrentBill);
        btnPayment = root.findViewById(R.id.btnPayment);
        layout_loading = root.findViewById(R.id.layoutLoading);
        layout_manual_register = root.findViewById(R.id.layoutTokenization);
        imgViewUseManual = root.findViewById(R.id.imgViewUseManual);
        imgViewUseManualAutopay = root.findViewById(R.id.imgViewUseManualAutopay);
        layout_already_paid = root.findViewById(R.id.layoutAlreadyPaid);
        layout_auto_pay_register = root.findViewById(R.id.layoutAutopay);
        btn_manual = root.findViewById(R.id.btnTokenizationNow);
        btn_auto_pay = root.findViewById(R.id.btnRegisterAutopayNow);
        //Tim id chua dot indicator
        layoutInvoice = root.findViewById(R.id.layoutContainDot);
        txtConfirm = root.findViewById(R.id.txtPaidMessage);

        tvNoInvoice = root.findViewById(R.id.tvNoInvoice);

        //set onClickListener cho cac nut btnPayment, btnTokenizationNow va btnRegisterAutopayNow
        btnPayment.setOnClickListener(this);
        btn_manual.setOnClickListener(this);
        btn_auto_pay.setOnClickListener(this);
    }

    /**
     * Whenever the bill array is non-empty, its first entry is marked with state 1 before the
     * adapter is built from the reply data.
     */
    private void setupPager() {
        // Khởi tạo dữ liệu
        if(response.getData().getBillingsByContract().length>0) response.getData().getBillingsByContract()[0].setState(1);
        pagerAdapter = new BillingPagerAdapter(response.getData(), context, language, bundleCallback, screenWidth);
        pagerAdapter.setHasStableIds(true);
        // Gắn snap helper cho RecyclerView
        SnapHelper snapHelper = new LinearSnapHelper();
        // SnapHelper.attachToRecyclerView throws IllegalStateException if an OnFlingListener is
        // already set. Clearing it lets a reload attach a new LinearSnapHelper to the same
        // RecyclerView.
        billsPager.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(billsPager);

        // Thiết lập LinearLayoutManager cho billRecycler
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Dots are recoloured only when there are at least two. The dot whose index equals the
        // first visible position gets the primary drawable. For example, after swiping to the
        // second card the position is 1, so dot 1 turns primary and dot 0 secondary. Every child
        // of layoutInvoice must be an ImageView for the cast to work.
        billsPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null && layoutInvoice.getChildCount() > 1) {


                    for (int i = 0; i < layoutInvoice.getChildCount(); i++) {
                        ImageView dot = (ImageView) layoutInvoice.getChildAt(i);

                        if (i == layoutManager.findFirstVisibleItemPosition()) {
                            dot.setImageResource(R.drawable.bgr_circle_text_primary); // Dot được chọn
                        } else {
                            dot.setImageResource(R.drawable.bgr_circle_text_secondary); // Dot không được chọn
                        }
                    }
                }
            }
        });

        // Đặt adapter cho RecyclerView
        billsPager.setLayoutManager(layoutManager);
        billsPager.setAdapter(pagerAdapter);

    }

    /**
     * loadCurrentBill immediately touches layout_loading, so the host must call this only after
     * onCreateView has bound the views.
     */
    public void setAccountNumber(String contractId) {
        this.contractId = contractId;
        loadCurrentBill();
    }

    public void loadCurrentBill() {
        // The spinner stays until a non-cancelled reply or failure hides it. A cancelled earlier
        // call leaves it for the new call to clear.
        layout_loading.setVisibility(View.VISIBLE);
        // A reply still due for an earlier contract must not overwrite this one's bills.
        if (this.call != null) this.call.cancel();
        this.call = BaseApplication.apiClient.billingCurrentByContractId(customerToken, new ContractHistoryRequest(contractId), language);
        this.call.enqueue(new Callback<BillingResponse>() {
            @Override
            public void onResponse(Call<BillingResponse> call, Response<BillingResponse> response) {
                if (call != null && !call.isCanceled()) {
                    layout_loading.setVisibility(View.GONE);
                    // Stored on the fragment, not in a local variable, so setupPager can read it.
                    CurrentBillingFragment.this.response = response.body();
                    if (CurrentBillingFragment.this.response == null) {
                        UiUtils.showCustomToastShort(context, CurrentBillingFragment.this.getString(R.string.snack_bar_message_error_api));
                        return;
                    }
                    if (CurrentBillingFragment.this.response.getStatusCode().equals("0")) {
                        layout_have_bill.setVisibility(View.VISIBLE);
                        layout_no_have_bill.setVisibility(View.GONE);

                        //Kiem tra xem co hoa don thanh toan hay chua
                        if ((CurrentBillingFragment.this.response.getData().getBillingsByContract().length > 0 || CurrentBillingFragment.this.response.getData().getReceiptsByContract() != null) && showCurrent) {

                            // Hiển thị btn thanh toán và ẩn thông báo đã thanh toán
                            btnPayment.setVisibility(View.VISIBLE);
                            billsPager.setVisibility(View.VISIBLE);
                            layout_already_paid.setVisibility(View.GONE);
                            layout_manual_register.setVisibility(View.GONE);
                            layout_auto_pay_register.setVisibility(View.GONE);
                        } else {
                            //Hiển thị thông báo đã thanh toán và ẩn nút thanh toán
                            txtConfirm.setText(CurrentBillingFragment.this.response.getData().getMessages().getPaidText());

                            layout_already_paid.setVisibility(View.VISIBLE);
                            billsPager.setVisibility(View.GONE);
                            btnPayment.setVisibility(View.GONE);
                            // Payment type "1" shows the layoutTokenization block and type "2" the
                            // layoutAutopay block. Any other value hides both.
                            if (CurrentBillingFragment.this.response.getData().getPaymentType().equals("1")) {
                                //Kiem tra xem tai khoan đã dang ky tokenization hay chua va hien thi lua chon o vi tri dung
                                layout_manual_register.setVisibility(View.VISIBLE);
                                layout_auto_pay_register.setVisibility(View.GONE);
                                // "en" picks the _en image and any other language picks the _vi
                                // one.
                                if (language.equals("en")) {
                                    Drawable imag = ContextCompat.getDrawable(context, R.mipmap.ic_use_manual_large_en);
                                    imgViewUseManual.setImageDrawable(imag);
                                } else {
                                    Drawable imag = ContextCompat.getDrawable(context, R.mipmap.ic_use_manual_large_vi);
                                    imgViewUseManual.setImageDrawable(imag);
                                }

                            } else if (CurrentBillingFragment.this.response.getData().getPaymentType().equals("2")) {
                                //Kiem tra xem tai khoan đã dang ky auto pay hay chua va hien thi lua chon o vi tri dung
                                layout_auto_pay_register.setVisibility(View.VISIBLE);
                                layout_manual_register.setVisibility(View.GONE);
                                // The image is picked by language the same way as in the "1"
                                // branch, but it goes into the autopay block's ImageView.
                                if (language.equals("en")) {
                                    Drawable imag = ContextCompat.getDrawable(context, R.mipmap.ic_use_manual_large_en);
                                    imgViewUseManualAutopay.setImageDrawable(imag);
                                } else {
                                    Drawable imag = ContextCompat.getDrawable(context, R.mipmap.ic_use_manual_large_vi);
                                    imgViewUseManualAutopay.setImageDrawable(imag);
                                }

                            } else {
                                // Ẩn cả hai lựa chọn đăng ký
                                layout_manual_register.setVisibility(View.GONE);
                                layout_auto_pay_register.setVisibility(View.GONE);

                            }
                        }
                        // The indicator needs both a non-empty bill array and non-null receipts,
                        // which is stricter than the either-or test that shows the pay view.
                        if (CurrentBillingFragment.this.response.getData().getBillingsByContract().length > 0 && CurrentBillingFragment.this.response.getData().getReceiptsByContract() != null) {
                            layoutInvoice.setVisibility(View.VISIBLE);
                            // Xóa các dot cũ (nếu có)
                            layoutInvoice.removeAllViews();

                            // Tạo 2 dot mới
                            for (int i = 0; i < 2; i++) {
                                // Exactly two dots are created, a count fixed here rather than
                                // taken from the adapter. Old dots are removed first so a reload
                                // does not add more.
                                ImageView dot = new ImageView(context);
                                // getDimension returns pixels as a float, and the int cast
                                // truncates them. Each dot is margin_8 wide and margin_12 tall,
                                // with a margin_12 left gap.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        (int) getResources().getDimension(R.dimen.margin_8),
                                        (int) getResources().getDimension(R.dimen.margin_12)
                                );
                                layoutParams.setMargins(
                                        (int) getResources().getDimension(R.dimen.margin_12),
                                        0,
                                        0,
                                        0
                                );

                                dot.setLayoutParams(layoutParams);

                                // The first dot starts as primary to match the pager's starting
                                // position 0.
                                if (i == 0) {
                                    dot.setImageResource(R.drawable.bgr_circle_text_primary); // Dot đầu tiên được chọn
                                } else {
                                    dot.setImageResource(R.drawable.bgr_circle_text_secondary); // Các dot khác không được chọn
                                }
                                // Thêm dot vào LinearLayout
                                layoutInvoice.addView(dot);
                            }

                        } else {
                            // ẩn indicator đi
                            layoutInvoice.setVisibility(View.GONE);
                        }
                        // A single bill is marked here. setupPager then marks index 0 for any
                        // non-empty array as well.
                        if(CurrentBillingFragment.this.response.getData().getBillingsByContract().length==1) CurrentBillingFragment.this.response.getData().getBillingsByContract()[0].setState(1);
                        // Runs on every status "0" reply, even when the pager is hidden, so each
                        // reload replaces the adapter.
                        setupPager();

                    } else if (CurrentBillingFragment.this.response.getStatusCode().equals("6")) {
                        // Status "6" hides every bill-related block and shows the server message
                        // in the no-bill layout.
                        layout_have_bill.setVisibility(View.GONE);
                        layout_no_have_bill.setVisibility(View.VISIBLE);
                        btnPayment.setVisibility(View.GONE);
                        billsPager.setVisibility(View.GONE);
                        layout_already_paid.setVisibility(View.GONE);
                        layout_manual_register.setVisibility(View.GONE);
                        layout_auto_pay_register.setVisibility(View.GONE);
                        tvNoInvoice.setText(CurrentBillingFragment.this.response.getMessage());

                    } else if (CurrentBillingFragment.this.response.getStatusCode().equals("3")) {
                        // Status "3" forwards the server message to the host as action 23 and
                        // leaves the layouts as they were.
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.ActionKeys.action, 23);
                            bundle.putString(Constants.BundleKeys.message, CurrentBillingFragment.this.response.getMessage());
                            listener.onCurrentBillingAction(bundle);
                        }
                    } else {
                        // Any other status code only shows the server message as a toast.
                        UiUtils.showCustomToastShort(context, CurrentBillingFragment.this.response.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Call<BillingResponse> call, Throwable t) {
                // Failures of cancelled calls are ignored, so the spinner is left for the newer
                // request to hide.
                if (call != null && !call.isCanceled()) {
                    layout_loading.setVisibility(View.GONE);
                    UiUtils.showCustomToastShort(context, CurrentBillingFragment.this.getString(R.string.snack_bar_message_error_api));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPayment:
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    // The pay button sends action 55, the same number bundleCallback forwards from
                    // the adapter, so the host receives both through one path.
                    bundle.putInt(Constants.ActionKeys.action, 55);
                    this.listener.onCurrentBillingAction(bundle);
                }
                break;
            case R.id.btnTokenizationNow:
                if (listener != null) {

                }
                break;
            case R.id.btnRegisterAutopayNow:
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    // The autopay button sends action 95, which the adapter can also send through
                    // bundleCallback.
                    bundle.putInt(Constants.ActionKeys.action, 95);
                    this.listener.onCurrentBillingAction(bundle);
                }
                break;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling here makes a pending reply arrive as cancelled, so it no longer touches the
        // views or the context.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
