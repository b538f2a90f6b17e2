/*
 * Shows one or two horizontal pages, each holding a vertical list backed by a new
 * BillingItemsAdapter. One page lists the contract billings and the other the single contract
 * receipt. getItemCount decides how many pages exist from PaymentData. bindPage sizes each page
 * from the pager width and picks which records each page shows from getFirstItem. For some pages
 * it sets a record's state to 1 so that record starts expanded.
 */
package com.alrebex.hiopennet.billing.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.custom.SnappingLinearLayoutManager;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.billing.ContractBillingInfo;
import com.alrebex.hiopennet.model.billing.PaymentData;

public class BillingPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PaymentData billingData;
    private Context context;
    private String language = "";
    private BundleCallback listener;
    /**
     * Total pager width in pixels from the caller, used so each page is narrower than the pager
     * when there are two pages.
     */
    private int pagerWidth=0;

    public BillingPagerAdapter(PaymentData item, Context context, String language, BundleCallback listener, int width) {
        this.billingData = item;
        this.context = context;
        this.language = language;
        this.listener = listener;
        this.pagerWidth=width;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.pager_billing_item, parent, false);
        return new PagerViewHolder(mView);
    }

    private void bindPage(PagerViewHolder holder, int position){
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        // For example, with a 1080 px pager and margin_48 resolving to 144 px, each of two pages
        // is 936 px wide; a single page keeps its inflated width.
        if (getItemCount() > 1) {
            params.width = pagerWidth - (int) context.getResources().getDimension(R.dimen.margin_48);
        }
        // Only the last page gets a right margin, so pages are separated by a single margin_12 and
        // the row ends with one.
        if (position == getItemCount()-1){
            params.setMargins(((int) context.getResources().getDimension(R.dimen.margin_12)), 0, (int) context.getResources().getDimension(R.dimen.margin_12), 0);
        }else{
            params.setMargins((int) context.getResources().getDimension(R.dimen.margin_12), 0, 0, 0);
        }
        holder.rootView.setLayoutParams(params);
        BillingItemsAdapter mAdapter = null;
        // When receipts come first, page 0 shows the receipt as a one-element list, or the
        // billings with the first one expanded when there is no receipt. Page 1 shows the billings
        // only when a receipt exists.
        if (billingData.getFirstItem().equals("receipt")){
            if (position ==0){
                ContractBillingInfo[] tempArray = new ContractBillingInfo[1];
                if (billingData.getReceiptsByContract() != null){
                    billingData.getReceiptsByContract().setState(1);
                    tempArray[0] = billingData.getReceiptsByContract();
                    mAdapter = new BillingItemsAdapter(tempArray, context, language, "receipt");
                }else{
                    if (billingData.getBillingsByContract().length > 0){
                        billingData.getBillingsByContract()[0].setState(1);
                    }
                    mAdapter = new BillingItemsAdapter(billingData.getBillingsByContract(), context, language, "billing");
                }
            }else{
                if (billingData.getReceiptsByContract() != null){
                    if (billingData.getBillingsByContract().length > 0){
                        billingData.getBillingsByContract()[0].setState(1);
                    }
                    mAdapter = new BillingItemsAdapter(billingData.getBillingsByContract(), context, language, "billing");
                }
            }
        }else {
            // When billings come first, page 0 shows them without changing any state, or the
            // receipt when there are no billings. Page 1 shows the receipt when both exist.
            if (position==0){
                if (billingData.getBillingsByContract().length > 0){
                    mAdapter = new BillingItemsAdapter(billingData.getBillingsByContract(), context, language, "billing");
                }else {
                    ContractBillingInfo[] tempArray = new ContractBillingInfo[1];
                    if (billingData.getReceiptsByContract() != null){
                        billingData.getReceiptsByContract().setState(1);
                        tempArray[0] = billingData.getReceiptsByContract();
                        mAdapter = new BillingItemsAdapter(tempArray, context, language, "receipt");
                    }
                }
            }else{
                if (billingData.getBillingsByContract().length > 0){
                    ContractBillingInfo[] tempArray = new ContractBillingInfo[1];
                    if (billingData.getReceiptsByContract() != null){
                        billingData.getReceiptsByContract().setState(1);
                        tempArray[0] = billingData.getReceiptsByContract();
                        mAdapter = new BillingItemsAdapter(tempArray, context, language, "receipt");
                    }
                }
            }
        }
        // Stable ids make the nested holders report their position, which the items adapter's
        // expand click depends on.
        mAdapter.setHasStableIds(true);
        // Each bind gives the nested list its own vertical layout manager and a new adapter, so a
        // recycled page never shows the previous page's records.
        SnappingLinearLayoutManager linearLayoutManager = new SnappingLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        holder.detailList.setLayoutManager(linearLayoutManager);
        holder.detailList.setAdapter(mAdapter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PagerViewHolder itemHolder = (PagerViewHolder) holder;
        bindPage(itemHolder, position);
    }

    @Override
    public int getItemCount() {
        // Two pages only when there is at least one billing and a receipt; e.g. 3 billings and no
        // receipt give 1 page, and no billings give 1 page whether or not there is a receipt.
        if (billingData.getBillingsByContract().length > 0){
            if (billingData.getReceiptsByContract()!= null){
                return 2;
            }else{
                return 1;
            }
        }else{
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    public class PagerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ConstraintLayout rootView;
        private RecyclerView detailList;

        public PagerViewHolder(View itemView) {
            super(itemView);
            detailList = itemView.findViewById(R.id.rycCurrenBilling);
            rootView = itemView.findViewById(R.id.rootViewItem);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id){
                default:
                    break;
            }
        }
    }
}
