/*
 * Carries one Credit from the constructor to getCredit; the field is set only at construction.
 */
package com.dalnoria.social.wizzluck.events;

import com.dalnoria.social.wizzluck.model.Credit;

public class OnBuyCreditEvent {
    private Credit mCredit;

    public OnBuyCreditEvent(Credit credit) {
        mCredit = credit;
    }

    public Credit getCredit() {
        return mCredit;
    }
}
