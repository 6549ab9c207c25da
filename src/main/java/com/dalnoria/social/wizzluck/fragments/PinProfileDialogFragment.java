/*
 * Dialog that pages through profiles passed in the arguments, with a close button and left and
 * right arrows that step the pager. onViewCreated wires the arrow manager and listeners, then
 * builds the adapter from the injected binder, manager and Me. The view binder is registered on
 * each resume and unregistered on stop. On the first resume only, the dialog window is resized
 * shortly afterwards to full width and a reduced height.
 */
package com.dalnoria.social.wizzluck.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.adapter.PinProfileViewPagerAdapter;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.managers.NavigationArrowManager;
import com.dalnoria.social.wizzluck.model.BaseUserProfile;
import com.dalnoria.social.wizzluck.ui.NavigationArrowButton;
import com.dalnoria.social.wizzluck.utils.UserProfileViewBinder;
import com.google.inject.Inject;

import java.util.List;

import roboguice.fragment.RoboDialogFragment;
import roboguice.inject.InjectView;

public class PinProfileDialogFragment extends RoboDialogFragment implements View.OnClickListener {

    /**
     * RoboGuice fills these view fields during super.onViewCreated, so they are null before that
     * call.
     */
    @InjectView(R.id.viewPager)
    ViewPager viewPager;
    @InjectView(R.id.close_button)
    ImageView closeButton;
    @InjectView(R.id.arrow_to_right)
    NavigationArrowButton arrowToRight;
    @InjectView(R.id.arrow_to_left)
    NavigationArrowButton arrowToLeft;

    @Inject
    UserProfileViewBinder viewBinder;
    @Inject
    Me me;

    @Inject
    NavigationArrowManager navigationArrowManager;

    private View view;
    /**
     * Limits the window resize in onResume to the first resume after creation.
     */
    private boolean isJustCreated = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the delayed resize reads its measured height.
        view = inflater.inflate(R.layout.fragment_dialog_pin_layout, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before DialogFragment gives the dialog its content view, which requestFeature
        // requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The manager gets the pager and arrows before the adapter that receives it is built.
        initNavigationManager();
        setListeners();
        // Expects the bundle to hold a list under this key; with no arguments bundle this throws,
        // and a missing entry gives the adapter null.
        List<BaseUserProfile> userProfileList = (List<BaseUserProfile>) getArguments().
                getSerializable("user_profile_list_key");
        viewPager.setAdapter(new PinProfileViewPagerAdapter(getActivity(), this, userProfileList, viewBinder, navigationArrowManager, me));
    }

    @Override
    public void onResume() {
        super.onResume();
        viewBinder.register();
        if (isJustCreated) {
            // The 50 ms delay lets the view lay out so getHeight is nonzero; the height is cut by
            // a seventh with integer division, e.g. 700 gives 700 - 100 = 600 and 701 gives 601.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Window window = getDialog().getWindow();
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            view.getHeight() - view.getHeight() / 7);
                    window.setGravity(Gravity.CENTER);
                }
            }, 50);

            isJustCreated = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        viewBinder.unregister();
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        arrowToLeft.initClick(this);
        arrowToRight.initClick(this);
    }

    private void initNavigationManager() {
        navigationArrowManager.setViewPager(viewPager);
        navigationArrowManager.setArrowToLeft(arrowToLeft);
        navigationArrowManager.setArrowToRight(arrowToRight);
    }

    @Override
    public void onClick(View v) {
        // ViewPager clamps out-of-range items, so an arrow press at either end keeps the current
        // page.
        switch (v.getId()) {
            case R.id.close_button: {
                dismiss();
            }
            break;

            case R.id.arrow_to_right: {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            break;
            case R.id.arrow_to_left: {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
            break;
        }
    }
}
