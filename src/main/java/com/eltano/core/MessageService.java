/*
 * Keeps the context and account given to its constructor in private fields.
 */
package com.eltano.core;

import android.content.Context;

public class MessageService {

    private Context mContext = null;
    private Account mAccount = null;

    public MessageService(Context context, Account account) {
        mContext = context;
        mAccount = account;
    }
}
