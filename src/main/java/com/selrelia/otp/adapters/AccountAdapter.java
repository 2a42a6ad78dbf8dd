/*
 * RecyclerView adapter that lists accounts with their name and current one-time code, and runs a
 * countdown on each row until that code expires. Copy and delete taps are reported by position
 * through the OnClickItemAccount listener supplied by the owner, and so is the end of a countdown.
 * Each view holder keeps at most one CountDownTimer: binding cancels the previous timer before
 * starting a new one, and recycling cancels it too. The list reference is replaced through
 * setAccountDtos, and the adapter itself never calls a notify method.
 */
package com.selrelia.otp.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelia.otp.R;
import com.selrelia.otp.dtos.AccountDto;

import java.util.ArrayList;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnClickItemAccount onClickItemAccount;

    /**
     * Starts as an empty list; if setAccountDtos stores null, getItemCount reports zero items.
     */
    private ArrayList<AccountDto> accountDtos;

    private LayoutInflater layoutInflater;

    public AccountAdapter(Context context, OnClickItemAccount onClickItemAccount) {
        this.context = context;
        this.onClickItemAccount = onClickItemAccount;
        accountDtos = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createAccountViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindAccountViewHolder((AccountViewHolder) viewHolder, i);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        // A row that leaves the screen stops its countdown, so it no longer reports a timeout.
        AccountViewHolder holder = (AccountViewHolder) viewHolder;
        if (holder.timer != null) {
            holder.timer.cancel();
        }
    }

    @Override
    public int getItemCount() {
        return accountDtos == null ? 0 : accountDtos.size();
    }

    public ArrayList<AccountDto> getAccountDtos() {
        return accountDtos;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the rows to redraw.
     */
    public void setAccountDtos(ArrayList<AccountDto> accountDtos) {
        this.accountDtos = accountDtos;
    }

    private void bindAccountViewHolder(final AccountViewHolder holder, final int position) {
        holder.tvNickName.setText(accountDtos.get(position).getDisplayName());
        holder.tvOtpCode.setText(accountDtos.get(position).getOtp());

        holder.ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position this row was bound with.
                onClickItemAccount.onClickCopyAccount(position);
            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemAccount.onClickDeleteAccount(position);
            }
        });

        if(holder.timer != null){
            holder.timer.cancel();
        }

        // getRemainingTime is taken as milliseconds and ticks once per second; for example, 30000
        // shows about 30 on the first tick and then drops by one each second.
        holder.timer = new CountDownTimer(accountDtos.get(position).getRemainingTime().intValue(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds come from integer division, so 4500 ms left shows 4.
                int second  =(int)millisUntilFinished/1000;
                holder.tvExpirationTime.setText(String.valueOf(second));
                // Each tick shows the countdown again and hides the timeout label, undoing the
                // expired state left by onFinish when the holder was reused.
                holder.lnlLayoutTime.setVisibility(View.VISIBLE);
                holder.tvOtpTimeOut.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                holder.lnlLayoutTime.setVisibility(View.GONE);
                holder.tvOtpTimeOut.setVisibility(View.VISIBLE);
                // The listener learns only that some code timed out, not which row.
                onClickItemAccount.onRemainingTimeOut();
            }
        }.start();

    }

    private AccountViewHolder createAccountViewHolder(ViewGroup viewGroup) {
        return new AccountViewHolder(layoutInflater.inflate(R.layout.item_account, viewGroup, false));
    }

    private class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView tvNickName;
        TextView tvOtpCode;
        TextView tvOtpTimeOut;
        TextView tvExpirationTime;
        ImageView ivCopy;
        ImageView ivDelete;
        LinearLayout lnlLayoutTime;
        /**
         * Countdown for the row currently bound, kept so it can be cancelled on rebind and on
         * recycle.
         */
        CountDownTimer timer;

        AccountViewHolder(View itemView) {
            super(itemView);
            tvNickName = itemView.findViewById(R.id.tv_nick_name);
            tvOtpCode = itemView.findViewById(R.id.tv_otp_code);
            tvOtpTimeOut = itemView.findViewById(R.id.tv_otp_time_out);
            tvExpirationTime = itemView.findViewById(R.id.tv_expiration_time);
            ivCopy = itemView.findViewById(R.id.iv_copy);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            lnlLayoutTime = itemView.findViewById(R.id.lnl_layout_time);
        }
    }

    /**
     * Implemented by the adapter's owner, which handles copy, delete and code expiry.
     */
    public interface OnClickItemAccount {
        void onClickCopyAccount(int position);

        void onClickDeleteAccount(int position);

        void onRemainingTimeOut();
    }
}
