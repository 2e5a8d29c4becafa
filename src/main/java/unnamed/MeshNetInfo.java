/*
 * Network name, ID and local name returned by a name lookup.
 */
package unnamed;

/**
 * 网络信息
 */
public class MeshNetInfo {
    public String netName;
    public String netId;
    public String localName;
}
