/*
 * Maps a numeric type to a newly built account or sync fragment, with a new object on each call.
 * Codes 2177 through 2183 each pick one class. Any other code returns null, so callers must check
 * the result before use.
 */
package com.draberen.common.accounts;

import com.draberen.common.sync.SyncSettingsFragment;

public class FragmentFactory {

    public static AccountBaseFragment createFragment(int type) {
        AccountBaseFragment fragment = null;
        switch (type) {
            case 2177:
                fragment = new LoginFragment();
                break;
            case 2178:
                fragment = new LoginOrRegisterFragment();
                break;
            case 2179:
                fragment = new PasswordInitFragment();
                break;
            case 2180:
                fragment = new RegisterFragment();
                break;
            case 2181:
                fragment = new UserPromptFragment();
                break;
            case 2182:
                fragment = new SyncSettingsFragment();
                break;
            case 2183:
                fragment = new SettingAccountInfoFragment();
                break;
            default:
                break;
        }
        return fragment;
    }
}
