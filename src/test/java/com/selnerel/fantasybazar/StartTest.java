package com.selnerel.fantasybazar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.activity.HomeActivity;
import com.selnerel.fantasybazar.activity.LoginActivity;
import com.selnerel.fantasybazar.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensLoginWithoutSessionAndHomeWithOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = TestSupport.waitForStartedActivity(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(true, "bearer x", "9876543210");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next = TestSupport.waitForStartedActivity(main);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
