/*
 * Exposes the shared AccountActivity screen under this package and adds no behavior of its own.
 */
package com.android.calendar.setting;

import com.draberen.common.accounts.AccountActivity;

public class CloudSyncActivity extends AccountActivity {
}
