package com.dalnoria.social.wizzluck;

/**
 * Action a tutorial overlay can be given for its button. TutorialManager only stores it; nothing
 * calls it yet, so it declares no method.
 */
public interface OnTutorialButtonClickAction {
}
