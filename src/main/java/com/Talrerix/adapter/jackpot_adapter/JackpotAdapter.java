/*
 * Shows one card per Result with its provider name, provider result and a betting status line, and
 * sends taps either to a closed-bid warning dialog or to JackpotGameListActivity. The status label
 * and its colour are not taken as given: they are rebuilt from whether displayText contains
 * "Betting Is Running". When betting is running, resultStatus decides whether the play control is
 * shown and which icon it carries. The play area and the whole row share the same tap rule, which
 * tests displayText for "Betting Is Closed" and passes the tapped Result on as the "PROVIDER"
 * extra.
 */
package com.Talrerix.adapter.jackpot_adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Talrerix.R;
import com.Talrerix.ui.activity.JackpotGameListActivity;
import com.Talrerix.ui.fragment.jackpot_fragments.modal.Result;
import com.Talrerix.utils.Alerts;

import java.util.List;

public class JackpotAdapter extends RecyclerView.Adapter<JackpotAdapter.ViewHolder> {

    /**
     * Used to inflate rows, resolve colours, show dialogs and start the next activity; the intent
     * adds no new-task flag, so an Activity context is expected.
     */
    private final Context mContext;
    /**
     * Held by reference and read on every bind and size query, so any change to it must be
     * followed by a RecyclerView notify call.
     */
    private final List<Result> resultList;


    public JackpotAdapter(Context mContext, List<Result> resultList) {
        this.mContext = mContext;
        this.resultList = resultList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params resolve.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_jackpot_game_ist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        Result resultItem = resultList.get(position);
        holder.tvBattingStatus.setText(resultItem.displayText);
        // Color.parseColor throws on a string it cannot read, so the exception is logged and
        // binding carries on with the next fields.
        try {
            holder.tvBattingStatus.setTextColor(Color.parseColor(resultItem.colorCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.tvProviderName.setText(resultItem.providerName);
        holder.tvGameResult.setText(resultItem.providerResult);

        // Case-sensitive substring test: a displayText of "Betting Is Running Now" gives true,
        // while "betting is running" gives false and falls into the closed branch.
        boolean showPlayBtn = resultItem.displayText.contains("Betting Is Running");

        // Both branches replace the server text and colour with a fixed label and a colour
        // resource.
        if (showPlayBtn) {
            holder.tvBattingStatus.setText("Betting Is Running");
            holder.tvBattingStatus.setTextColor(ContextCompat.getColor(mContext, R.color.open_color));
            // A resultStatus of 0 shows the play card, its layout and the play icon; any other
            // value hides the card and shows the stop icon.
            if (resultItem.resultStatus == 0) {
                holder.playCard.setVisibility(View.VISIBLE);
                holder.playLayout.setVisibility(View.VISIBLE);
                holder.imgButton.setImageResource(R.drawable.play_icon);
            } else {
                holder.playCard.setVisibility(View.GONE);
                holder.imgButton.setImageResource(R.drawable.stop_icon);
            }

        } else {
            holder.tvBattingStatus.setText("Betting Is Closed");

            holder.tvBattingStatus.setTextColor(ContextCompat.getColor(mContext, R.color.close_color));
            holder.imgButton.setImageResource(R.drawable.stop_icon);

        }
        // Listeners are reassigned on every bind so that a recycled holder captures this row's
        // item and position, not the ones from its earlier use.
        holder.playLayout.setOnClickListener(v -> handlePlayClick(resultItem, position, v));
        holder.rootLayout.setOnClickListener(v -> handleItemClick(resultItem, position, v));
    }

    /**
     * Tests the raw displayText, not the label written in onBindViewHolder; a closed text opens
     * the warning with the open and close bid times, and anything else opens the game list.
     */
    private void handlePlayClick(Result resultItem, int position, View v) {

        if (resultItem.displayText.contains("Betting Is Closed")) {
            Alerts.AlertDialogCloseBidWarning(mContext, resultItem.displayText, resultItem.openBidTime, resultItem.closeBidTime);
        } else {
            Intent intent = new Intent(mContext, JackpotGameListActivity.class);
            // putExtra needs Result to be Serializable or Parcelable; the Result is read from the
            // list again by position.
            intent.putExtra("PROVIDER", resultList.get(position));
            mContext.startActivity(intent);
        }
    }

    /**
     * Uses the same rule as handlePlayClick, so a row tap and a play tap always lead to the same
     * screen or dialog.
     */
    private void handleItemClick(Result resultItem, int position, View v) {
        if (resultItem.displayText.contains("Betting Is Closed")) {
            Alerts.AlertDialogCloseBidWarning(mContext, resultItem.displayText, resultItem.openBidTime, resultItem.closeBidTime);
        } else {
            Intent intent = new Intent(mContext, JackpotGameListActivity.class);
            intent.putExtra("PROVIDER", resultList.get(position));
            mContext.startActivity(intent);
        }


    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * Inner class, so each holder keeps a reference to the adapter instance.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout rootLayout, playLayout;
        public final CardView playCard;
        private Button btnDelete;
        private final TextView tvBattingStatus, tvProviderName, tvGameResult;
        private final ImageView imgButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Every view is looked up once here, and each bind reuses these references.
            tvBattingStatus = itemView.findViewById(R.id.tvBettingStatus);
            tvProviderName = itemView.findViewById(R.id.tvProviderName);
            tvGameResult = itemView.findViewById(R.id.tvGameResult);
            playLayout = itemView.findViewById(R.id.iv_play);
            rootLayout = itemView.findViewById(R.id.ll_root);
            playCard = itemView.findViewById(R.id.cvPlay);
            imgButton = itemView.findViewById(R.id.imgButton);
        }
    }
}
