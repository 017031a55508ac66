/*
 * Checks under Robolectric that tapping each of the launcher's six buttons starts the matching
 * hairstyle screen.
 */
package com.obvovio.pratap.manhairstyles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonStartsItsScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The two arrays run in parallel: index i pairs a button with the screen it must open, so
        // reordering one array without the other breaks the test.
        int[] buttons = {R.id.combover_button, R.id.fade_button, R.id.pompadour_button,
                R.id.quiff_button, R.id.slicked_button, R.id.undercut_button};
        Class<?>[] screens = {Combover_Activity.class, Fade_Activity.class, Pompadour_Activity.class,
                Quiff_Activity.class, Slicked_Activity.class, Undercut_Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the oldest started intent that is still unread, so each
            // click's intent is read before the next click, and the name compared is that intent's
            // explicit component class.
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
