/*
 * Orders ContactItems by sortKey, placing "@" before every other key and "#" after every other
 * key, with all remaining keys in String natural order.
 */
package unnamed;

import java.util.Comparator;

public class EntryComparator
        implements Comparator {

    @Override
	public int compare(Object o1, Object o2) {
       return compareKeys((ContactItem)o1, (ContactItem)o2);
	}

    public int compareKeys(ContactItem a, ContactItem b) {
        // Keys must be non-null; equal keys are tested first so that "@" against "@" returns 0
        // rather than -1.
        if (a.sortKey.equals(b.sortKey)) {
            return 0;
        } else if ((a.sortKey.equals("@") || b.sortKey.equals("#"))) {
            return -1;
        }else if ((a.sortKey.equals("#") || b.sortKey.equals("@"))) {
            return 1;
        }else {
            return a.sortKey.compareTo(b.sortKey);
        }
    }
}
