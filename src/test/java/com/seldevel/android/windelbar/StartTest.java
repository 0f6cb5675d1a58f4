package com.seldevel.android.windelbar;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensTheMainScreenWithTheHomeRows() throws Exception {
        MainActivity main = startApp(MainActivity.class);
        waitForHomeRows(main);
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("Schön, dass du da bist!"));
    }
}
