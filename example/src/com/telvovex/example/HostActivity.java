/*
 * The demo game's one screen. onCreate starts the SDK for its app id, then builds a vertical list
 * with one button per SDK flow and a result line under them. Each button runs its flow through
 * NoxSdk with a listener made by show, which writes the flow's label, the returned code and any
 * message into the result line. init runs before any button exists, so no flow can start before
 * the SDK is set up.
 */
package com.telvovex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nox.client.entity.KSConsumeEntity;
import com.telvovex.sdk.NoxSdk;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.response.ResponseListener;

/**
 * A game's activity: it starts the SDK, has a button per flow, and shows what each flow hands back.
 */
public class HostActivity extends Activity {
    private LinearLayout screen;
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoxSdk.init(this, "demo-game");
        setTitle("Demo game");
        screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        addButton("Sign in", new Runnable() {
            public void run() {
                NoxSdk.login(HostActivity.this, show("Sign in"));
            }
        });
        addButton("Web page", new Runnable() {
            public void run() {
                NoxSdk.showWebPage(HostActivity.this, "https://app.vendor.example/news", "News", show("Web page"));
            }
        });
        addButton("Upgrade", new Runnable() {
            public void run() {
                NoxSdk.checkUpgrade(HostActivity.this, show("Upgrade"));
            }
        });
        addButton("Pay", new Runnable() {
            public void run() {
                KSConsumeEntity order = new KSConsumeEntity();
                order.setOrderId("order-1");
                order.setProductName("100 gems");
                order.setOrderCoin(600L);
                order.setPayedType(1);
                NoxSdk.pay(HostActivity.this, order, show("Pay"));
            }
        });
        addButton("User center", new Runnable() {
            public void run() {
                NoxSdk.showUserCenter(HostActivity.this, show("User center"));
            }
        });
        addButton("Gifts", new Runnable() {
            public void run() {
                NoxSdk.showGiftPage(HostActivity.this, show("Gifts"));
            }
        });
        addButton("Exit", new Runnable() {
            public void run() {
                NoxSdk.showExitDialog(HostActivity.this, show("Exit"));
            }
        });
        // The result line is added after all buttons, so it sits at the bottom, and ExampleRun's
        // button loop skips it because it is not a Button.
        result = new TextView(this);
        result.setText("No result yet");
        screen.addView(result);
        setContentView(screen);
    }

    /**
     * Buttons are added in call order, which is their order on screen and the order ExampleRun
     * clicks them.
     */
    private void addButton(String label, final Runnable flow) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flow.run();
            }
        });
        screen.addView(button);
    }

    /**
     * Generic over T so that one helper serves listeners of any data type; only code and message
     * are read, so any data is ignored. Example: code 1509 with a null message shows "Pay answered
     * 1509".
     */
    private <T> ResponseListener<T> show(final String flow) {
        return new ResponseListener<T>() {
            public void finish(ResponseHolder<T> response) {
                result.setText(flow + " answered " + response.getCode()
                        + (response.getMessage() == null ? "" : ": " + response.getMessage()));
            }
        };
    }
}
