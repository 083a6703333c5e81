/*
 * Row holder for a date group header that shows the day's date and formatted amount, and clears
 * both texts when given null.
 */
package com.caldalio.umabase.ui.adapters.wallet;

import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.WalletDailyMovements;

public class WalletMovementGroupDateViewHolder extends WalletMovementAbstractViewHolder{

    private TextView txtDate;
    private TextView txtBalance;

    public WalletMovementGroupDateViewHolder(View v) {
        super(v);

        // The views are looked up once here and reused on every rebind of this recycled row.
        txtDate = v.findViewById(R.id.itemwalletmovdate_txt_date);
        txtBalance = v.findViewById(R.id.itemwalletmovdate_txt_balance);
    }

    public void bind(WalletDailyMovements wdm){
        if (wdm != null){
            txtDate.setText(wdm.getDate());
            txtBalance.setText(wdm.getAmountFormatted());
        } else {
            txtDate.setText("");
            txtBalance.setText("");
        }
    }

}
