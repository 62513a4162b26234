package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Stand-in for the number-authentication SDK's hook for a custom view on its page.
 */
public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        // rootView is never set in this stub, so this always returns null. The real SDK finds
        // views in the registered custom layout.
        return rootView == null ? null : rootView.findViewById(id);
    }
}
