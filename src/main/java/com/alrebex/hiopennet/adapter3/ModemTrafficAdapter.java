/*
 * Lists monthly modem traffic usage, one row per TrafficUsage entry, with every row using the same
 * layout and holder. The array is kept by reference and its length is the item count, so it must
 * not be null.
 */
package com.alrebex.hiopennet.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.hiopennet.R;
import com.alrebex.hiopennet.model.output.TrafficUsage;

public class ModemTrafficAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TrafficUsage[] traffics;
    private Context context;

    public ModemTrafficAdapter(TrafficUsage[] traffics, Context context) {
        this.traffics = traffics;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.modem_traffic_item, viewGroup, false);
        return new ModemTrafficHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        TrafficUsage traffic = traffics[position];
        ModemTrafficHolder modemTrafficHolder = (ModemTrafficHolder) viewHolder;
        // The same usage title, with a colon appended, is set on every row.
        modemTrafficHolder.titleView.setText(context.getString(R.string.home_screen_usage_title) + ":");
        // Month and year are joined with a slash, month first.
        modemTrafficHolder.monthView.setText(traffic.getMonth() + "/" + traffic.getYear());
        // Inbound traffic fills the upload slot and outbound the download slot; each value is
        // followed by a space and its unit, so 12 with unit GB shows "12 GB".
        modemTrafficHolder.uploadView.setText(traffic.getInTraffic() + " " + traffic.getInUnit());
        modemTrafficHolder.downloadView.setText(traffic.getOutTraffic() + " " + traffic.getOutUnit());
        modemTrafficHolder.totalView.setText(traffic.getTotal() + " " + traffic.getTotalUnit());
    }

    @Override
    public int getItemCount() {
        return traffics.length;
    }


    public class ModemTrafficHolder extends RecyclerView.ViewHolder {
        public TextView titleView, monthView, uploadView, downloadView, totalView;

        public ModemTrafficHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtModemTrafficTitle);
            monthView = itemView.findViewById(R.id.txtModemTrafficMonth);
            uploadView = itemView.findViewById(R.id.txtModemTrafficUploadValue);
            downloadView = itemView.findViewById(R.id.txtModemTrafficDownloadValue);
            totalView = itemView.findViewById(R.id.txtModemTotalTrafficValue);

        }
    }

}
