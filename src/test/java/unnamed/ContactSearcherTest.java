/*
 * Plain JUnit checks of ContactSearcher and EntryComparator on small ContactItem lists. A search
 * may match a title, the pinyin with spaces removed and case ignored, or the nickname in extra;
 * results keep input order, and no match gives an empty list. The sort key @ orders before #, and
 * equal keys compare as 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ContactSearcherTest {

    @Test
    public void searchMatchesTitlePinyinAndNickname() {
        ContactItem wei = new ContactItem("张伟", "张伟", "zhang wei");
        ContactItem room = new ContactItem("Living Room", "Living Room", "living room");
        ContactItem fang = new ContactItem("王芳", "王芳", "wang fang");
        fang.extra.nickname = "Sunny";
        List<ContactItem> contacts = Arrays.asList(wei, room, fang);
        ContactSearcher searcher = new ContactSearcher();

        // Pinyin is matched with its spaces removed, ignoring case.
        assertEquals(Collections.singletonList(wei), searcher.searchContacts("ZhangW", contacts));
        // "i" is in the pinyin of 张伟 and in the title "Living Room".
        assertEquals(Arrays.asList(wei, room), searcher.searchContacts("i", contacts));
        // Sunny is in neither the title nor the pinyin, so only the nickname can match, and the
        // lower-case query still finds it.
        assertEquals(Collections.singletonList(fang), searcher.searchContacts("sunny", contacts));
        // No field of any contact holds li si, so the result is an empty list, not null.
        assertEquals(Collections.<ContactItem>emptyList(), searcher.searchContacts("li si", contacts));
    }

    @Test
    public void sortKeysPutAtFirstAndHashLastAndEqualKeysTie() {
        ContactItem at = new ContactItem("a", "a", "a"), hash = new ContactItem("h", "h", "h");
        at.sortKey = "@";
        hash.sortKey = "#";
        EntryComparator comparator = new EntryComparator();
        // compare returns exactly -1 and 1 here, not just a sign.
        assertEquals(-1, comparator.compare(at, hash));
        assertEquals(1, comparator.compare(hash, at));
        assertEquals(0, comparator.compare(at, at));
        assertEquals(0, comparator.compare(hash, hash));
    }
}
