/*
 * Shows past bills as expandable cards in a RecyclerView, each card's layout driven only by its
 * entry's state field (0 collapsed, anything else expanded). A click on a card's expand button
 * rewrites the state of every entry in the shared items array and then rebinds the whole list, so
 * after any click at most one card is open. Payment-bank logos load asynchronously through Picasso
 * into a Target that resizes the image view with a ConstraintSet. The adapter-wide
 * cachedWidth/cachedHeight carry the last good aspect ratio across rows. selectItem turns a bill
 * number into a position and reports it through the BundleCallback.
 */
package com.alrebex.hiopennet.billing.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.callback.BundleCallback;
import com.alrebex.hiopennet.model.billing.BillContentList;
import com.alrebex.hiopennet.model.billing.BillEntry;
import com.alrebex.hiopennet.util.Constants;

public class BillingHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so the state changes made by the click handler also show in the caller's
     * array.
     */
    private BillEntry[] items;
    private  Context context;
    private BundleCallback listener;
    /**
     * Width and height of the last logo bitmap that had a non-zero size, shared by all rows; 0
     * means no ratio has been seen yet.
     */
    private int cachedWidth=0;
    private int cachedHeight=0;

    public BillingHistoryAdapter(BillEntry[] item, Context context, BundleCallback listener) {
        this.items = item;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Finds the first entry whose bill number matches and reports its index to the listener with
     * action code 62; nothing is reported when no entry matches or the listener is null. A null
     * billNumber throws.
     */
    public void selectItem(String billNumber){
        for(int i=0;i<items.length;i++){
            if (billNumber.equals(items[i].getBillNumber())){
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.ActionKeys.KEY_ACTION, 62);
                    bundle.putInt(Constants.BundleKeys.KEY_POSITION,i);
                    listener.onAction(bundle);
                }
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions index the array directly, which matches getItemCount returning its length.
        BillEntry item = items[position];
        HistoryViewHolder itemHolder = (HistoryViewHolder) holder;
        // State 0 hides every detail view and turns the arrow 180 degrees; any other value, not
        // only 1, shows them.
        if (item.getState() == 0) {
            itemHolder.expandIcon.setRotation(180);
            itemHolder.paymentContent.setVisibility(View.GONE);
            itemHolder.contractNumberIcon.setVisibility(View.GONE);
            itemHolder.contractNumberTitle.setVisibility(View.GONE);
            itemHolder.contractNumberContent.setVisibility(View.GONE);
            itemHolder.statusIcon.setVisibility(View.GONE);
            itemHolder.statusTitle.setVisibility(View.GONE);
            itemHolder.statusContent.setVisibility(View.GONE);
            itemHolder.billingTotalTitle.setVisibility(View.GONE);
            itemHolder.billingTotalValue.setVisibility(View.GONE);
            itemHolder.billDetailContainer.setVisibility(View.GONE);
            itemHolder.paymentDetailIcon.setVisibility(View.GONE);
            itemHolder.paymentDetailTitle.setVisibility(View.GONE);
            itemHolder.paymentMethodImage.setVisibility(View.GONE);
        } else {
            itemHolder.expandIcon.setRotation(0);
            itemHolder.paymentContent.setVisibility(View.VISIBLE);
            itemHolder.contractNumberIcon.setVisibility(View.VISIBLE);
            itemHolder.contractNumberTitle.setVisibility(View.VISIBLE);
            itemHolder.contractNumberContent.setVisibility(View.VISIBLE);
            itemHolder.statusIcon.setVisibility(View.VISIBLE);
            itemHolder.statusTitle.setVisibility(View.VISIBLE);
            itemHolder.statusContent.setVisibility(View.VISIBLE);
            itemHolder.billingTotalTitle.setVisibility(View.VISIBLE);
            itemHolder.billingTotalValue.setVisibility(View.VISIBLE);
            itemHolder.billDetailContainer.setVisibility(View.VISIBLE);
            itemHolder.paymentDetailIcon.setVisibility(View.VISIBLE);
            itemHolder.paymentDetailTitle.setVisibility(View.VISIBLE);
            // The logo view is shown only for a non-empty bank image string, so the payment method
            // must be non-null even for expanded rows.
            if (!item.getPaymentMethod().getPaymentBankImage().isEmpty()) {
                itemHolder.paymentMethodImage.setVisibility(View.VISIBLE);
            }else {
                itemHolder.paymentMethodImage.setVisibility(View.GONE);
            }
        }
        // Texts are set whatever the state, so a collapsed card already holds current values when
        // it is expanded later.
        itemHolder.paymentTitle.setText(item.getMonthYear());
        itemHolder.paymentContent.setText(item.getMoneyPay());
        itemHolder.contractNumberContent.setText(item.getContractNo());
        itemHolder.billingTotalValue.setText(item.getAmountPaid());
        itemHolder.paymentDetailTitle.setText(item.getMonthYear());
        // With a bank image the status shows the localized paid_by text plus the logo; otherwise
        // it shows the entry's own paid text and no logo is loaded.
        if (!item.getPaymentMethod().getPaymentBankImage().isEmpty()) {
            itemHolder.statusContent.setText(context.getString(R.string.paid_by));
            // Sizes the payment method image to the loaded bitmap's aspect ratio,
            // falling back to the last known ratio when the bitmap has no size.
            Target imageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    // Example: a 300x100 bitmap applies the ratio "w,300:100" and caches 300 and
                    // 100; a later zero-sized bitmap reuses that 300:100 ratio.
                    int imageHeight = bitmap.getHeight();
                    int imageWidth = bitmap.getWidth();
                    if ((imageHeight == 0) || (imageWidth == 0)){
                        // With no cached ratio, the bitmap is set and the existing constraints are
                        // left unchanged.
                        if ((cachedWidth == 0) || (cachedHeight == 0)){
                            itemHolder.paymentMethodImage.setImageBitmap(bitmap);
                            return;
                        }else{
                            ConstraintSet constraintSet = new ConstraintSet();
                            // Cloning the current constraints before changing one ratio keeps
                            // every other constraint of the card when the set is applied back.
                            constraintSet.clone(itemHolder.rootLayout);
                            constraintSet.setDimensionRatio(R.id.imgViewPaymentMethod, "w," + cachedWidth + ":" + cachedHeight);
                            constraintSet.applyTo(itemHolder.rootLayout);
                        }
                    }else{
                        ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(itemHolder.rootLayout);
                        constraintSet.setDimensionRatio(R.id.imgViewPaymentMethod, "w,"+imageWidth+":"+ imageHeight);
                        constraintSet.applyTo(itemHolder.rootLayout);
                        // The cache is updated only from bitmaps with both sides non-zero, so it
                        // never holds a zero side once set.
                        cachedHeight = imageHeight;
                        cachedWidth =imageWidth;
                    }
                    itemHolder.paymentMethodImage.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {

                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };
            // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
            // keeps this anonymous target alive until the load completes.
            itemHolder.paymentMethodImage.setTag(imageTarget);
            Picasso
                    .with(context)
                    .load(item.getPaymentMethod().getPaymentBankImage())
                    .placeholder(R.color.bg_gray_screen)
                    .into(imageTarget);

        }else{
            itemHolder.statusContent.setText(item.getMessages().getPaidText());
        }
        // Clearing first stops detail rows from piling up, or staying from the previously bound
        // entry, when a recycled holder is bound again.
        itemHolder.billDetailContainer.removeAllViews();
        // One row is added per content entry of each group, plus a separator after each group only
        // when there are two or more groups: groups of 3 and 1 entries give 3 rows, separator, 1
        // row, separator, six children in all.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.history_billing_item, parent, false);
        return new HistoryViewHolder(mView);
    }

    @Override
    public int getItemCount() {
        // A null items array throws here, as in the other methods that read it.
        return items.length;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which is what the click handler uses to index the items array.
        return (long) position;
    }

    /**
     * Declared as an inner class so the click handler can reach the adapter's items array and
     * notifyDataSetChanged.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
        private ImageView paymentMethodImage;
        private ImageView paymentDetailIcon;
        private LinearLayout expandButton;
        private LinearLayout billDetailContainer;
        private ConstraintLayout rootLayout;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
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
            billingTotalTitle = itemView.findViewById(R.id.txtBillingTotalTitle);
            expandButton = itemView.findViewById(R.id.btnExpandOrCollapseBill);
            paymentDetailIcon = itemView.findViewById(R.id.imgViewPaymentDetail);
            paymentDetailTitle = itemView.findViewById(R.id.txtPaymentDetailTitle);
            paymentMethodImage=itemView.findViewById(R.id.imgViewPaymentMethod);
            // Only the expand button gets this listener, so onClick is only called for that view.
            expandButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Example with states [1,0,0]: a click on card 1 resets all to 0 and sets card 1,
            // giving [0,1,0]; clicking card 1 again gives [0,0,0].
            if (v.getId() == R.id.btnExpandOrCollapseBill){
                // The holder reports NO_ID unless stable ids are enabled on this adapter, in which
                // case the click does nothing.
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
                    // The whole list is rebound because opening one card can close another at any
                    // position.
                    notifyDataSetChanged();
                }
            }
        }
    }
}
