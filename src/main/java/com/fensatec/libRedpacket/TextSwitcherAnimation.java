/*
 * create sets the slide animations and the first text, and when there are two or more texts it
 * posts next after DELAY. next advances the index, shows that text and posts itself again, so the
 * loop lives on the switcher's message queue until the view detaches. The list is kept by
 * reference.
 */
package com.fensatec.libRedpacket;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;

import java.util.List;

/**
 * Rolls the broadcast texts through a TextSwitcher, one every few seconds, each sliding up over
 * the last. The switcher's factory must be set first. An empty list shows nothing.
 */
public class TextSwitcherAnimation {
    /**
     * Milliseconds each text stays before the next slides in.
     */
    private static final int DELAY = 3000;
    /**
     * Milliseconds per slide, well under DELAY, so a slide ends before the next begins.
     */
    private static final int DURATION = 500;
    private final TextSwitcher textSwitcher;
    private final List<String> texts;
    private int index = 0;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 texts the index goes 1, 2, 0, 1.
            index = (index + 1) % texts.size();
            textSwitcher.setText(texts.get(index));
            textSwitcher.postDelayed(this, DELAY);
        }
    };

    public TextSwitcherAnimation(TextSwitcher textSwitcher, List<String> texts) {
        this.textSwitcher = textSwitcher;
        this.texts = texts;
    }

    public TextSwitcherAnimation create() {
        if (texts.isEmpty()) {
            return this;
        }
        // The new text enters from one own height below while the old one leaves one height
        // upward.
        textSwitcher.setInAnimation(slide(1f, 0f));
        textSwitcher.setOutAnimation(slide(0f, -1f));
        // Shows the first text at once, without animating it.
        textSwitcher.setCurrentText(texts.get(0));
        // A single text is only shown, with nothing posted and no listener added.
        if (texts.size() > 1) {
            textSwitcher.postDelayed(next, DELAY);
            // Stops rolling once the screen is gone.
            textSwitcher.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    textSwitcher.removeCallbacks(next);
                }
            });
        }
        return this;
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
