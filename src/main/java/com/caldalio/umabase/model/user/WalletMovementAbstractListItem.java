/*
 * Base for wallet list rows; getType tags each row with one of the two constants.
 */
package com.caldalio.umabase.model.user;

public abstract class WalletMovementAbstractListItem {

	public static final int TYPE_DATE = 1;
	public static final int TYPE_MOVMENT = 2;
    public abstract int getType();
}
