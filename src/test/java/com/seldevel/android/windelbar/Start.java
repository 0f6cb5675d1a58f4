package com.seldevel.android.windelbar;

import org.junit.Test;

/**
 * The app's start (README): the shop server replacement on loopback, the launcher activity under
 * Robolectric, and the main screen printed once its home rows show.
 */
public class Start extends AppTestBase {

    @Test
    public void run() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        System.out.println("Main screen: " + main.getTitle());
        for (String text : visibleTexts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
