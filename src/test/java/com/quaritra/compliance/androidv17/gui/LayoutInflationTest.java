package com.quaritra.compliance.androidv17.gui;

import android.view.View;
import android.widget.FrameLayout;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** Every layout of the app inflates under the app's theme, in the app's launcher activity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutInflationTest {
    private final String name;
    private final int id;

    public LayoutInflationTest(String name, int id) {
        this.name = name;
        this.id = id;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> layouts() throws ReflectiveOperationException {
        // the app's own layouts; R.layout also holds the libraries'
        List<Object[]> layouts = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.indexOf('.'));
            layouts.add(new Object[]{name, R.layout.class.getField(name).getInt(null)});
        }
        return layouts;
    }

    @Test
    public void inflates() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (id == R.layout.activity_login) {
            // the launcher itself shows it, with the login form its fragment drives
            assertNotNull(activity.findViewById(R.id.loginButton));
            return;
        }
        View view = activity.getLayoutInflater().inflate(id, new FrameLayout(activity), false);
        assertNotNull(name, view);
    }
}
