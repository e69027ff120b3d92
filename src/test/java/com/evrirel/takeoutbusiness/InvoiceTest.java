/*
 * Runs one invoice flow end to end. The list shows three records with their states, and only the
 * row offering "开票" opens InvoiceActivity. The form refuses to submit with blank fields. A
 * complete form is submitted and shows a success dialog whose button closes both the dialog and
 * the screen. The server then holds the title and tax number. After a pause and resume, the list
 * shows that row in progress, and tapping it starts nothing.
 */
package com.evrirel.takeoutbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.evrirel.takeoutbusiness.ui.InvoiceActivity;
import com.evrirel.takeoutbusiness.ui.InvoiceListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class InvoiceTest extends AppTest {
    /**
     * Text of the issued record, the last row in every expected list.
     */
    private static final String ISSUED = "2026-11-03 09:00:00\n50.0\n已开具\n";

    @Test
    public void applyingShowsTheDialogAndTheRowTurnsInProgress() throws Exception {
        loggedIn("token-a", "1", "4");
        ActivityController<InvoiceListActivity> list = Robolectric.buildActivity(InvoiceListActivity.class).setup();
        InvoiceListActivity l = list.get();
        ListView lv = l.findViewById(R.id.list_view);
        // Children 1 to 3 hold the three records in the order listed: in progress, open, issued.
        waitLaid(() -> texts(lv).equals("2026-12-01 08:45:00\n20.0\n开票中\n2026-11-05 10:12:00\n240.0\n开票\n" + ISSUED));
        lv.getChildAt(1).findViewById(R.id.invoice_button).performClick();
        lv.getChildAt(3).findViewById(R.id.invoice_button).performClick();
        // Taps on the in-progress row and the issued row start no screen.
        assertNull(next(l));
        lv.getChildAt(2).findViewById(R.id.invoice_button).performClick();

        InvoiceActivity a = start(InvoiceActivity.class, next(l));
        a.findViewById(R.id.apply_btn).performClick();
        assertEquals("填写信息不完整", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.taitou_edit)).setText("老王餐饮有限公司");
        ((EditText) a.findViewById(R.id.shuihao_edit)).setText("91110108MA0000000X");
        ((EditText) a.findViewById(R.id.email_edit)).setText("a@example.com");
        a.findViewById(R.id.apply_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("申请成功\n发票申请已提交，请耐心等待开具\n确定\n", texts(d.getWindow().getDecorView()));
        assertFalse(a.isFinishing());
        d.findViewById(R.id.sure_btn).performClick();
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
        // Entry 1 of the server's list is the record that was just applied for, the same one shown
        // in child 2.
        JSONObject applied = ((JSONArray) RegistrationTest.http("/servers/appMerchantsInvoice/invoiceList", "token-a", null)).getJSONObject(1);
        assertEquals("老王餐饮有限公司", applied.get("rise"));
        assertEquals("91110108MA0000000X", applied.get("ein"));

        // The pause and resume makes the list screen load the records again.
        list.pause().resume();
        waitLaid(() -> texts(lv).equals("2026-12-01 08:45:00\n20.0\n开票中\n2026-11-05 10:12:00\n240.0\n开票中\n" + ISSUED));
        lv.getChildAt(2).findViewById(R.id.invoice_button).performClick();
        assertNull(next(l));
    }
}
