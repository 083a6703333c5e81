/*
 * Holds the views of one ticket row and fills them from a TransitTicket. The reference row appears
 * only when the ticket has a locator. The payment line appears only when the caller asks for it
 * and the ticket has a payment name or a payment description. A null ticket clears the texts and
 * hides both optional parts, so a recycled row shows nothing left over from an earlier ticket.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.StringUtils;

public class TransitTicketHolder extends RecyclerView.ViewHolder {
    private TextView txtTitle, txtInfo, txtRef, txtPay;
    private View panelRef;
    public TransitTicketHolder(View view) {
        super(view);
        txtTitle = (TextView) view.findViewById(R.id.itemtransitticket_text_title);
        txtInfo = (TextView) view.findViewById(R.id.itemtransitticket_text_info);
        txtRef = (TextView) view.findViewById(R.id.itemtransitticket_txt_ref);
        txtPay = (TextView) view.findViewById(R.id.itemtransitticket_txt_payment);
        panelRef = view.findViewById(R.id.itemtransitticket_row_ref);
    }
    public void bind(TransitTicket ticket, TakseeUIController controller, boolean includePaymData) {
        if (ticket != null) {
            txtTitle.setText(ticket.getTitle());
            txtInfo.setText(ticket.getDescription());

            if (StringUtils.isNoEmpty(ticket.getLocator())) {
                panelRef.setVisibility(View.VISIBLE);
                txtRef.setText(ticket.getLocator());
            } else {
                panelRef.setVisibility(View.GONE);
            }

            // The line is hidden when payment data is not wanted, or when the name and the
            // description are both empty; either one alone is enough to show it.
            if (!includePaymData ||
                    ((!StringUtils.isNoEmpty(ticket.getPaymentName())) &&
                    (!StringUtils.isNoEmpty(ticket.getPaymentDescription())))){
                txtPay.setVisibility(View.GONE);
            } else {
                txtPay.setVisibility(View.VISIBLE);
                // The text is built as HTML so the payment name renders in bold. For example,
                // description "Paid with" and name "Card" give "Paid with: <B>Card</B>".
                String payment = "";
                if (ticket.getPaymentDescription() != null) {
                    payment = ticket.getPaymentDescription() + ":";
                }
                if (ticket.getPaymentName() != null) {
                    payment += " <B>" + ticket.getPaymentName() + "</B>";
                }
                txtPay.setText(Html.fromHtml(payment));
            }

        } else {
            txtTitle.setText("");
            txtInfo.setText("");
            panelRef.setVisibility(View.GONE);
            txtPay.setVisibility(View.GONE);
        }
    }

}
