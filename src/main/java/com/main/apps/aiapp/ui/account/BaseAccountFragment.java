/*
 * Empty subclass of BaseFragment that the login, account and reset-password fragments extend.
 */
package com.main.apps.aiapp.ui.account;

import com.main.apps.sdk.ui.base.BaseFragment;

public class BaseAccountFragment extends BaseFragment {
}
