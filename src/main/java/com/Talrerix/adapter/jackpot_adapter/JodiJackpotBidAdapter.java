/*
 * Lists jodi digit rows that each have a points field, and keeps running totals of the points
 * entered and of the rows that hold a value, shown in two TextViews passed in from outside. Typed
 * text is kept per position in etValArr, so recycled rows show their own value again, and it is
 * also copied into each BidData's points. Each holder owns one TextWatcher, which is pointed at
 * the bound position. On every edit, beforeTextChanged removes the old value from the totals and
 * onTextChanged adds the new one, then the totals are redrawn and the stored wallet balance is
 * compared with the points total.
 */
package com.Talrerix.adapter.jackpot_adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Talrerix.R;
import com.Talrerix.modal.game_bid_data.BidData;
import com.Talrerix.utils.Alerts;
import com.Talrerix.utils.AppPreference;

import java.util.Arrays;
import java.util.List;

public class JodiJackpotBidAdapter extends RecyclerView.Adapter<JodiJackpotBidAdapter.ViewHolder> {


    private final Context mContext;
    public TextView tTPoints, tTBids;
    private final List<BidData> bidItems;
    /**
     * Runs parallel to bidItems and is sized once at construction, so bidItems must not grow
     * afterwards or later positions fall outside the array.
     */
    private final String[] etValArr;
    /**
     * bidAddedPoints is the sum of all entered points; ttBids counts the rows whose text is not
     * empty.
     */
    private int bidAddedPoints = 0, ttBids = 0;
    private final Activity activity;

    public JodiJackpotBidAdapter(Context mContext, List<BidData> bidItems, Activity activity, TextView tTBids, TextView tTPoints) {

        this.mContext = mContext;
        this.bidItems = bidItems;
        this.activity = activity;
        this.tTBids = tTBids;
        this.tTPoints = tTPoints;
        // Filling with "" lets the isEmpty checks work and makes untouched rows bind as blank
        // fields.
        etValArr = new String[bidItems.size()];
        Arrays.fill(etValArr, "");

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.row_jodi_jackpot, parent, false);

        // Each holder gets its own watcher because the holder is moved between positions as the
        // list scrolls.
        return new ViewHolder(view, new CustomEtListener());
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.tvDigits.setText(bidItems.get(position).getDigits());
        // The position must be updated before setText, because setText fires the watcher; in the
        // reverse order this row's text would be written into the previous row's slot. On a rebind
        // of "20" with totals 50/2, the watcher subtracts it (30/1) and then adds it back (50/2),
        // so the net change is zero.
        holder.myCustomEditTextListener.updatePosition(position);

        holder.etPoints.setText(etValArr[position]);

    }


    @Override
    public int getItemCount() {
        return bidItems.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvDigits;
        public EditText etPoints;
        private CustomEtListener myCustomEditTextListener;

        public ViewHolder(View itemView, CustomEtListener customEditTextListener) {
            super(itemView);

            tvDigits = itemView.findViewById(R.id.tvDigits);
            etPoints = itemView.findViewById(R.id.etPoints);
            myCustomEditTextListener = customEditTextListener;
            etPoints.addTextChangedListener(myCustomEditTextListener);
        }


    }

    private void updateTotals() {
        tTPoints.setText(String.valueOf(bidAddedPoints));
        tTBids.setText(String.valueOf(ttBids));
    }


    private class CustomEtListener implements TextWatcher {
        private int position;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            // Remove this row's previous value from the totals before it changes
            if (!etValArr[position].isEmpty()) {
                // Integer.parseInt throws on stored text that is not an integer, and nothing in
                // this method catches it.
                int previousPoints = Integer.parseInt(etValArr[position]);
                bidAddedPoints = bidAddedPoints - previousPoints;
                ttBids = ttBids - 1;
                updateTotals();

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Stored first, so that the next beforeTextChanged subtracts exactly the value counted
            // here.
            etValArr[position] = s.toString();

            if (etValArr[position].isEmpty()) {

                // An emptied field sets the bid to "0"; its old points were already taken off in
                // beforeTextChanged.
                bidItems.get(position).setPoints("0");

                if (bidAddedPoints > 0) {

                    try {
                        if (etValArr[position].toString() != "") {
                            bidAddedPoints = bidAddedPoints - Integer.parseInt(etValArr[position]);
                            ttBids = ttBids - 1;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {


                bidItems.get(position).setPoints(etValArr[position]);

                // Typing "2" then "5": the first key adds 2 and one bid; the second subtracts 2
                // and one bid, then adds 25 and one bid, which leaves 25 points over 1 bid.
                bidAddedPoints = bidAddedPoints + Integer.parseInt(etValArr[position]);

                ttBids = ttBids + 1;

            }

            updateTotals();
            // Checked after every keystroke; the alert repeats while the total exceeds the stored
            // balance, but the input is not rejected.
            if (AppPreference.getIntegerPreference(mContext, "userWalletBalance") < bidAddedPoints) {
                Alerts.show(mContext, "Insufficient wallet balance");
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * Called from onBindViewHolder, so this watcher writes into the slot of whichever row the
         * holder currently shows.
         */
        public void updatePosition(int position) {
            this.position = position;
        }

    }
}
