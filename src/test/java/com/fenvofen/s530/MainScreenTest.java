package com.fenvofen.s530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenvofen.s530.activity.NewMainActivity;

import org.junit.Test;

public class MainScreenTest extends CamTestBase {

    @Test
    public void connectsToTheCamAndShowsItsStatus() {
        NewMainActivity main = launchConnected();
        TextView wlan = main.findViewById(R.id.wlan);
        waitFor(() -> ((TextView) main.findViewById(R.id.pixel)).getText().toString().contains("1080P"));
        assertEquals(text(R.string.wlan_yes_connected), wlan.getText().toString());
    }
}
