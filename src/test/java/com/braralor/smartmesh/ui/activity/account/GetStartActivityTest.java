/*
 * Creates the first network for an email account that has none, and checks three places: the
 * screen, the cloud file and the local store. Name rules come first: an empty name and an 11-byte
 * name are refused with toasts before "Home" is accepted. The cloud record holds the name as
 * CodeChecker.cloudName turns it. NetworkDao keeps the plain local name and the password from
 * CodeChecker.meshPassword.
 */
package com.braralor.smartmesh.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.smartmesh.Phone;
import com.braralor.smartmesh.StartFixture;
import com.braralor.smartmesh.model.Mesh;
import com.braralor.smartmesh.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

import unnamed.CodeChecker;
import unnamed.NetworkDao;

/** The first network gets a name the app accepts, is created in the cloud and stored, and the home screen opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Phone.Services.class)
public class GetStartActivityTest {

    @Test
    public void createTheFirstNetwork() {
        File cloud = StartFixture.cloud("{'accounts': {'ann@example.com': {'password': 'pw12345', 'countryCode': '86', 'nickName': '', 'headPic': ''}}}");
        Phone phone = StartFixture.start();
        StartFixture.signIn(phone, 1, "ann@example.com", "pw12345");
        assertTrue(phone.top() instanceof GetStartActivity);

        phone.run("tap btn_create_home");
        // An empty name is refused at once, before the length rule applies.
        assertTrue(phone.run("tap add_new_network_ok").contains("toast: Name can't be empty"));
        phone.run("type new_network_name Greenhouse1");
        // "Greenhouse1" is 11 ASCII characters, so 11 bytes, which is one more than the 10-byte
        // limit.
        assertTrue(phone.run("tap add_new_network_ok").contains("toast: Name is too long (10 bytes at most)"));
        phone.run("type new_network_name Home");
        phone.run("tap add_new_network_ok");
        assertTrue(phone.top() instanceof MainActivity);

        // The account started with no meshes, so the new one is entry 0 of the cloud's meshes
        // array.
        JSONObject mesh = JSON.parseObject(StartFixture.read(cloud)).getJSONArray("meshes").getJSONObject(0);
        assertEquals(CodeChecker.cloudName("Home"), mesh.getString("name"));
        assertEquals("ann@example.com", mesh.getString("owner"));
        Map<String, Mesh> stored = NetworkDao.getInstance().loadNetworks();
        // The local store is keyed by the cloud's meshId, which ties the two records together.
        Mesh home = stored.get(mesh.getString("meshId"));
        assertEquals("Home", home.localName);
        assertEquals(CodeChecker.meshPassword("Home"), home.password);
    }
}
