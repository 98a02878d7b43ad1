/*
 * Checks that UploadApprovalLiveData settles on the right UploadApproval as the network, the power
 * source and the upload settings change one at a time. Each step changes one condition through
 * DeviceConditions or the settings repository, then awaits a value from the LiveData that equals
 * the expected approval.
 */
package com.zalvidor.psx.capture.upload;

import static com.zalvidor.psx.capture.testutil.DataTasks.await;

import android.app.Application;
import android.os.BatteryManager;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.testutil.DeviceConditions;
import com.zalvidor.psx.capture.testutil.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class UploadApprovalLiveDataTest {

    /**
     * A pause by the user comes first, then a network at all, then Wi-Fi and a charger when the
     * settings ask for them; each change of network, power or setting is followed.
     */
    @Test
    public void approvalFollowsSettingsNetworkAndPower() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OperationalSettingsRepository settings = CaptureDataProvider.getInstance(app).getOperationalSettingsRepository();
        // Starting offline and unplugged (plugged value 0) makes the missing network the first
        // thing the approval reports.
        DeviceConditions.offline(app);
        DeviceConditions.power(app, 0);
        UploadApprovalLiveData approval = new UploadApprovalLiveData(app);

        await(approval, UploadApproval.NEED_NETWORK::equals);
        DeviceConditions.mobile(app);
        await(approval, UploadApproval.GRANTED::equals);
        // With cellular uploads turned off, the mobile network no longer counts, so the approval
        // asks for Wi-Fi.
        settings.setUploadOverCellular(false);
        await(approval, UploadApproval.NEED_WIFI::equals);
        settings.setUploadOnlyWhenCharging(true);
        // When both settings are unmet, the approval reports one combined state rather than one of
        // them.
        await(approval, UploadApproval.NEED_WIFI_AND_POWER::equals);
        DeviceConditions.wifi(app);
        // Wi-Fi now meets one requirement, so only the charger is still asked for.
        await(approval, UploadApproval.NEED_POWER::equals);
        DeviceConditions.power(app, BatteryManager.BATTERY_PLUGGED_AC);
        await(approval, UploadApproval.GRANTED::equals);
        settings.setUploadsPausedByUser(true);
        // The user's pause wins even while every condition is met.
        await(approval, UploadApproval.PAUSED_BY_USER::equals);
        DeviceConditions.offline(app);
        DeviceConditions.power(app, 0);
        settings.setUploadsPausedByUser(false);
        // Everything is dropped while paused; once the pause is lifted, the missing network is
        // reported ahead of the missing charger.
        await(approval, UploadApproval.NEED_NETWORK::equals);
    }
}
