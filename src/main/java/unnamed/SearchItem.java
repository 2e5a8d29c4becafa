/*
 * Base search record holding title, name and pinyin; the constructor derives simpleName from name,
 * and simpleName stays null when name is null.
 */
package unnamed;

public class SearchItem {

    public String title;
    public String name;
    public String pinyin;
    public String simpleName;

    public SearchItem(String title, String name, String pinyin) {
        this.title = title;
        this.name = name;
        this.pinyin = pinyin;
        if (name != null) {
            simpleName = name.replaceAll("", "");
        }
    }

}
