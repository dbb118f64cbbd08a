/*
 * Resolves the package's launch intent, checks that it targets LoginActivity, then sets that
 * activity up with the intent to confirm that a fresh start shows the mobile number field and the
 * continue button.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {

    @Test
    public void launcherShowsTheMobileNumberForm() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalsarel");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        EditText mobile = activity.findViewById(R.id.editMobilenumber);
        assertTrue(mobile.getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.btnContinue).isShown());
    }
}
