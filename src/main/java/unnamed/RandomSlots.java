package unnamed;

import java.util.Random;

/**
 * Hands out slot numbers 0..count-1 in random order, each once per round, and never the same slot
 * twice in a row.
 */
public class RandomSlots {
    private final int[] slots;
    private int next;
    private int last = -1;
    private final Random random = new Random();

    public RandomSlots(int count) {
        slots = new int[count];
        for (int i = 0; i < count; i++) {
            slots[i] = i;
        }
        next = count;
    }

    public int nextSlot() {
        if (next >= slots.length) {
            // Shuffle for a new round; a round may not start with the slot that ended the last.
            do {
                for (int i = slots.length - 1; i > 0; i--) {
                    int j = random.nextInt(i + 1);
                    int t = slots[i];
                    slots[i] = slots[j];
                    slots[j] = t;
                }
            } while (slots.length > 1 && slots[0] == last);
            next = 0;
        }
        last = slots[next++];
        return last;
    }
}
