/*
 * Row widget for one purchasable credit pack. Each constructor inflates the item layout into this
 * LinearLayout and has RoboGuice inject the child views. setCredit fills in the title, amount,
 * price and discount badge. The buy button posts an OnBuyCreditEvent that carries the current
 * Credit to the default EventBus, and a click is ignored while no credit has been set.
 */
package com.dalnoria.social.wizzluck.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.events.OnBuyCreditEvent;
import com.dalnoria.social.wizzluck.model.Credit;

import de.greenrobot.event.EventBus;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class BuyCreditView extends LinearLayout {

    @InjectView(R.id.tv_credits_title)
    TextView tvCreditsTitle;

    @InjectView(R.id.tv_credits_value)
    TextView tvCreditValue;

    @InjectView(R.id.btn_buy)
    Button btnBuy;

    @InjectView(R.id.tv_price_value)
    TextView tvPriceValue;

    @InjectView(R.id.iv_discount)
    ImageView ivDiscount;

    private Credit mCredit;

    public BuyCreditView(Context context) {
        super(context);
        init(context);
    }

    public BuyCreditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BuyCreditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public BuyCreditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * Inflation has to come before view injection so the injected ids exist, and the click
     * listener is attached only after injection has filled btnBuy.
     */
    private void init(Context context) {
        inflate(context, R.layout.layout_item_buy_credits, this);

        RoboGuice.injectMembers(context, this);
        RoboGuice.getInjector(context).injectViewMembers(this);

        btnBuy.setOnClickListener(clickBuyListener);
    }

    public void setCredit(Credit credit) {
        mCredit = credit;
        if (mCredit != null) {
            // An unlimited pack hides the title and gives the value custom padding in place of it.
            tvCreditsTitle.setVisibility(mCredit.isUnlimited() ? View.GONE : View.VISIBLE);
            tvCreditValue.setText(mCredit.getCredits());
            if (mCredit.isUnlimited()) {
                // This padding is set only for unlimited packs; setting a limited pack later
                // leaves whatever padding the view already has.
                tvCreditValue.setPadding(getResources().getDimensionPixelOffset(R.dimen.size_4dp)
                        , getResources().getDimensionPixelOffset(R.dimen.size_16dp)
                        , 0
                        , getResources().getDimensionPixelOffset(R.dimen.size_3dp));
            }
            tvPriceValue.setText(mCredit.getPrice());
            int discountPercent = mCredit.getDiscount();
            // Only 20, 30 and 40 percent have badge images; any other value, such as 0 or 25,
            // hides the badge.
            setDiscount(discountPercent);
        }
    }

    public Credit getCredit() {
        return mCredit;
    }


    private OnClickListener clickBuyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getCredit() != null) {
                EventBus.getDefault().post(new OnBuyCreditEvent(getCredit()));
            }
        }
    };

    private void setDiscount(int discount) {
        ivDiscount.setVisibility(View.VISIBLE);
        switch (discount) {
            case 20:
                ivDiscount.setImageResource(R.drawable.ic_discount_20);
                break;
            case 30:
                ivDiscount.setImageResource(R.drawable.ic_discount_30);
                break;
            case 40:
                ivDiscount.setImageResource(R.drawable.ic_discount_40);
                break;
            default:
                ivDiscount.setVisibility(View.GONE);
        }
    }
}
