package com.draberen.common.accounts;

/**
 * Posted by showNetworkErrorMsg to run 800 ms later, at the same time as the delayed error
 * message.
 */
class DelayedMessageRunnable
    implements Runnable
{

	final AccountBaseFragment fragment;

    DelayedMessageRunnable(AccountBaseFragment accountbasefragment)
    {
        fragment = accountbasefragment;
    }

    @Override
    public void run()
    {
        fragment.handler.sendEmptyMessage(8);
    }
}
