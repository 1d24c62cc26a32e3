/*
 * Runs the upgrade check from a game activity and follows the dialogs it shows. The force dialog
 * appears when the server has a newer version, the upgrading dialog while the package downloads on
 * another thread, and the fail dialog when the check or the download fails. Dialogs are found by a
 * fragment tag equal to their class name. The game's listener gets a result code, and after a good
 * download it also gets a file whose bytes match the server's package. download bridges the
 * download thread and the main looper, so it must be called before asserting on the end state.
 */
package com.telvovex.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.upgrade.UpgradeContext;
import com.telvovex.sdk.upgrade.model.UpgradeProgress;
import com.telvovex.sdk.upgrade.ui.presenter.UpgradeIndexPresenter;
import com.telvovex.sdk.upgrade.ui.view.UpgradeFailDialog;
import com.telvovex.sdk.upgrade.ui.view.UpgradeForceDialog;
import com.telvovex.sdk.upgrade.ui.view.UpgradingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpgradeFlowTest {
    private final SdkTestSupport.Answer<Object> answer = new SdkTestSupport.Answer<Object>();
    private Activity game;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        game = SdkTestSupport.game();
    }

    private NoxActivity checkUpgrade() {
        NoxSdk.checkUpgrade(game, answer);
        return SdkTestSupport.launched(game);
    }

    /**
     * The view of the dialog of this class that is showing.
     */
    private static View shown(NoxActivity activity, Class<?> dialog) {
        // A dialog that is absent or no longer added fails the assertion with its class's simple
        // name.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(dialog.getName());
        assertTrue(dialog.getSimpleName() + " is not showing", fragment != null && fragment.isAdded());
        return fragment.getView();
    }

    private static String text(View root, String id) {
        return ((TextView) SdkTestSupport.view(root, id)).getText().toString();
    }

    /**
     * Waits for the download thread, then lets the next poll see its end.
     */
    private static void download() throws InterruptedException {
        UpgradeProgress progress = ((UpgradeContext) ServiceLocator.getService("upgrade_context")).getProgress();
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and stops early once the
        // progress is finished or failed.
        for (int i = 0; i < 500 && !progress.isFinished() && !progress.isFailed(); i++) {
            Thread.sleep(10);
        }
        // Robolectric runs the main looper's posted and delayed work only when told to, so 500 ms
        // of looper time is advanced here.
        SdkTestSupport.idleFor(500);
    }

    @Test
    public void aForcedUpgradeIsShownDownloadedAndHandedToTheGame() throws Exception {
        // A 20000-byte package with a repeating byte pattern, so a truncated or reordered copy
        // would fail the comparison.
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        NoxServer.getInstance().setUpgrade(2, "2.0", "Faster maps", bytes);
        NoxActivity activity = checkUpgrade();

        View force = shown(activity, UpgradeForceDialog.class);
        assertEquals("Version 2.0 must be installed to play on", text(force, "tv_upgrade_version"));
        assertEquals("Faster maps", text(force, "tv_upgrade_notes"));
        SdkTestSupport.view(force, "btn_upgrade").performClick();
        View upgrading = shown(activity, UpgradingDialog.class);
        // No response has arrived yet, because the download has only begun.
        assertNull(answer.response);

        download();

        assertEquals(100, ((ProgressBar) SdkTestSupport.view(upgrading, "pb_upgrade_progress")).getProgress());
        assertEquals("Download complete", text(upgrading, "tv_upgrade_state"));
        assertTrue(activity.isFinishing());
        assertEquals(0, answer.response.getCode());
        // The response data is the downloaded file, read back whole and compared with the bytes
        // given to the server.
        assertArrayEquals(bytes, Files.readAllBytes(((File) answer.response.getData()).toPath()));
    }

    @Test
    public void aFailedDownloadShowsTheFailDialog() throws Exception {
        // A null package makes the download that the upgrade button starts fail.
        NoxServer.getInstance().setUpgrade(2, "2.0", "No package yet", null);
        NoxActivity activity = checkUpgrade();
        SdkTestSupport.view(shown(activity, UpgradeForceDialog.class), "btn_upgrade").performClick();

        download();

        assertEquals("The new version could not be downloaded", text(shown(activity, UpgradeFailDialog.class), "tv_upgrade_fail"));
        // A failed download leaves the activity open with the fail dialog showing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAnUpgradeTheFailDialogShowsTheServersMessageAndRetryChecksAgain() {
        NoxActivity activity = checkUpgrade();
        View fail = shown(activity, UpgradeFailDialog.class);
        // With no upgrade set on the server, the check's answer message is shown in the fail
        // dialog.
        assertEquals("This is the newest version", text(fail, "tv_upgrade_fail"));

        // The upgrade is set before retry so the second check finds it, and idle lets that check's
        // result reach the screen.
        NoxServer.getInstance().setUpgrade(3, "3.0", "New season", new byte[1]);
        SdkTestSupport.view(fail, "btn_upgrade_retry").performClick();
        SdkTestSupport.idle();

        assertEquals("Version 3.0 must be installed to play on", text(shown(activity, UpgradeForceDialog.class), "tv_upgrade_version"));
    }

    @Test
    public void exitAfterAFailedCheckHandsTheGame1914() {
        // Going offline makes the check itself fail, and exit then finishes the activity with code
        // 1914.
        NoxServer.getInstance().setOnline(false);
        NoxActivity activity = checkUpgrade();
        View fail = shown(activity, UpgradeFailDialog.class);

        SdkTestSupport.view(fail, "btn_upgrade_exit").performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1914, answer.response.getCode());
    }

    @Test
    public void showUpgradeShowsTheForceDialogWithoutACheckAndSets1902() {
        final KSAppForceUpgradeEntity entity = new KSAppForceUpgradeEntity();
        entity.setVersionCode(5);
        entity.setVersionName("5.0");
        NoxSdk.open(game, new NoxSdk.Flow(answer) {
            @Override
            public void start(NoxActivity activity) {
                // showUpgrade is given the entity directly, so no server check is made before the
                // force dialog shows.
                UpgradeIndexPresenter.create(activity).showUpgrade(entity);
            }
        });
        NoxActivity activity = SdkTestSupport.launched(game);

        assertEquals("Version 5.0 must be installed to play on", text(shown(activity, UpgradeForceDialog.class), "tv_upgrade_version"));
        activity.finish();
        // Finishing while the force dialog is up hands the game code 1902.
        assertEquals(1902, answer.response.getCode());
    }
}
