/*
 * Device record with private fields and accessors for name, device ID, product ID and create time.
 * Type has only a setter, so its value cannot be read back through this class. Fields stay null or
 * zero until set.
 */
package unnamed;

public class DeviceBean {
    /**
     * 设备备注名字
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设备ID
     */


    private String devId;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * 设备的产品ID
     */
    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * 设备类型
     */
    private int type;

    /**
     * 创建时间
     */
    private long createTime;

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
