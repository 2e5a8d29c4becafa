// Stand-in for the mesh SDK's library switch (package unnamed in the app's imports): SmartMeshApplication
// turns it on at start and releases it on teardown; the stand-in lights do not depend on it.
package unnamed;

public class MeshLibConfig {

    public static boolean enabled;

    public static void release() {
        enabled = false;
    }
}
