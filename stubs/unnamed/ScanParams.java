// Stand-in for the mesh SDK's scan parameters (package unnamed in the app's imports): a scan reports
// the lights whose mesh name is factoryName, and times out after scanTimeout seconds.
package unnamed;

public class ScanParams {

    public String factoryName;
    public String localName;
    public int scanTimeout;
    public boolean activeScan;

    public static ScanParams create() {
        return new ScanParams();
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    public void setActiveScan(boolean activeScan) {
        this.activeScan = activeScan;
    }
}
