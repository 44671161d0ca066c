package com.velnenor.android.addoncamera.styleportrait;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class StylePortraitCameraActivityTest {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        CameraHost.givePhone();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                StylePortraitCameraActivity.class.getName());
        StylePortraitCameraActivity activity = Robolectric.buildActivity(
                StylePortraitCameraActivity.class, intent).setup().get();
        CameraHost.run(activity, 3000);
        Field f = StylePortraitCameraActivity.class.getDeclaredField("mStateMachine");
        f.setAccessible(true);
        StateMachine sm = (StateMachine) f.get(activity);
        Object cdh = com.velnenor.android.addoncamera.styleportrait.device.CameraDeviceHandler.getInstance();
        for (Field ff : cdh.getClass().getDeclaredFields()) { ff.setAccessible(true); if (ff.getType().getName().contains("Future")) { Object fu = ff.get(cdh); System.out.println("FUT " + ff.getName() + " " + fu); if (fu != null) try { System.out.println(((java.util.concurrent.Future) fu).get()); } catch (Exception e) { e.printStackTrace(System.out);} } }
        Field cs = sm.getClass().getDeclaredField("mCurrentState"); cs.setAccessible(true); Object st = cs.get(sm);
        for (Field ff : st.getClass().getDeclaredFields()) { ff.setAccessible(true); System.out.println("ST " + ff.getName() + "=" + ff.get(st)); }
        Object vf = activity.getViewFinder(); Field gf = vf.getClass().getDeclaredField("mGLFxSurface"); gf.setAccessible(true); android.view.View g = (android.view.View) gf.get(vf); System.out.println("GL " + g.getWidth() + "x" + g.getHeight() + " ready=" + ((com.velnenor.cameracommon.gltextureview.GLTextureView) g).isReady());
        assertEquals(StateMachine.CaptureState.STATE_PHOTO_STANDBY, sm.getCurrentState());
    }
}
