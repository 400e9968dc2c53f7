package com.dorraria.wkimtiandroid.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dorraria.wkimtiandroid.host.ShadowHostCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkJoinAndScanTest {

    @Test
    public void scannerReturnsMeetingLinkAndShowsInvalidScreenForOtherText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class).setup();
        ScannerActivity scanner = controller.get();

        assertTrue(ShadowHostCamera.showQRCode("hello"));
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(InvalidQRCodeActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().resume();

        assertTrue(ShadowHostCamera.showQRCode("http://127.0.0.1:8080/m/12345"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("http://127.0.0.1:8080/m/12345", shadowOf(scanner).getResultIntent().getStringExtra("join_link"));
    }
}
