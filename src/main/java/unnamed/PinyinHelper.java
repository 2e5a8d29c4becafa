package unnamed;

/**
 * Shared instance that ContactSearcher holds. The searcher reads the pinyin already stored on each
 * ContactItem, so no conversion is asked of this class.
 */
public class PinyinHelper {

    private static final PinyinHelper instance = new PinyinHelper();

    public static PinyinHelper getInstance() {
        return instance;
    }
}
