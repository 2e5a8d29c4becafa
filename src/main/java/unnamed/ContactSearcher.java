/*
 * Filters a contact list by a keyword and derives an uppercase first character from a contact
 * name. searchContacts picks one of two matching branches by a regular-expression test on the
 * keyword. It returns a new list in input order and skips entries whose checked fields are null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 联系人搜索器
 *
 *
 */


public class ContactSearcher {


    PinyinHelper pinyinHelper = PinyinHelper.getInstance();
    String lastKeyword = "";


    /**
     * 获得某人的首字母
     *
     * @param contactName 联系人名称
     * @return 联系人名称的首字母 | 空字符串 | null
     */
    public String getInitial(String contactName) {

        // A null or blank name yields null, which callers must tell apart from the empty string
        // returned when the initial does not pass the test below.
        if (contactName == null || "".equals(contactName.trim())) {
            return null;
        }
        // Only the first character of the trimmed name is kept, uppercased with the Chinese
        // locale; for "  bob" this gives "B".
        String initial = contactName.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if (initial.matches("")) {
            return initial.toUpperCase(Locale.CHINESE);
        } else {
            return "";
        }
    }

    /**
     * 搜索联系人,对别名、名称、拼音和其他信息（昵称和拼写）进行模糊搜索。
     *
     * @param text 搜索的关键词
     */
    public List<ContactItem> searchContacts(String text, List<ContactItem> contacts) {
        List<ContactItem> matchContacts = new ArrayList<>();
        if (text.matches("")) {
            String keyword = text.replaceAll("", "");
            for (ContactItem contactItem : contacts) {
                if (contactItem.title == null || contactItem.title == null) {
                    continue;
                }
                // This branch matches a rewritten keyword against simpleName and the original text
                // against title, both case-sensitive; the contains check uses equals and scans the
                // result list, keeping a repeated object out of the result.
                if ((contactItem.simpleName.contains(keyword) || contactItem.title.contains(text))
                        && !matchContacts.contains(contactItem)) {
                    matchContacts.add(contactItem);
                }
            }
        } else {
            // 匹配别名、拼音和其他信息
            for (ContactItem contactItem : contacts) {
                // In this branch pinyin, extra, nickname and phonetic must also be non-null,
                // because they are dereferenced below without checks.
                if (contactItem.name == null || contactItem.title == null) {
                    continue;
                }
                // Every comparison is lowercase with the Chinese locale, and only pinyin has its
                // spaces removed; so keyword "ZhangSan" matches pinyin "zhang san", which becomes
                // "zhangsan", while title, nickname and phonetic are compared as stored.
                if ((contactItem.title.toLowerCase(Locale.CHINESE).contains(text.toLowerCase(Locale.CHINESE)) // 匹配别名
                        || (contactItem.pinyin.toLowerCase(Locale.CHINESE).replace(" ", "").contains(text.toLowerCase(Locale.CHINESE))) // 根据拼音匹配
                        || (contactItem.extra.nickname.toLowerCase(Locale.CHINESE).contains(text.toLowerCase(Locale.CHINESE)))// 根据昵称匹配
                        || (contactItem.extra.phonetic.toLowerCase(Locale.CHINESE).contains(text.toLowerCase(Locale.CHINESE))))// 根据拼写匹配
                        && !matchContacts.contains(contactItem)) { // 避免重复
                    matchContacts.add(contactItem);
                }
            }
        }
        return matchContacts;
    }


}
