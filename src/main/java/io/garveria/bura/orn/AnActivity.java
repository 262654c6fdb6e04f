/*
 * Shows eight buttons, each tied to one in-app product id, and runs a purchase through an anjlab
 * BillingProcessor when one is tapped. onCreate builds the processor with this activity as both
 * context and callback handler, looks up the buttons and gives each one a listener. Every listener
 * follows the same order: disable all eight buttons, consume the product, then start the purchase
 * flow for it. The processor reports results through the four IBillingHandler callbacks at the
 * end, which are empty, so the activity itself does nothing with those results.
 */
package io.garveria.bura.orn;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class AnActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    /**
     * Created once in onCreate and shared by all eight listeners; every consume and purchase goes
     * through this one instance.
     */
    BillingProcessor odemeislem;
    /**
     * Assigned in onCreate; each listener reads all eight of these fields, so they must all be set
     * before any tap.
     */
    Button besBtn;
    Button onBtn;
    Button yirmiBtn;
    Button otuzBtn;
    Button kirkBtn;
    Button elliBtn;
    Button yetmisbesBtn;
    Button yuzBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an);
        // Passing this as the last argument makes the activity receive the library's callbacks,
        // such as onBillingInitialized and onProductPurchased.
        odemeislem = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);
        besBtn = (Button) findViewById(R.id.besBtn);
        onBtn = (Button) findViewById(R.id.onBtn);
        yirmiBtn = (Button) findViewById(R.id.yirmiBtn);
        otuzBtn = (Button) findViewById(R.id.otuzBtn);
        kirkBtn = (Button) findViewById(R.id.kirkBtn);
        elliBtn = (Button) findViewById(R.id.elliBtn);
        yetmisbesBtn = (Button) findViewById(R.id.yetmisbesBtn);
        yuzBtn = (Button) findViewById(R.id.yuzBtn);
        // This listener is the pattern that the seven below repeat, each with its own product id.
        besBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All eight buttons are disabled together, so a second tap on any of them cannot
                // start another purchase while this one runs.
                besBtn.setClickable(false);
                onBtn.setClickable(false);
                yirmiBtn.setClickable(false);
                otuzBtn.setClickable(false);
                kirkBtn.setClickable(false);
                elliBtn.setClickable(false);
                yetmisbesBtn.setClickable(false);
                yuzBtn.setClickable(false);
                // Consuming first clears any earlier owned purchase of the same id, so the store
                // lets it be bought again.
                odemeislem.consumePurchase("besu");
                // Starts the purchase flow for the same id from this activity; the outcome comes
                // back through the handler callbacks.
                odemeislem.purchase(AnActivity.this, "besu");
            }
        });
        // Same sequence as above, for product id onu.
        onBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                besBtn.setClickable(false);
                onBtn.setClickable(false);
                yirmiBtn.setClickable(false);
                otuzBtn.setClickable(false);
                kirkBtn.setClickable(false);
                elliBtn.setClickable(false);
                yetmisbesBtn.setClickable(false);
                yuzBtn.setClickable(false);
                odemeislem.consumePurchase("onu");
                odemeislem.purchase(AnActivity.this, "onu");
            }
        });
        // Same sequence, for product id yirmiu.
        yirmiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                besBtn.setClickable(false);
                onBtn.setClickable(false);
                yirmiBtn.setClickable(false);
                otuzBtn.setClickable(false);
                kirkBtn.setClickable(false);
                elliBtn.setClickable(false);
                yetmisbesBtn.setClickable(false);
                yuzBtn.setClickable(false);
                odemeislem.consumePurchase("yirmiu");
                odemeislem.purchase(AnActivity.this, "yirmiu");
            }
        });
        // Same sequence, for product id otuzu.
        otuzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                besBtn.setClickable(false);
                onBtn.setClickable(false);
                yirmiBtn.setClickable(false);
                otuzBtn.setClickable(false);
                kirkBtn.setClickable(false);
                elliBtn.setClickable(false);
                yetmisbesBtn.setClickable(false);
                yuzBtn.setClickable(false);
                odemeislem.consumePurchase("otuzu");
                odemeislem.purchase(AnActivity.this, "otuzu");
            }
        });
        // Same sequence, for product id kirku.
        kirkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                besBtn.setClickable(false);
                onBtn.setClickable(false);
                yirmiBtn.setClickable(false);
                otuzBtn.setClickable(false);
                kirkBtn.setClickable(false);
                elliBtn.setClickable(false);
                yetmisbesBtn.setClickable(false);
                yuzBtn.setClickable(false);
                odemeislem.consumePurchase("kirku");
                odemeislem.purchase(AnActivity.this, "kirku");
            }
        });
        // Same sequence, for product id elliu.
        elliBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                besBtn.setClickable(false);
                onBtn.setClickable(false);
                yirmiBtn.setClickable(false);
                otuzBtn.setClickable(false);
                kirkBtn.setClickable(false);
                elliBtn.setClickable(false);
                yetmisbesBtn.setClickable(false);
                yuzBtn.setClickable(false);
                odemeislem.consumePurchase("elliu");
                odemeislem.purchase(AnActivity.this, "elliu");
            }
        });
        // Same sequence, for product id yetmisbesu.
        yetmisbesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                besBtn.setClickable(false);
                onBtn.setClickable(false);
                yirmiBtn.setClickable(false);
                otuzBtn.setClickable(false);
                kirkBtn.setClickable(false);
                elliBtn.setClickable(false);
                yetmisbesBtn.setClickable(false);
                yuzBtn.setClickable(false);
                odemeislem.consumePurchase("yetmisbesu");
                odemeislem.purchase(AnActivity.this, "yetmisbesu");
            }
        });
        // Same sequence, for product id yuzu.
        yuzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                besBtn.setClickable(false);
                onBtn.setClickable(false);
                yirmiBtn.setClickable(false);
                otuzBtn.setClickable(false);
                kirkBtn.setClickable(false);
                elliBtn.setClickable(false);
                yetmisbesBtn.setClickable(false);
                yuzBtn.setClickable(false);
                odemeislem.consumePurchase("yuzu");
                odemeislem.purchase(AnActivity.this, "yuzu");
            }
        });
    }

    /**
     * The library calls this after a successful purchase with the bought product id; the empty
     * body leaves the screen unchanged.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

    }

    /**
     * The library calls this once earlier purchases have been loaded from the store.
     */
    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * The library reports failed or cancelled billing steps here with an error code and an
     * optional cause.
     */
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    /**
     * The library calls this once the billing service is ready.
     */
    @Override
    public void onBillingInitialized() {

    }
}
