package com.example.myapplication;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void appNameComesFromPackagedResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("My Application", app.getString(R.string.app_name));
    }
}
