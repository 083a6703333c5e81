/*
 * Success carries one page of wallet movements plus its page number, while failure carries only an
 * error text.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.WalletMovementsByDatePage;

public interface GetWalletMovementsCallback {
    void onGetWalletMovementsOk(WalletMovementsByDatePage walletMovementsPage, int page);
    void onGetWalletMovementsError(String error);
}
