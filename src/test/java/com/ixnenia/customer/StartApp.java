package com.ixnenia.customer;

import android.app.Activity;
import android.widget.TextView;

import com.ixnenia.customer.module.guide.GuidingActivity;

import org.junit.Test;

/**
 * Starts the program as a user would (README): the backend replacement on 127.0.0.1, then the app from its
 * launcher under Robolectric, and prints the screen it reaches
 * (past the guide on a first start). Not part of the test run (no *Test name).
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        System.out.println("Backend replacement: " + backend.getUrl());
        Activity screen = startApp();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        if (screen instanceof GuidingActivity) {
            screen.findViewById(R.id.layout_enter).performClick();
            screen = next(screen);
            System.out.println("After the guide: " + screen.getClass().getSimpleName());
        }
        System.out.print(screenText(screen));
        TextView location = (TextView) screen.findViewById(R.id.tv_location);
        if (location != null) {
            System.out.println("Side menu location: " + location.getText());
        }
    }
}
