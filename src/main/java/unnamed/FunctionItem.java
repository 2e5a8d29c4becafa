package unnamed;

/**
 * One entry of the function grid that MoreFragment shows; pageType is the page opened on a tap.
 */
public class FunctionItem {
    public String titleRes;
    public int iconRes;
    public int pageType;

    public FunctionItem(String titleRes, int iconRes, int pageType) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.pageType = pageType;
    }
}
