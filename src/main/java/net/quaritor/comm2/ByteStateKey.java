package net.quaritor.comm2;

import net.quaritor.common.io.ByteWriter;

/**
 * Key built from an eight-slot byte state.
 * 
 */
public final class ByteStateKey {

  public static final int MASK_BYTE = 0xFF;

  private static final int STATE_SIZE = 8;

  private static final int FIRST_SEED_SLOT = 3;
  private static final int SECOND_SEED_SLOT = 5;
  private static final int INDEX_C = 2;
  private static final int MULTIPLIER = 107;
  private static final int STATE_LENGTH = 8;

  private final RandomSource random = RandomSource.getInstance();
  private final int[] state = new int[STATE_SIZE];

  /**
   * Construct new key from the first eight key bytes.
   * 
   * @param keyBytes - key bytes.
   */
  public ByteStateKey(final byte[] keyBytes) {
    // keyBytes needs at least eight entries, or this throws ArrayIndexOutOfBoundsException; extra
    // bytes are ignored. The mask turns byte -1 into 255.
    for (int i = 0; i < STATE_SIZE; i++) {
      state[i] = keyBytes[i] & MASK_BYTE;
    }
  }

  /**
   * Fill state with random data.
   */
  public void mixState() {
    for (int i = 0; i < STATE_SIZE; i++) {
      // The product may overflow; the mask keeps only its low eight bits, so each slot holds 0 to
      // 255.
      state[i] = (random.nextInt() * MULTIPLIER) & MASK_BYTE;
    }

    int firstIndex = (state[FIRST_SEED_SLOT] % STATE_LENGTH);
    if ((firstIndex == FIRST_SEED_SLOT) || (firstIndex == SECOND_SEED_SLOT)) {
      firstIndex++;
    }

    int secondIndex = (state[SECOND_SEED_SLOT] % STATE_LENGTH);
    if ((secondIndex == FIRST_SEED_SLOT) || (secondIndex == SECOND_SEED_SLOT)) {
      secondIndex++;
    }

    if (secondIndex == firstIndex) {
      // A shift of two keeps the two selected slots apart, e.g. both at 4 moves the second to 6.
      // state[5] can reach 257 here, which indexFor masks back to 1.
      state[SECOND_SEED_SLOT] = state[SECOND_SEED_SLOT] + 2;
    }
  }

  /**
   * Calculates index value for the byte array.
   * 
   * @param first whether first or second index should be computed
   * @return computed index
   */
  int indexFor(final boolean first) {
    int index = 0;
    if (first) {
      index = state[FIRST_SEED_SLOT] & MASK_BYTE;
    } else {
      index = state[SECOND_SEED_SLOT] & MASK_BYTE;
    }

    // Slots 3 and 5 hold the index seeds, so they are skipped.
    int computedIndex = index % STATE_LENGTH;
    // Results are only 0, 1, 2, 4, 6 or 7, e.g. seed 13 gives 13 % 8 = 5, then 6. setSlot
    // therefore never overwrites a seed.
    if ((computedIndex == FIRST_SEED_SLOT) || (computedIndex == SECOND_SEED_SLOT)) {
      computedIndex++;
    }

    return computedIndex;
  }

  /**
   * Store a value in the state slot selected by the first or second index.
   * 
   * @param first use first or second index when setting byte into state array
   * @param entropy value to store in the selected slot
   */
  public void setSlot(final boolean first, final int entropy) {
    int index = indexFor(first);
    state[index] = entropy;
  }

  /**
   * Get the value of the state slot selected by the first or second index.
   * 
   * @param first use first or second index when getting state byte from state array
   */
  public int getSlot(final boolean first) {
    int index = indexFor(first);
    return state[index];
  }

  /**
   * @return array of bytes from state array.
   */
  public byte[] toBytes() {
    final ByteWriter byteBuffer = new ByteWriter(true);
    for (int i = 0; i < STATE_LENGTH; i++) {
      byteBuffer.writeByte(state[i]);
    }
    return byteBuffer.toByteArray();
  }

  /**
   * @return random byte value.
   */
  public static int nextSeedByte() {
    final RandomSource random = RandomSource.getInstance();
    // Both multiplications may overflow silently; only the low eight bits survive.
    return (random.nextInt() * random.nextInt() * MULTIPLIER) & MASK_BYTE;
  }
}
