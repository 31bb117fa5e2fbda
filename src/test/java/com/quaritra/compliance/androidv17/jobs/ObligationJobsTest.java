/*
 * Drives the app as a user would: logs in against the test server, opens the obligations screen
 * from home, taps one obligation by its text and checks every field of the edit screen that tap
 * starts. The private text helper reads a TextView's shown text by view id from that screen.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.activities.EditObligationActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.ObligationFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ObligationJobsTest extends FindingsAndActionsJobTest {
    @Test
    public void viewAnObligationWithItsLicencesTopicsTypeRiskAuthorityAndActions() throws Exception {
        // get() yields the HomeActivity once the login against the base class's server has gone
        // through.
        HomeActivity home = FindingsAndActionsDriver.logIn(server).get();
        ObligationFragment obligations = FindingsAndActionsDriver.open(home, HomeScreenItem.OBLIGATION);
        FindingsAndActionsDriver.clickChild(obligations.getView().findViewById(R.id.obligationList), "Keep noise exposure below 85 dB(A)");
        // started takes the activity the tap asked home to start and runs it, so its fields are
        // filled before the asserts read them.
        EditObligationActivity screen = FindingsAndActionsDriver.started(home, EditObligationActivity.class);

        assertEquals("Obligation 12", screen.getTitle().toString());
        assertEquals("Crusher operating licence", text(screen, R.id.obligationNameValue));
        assertEquals("Noise", text(screen, R.id.topicValue));
        assertEquals("Legal", text(screen, R.id.typeValue));
        assertEquals("High (6)", text(screen, R.id.riskValue));
        assertEquals("Environmental Protection Authority", text(screen, R.id.authorityValue));
        assertEquals("1 document", text(screen, R.id.actionValue));
        assertEquals("OHS-12", text(screen, R.id.refValue));
        // The detail is checked with contains, so any text around the seeded sentence does not
        // fail the test.
        assertTrue(text(screen, R.id.obligationDetailValue).contains("Measure noise levels every quarter."));
    }

    private static String text(EditObligationActivity screen, int id) {
        // The cast fails with a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
