/*
 * Runs the app's networking against a local server and checks three outcomes. A body that cannot
 * be parsed into the callback's model reaches onResponse as null, not onError. A refused
 * connection leaves the invoice list empty until the server is back and the screen resumes. The
 * wallet only loads its balance once a token is stored.
 */
package com.evrirel.takeoutbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.model.BaseModel;
import com.evrirel.takeoutbusiness.net.OkHttpClientManager;
import com.evrirel.takeoutbusiness.ui.InvoiceListActivity;
import com.evrirel.takeoutbusiness.ui.WalletActivity;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import stub.server.BackendServer;

public class NetworkClientTest extends AppTest {

    @Test
    public void aBodyThatDoesNotParseArrivesAsNull() {
        // A one-slot array lets the anonymous callback write its result; whichever callback runs
        // replaces the sentinel, and null counts as a result.
        Object[] got = {"none"};
        OkHttpClientManager.getAsyn(app().getString(R.string.request_url) + "/files/demo.png",
                new OkHttpClientManager.ResultCallback<BaseModel<String>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        got[0] = e;
                    }

                    @Override
                    public void onResponse(BaseModel<String> response) {
                        got[0] = response;
                    }
                });
        // Compares by identity with the very sentinel object stored above, so any write, including
        // null, ends the wait.
        waitFor(() -> got[0] != "none");
        assertNull(got[0]);
    }

    @Test
    public void aRefusedConnectionTakesTheErrorPath() throws Exception {
        loggedIn("token-a", "1", "4");
        // Stopped before the activity is built, so its first load meets a refused connection.
        server.stop();
        ActivityController<InvoiceListActivity> c = Robolectric.buildActivity(InvoiceListActivity.class).setup();
        InvoiceListActivity l = c.get();
        waitFor(() -> l.findViewById(R.id.empty_box).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, l.findViewById(R.id.list_view).getVisibility());
        assertEquals(View.GONE, l.findViewById(R.id.text).getVisibility());
        // back on the screen with the server up again: the records show
        server = BackendServer.start(8989, Paths.get("src/test/resources/seed.json"));
        // Pausing and resuming the same activity is what makes it request again; no new screen is
        // built.
        c.pause().resume();
        waitFor(() -> l.findViewById(R.id.list_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, l.findViewById(R.id.empty_box).getVisibility());
    }

    @Test
    public void theServerAcceptsOnlyRequestsCarryingTheToken() {
        WalletActivity w = start(WalletActivity.class);
        // Nothing is logged in yet, so the request is refused with this toast and the balance
        // keeps its initial text.
        waitFor(() -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.0", ((TextView) w.findViewById(R.id.device_money_text)).getText().toString());
        loggedIn("token-a", "1", "4");
        WalletActivity v = start(WalletActivity.class);
        // With token-a stored, a fresh screen shows the balance the server holds for it.
        waitFor(() -> "240.0".equals(((TextView) v.findViewById(R.id.device_money_text)).getText().toString()));
    }
}
