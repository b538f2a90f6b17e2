/*
 * Binds a list of ContractSession items to a RecyclerView that mixes one profile card layout with
 * contract card layouts. getItemViewType returns each session's contract index, so index 0 selects
 * the user-info layout and any other value selects the contract layout. onBindViewHolder branches
 * on the same index, which keeps each cast matching the holder created for that row. Views are
 * filled only for logged-in sessions, and contract rows are then tinted by applyContractStyle
 * according to the contract type.
 */
package com.alrebex.hiopennet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.contract.Contracts;
import com.alrebex.hiopennet.model.session.ContractSession;

import java.util.List;

public class ContractAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Compared with ContractSession.getContractIndex(); TYPE_CONTRACT is never compared in this
	 * class, since every index other than TYPE_USER_INFO is treated as a contract row.
	 */
	public static int TYPE_USER_INFO = 0;
	public static int TYPE_CONTRACT = 1;
	private Context context;
	private List<ContractSession> items;

	public ContractAdapter(List<ContractSession> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType comes from getItemViewType, which is the session's contract index; anything not
		// equal to 0, such as 1, 2 or larger, inflates the contract layout.
		if (viewType == TYPE_USER_INFO) {
			View v = LayoutInflater.from(parent.getContext()).
					inflate(R.layout.profile_user_info_item, parent, false);

			return new UserInfoViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).
					inflate(R.layout.profile_contract_item, parent, false);
			return new ContractViewHolder(v);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ContractSession contractSession = items.get(position);
		// Branches on the same index getItemViewType returned for this position, so the holder
		// cast below matches what onCreateViewHolder built.
		if (contractSession.getContractIndex() == TYPE_USER_INFO) {
			// A session that is not logged in leaves every view of the holder untouched, including
			// its loading bar.
			if (contractSession.isLoggedIn()) {
				UserInfoViewHolder userInfoHolder = (UserInfoViewHolder) holder;
				userInfoHolder.representative.setText(contractSession.getProfile().getFullname());
				userInfoHolder.phone.setText(contractSession.getProfile().getContractPhone());
				userInfoHolder.mail.setText(contractSession.getProfile().getEmail());
				userInfoHolder.identity.setText(contractSession.getProfile().getPassport());
				userInfoHolder.loadingBar.setVisibility(View.GONE);
			}
		} else {
			ContractViewHolder contractHolder = (ContractViewHolder) holder;
			if (contractSession.isLoggedIn()) {
				contractHolder.contractNumber.setText(contractSession.getContracts().getContract());
				contractHolder.contractType.setText(contractSession.getContracts().getLocalType());
				contractHolder.download.setText(contractSession.getContracts().getDownloadContract());
				contractHolder.upload.setText(contractSession.getContracts().getUploadContract());
				contractHolder.address.setText(contractSession.getContracts().getAddress());
				contractHolder.contractTypeName.setText(contractSession.getContracts().getContractTypeTitle());
				contractHolder.loadingBar.setVisibility(View.GONE);
				// Styling runs after the texts are set and assigns every styled view in each
				// branch, so a recycled holder does not keep another contract's colours or logo.
				applyContractStyle(contractHolder, contractSession.getContracts());
				// Padding is in raw pixels: the row at position 1 gets a 30-pixel top inset and
				// every other contract row none, with 24 on the sides and bottom.
				if (position == 1) {
					contractHolder.rootView.setPadding(24, 30, 24, 24);
				} else {
					contractHolder.rootView.setPadding(24, 0, 24, 24);
				}

			}
		}
	}

	/**
	 * Maps the contract type to an icon, header background and number colour: 1, 2 and 3 each have
	 * their own set, and any other value, such as 0 or 7, falls to the grey default.
	 */
	private void applyContractStyle(ContractViewHolder contractHolder, Contracts contracts) {
		switch (contracts.getContractType()) {
			case 1: {
				contractHolder.contractTypeImage.setImageResource(R.mipmap.ic_contract_vip_white);
				contractHolder.headView.setBackground(ContextCompat.getDrawable(context, R.drawable.bgr_round_top_light_brown));
				contractHolder.contractNumber.setTextColor(ContextCompat.getColor(context, R.color.bg_light_brown));
				break;
			}
			case 2: {
				contractHolder.contractTypeImage.setImageResource(R.mipmap.ic_contract_company_white);
				contractHolder.headView.setBackground(ContextCompat.getDrawable(context, R.drawable.bgr_round_top_bule));
				contractHolder.contractNumber.setTextColor(ContextCompat.getColor(context, R.color.bg_bule));
				break;
			}
			case 3: {
				contractHolder.contractTypeImage.setImageResource(R.mipmap.ic_contract_soc_white);
				contractHolder.headView.setBackground(ContextCompat.getDrawable(context, R.drawable.bgr_round_top_green));
				contractHolder.contractNumber.setTextColor(ContextCompat.getColor(context, R.color.bg_green));
				break;
			}
			default: {
				contractHolder.contractTypeImage.setImageResource(R.mipmap.ic_contract_normal_white);
				contractHolder.headView.setBackground(ContextCompat.getDrawable(context, R.drawable.bgr_round_top_grey));
				contractHolder.contractNumber.setTextColor(ContextCompat.getColor(context, R.color.bg_grey_item));
			}
		}

		// The logo uses INVISIBLE rather than GONE, so it still takes its layout space for types
		// other than 3.
		if (contracts.getContractType() == 3) {
			contractHolder.socLogo.setVisibility(View.VISIBLE);
		} else {
			contractHolder.socLogo.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getContractIndex();
	}

	/**
	 * Ids equal positions, so they change whenever items are inserted or moved.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ContractViewHolder extends RecyclerView.ViewHolder {
		public TextView contractNumber, contractType,
				download, upload, address, contractTypeName;
		public ImageView contractTypeImage, socLogo;
		public ProgressBar loadingBar;
		public LinearLayout rootView;
		public RelativeLayout headView;

		public ContractViewHolder(View itemView) {
			super(itemView);
			contractNumber = itemView.findViewById(R.id.tvContract_number);
			contractType = itemView.findViewById(R.id.tvContract_type);
			download = itemView.findViewById(R.id.tvDownload);
			upload = itemView.findViewById(R.id.tvUpload);
			address = itemView.findViewById(R.id.tvAddress);
			contractTypeName = itemView.findViewById(R.id.tvContract_type_name);
			contractTypeImage = itemView.findViewById(R.id.imgContract_type);
			loadingBar = itemView.findViewById(R.id.progressBarLoadingContract);
			rootView = itemView.findViewById(R.id.lnContract_rootview);
			headView = itemView.findViewById(R.id.lnHead_contract);
			socLogo = itemView.findViewById(R.id.imgLog_soc);

		}
	}


	public class UserInfoViewHolder extends RecyclerView.ViewHolder {
		public TextView representative, phone,
				mail, identity;
		public ProgressBar loadingBar;

		public UserInfoViewHolder(View itemView) {
			super(itemView);
			representative = itemView.findViewById(R.id.tvRepresentative);
			phone = itemView.findViewById(R.id.tvPhone);
			mail = itemView.findViewById(R.id.tvMail);
			identity = itemView.findViewById(R.id.tviIdentity);
			loadingBar = itemView.findViewById(R.id.progressBarLoadingUserInfo);
		}
	}

}
