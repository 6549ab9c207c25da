/*
 * Drives the chat input bar's attachment panel. It binds the bar's buttons, slides a container
 * below them in and out, and fills that container with a gallery or audio fragment according to
 * the selected type. init must run first, since it looks up every view and registers this object
 * as their click listener; block detaches them again. Clicks go through onClick into per-button
 * actions, which set chatUIMessageType and call showAttachmentPanel, whose animation swaps
 * fragments. Hiding can empty the image transfer list kept by ChatXmppSmack, and the camera button
 * queues a photo file in that same list.
 */
package com.dalnoria.social.wizzluck.chat;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.chat.audio.AudioAttachFragment;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.enums.ChatUIMessageType;
import com.dalnoria.social.wizzluck.gallery.GalleryFragment;
import com.dalnoria.social.wizzluck.utils.Constants;
import com.dalnoria.social.wizzluck.utils.Tools;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

/**
 * Guice creates one shared instance, so the bound views and selected type persist between uses;
 * several actions cast the injected Context to Activity, so it must be one.
 */
@Singleton
public class AttachedPanelManager implements View.OnClickListener {

    /**
     * Buttons whose selected state unselectAllView clears before a button becomes selected.
     */
    private View[] arrayView;

    private EditText messageField;
    private LinearLayout mInputPanel;
    private ImageView galleryButton;
    private ImageView microButton;
    private ImageView cameraButton;
    private FrameLayout attachContainer;
    private ImageView shakeButton;
    private ImageView textInputButton;

    /**
     * Which attachment the panel shows, IMAGE or AUDIO; it stays null until the gallery or
     * microphone is first chosen, and while null no fragment is added.
     */
    private ChatUIMessageType chatUIMessageType;
    private FragmentManager childFragmentManager;
    private OnShakeButtonClickedCallback onShakeButtonClickedCallback;
    private Context context;
    private OnPanelAttachmentAction onPanelAttachmentAction;
    /**
     * Recreated on every click and used by the gallery and microphone actions to delay showing the
     * panel by 50 ms.
     */
    private Handler handler;
    private String usernameTo;

    public void setOnShakeButtonClickedCallback(OnShakeButtonClickedCallback onShakeButtonClickedCallback) {
        this.onShakeButtonClickedCallback = onShakeButtonClickedCallback;
    }

    public void setOnPanelAttachmentAction(OnPanelAttachmentAction onPanelAttachmentAction) {
        this.onPanelAttachmentAction = onPanelAttachmentAction;
    }

    @Inject
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public AttachedPanelManager(Context context) {
        this.context = context;
    }

    /**
     * Must be called with the input-bar view before any other method, because the view fields stay
     * null until then; that view is cast to LinearLayout and kept as the input panel.
     */
    public void init(View view, FragmentManager childFragmentManager) {
        this.childFragmentManager = childFragmentManager;

        messageField = (EditText) view.findViewById(R.id.message_field);
        microButton = (ImageView) view.findViewById(R.id.micro_button);
        galleryButton = (ImageView) view.findViewById(R.id.gallery_button);
        cameraButton = (ImageView) view.findViewById(R.id.camera_button);
        shakeButton = (ImageView) view.findViewById(R.id.shake_button);
        textInputButton = (ImageView) view.findViewById(R.id.text_input_button);
        attachContainer = (FrameLayout) view.findViewById(R.id.attach_container);
        mInputPanel = (LinearLayout) view;

        /**** for reset*****/
        arrayView = new View[]{shakeButton, cameraButton, microButton, textInputButton, galleryButton};

        setListeners();
    }

