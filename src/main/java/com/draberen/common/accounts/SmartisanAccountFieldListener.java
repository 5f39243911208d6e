/*
 * Receives each account field change as its type number and string value.
 */
package com.draberen.common.accounts;

public interface SmartisanAccountFieldListener {
	public void onFieldChanged(int accountFieldType, String value);
}
