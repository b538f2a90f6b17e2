/*
 * Renders contract billing or receipt records as expandable cards; BillingPagerAdapter creates one
 * for each page with a type of "receipt" or "billing" and turns stable ids on. The cards work as
 * an accordion. A click on the expand button resets the state of every record in the shared array,
 * sets the clicked one to 1 unless it was already open, and rebinds the list. onBindViewHolder
 * derives visibility purely from each record's state. It fills detail rows from the record's
 * grouped content.
 */
package com.alrebex.hiopennet.billing.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.billing.BillContentList;
import com.alrebex.hiopennet.model.billing.ContractBillingInfo;

public class BillingItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller, so expand and collapse clicks change the records' state in place.
     */
    private ContractBillingInfo[] items;
    private  Context context;
    private String language = "";
    /**
     * Constructor replaces this default; only the exact value "receipt" changes the detail icon,
     * and a null value throws when a card is bound.
     */
    private String type = "billing";

    public BillingItemsAdapter(ContractBillingInfo[] item, Context context, String language, String type) {
        this.items = item;
        this.context = context;
        this.language = language;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.current_billing_item, parent, false);
        return new BillingItemViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContractBillingInfo item = items[position];
        BillingItemViewHolder itemHolder = (BillingItemViewHolder) holder;
        // With a single record the expand button is hidden, so that card keeps whatever state the
        // caller gave it; the pager sets a single receipt to 1 so it stays open.
        if (getItemCount() == 1){
            itemHolder.expandButton.setVisibility(View.GONE);
        }else{
            itemHolder.expandButton.setVisibility(View.VISIBLE);
        }
        // State 0 collapses the card, including the cross icon; any other value expands it.
        if (item.getState() == 0) {
            itemHolder.expandIcon.setRotation(180);
            itemHolder.paymentContent.setVisibility(View.GONE);
            itemHolder.contractNumberIcon.setVisibility(View.GONE);
            itemHolder.contractNumberTitle.setVisibility(View.GONE);
            itemHolder.contractNumberContent.setVisibility(View.GONE);
            itemHolder.statusIcon.setVisibility(View.GONE);
            itemHolder.statusTitle.setVisibility(View.GONE);
            itemHolder.statusContent.setVisibility(View.GONE);
            itemHolder.crossIcon.setVisibility(View.GONE);
            itemHolder.billingTotalTitle.setVisibility(View.GONE);
            itemHolder.billingTotalValue.setVisibility(View.GONE);
            itemHolder.billDetailContainer.setVisibility(View.GONE);
            itemHolder.paymentDetailIcon.setVisibility(View.GONE);
            itemHolder.paymentDetailTitle.setVisibility(View.GONE);
        } else {
            itemHolder.expandIcon.setRotation(0);
            itemHolder.paymentContent.setVisibility(View.VISIBLE);
            itemHolder.contractNumberIcon.setVisibility(View.VISIBLE);
            itemHolder.contractNumberTitle.setVisibility(View.VISIBLE);
            itemHolder.contractNumberContent.setVisibility(View.VISIBLE);
            itemHolder.statusIcon.setVisibility(View.VISIBLE);
            itemHolder.statusTitle.setVisibility(View.VISIBLE);
            itemHolder.statusContent.setVisibility(View.VISIBLE);
            itemHolder.crossIcon.setVisibility(View.VISIBLE);
            itemHolder.billingTotalTitle.setVisibility(View.VISIBLE);
            itemHolder.billingTotalValue.setVisibility(View.VISIBLE);
            itemHolder.billDetailContainer.setVisibility(View.VISIBLE);
            itemHolder.paymentDetailIcon.setVisibility(View.VISIBLE);
            itemHolder.paymentDetailTitle.setVisibility(View.VISIBLE);
        }
        // Any type other than "receipt" gets the bill detail icon.
        if (type.equals("receipt")){
            itemHolder.paymentDetailIcon.setImageResource(R.mipmap.ic_contract_category);
        }else{
            itemHolder.paymentDetailIcon.setImageResource(R.mipmap.ic_bill_detail);
        }
        // Texts are bound in both states so a later expand shows current data without another
        // bind.
        itemHolder.paymentTitle.setText(item.getMonthYear());
        itemHolder.paymentContent.setText(item.getMoneyPay());
        itemHolder.contractNumberContent.setText(item.getContractNo());
        itemHolder.statusContent.setText(item.getStatusMessage());
        itemHolder.billingTotalValue.setText(item.getTotalAmountPaid());
        itemHolder.paymentDetailTitle.setText(item.getContent());
        // Clearing first prevents detail rows from duplicating, or staying from the previous
        // record, when a holder is rebound.
        itemHolder.billDetailContainer.removeAllViews();
        // Each group adds one row per content entry, plus a separator after each group when there
        // are two or more groups; a single group of 4 entries gives just 4 rows.
        if (item.getDetailAll() != null){
            LayoutInflater mInflater = LayoutInflater.from(context);
            for(int i=0;i<item.getDetailAll().length;i++){
                BillContentList eachBillDetail = item.getDetailAll()[i];
                for(int j=0;j<eachBillDetail.getContent().length;j++){
                    ConstraintLayout itemBillDetail = (ConstraintLayout) mInflater.inflate(R.layout.current_billing_detail_item, null);
                    TextView billDetailTitle = itemBillDetail.findViewById(R.id.txtBillingDetailNameTitle);
                    TextView billDetailValue = itemBillDetail.findViewById(R.id.txtBillingDetailNameValue);
                    billDetailTitle.setText(eachBillDetail.getContent()[j].getDescription());
                    billDetailValue.setText(eachBillDetail.getContent()[j].getAmountTotal());
                    itemHolder.billDetailContainer.addView(itemBillDetail);
                }
                if (item.getDetailAll().length > 1){
                    ConstraintLayout crossItem = (ConstraintLayout) mInflater.inflate(R.layout.view_cross_item, null);
                    itemHolder.billDetailContainer.addView(crossItem);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public long getItemId(int position) {
        // Because the pager enables stable ids, the holder's getItemId returns this position,
        // which onClick uses as the array index.
        return (long) position;
    }

    public class BillingItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView paymentTitle;
        public TextView paymentContent;

        public TextView contractNumberContent;

        public TextView statusContent;

        public TextView billingTotalValue;

        public TextView contractNumberTitle;

        public TextView statusTitle;

        public TextView billingTotalTitle;

        public TextView paymentDetailTitle;
        private ImageView expandIcon;
        private ImageView contractNumberIcon;
        private ImageView statusIcon;
        private ImageView crossIcon;
        private ImageView paymentDetailIcon;
        private LinearLayout billDetailContainer;
        private LinearLayout expandButton;
        public BillingItemViewHolder(View itemView) {
            super(itemView);
            paymentTitle = itemView.findViewById(R.id.txtPaymentTitle);
            paymentContent = itemView.findViewById(R.id.txtPaymentContent);
            contractNumberContent = itemView.findViewById(R.id.txtContractNumberContent);
            statusContent = itemView.findViewById(R.id.txtStatusContent);
            billDetailContainer = itemView.findViewById(R.id.layoutContainBillDetail);
            billingTotalValue = itemView.findViewById(R.id.txtBillingTotalValue);
            expandIcon = itemView.findViewById(R.id.imgViewExpandBilling);
            contractNumberIcon = itemView.findViewById(R.id.imgViewContractNumber);
            contractNumberTitle = itemView.findViewById(R.id.txtContractNumberTitle);
            statusIcon = itemView.findViewById(R.id.imgViewStatus);
            statusTitle = itemView.findViewById(R.id.txtStatusTitle);
            crossIcon = itemView.findViewById(R.id.imgViewCrossContent);
            billingTotalTitle = itemView.findViewById(R.id.txtBillingTotalTitle);
            expandButton = itemView.findViewById(R.id.btnExpandOrCollapseBill);
            paymentDetailIcon = itemView.findViewById(R.id.imgViewPaymentDetail);
            paymentDetailTitle = itemView.findViewById(R.id.txtPaymentDetailTitle);
            expandButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnExpandOrCollapseBill){
                // Example: states [0,1] and a click on card 0 give [1,0]; a second click on card 0
                // gives [0,0]. NO_ID, seen when stable ids are off, makes the click do nothing.
                if (getItemId() != RecyclerView.NO_ID) {
                    if (items[(int) getItemId()].getState() == 1 ) {
                        for (int i = 0; i < items.length; i++) {
                            items[i].setState(0);
                        }
                    } else {
                        for (int i = 0; i < items.length; i++) {
                            items[i].setState(0);
                        }
                        items[(int) getItemId()].setState(1);
                    }
                    // A full rebind is needed because the click can change every record, not just
                    // the clicked one.
                    notifyDataSetChanged();
                }
            }
        }
    }
}