    private void setListeners() {
        microButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        shakeButton.setOnClickListener(this);
        textInputButton.setOnClickListener(this);
        messageField.setOnClickListener(this);
        // Fires on both gaining and losing focus, so any focus change of the text field closes the
        // panel and empties the transfer list.
        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideAttachmentPanel(true);
            }
        });

    }

    private void unsibscribeListeners() {
        microButton.setOnClickListener(null);
        galleryButton.setOnClickListener(null);
        cameraButton.setOnClickListener(null);
        shakeButton.setOnClickListener(null);
        textInputButton.setOnClickListener(null);
        messageField.setOnClickListener(null);
        messageField.setOnFocusChangeListener(null);
    }

    /**
     * Kept for showAudioAttachment, which hands it to the audio fragment; if it is never set, the
     * fragment gets null.
     */
    public void setUserNameTo(String userNameTo) {
        this.usernameTo = userNameTo;
    }

    private boolean isAttachPanelVisible() {
        return attachContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * If the panel is already open, skips the slide and only swaps the fragment. Otherwise it
     * slides the container up from its measured height to 0 over 100 ms, removing the other kind's
     * fragment at the start and adding the chosen one at the end. Example: switching from gallery
     * to audio while open goes straight to showAudioAttachment, whose replace drops the gallery
     * fragment.
     */
    private void showAttachmentPanel() {
        if (attachContainer != null && !isAttachPanelVisible()) {
            Tools.hideKeyboard(context, messageField);
            ObjectAnimator mover = ObjectAnimator.ofFloat(attachContainer, "translationY",
                    attachContainer.getMeasuredHeight(), 0);
            mover.setDuration(100);

            attachContainer.setVisibility(View.VISIBLE);
            mInputPanel.setVisibility(View.VISIBLE);

            mover.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Any type other than IMAGE, including AUDIO and null, removes the gallery
                    // fragment.
                    if (chatUIMessageType == ChatUIMessageType.IMAGE)
                        removeAudioAttachment();
                    else {
                        removeGalleryAttachment();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    postAnimationAction();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            mover.start();
        } else {
            postAnimationAction();
        }
    }

    /**
     * Does nothing when the panel is missing or already hidden. The fragment stays in the
     * container after hiding, so reopening with the same type finds it by tag and adds nothing
     * new.
     */
    public void hideAttachmentPanel(final boolean isClearTransferList) {
        if (attachContainer == null || !isAttachPanelVisible()) return;
        ObjectAnimator mover = ObjectAnimator.ofFloat(attachContainer, "translationY", attachContainer.getY(), attachContainer.getMeasuredHeight());
        mover.setDuration(20);
        mover.start();
        // Hiding, clearing the list and the panelHide callback all happen when the 20 ms animation
        // ends, after this method has returned.
        mover.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                attachContainer.setVisibility(View.GONE);
                mInputPanel.setVisibility(View.VISIBLE);
                if (isClearTransferList) {
                    ChatXmppSmack.getInstance().clearImageTransferList();
                }
                if (onPanelAttachmentAction != null)
                    onPanelAttachmentAction.panelHide();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }


    private void postAnimationAction() {
        // Only IMAGE and AUDIO add a fragment; null or any other type leaves the container as it
        // is.
        if (chatUIMessageType != null)
            switch (chatUIMessageType) {
                case IMAGE:
                    showGalleryAttachment();
                    break;
                case AUDIO:
                    showAudioAttachment();
                    break;
            }
    }

    @Override
    public void onClick(View v) {
        handler = new Handler();
        switch (v.getId()) {
            case R.id.text_input_button:
                textInputButtonAction();
                break;

            case R.id.message_field:
                unselectAllView();
                hideAttachmentPanel(true);
                break;

            case R.id.shake_button:
                unselectAllView();
                hideAttachmentPanel(true);

                if (onShakeButtonClickedCallback != null)
                    onShakeButtonClickedCallback.onShakeButtonClick();
                break;

            case R.id.camera_button:
                unselectAllView();
                // Passes false because the hide finishes after getImageFromCamera has already
                // queued the photo file, and clearing at that point would drop it.
                hideAttachmentPanel(false);

                getImageFromCamera();
                break;

            case R.id.gallery_button:
                galleryButtonAction();
                break;

            case R.id.micro_button:
                microphoneButtonAction();
                break;
        }
    }


    private void showGalleryAttachment() {
        // The tag check stops a second gallery fragment from being added; replace removes whatever
        // fragment, such as the audio one, fills the container.
        if (childFragmentManager.findFragmentByTag("gallery") == null) {
            FragmentTransaction childFragTrans = childFragmentManager.beginTransaction();

            GalleryFragment galleryFragment = new GalleryFragment();

            childFragTrans.replace(R.id.attach_container, galleryFragment, "gallery");
            childFragTrans.commit();
        }
    }


    private void showAudioAttachment() {
        if (childFragmentManager.findFragmentByTag("audio") == null) {
            FragmentTransaction childFragTrans = childFragmentManager.beginTransaction();
            AudioAttachFragment audioAttachFragment = new AudioAttachFragment();
            Bundle bundle = new Bundle();
            // The audio fragment reads the recipient from this argument key.
            bundle.putString("usernameTo", usernameTo);
            audioAttachFragment.setArguments(bundle);
            childFragTrans.replace(R.id.attach_container, audioAttachFragment, "audio");
            childFragTrans.commit();
        }
    }

    private void removeAudioAttachment() {
        Fragment fragment = childFragmentManager.findFragmentByTag("audio");
        if (fragment != null) {
            FragmentTransaction childFragTrans = childFragmentManager.beginTransaction();
            childFragTrans.remove(fragment);
            childFragTrans.commit();
        }
    }


    private void removeGalleryAttachment() {
        Fragment fragment = childFragmentManager.findFragmentByTag("gallery");
        if (fragment != null) {
            FragmentTransaction childFragTrans = childFragmentManager.beginTransaction();
            childFragTrans.remove(fragment);
            childFragTrans.commit();
        }
    }


    /**
     * Resets the transfer list to hold only the new photo's path, then gives the camera the same
     * file as a file Uri so it writes the full image there. The result returns to the Activity's
     * onActivityResult with Constants.CAMERA_REQUEST.
     */
    private void getImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File f = new File(Tools.getFilePathForPhoto());
        ChatXmppSmack.getInstance().clearImageTransferList();
        ChatXmppSmack.getInstance().addImageToTransferList(Uri.parse(f + ""));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

        ChatXmppSmack.getInstance().setGettingImageFromCamera(true);

        ((Activity) context).startActivityForResult(intent, Constants.CAMERA_REQUEST);
    }

    private void unselectAllView() {
        for (View anArrayView : arrayView) {
            anArrayView.setSelected(false);
        }
    }

    private void microphoneButtonAction() {
        unselectAllView();
        Tools.hideKeyboard((Activity) context);

        // Acts as a toggle: a tap while the audio panel is open closes it and leaves the type at
        // AUDIO. In any other state, for example with the gallery open, the type change and show
        // run after 50 ms, so showAttachmentPanel and its animation callbacks already see AUDIO.
        if (isAttachPanelVisible() && chatUIMessageType == ChatUIMessageType.AUDIO) {
            hideAttachmentPanel(true);
            microButton.setSelected(false);
            chatUIMessageType = ChatUIMessageType.AUDIO;

        } else {
            microButton.setSelected(true);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatUIMessageType = ChatUIMessageType.AUDIO;
                    showAttachmentPanel();
                }
            }, 50);
        }
    }

    private void galleryButtonAction() {
        unselectAllView();
        Tools.hideKeyboard((Activity) context);

        // Mirrors the microphone action for the gallery: a tap with the gallery open closes the
        // panel, and any other state selects the button and shows the gallery after 50 ms.
        if (isAttachPanelVisible() && chatUIMessageType == ChatUIMessageType.IMAGE) {
            hideAttachmentPanel(true);
            galleryButton.setSelected(false);
            chatUIMessageType = ChatUIMessageType.IMAGE;
        } else {
            galleryButton.setSelected(true);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatUIMessageType = ChatUIMessageType.IMAGE;
                    showAttachmentPanel();
                }
            }, 50);
        }
    }


    private void textInputButtonAction() {
        // Read before unselectAllView resets it, so the button toggles: once selected it closes
        // the panel and opens the keyboard on the text field, and once unselected it only hides
        // the keyboard.
        boolean isSelected = textInputButton.isSelected();

        unselectAllView();

        textInputButton.setSelected(!isSelected);

        if (textInputButton.isSelected()) {
            hideAttachmentPanel(true);

            messageField.requestFocus();

            Tools.showKeyboard((Activity) context, messageField);
        } else {
            Tools.hideKeyboard((Activity) context);
        }
    }

    /**
     * Notified after a shake click has closed the panel and cleared the transfer list.
     */
    public interface OnShakeButtonClickedCallback {

        public void onShakeButtonClick();
    }

    /**
     * Returns null until init has run.
     */
    public ImageView getShakeButton() {
        return shakeButton;
    }

    /**
     * panelHide is called at the end of each hide animation when a listener is set.
     */
    public interface OnPanelAttachmentAction {
        public void panelShow();

        public void panelHide();
    }

    /**
     * Detaches every listener that init attached; calling init again re-attaches them.
     */
    public void block() {
        unsibscribeListeners();
    }
}
