// Stand-in for the mesh SDK's mesh update parameter factory (package unnamed in the app's imports).
package unnamed;

public class MeshUpdateParamsFactory {

    public static MeshUpdateParams create() {
        return new MeshUpdateParams();
    }
}
