/*
 * Drives the launcher activity under Robolectric, checking its eight buttons and that tapping one
 * sends a purchase request for that button's product. A fake billing binder is registered for the
 * billing bind intent, so requests land in a list the test can read; it outlives each launch, so
 * its count grows by one per round. Every launch and tap idles the main looper so posted work
 * finishes before asserting.
 */
package io.garveria.bura.orn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnActivityTest {

    /**
     * The three arrays line up by index: button i shows LABELS[i] and must request PRODUCTS[i].
     */
    private static final int[] BUTTONS = {R.id.besBtn, R.id.onBtn, R.id.yirmiBtn, R.id.otuzBtn,
            R.id.kirkBtn, R.id.elliBtn, R.id.yetmisbesBtn, R.id.yuzBtn};
    private static final String[] LABELS = {"5", "10", "20", "30", "40", "50", "75", "100"};
    private static final String[] PRODUCTS = {"besu", "onu", "yirmiu", "otuzu", "kirku", "elliu",
            "yetmisbesu", "yuzu"};

    /** Starts the activity that the manifest's launcher intent names, as a home screen would. */
    private static AppCompatActivity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // The class comes from the manifest's launcher entry rather than a fixed name;
        // Class.forName throws if that name is not on the class path.
        Class<? extends Activity> named = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume; the cast needs an
        // AppCompatActivity because the title check reads its support action bar.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(named, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launchShowsEightLabelledButtonsUnderTheAppName() throws Exception {
        AppCompatActivity activity = launch();
        // The title resource comes from the io.garveria.bura R class, not this package's R.
        assertEquals(activity.getString(io.garveria.bura.R.string.app_name),
                activity.getSupportActionBar().getTitle().toString());
        for (int i = 0; i < BUTTONS.length; i++) {
            Button button = (Button) activity.findViewById(BUTTONS[i]);
            assertEquals(LABELS[i], button.getText().toString());
            assertTrue(button.isShown() && button.isClickable());
        }
    }

    @Test
    public void tapMakesAllUnclickableAndBuysThatButtonsProduct() throws Exception {
        UnpaidBilling billing = new UnpaidBilling();
        // Bind requests for this intent receive UnpaidBilling as their binder, so purchase calls
        // reach the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), billing);
        for (int i = 0; i < BUTTONS.length; i++) {
            // A fresh activity each round resets the buttons while the shared billing keeps its
            // list, so after round i it holds i + 1 requests.
            AppCompatActivity activity = launch();
            tap(activity.findViewById(BUTTONS[i]));
            for (int id : BUTTONS) {
                assertFalse(activity.findViewById(id).isClickable());
            }
            assertEquals(PRODUCTS[i], billing.bought.get(billing.bought.size() - 1));
            assertEquals(i + 1, billing.bought.size());

            // Tapping another button, wrapping to the first after the last, must add no request
            // once the buttons are unclickable.
            tap(activity.findViewById(BUTTONS[(i + 1) % BUTTONS.length]));
            assertEquals(i + 1, billing.bought.size());
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and land at (1, 1) inside the view, 50 ms apart, so the
        // view sees one complete tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling runs the click handler and anything it posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stands in for the Play Store's billing service: records each buy request and answers unpaid. */
    static class UnpaidBilling extends IInAppBillingService.Stub {
        /**
         * Holds each requested product id in call order; only getBuyIntent adds to it.
         */
        final List<String> bought = new ArrayList<>();

        private static Bundle unpaid() {
            Bundle bundle = new Bundle();
            // Every Bundle answer carries response code 6, and the int-returning methods return 6
            // as well, except isBillingSupported, which alone answers 0.
            bundle.putInt("RESPONSE_CODE", 6);
            return bundle;
        }

        @Override public int isBillingSupported(int apiVersion, String packageName, String type) { return 0; }
        @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) { return unpaid(); }
        @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            bought.add(sku);
            return unpaid();
        }
        @Override public Bundle getPurchases(int apiVersion, String packageName, String type, String token) { return unpaid(); }
        @Override public int consumePurchase(int apiVersion, String packageName, String token) { return 6; }
        @Override public int stub(int apiVersion, String packageName, String type) { return 6; }
        @Override public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String payload) { return unpaid(); }
        @Override public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload, Bundle extras) { return unpaid(); }
        @Override public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extras) { return unpaid(); }
        @Override public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extras) { return 6; }
    }
}
