/*
 * Searchable contact record that adds a sort key and a ContactExtra, created empty by the
 * constructor, to the title, name and pinyin of SearchItem.
 */
package unnamed;

/**
 * 联系人实体类，用于联系人搜索及其他搜索场景
 *
 *
 */
public class ContactItem extends SearchItem {
    /**
     * 排序key
     */
    public String sortKey;
    /**
     * 其他信息，用于搜索
     */
    public ContactExtra extra;

    public ContactItem(String title, String name, String pinyin) {
        super(title, name, pinyin);
        this.extra = new ContactExtra();

    }

}
