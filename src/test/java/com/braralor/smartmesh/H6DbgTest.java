package com.braralor.smartmesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class H6DbgTest {
    @Test
    public void a() {
        Phone phone = ControlFixture.home();
        System.out.println("A>> groups=" + unnamed.MeshState.groups + " g=" + (unnamed.MeshState.groups == null ? null : unnamed.MeshState.groups.get(0x8011)) + " devs=" + (unnamed.MeshState.groups.get(0x8011) == null ? null : unnamed.MeshState.groups.get(0x8011).devices));
    }
    @Test
    public void b() {
        Phone phone = ControlFixture.home();
        System.out.println("B>> svc=" + com.braralor.smartmesh.service.TelinkLightService.Instance() + " login=" + com.braralor.smartmesh.service.TelinkLightService.Instance().isLogin() + " mode=" + com.braralor.smartmesh.service.TelinkLightService.Instance().getMode() + " connecting=" + unnamed.MeshState.connecting + " mesh=" + unnamed.MeshState.getInstance().getMesh()); System.out.println("L>>" + phone.run("long llayout_click_area#1"));
    }
}
