package unnamed;

/**
 * Cloud product id ↔ device family (the high byte of the product type), read from the same table
 * as AppUtils.mapKeyToCode.
 */
public class CodeTable {

    /**
     * The product ids that mapKeyToCode lists, in its order; the last is the default a-bulb.
     */
    private static final String[] PRODUCT_IDS = {"EyQGSwdx", "n1TAKU5w", "bFNwcPcp", "AJm11jSA",
            "V8K5WL0u", "KALrul9E", "luOgRBki", "WpxLr9zT", "YAhBXijN", "PZHkBekC", "ZSAc7A7z",
            "qSFGMkGn", "CsnMINlG", "RUNmGyX5", "QVl25iVM", "T9OqQVDG", "QkQM0fba", "g8U9gh3q",
            "scDU6Kiu", "nB7usj5d", "pYQu292X", "YI2Qn8VB", "OvLH07fU", "7uLr0vnf", "DMl2iSjY",
            "aoJCeTvV"};

    /**
     * Family of a product id, e.g. 0xA0 for a light and 0xC1 for the gateway.
     */
    public static int codeToValue(String productId) {
        return AppUtils.mapKeyToCode(productId) >> 8;
    }

    /**
     * Product id of a 16-bit product type: the one listed for exactly that type, else the first of
     * its family, else the default.
     */
    public static String valueToCode(int type) {
        for (String id : PRODUCT_IDS) {
            if (AppUtils.mapKeyToCode(id) == type) {
                return id;
            }
        }
        for (String id : PRODUCT_IDS) {
            if (AppUtils.mapKeyToCode(id) >> 8 == type >> 8) {
                return id;
            }
        }
        return PRODUCT_IDS[PRODUCT_IDS.length - 1];
    }
}
