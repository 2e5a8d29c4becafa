package com.braralor.smartmesh.ui.activity;

import static org.junit.Assert.assertTrue;

import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class HomeScreenTest {

    static final String CLOUD = "{'accounts': {'612345678': {'password': 'secret1', 'countryCode': '31', 'nickName': '', 'headPic': ''}},"
            + " 'meshes': [{'meshId': 'meshhome01', 'name': 'Home_EE', 'owner': '612345678', 'resptime': 1797493663915,"
            + "  'subDevs': [{'devId': 'dev01', 'uuid': 'A4C138000001', 'nodeId': '01', 'name': 'Kitchen', 'productId': 'n1TAKU5w',"
            + "    'dps': {'1': true, '3': 100}, 'moduleMap': {'bluetooth': {'isOnline': true}}},"
            + "   {'devId': 'dev02', 'uuid': 'A4C138000002', 'nodeId': '02', 'name': 'Desk', 'productId': 'n1TAKU5w',"
            + "    'dps': {'1': false, '3': 60}, 'moduleMap': {'bluetooth': {'isOnline': true}}}],"
            + "  'groups': [{'id': 7001, 'localId': '8011', 'name': 'Living', 'devIds': ['dev01']}]}],"
            + " 'kv': {'meshhome01.MeshName': '{\\'localName\\':\\'Home\\',\\'net_id\\':\\'meshhome01\\',\\'net_mesh_name\\':\\'Home_EE\\'}'}}";

    static final String LIGHTS = "[{'mac': 'A4:C1:38:00:00:01', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 1,"
            + " 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40'},"
            + " {'mac': 'A4:C1:38:00:00:02', 'meshName': 'Home', 'password': '<MESH_PASSWORD>', 'address': 2,"
            + " 'productUUID': 4, 'meshUUID': '0xA001', 'firmware': '1.40', 'on': false, 'brightness': 60}]";

    @Test
    public void pull() {
        StartFixture.cloud(CLOUD);
        StartFixture.lights(LIGHTS);
        org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(true);
        Phone phone = StartFixture.start();
        phone.run("tap chose_country_or_area");
        phone.run("tap text1#4");
        phone.run("type user_account 612345678");
        phone.run("type user_password secret1");
        System.out.println(phone.run("tap btn_login"));
        System.out.println(phone.run("wait 3000"));
        android.support.v4.widget.SwipeRefreshLayout srl = (android.support.v4.widget.SwipeRefreshLayout) phone.find("refresh_data");
        ((android.view.animation.Animation) org.robolectric.util.ReflectionHelpers.getField(srl, "mAnimateToCorrectPosition")).setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            public void onAnimationStart(android.view.animation.Animation x) { new Throwable("START").printStackTrace(System.out); }
            public void onAnimationEnd(android.view.animation.Animation x) { new Throwable("END").printStackTrace(System.out); }
            public void onAnimationRepeat(android.view.animation.Animation x) { }
        });
        System.out.println(phone.run("swipe refresh_data 0.5 0.1 0.5 0.9"));
        android.view.View circle = org.robolectric.util.ReflectionHelpers.getField(srl, "mCircleView");
        System.out.println("refreshing=" + srl.isRefreshing() + " anim=" + circle.getAnimation() + " notify=" + org.robolectric.util.ReflectionHelpers.getField(srl, "mNotify"));
        android.view.animation.Animation a = org.robolectric.util.ReflectionHelpers.getField(srl, "mAnimateToCorrectPosition");
        System.out.println("a start=" + a.getStartTime() + " now=" + android.os.SystemClock.uptimeMillis() + " dt=" + circle.getDrawingTime() + " ended=" + a.hasEnded() + " started=" + a.hasStarted() + " vis=" + circle.getVisibility() + " top=" + circle.getTop());
        System.out.println(phone.run("wait 1500"));
        System.out.println("refreshing=" + srl.isRefreshing() + " anim=" + circle.getAnimation());
        if (circle.getAnimation() != null) System.out.println("start=" + circle.getAnimation().getStartTime() + " now=" + android.os.SystemClock.uptimeMillis() + " dt=" + circle.getDrawingTime() + " ended=" + circle.getAnimation().hasEnded() + " started=" + circle.getAnimation().hasStarted());
    }
}
