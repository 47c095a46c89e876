/*
 * Drives a tappable switch whose pointer image slides between a fixed number of options. Tapping
 * the group, or calling manualPull, plays a sound and steps one option, moving the pointer by dx
 * per step over 0.25 s. The listener gets the new index when the slide ends. isInTransition blocks
 * taps and manualPull until then, while optionIndex already holds the target.
 * pullTheSwitchManually slides the same way without the sound or the listener call.
 */
package syronor.zt.entities;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import syronor.zt.Assets;
import syronor.zt.Utils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class OptionSwitch {
    public static final String TAG = "OptionSwitch";
    private static final float BASE_TIME = 0.25f;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private int options;
    private Image optionPointer;
    private OptionSwitchInterface listener;
    private int dx;
    private boolean isInTransition;
    private int optionIndex;

    public Group group;

    public OptionSwitch(int options, int defaultOptionIndex, Image switchImage,
                        Image optionPointer, OptionSwitchInterface listener) {
        this.options = options;
        this.optionIndex = defaultOptionIndex;
        this.optionPointer = optionPointer;
        this.listener = listener;
        // Sets the pointer step: 110 units with two options and 55 otherwise, so in a three-option
        // switch index 2 sits at x 110.
        dx = options == 2 ? 110 : 55;

        group = new Group();
        group.setBounds(0, 0, 184, 70);
        group.addActor(switchImage);

        // Places the pointer at x = index * dx, with y fixed at 16.
        optionPointer.setPosition(defaultOptionIndex *  dx, 16);
        group.addActor(optionPointer);
        group.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (! isInTransition) {
                    pullTheSwitch(1);
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        isInTransition = false;
    }

    /**
     * Snaps to option 0 with no animation and no listener call; a slide still running is dropped.
     */
    public void reset() {
        optionPointer.clearActions();
        isInTransition = false;
        optionPointer.setX(0);
        optionIndex = 0;
    }

    public void manualPull(int direction) {
        if (isInTransition) {
            return;
        }
        // LEFT steps back one option and any other value steps forward.
        pullTheSwitch(direction == LEFT ? -1 : 1);
    }

    //pull the switch manually and directly without any listener
    public void pullTheSwitchManually(int direction) {
        // Passes the bounds 0 and options - 1 to Utils.clampWrap. The move distance uses the
        // returned index, so if it returns 0 from index 2, the pointer slides back by 2 * dx.
        int targetIndex = Utils.clampWrap(optionIndex + (direction == LEFT ? -1 : 1),
                0, options - 1);
        int indexDiff = targetIndex - optionIndex;
        optionPointer.addAction(sequence(
                moveBy(indexDiff * dx, 0, BASE_TIME, Interpolation.sineOut),
                run(new Runnable() {
                    @Override
                    public void run() {
                        isInTransition = false;
                    }
                })
        ));
        optionIndex = targetIndex;
        isInTransition = true;
    }

    /**
     * On this tap path the sound plays first, and the listener hears the new index only after the
     * slide, when isInTransition is also cleared.
     */
    private void pullTheSwitch(int direction) {
        Assets.ido.play();
        final int newOptionIndex = Utils.clampWrap(optionIndex + direction,
                0, options - 1);
        int indexDiff = newOptionIndex - optionIndex;
        optionPointer.addAction(sequence(
                moveBy(indexDiff * dx, 0, BASE_TIME, Interpolation.sineOut),
                run(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSwitched(newOptionIndex);
                        isInTransition = false;
                    }
                })
            )
        );
        optionIndex = newOptionIndex;
        isInTransition = true;
    }

    public interface OptionSwitchInterface {
        void onSwitched(int optionIndex);
    }
}
