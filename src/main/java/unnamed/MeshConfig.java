package unnamed;

/**
 * 网络配置
 */
public class MeshConfig {
    /**
     * 原始名称
     */
    public String meshName;

    /**
     * 本地名称(用户设置)
     */
    public String localName;

    /**
     * 原始密码
     */
    public String password;

    /**
     * 厂商名称
     */
    public String factoryName;

    /**
     * 厂商密码
     */
    public String factoryPassword;
}
