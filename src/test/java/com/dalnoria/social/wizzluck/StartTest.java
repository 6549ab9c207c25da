package com.dalnoria.social.wizzluck;

import com.dalnoria.social.wizzluck.data.Me;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void newUserSignsUpAndLandsInMain() {
        signUp("paul");
        assertEquals("paul", Me.getInstance().getXmppusername());
        java.time.LocalDate now = java.time.LocalDate.now();
        int age = now.getYear() - 1990 - (now.isBefore(java.time.LocalDate.of(now.getYear(), 5, 14)) ? 1 : 0);
        assertTrue(app.texts(), app.texts().contains("Paul, " + age));
    }
}
