/*
 * Holds fixed tables of integer attribute ids as public static final int arrays, plus int
 * constants that each give one position inside one particular table. Reading TABLE[TABLE_INDEX_n]
 * yields the id stored at slot n, so a constant only means something next to the array whose name
 * it carries as a prefix. The class has no methods or instance state; every member is a static
 * final field set when the class is initialized. Positions are plain literals, so inserting,
 * removing or reordering an id in a table shifts every later slot, and that table's constants then
 * point at different ids. The index constants are interleaved across tables rather than grouped,
 * so find a table's constants by its name prefix.
 */
package app.ui.attrs;

/**
 * Attribute id tables and the index of each attribute within its table.
 *
 * <p>Each table is named after its first and last attribute id; each index
 * constant is named after the table it indexes.
 */
public final class AttrIds {
    /**
     * Position 11 of ATTRS_16842804_TO_2130903871, which holds 2130903188 there, counting from
     * 16842804 at position 0. That table has 42 entries, so valid positions run from 0 to 41; a
     * value of 42 or more would throw ArrayIndexOutOfBoundsException on access.
     */
    public static final int ATTRS_16842804_TO_2130903871_INDEX_11 = 11;
    /**
     * Indexes ATTRS_2130903164_TO_2130903932_COPY, not the table without the suffix. Index 0 reads
     * 2130903164 from either one, because both arrays list the same two ids in the same order, but
     * they are separate array objects, so keep the constant paired with the array named in its
     * prefix.
     */
    public static final int ATTRS_2130903164_TO_2130903932_COPY_INDEX_0 = 0;
    /**
     * Position 10 of ATTRS_2130903810_TO_2130903836 holds 2130903820, which equals the first id
     * plus 10 only because the first 23 ids are consecutive. The table skips 2130903833, so from
     * position 23 on the sum fails: position 23 holds 2130903834, not 2130903833. Look positions
     * up in the table; never compute them from the ids.
     */
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_10 = 10;
    /**
     * ATTRS_16842766_TO_2130903804 has 63 entries, the most of any table that has index constants,
     * so valid positions run from 0 to 62. Position 19 holds 2130903294. Its constants range from
     * INDEX_0 to INDEX_62 and are spread through this whole block.
     */
    public static final int ATTRS_16842766_TO_2130903804_INDEX_19 = 19;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_12 = 12;
    public static final int ATTRS_2130903164_TO_2130903932_COPY_INDEX_1 = 1;
    /**
     * The single-entry table ATTRS_2130903618 has only position 0. The same id 2130903618 also
     * sits at position 1 of ATTRS_2130903213_TO_2130903748, so a position belongs to a table, not
     * to an id.
     */
    public static final int ATTRS_2130903618_INDEX_0 = 0;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_11 = 11;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_20 = 20;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_13 = 13;
    /**
     * ATTRS_16843296 holds one id, so 0 is its only position. The same id 16843296 is at position
     * 2 of ATTRS_16842970_TO_2130903937, after 16842970 and 16843039.
     */
    public static final int ATTRS_16843296_INDEX_0 = 0;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_12 = 12;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_21 = 21;
    /**
     * ATTRS_2130903105_TO_2130903934 has 7 entries, positions 0 to 6. Position 0 reads 2130903105
     * and position 6 reads 2130903934, the two ids that give the table its name.
     */
    public static final int ATTRS_2130903105_TO_2130903934_INDEX_0 = 0;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_14 = 14;
    /**
     * Position 0 of the two-entry ATTRS_2130903749_TO_2130903752, holding 2130903749. The same id
     * sits near the end of several larger tables at other positions: 37 in
     * ATTRS_16842804_TO_2130903871, 53 in ATTRS_16842766_TO_2130903804, 17 in
     * ATTRS_16842964_TO_2130903795, 11 in ATTRS_16843840_TO_2130903752 and 21 in
     * ATTRS_16842964_TO_2130903752. Each table therefore needs its own constant for it.
     */
    public static final int ATTRS_2130903749_TO_2130903752_INDEX_0 = 0;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_13 = 13;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_22 = 22;
    public static final int ATTRS_2130903105_TO_2130903934_INDEX_1 = 1;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_15 = 15;
    /**
     * ATTRS_16842964_TO_2130903795 has 21 entries, positions 0 to 20, and position 0 holds
     * 16842964. ATTRS_16842964_TO_2130903752 and ATTRS_16842964_TO_2130903792 start with the same
     * id but differ from position 1 on, so only the last id in the name tells the three apart.
     */
    public static final int ATTRS_16842964_TO_2130903795_INDEX_0 = 0;
    public static final int ATTRS_2130903749_TO_2130903752_INDEX_1 = 1;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_14 = 14;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_23 = 23;
    public static final int ATTRS_2130903105_TO_2130903934_INDEX_2 = 2;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_16 = 16;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_1 = 1;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_15 = 15;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_24 = 24;
    public static final int ATTRS_2130903105_TO_2130903934_INDEX_3 = 3;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_17 = 17;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_2 = 2;
    /**
     * ATTRS_16843958_TO_2130903575 and ATTRS_16842804_TO_2130903575 both have three entries and
     * both end with 16844159 and 2130903575. Positions 1 and 2 therefore read the same ids in
     * both; only position 0 differs, holding 16843958 here and 16842804 in the other.
     */
    public static final int ATTRS_16843958_TO_2130903575_INDEX_0 = 0;
    /**
     * ATTRS_2130903472 has the single id 2130903472, so position 0 is the only one in range.
     */
    public static final int ATTRS_2130903472_INDEX_0 = 0;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_16 = 16;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_25 = 25;
    public static final int ATTRS_2130903105_TO_2130903934_INDEX_4 = 4;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_18 = 18;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_3 = 3;
    public static final int ATTRS_16843958_TO_2130903575_INDEX_1 = 1;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_17 = 17;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_26 = 26;
    public static final int ATTRS_2130903105_TO_2130903934_INDEX_5 = 5;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_19 = 19;
    /**
     * Position 0 of ATTRS_2130903123_TO_2130903124 holds 2130903123, which is also the only entry
     * of ATTRS_2130903123. Each of those tables has its own INDEX_0 constant, and both equal 0.
     */
    public static final int ATTRS_2130903123_TO_2130903124_INDEX_0 = 0;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_4 = 4;
    public static final int ATTRS_16843958_TO_2130903575_INDEX_2 = 2;
    /**
     * ATTRS_2130903130 holds one id, so its only valid position is 0.
     */
    public static final int ATTRS_2130903130_INDEX_0 = 0;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_18 = 18;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_27 = 27;
    public static final int ATTRS_2130903105_TO_2130903934_INDEX_6 = 6;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_20 = 20;
    public static final int ATTRS_2130903123_TO_2130903124_INDEX_1 = 1;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_5 = 5;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_19 = 19;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_28 = 28;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_21 = 21;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_6 = 6;
    /**
     * ATTRS_16842804_TO_2130903575 starts with 16842804, which is also position 0 of
     * ATTRS_16842804_TO_2130903871, ATTRS_16842804_TO_2130903870 and ATTRS_16842804_TO_2130903357.
     * These tables differ from position 1 on, so use only this table's constants with it.
     */
    public static final int ATTRS_16842804_TO_2130903575_INDEX_0 = 0;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_20 = 20;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_29 = 29;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_22 = 22;
    /**
     * ATTRS_16842766_TO_2130903931 has 17 entries, positions 0 to 16. Position 0 holds 16842766,
     * which is also the first id of ATTRS_16842766_TO_2130903804, ATTRS_16842766_TO_2130903918 and
     * ATTRS_16842766_TO_16843232.
     */
    public static final int ATTRS_16842766_TO_2130903931_INDEX_0 = 0;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_7 = 7;
    public static final int ATTRS_16842804_TO_2130903575_INDEX_1 = 1;
    /**
     * ATTRS_2130903278_TO_2130903288 has 10 entries but spans 11 consecutive ids because
     * 2130903283 is not in it. Positions 0 to 4 read 2130903278 to 2130903282, and position 5
     * reads 2130903284.
     */
    public static final int ATTRS_2130903278_TO_2130903288_INDEX_0 = 0;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_21 = 21;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_30 = 30;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_23 = 23;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_1 = 1;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_8 = 8;
    public static final int ATTRS_16842804_TO_2130903575_INDEX_2 = 2;
    public static final int ATTRS_2130903278_TO_2130903288_INDEX_1 = 1;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_22 = 22;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_31 = 31;
    /**
     * ATTRS_2130903113_TO_2130903633 has 12 entries, positions 0 to 11.
     * ATTRS_2130903113_TO_2130903679 begins with the same two ids, 2130903113 and 2130903346, but
     * holds 2130903379 at position 2 where this table holds 2130903475.
     */
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_0 = 0;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_24 = 24;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_2 = 2;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_9 = 9;
    public static final int ATTRS_2130903278_TO_2130903288_INDEX_2 = 2;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_23 = 23;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_32 = 32;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_1 = 1;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_25 = 25;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_3 = 3;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_10 = 10;
    public static final int ATTRS_2130903278_TO_2130903288_INDEX_3 = 3;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_24 = 24;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_33 = 33;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_2 = 2;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_26 = 26;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_4 = 4;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_11 = 11;
    /**
     * ATTRS_2130903657 holds one id, so 0 is its only position.
     */
    public static final int ATTRS_2130903657_INDEX_0 = 0;
    public static final int ATTRS_2130903278_TO_2130903288_INDEX_4 = 4;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_25 = 25;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_34 = 34;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_3 = 3;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_27 = 27;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_5 = 5;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_12 = 12;
    public static final int ATTRS_2130903278_TO_2130903288_INDEX_5 = 5;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_35 = 35;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_4 = 4;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_28 = 28;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_6 = 6;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_13 = 13;
    public static final int ATTRS_2130903278_TO_2130903288_INDEX_6 = 6;
    /**
     * ATTRS_16842901_TO_2130903870 has 16 entries, positions 0 to 15. Its last four ids,
     * 2130903413, 2130903422, 2130903842 and 2130903870, also appear in
     * ATTRS_16842804_TO_2130903870, but there they sit at positions 16, 17, 20 and 21 instead of
     * 12 to 15.
     */
    public static final int ATTRS_16842901_TO_2130903870_INDEX_0 = 0;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_36 = 36;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_5 = 5;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_29 = 29;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_7 = 7;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_14 = 14;
    public static final int ATTRS_2130903278_TO_2130903288_INDEX_7 = 7;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_1 = 1;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_37 = 37;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_6 = 6;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_30 = 30;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_8 = 8;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_15 = 15;
    public static final int ATTRS_2130903278_TO_2130903288_INDEX_8 = 8;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_2 = 2;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_38 = 38;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_7 = 7;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_31 = 31;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_9 = 9;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_16 = 16;
    public static final int ATTRS_2130903278_TO_2130903288_INDEX_9 = 9;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_3 = 3;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_39 = 39;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_8 = 8;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_32 = 32;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_10 = 10;
    /**
     * Position 19 of ATTRS_16842964_TO_2130903795, holding 2130903794. Position 20 holds
     * 2130903795, the id the table is named after.
     */
    public static final int ATTRS_16842964_TO_2130903795_INDEX_19 = 19;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_4 = 4;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_40 = 40;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_9 = 9;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_33 = 33;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_11 = 11;
    public static final int ATTRS_16842964_TO_2130903795_INDEX_20 = 20;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_5 = 5;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_41 = 41;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_10 = 10;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_34 = 34;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_12 = 12;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_6 = 6;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_42 = 42;
    public static final int ATTRS_2130903113_TO_2130903633_INDEX_11 = 11;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_35 = 35;
    /**
     * Position 15 of ATTRS_16842766_TO_2130903931, holding 2130903759. Positions 13 and 14 hold
     * 2130903749 and 2130903752, and position 16 holds 2130903931.
     */
    public static final int ATTRS_16842766_TO_2130903931_INDEX_15 = 15;
    /**
     * ATTRS_2130903179_TO_2130903766 has three entries: 2130903179, 2130903747 and 2130903766. Its
     * last two ids also close ATTRS_2130903180_TO_2130903766, where they sit at positions 5 and 6
     * instead of 1 and 2.
     */
    public static final int ATTRS_2130903179_TO_2130903766_INDEX_0 = 0;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_7 = 7;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_43 = 43;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_36 = 36;
    public static final int ATTRS_16842766_TO_2130903931_INDEX_16 = 16;
    public static final int ATTRS_2130903179_TO_2130903766_INDEX_1 = 1;
    /**
     * ATTRS_16843039_TO_2130903624 has 8 entries, positions 0 to 7. Position 0 holds 16843039, an
     * id that also appears inside other tables, for example at position 4 of
     * ATTRS_16842804_TO_2130903871 and position 2 of ATTRS_16842964_TO_2130903752.
     */
    public static final int ATTRS_16843039_TO_2130903624_INDEX_0 = 0;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_8 = 8;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_44 = 44;
    /**
     * ATTRS_16843840_TO_2130903752 has 13 entries, positions 0 to 12. Its last two ids, 2130903749
     * and 2130903752, are at positions 11 and 12.
     */
    public static final int ATTRS_16843840_TO_2130903752_INDEX_0 = 0;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_37 = 37;
    public static final int ATTRS_2130903179_TO_2130903766_INDEX_2 = 2;
    /**
     * ATTRS_16842964_TO_2130903752 has 23 entries, positions 0 to 22. At position 1 it holds
     * 16842973, while the other two tables that start with 16842964 hold 16843191 (the _2130903795
     * table) and 16843919 (the _2130903792 table). Using one table's constant with another
     * therefore reads the wrong id and raises no error.
     */
    public static final int ATTRS_16842964_TO_2130903752_INDEX_0 = 0;
    public static final int ATTRS_16843039_TO_2130903624_INDEX_1 = 1;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_9 = 9;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_45 = 45;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_1 = 1;
    /**
     * Position 39 of ATTRS_16842804_TO_2130903871, holding 2130903759. Positions 37 and 38 hold
     * 2130903749 and 2130903752.
     */
    public static final int ATTRS_16842804_TO_2130903871_INDEX_39 = 39;
    /**
     * ATTRS_2130903123 holds the one id 2130903123, so 0 is its only valid position.
     */
    public static final int ATTRS_2130903123_INDEX_0 = 0;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_1 = 1;
    public static final int ATTRS_16843039_TO_2130903624_INDEX_2 = 2;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_10 = 10;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_46 = 46;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_2 = 2;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_40 = 40;
    /**
     * Position 1 of ATTRS_16843277_TO_2130903956, holding 2130903307. The table has 10 entries, so
     * positions run from 0 to 9.
     */
    public static final int ATTRS_16843277_TO_2130903956_INDEX_1 = 1;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_2 = 2;
    public static final int ATTRS_16843039_TO_2130903624_INDEX_3 = 3;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_12 = 12;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_47 = 47;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_3 = 3;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_41 = 41;
    /**
     * ATTRS_2130903492_TO_2130903576 has two entries: position 0 reads 2130903492 and position 1
     * reads 2130903576.
     */
    public static final int ATTRS_2130903492_TO_2130903576_INDEX_0 = 0;
    public static final int ATTRS_16843277_TO_2130903956_INDEX_2 = 2;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_3 = 3;
    public static final int ATTRS_16843039_TO_2130903624_INDEX_4 = 4;
    public static final int ATTRS_16842901_TO_2130903870_INDEX_14 = 14;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_48 = 48;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_4 = 4;
    public static final int ATTRS_2130903492_TO_2130903576_INDEX_1 = 1;
    public static final int ATTRS_16843277_TO_2130903956_INDEX_3 = 3;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_4 = 4;
    public static final int ATTRS_16843039_TO_2130903624_INDEX_5 = 5;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_49 = 49;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_5 = 5;
    /**
     * ATTRS_2130903180_TO_2130903766 has 7 entries, positions 0 to 6, holding in order 2130903180,
     * 2130903199, 2130903200, 2130903201, 2130903747, 2130903765 and 2130903766.
     */
    public static final int ATTRS_2130903180_TO_2130903766_INDEX_0 = 0;
    public static final int ATTRS_16843277_TO_2130903956_INDEX_4 = 4;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_5 = 5;
    public static final int ATTRS_16843039_TO_2130903624_INDEX_6 = 6;
    /**
     * ATTRS_2130903868 holds one id, so 0 is its only position.
     */
    public static final int ATTRS_2130903868_INDEX_0 = 0;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_50 = 50;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_6 = 6;
    public static final int ATTRS_2130903180_TO_2130903766_INDEX_1 = 1;
    public static final int ATTRS_16843277_TO_2130903956_INDEX_6 = 6;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_6 = 6;
    public static final int ATTRS_16843039_TO_2130903624_INDEX_7 = 7;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_51 = 51;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_7 = 7;
    public static final int ATTRS_2130903180_TO_2130903766_INDEX_2 = 2;
    public static final int ATTRS_16843277_TO_2130903956_INDEX_7 = 7;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_7 = 7;
    /**
     * Position 0 of ATTRS_16842766_TO_2130903804, holding 16842766. Position 1 holds 16842906 and
     * position 2 holds 16843088; every entry after those is 2130903140 or greater.
     */
    public static final int ATTRS_16842766_TO_2130903804_INDEX_0 = 0;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_52 = 52;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_8 = 8;
    public static final int ATTRS_2130903180_TO_2130903766_INDEX_3 = 3;
    /**
     * ATTRS_16843017_TO_2130903424 has three entries, 16843017, 16843264 and 2130903424, at
     * positions 0, 1 and 2.
     */
    public static final int ATTRS_16843017_TO_2130903424_INDEX_0 = 0;
    public static final int ATTRS_16843277_TO_2130903956_INDEX_8 = 8;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_8 = 8;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_1 = 1;
    /**
     * Position 55 of ATTRS_16842766_TO_2130903804, holding 2130903780. Positions 53 and 54 hold
     * 2130903749 and 2130903752.
     */
    public static final int ATTRS_16842766_TO_2130903804_INDEX_55 = 55;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_9 = 9;
    public static final int ATTRS_2130903180_TO_2130903766_INDEX_4 = 4;
    public static final int ATTRS_16843017_TO_2130903424_INDEX_1 = 1;
    public static final int ATTRS_16843277_TO_2130903956_INDEX_9 = 9;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_9 = 9;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_2 = 2;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_56 = 56;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_10 = 10;
    public static final int ATTRS_2130903180_TO_2130903766_INDEX_5 = 5;
    public static final int ATTRS_16843017_TO_2130903424_INDEX_2 = 2;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_10 = 10;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_3 = 3;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_57 = 57;
    /**
     * ATTRS_16842964_TO_2130903792 has 8 entries, positions 0 to 7. Position 3 holds 2130903346,
     * an id found in several other tables at other positions, such as position 9 of
     * ATTRS_16842964_TO_2130903795.
     */
    public static final int ATTRS_16842964_TO_2130903792_INDEX_0 = 0;
    public static final int ATTRS_16843840_TO_2130903752_INDEX_11 = 11;
    public static final int ATTRS_2130903180_TO_2130903766_INDEX_6 = 6;
    /**
     * ATTRS_16843191_TO_2130903498 has 10 entries. Its first four ids, 16843191 to 16843194, are
     * at positions 0 to 3 here but at 1 to 4 in ATTRS_16842964_TO_2130903795. Its last id,
     * 2130903498, is at position 9 here and at 19 in ATTRS_16842964_TO_2130903752.
     */
    public static final int ATTRS_16843191_TO_2130903498_INDEX_0 = 0;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_11 = 11;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_4 = 4;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_58 = 58;
    public static final int ATTRS_16842964_TO_2130903792_INDEX_1 = 1;
    public static final int ATTRS_16843191_TO_2130903498_INDEX_1 = 1;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_12 = 12;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_5 = 5;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_59 = 59;
    public static final int ATTRS_16842964_TO_2130903792_INDEX_2 = 2;
    public static final int ATTRS_16843191_TO_2130903498_INDEX_2 = 2;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_13 = 13;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_6 = 6;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_60 = 60;
    public static final int ATTRS_16842964_TO_2130903792_INDEX_3 = 3;
    /**
     * ATTRS_2130903212_TO_2130903215 has two entries: position 0 holds 2130903212 and position 1
     * holds 2130903215.
     */
    public static final int ATTRS_2130903212_TO_2130903215_INDEX_0 = 0;
    public static final int ATTRS_16843191_TO_2130903498_INDEX_3 = 3;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_14 = 14;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_7 = 7;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_61 = 61;
    public static final int ATTRS_16842964_TO_2130903792_INDEX_4 = 4;
    /**
     * Position 0 of ATTRS_16842804_TO_2130903871, holding 16842804. This table's constants from
     * INDEX_11 upward appear at the top of the block; the low positions start here.
     */
    public static final int ATTRS_16842804_TO_2130903871_INDEX_0 = 0;
    public static final int ATTRS_2130903212_TO_2130903215_INDEX_1 = 1;
    public static final int ATTRS_16843191_TO_2130903498_INDEX_4 = 4;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_15 = 15;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_8 = 8;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_62 = 62;
    public static final int ATTRS_16842964_TO_2130903792_INDEX_5 = 5;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_1 = 1;
    public static final int ATTRS_16843191_TO_2130903498_INDEX_5 = 5;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_16 = 16;
    /**
     * Position 0 of ATTRS_2130903810_TO_2130903836, holding 2130903810, the first of its 23
     * leading consecutive ids.
     */
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_0 = 0;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_9 = 9;
    public static final int ATTRS_16842964_TO_2130903792_INDEX_6 = 6;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_2 = 2;
    /**
     * ATTRS_2130903213_TO_2130903748 has three entries: 2130903213, 2130903618 and 2130903748. The
     * middle one is the sole entry of ATTRS_2130903618.
     */
    public static final int ATTRS_2130903213_TO_2130903748_INDEX_0 = 0;
    public static final int ATTRS_16843191_TO_2130903498_INDEX_6 = 6;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_17 = 17;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_1 = 1;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_10 = 10;
    /**
     * ATTRS_16842804_TO_2130903357 has three entries: 16842804, 2130903356 and 2130903357.
     */
    public static final int ATTRS_16842804_TO_2130903357_INDEX_0 = 0;
    public static final int ATTRS_16842964_TO_2130903792_INDEX_7 = 7;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_3 = 3;
    public static final int ATTRS_2130903213_TO_2130903748_INDEX_1 = 1;
    public static final int ATTRS_16843191_TO_2130903498_INDEX_7 = 7;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_18 = 18;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_2 = 2;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_11 = 11;
    public static final int ATTRS_16842804_TO_2130903357_INDEX_1 = 1;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_4 = 4;
    public static final int ATTRS_2130903213_TO_2130903748_INDEX_2 = 2;
    public static final int ATTRS_16843191_TO_2130903498_INDEX_8 = 8;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_19 = 19;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_3 = 3;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_12 = 12;
    public static final int ATTRS_16842804_TO_2130903357_INDEX_2 = 2;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_5 = 5;
    public static final int ATTRS_16843191_TO_2130903498_INDEX_9 = 9;
    public static final int ATTRS_16842964_TO_2130903752_INDEX_20 = 20;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_4 = 4;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_13 = 13;
    /**
     * ATTRS_2130903570_TO_2130903571 holds two consecutive ids, so here 2130903570 plus the
     * position gives the id. That holds only for this table and is not a rule for the others.
     */
    public static final int ATTRS_2130903570_TO_2130903571_INDEX_0 = 0;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_6 = 6;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_5 = 5;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_14 = 14;
    public static final int ATTRS_2130903570_TO_2130903571_INDEX_1 = 1;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_7 = 7;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_6 = 6;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_15 = 15;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_8 = 8;
    /**
     * Position 0 of ATTRS_2130903164_TO_2130903932, the table without the _COPY suffix. The _COPY
     * table has the same ids in the same order and its own INDEX_0 and INDEX_1, so both sets of
     * constants hold equal numbers but belong to different arrays.
     */
    public static final int ATTRS_2130903164_TO_2130903932_INDEX_0 = 0;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_7 = 7;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_16 = 16;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_9 = 9;
    public static final int ATTRS_2130903164_TO_2130903932_INDEX_1 = 1;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_8 = 8;
    public static final int ATTRS_16842766_TO_2130903804_INDEX_17 = 17;
    public static final int ATTRS_16842804_TO_2130903871_INDEX_10 = 10;
    public static final int ATTRS_2130903810_TO_2130903836_INDEX_9 = 9;
    /**
     * Position 18 of ATTRS_16842766_TO_2130903804, holding 2130903293, and the last index constant
     * before the tables.
     */
    public static final int ATTRS_16842766_TO_2130903804_INDEX_18 = 18;

    /**
     * Two tables begin with 2130903104 and end with 2130903902, so the OF_29 suffix gives the
     * entry count to tell this one from ATTRS_2130903104_TO_2130903902_OF_6. Both hold 2130903104,
     * 2130903111, 2130903433, 2130903801 and 2130903902, but at different positions: for example,
     * 2130903433 is at position 13 here and at 3 in the six-entry table.
     */
    public static final int[] ATTRS_2130903104_TO_2130903902_OF_29 = {
            2130903104, 2130903111, 2130903112, 2130903261, 2130903262, 2130903263, 2130903264, 2130903265,
            2130903266, 2130903304, 2130903320, 2130903321, 2130903346, 2130903433, 2130903440, 2130903447,
            2130903448, 2130903452, 2130903465, 2130903483, 2130903593, 2130903658, 2130903704, 2130903711,
            2130903712, 2130903798, 2130903801, 2130903892, 2130903902
    };
    /**
     * One-entry table. Its id 16842931 is also the first entry of ATTRS_16842931_TO_2130903568 and
     * ATTRS_16842931_TO_16843137.
     */
    public static final int[] ATTRS_16842931 = { 16842931 };
    /**
     * One-entry table holding 16843071, which is also position 0 of ATTRS_16843071_TO_2130903273
     * and appears inside larger tables such as ATTRS_16842948_TO_2130903936.
     */
    public static final int[] ATTRS_16843071 = { 16843071 };
    /**
     * A table with no ids. Its length is 0, so any index read throws
     * ArrayIndexOutOfBoundsException, while a loop over it runs zero times.
     */
    public static final int[] ATTRS_EMPTY = {};
    /**
     * Six-entry table that shares its first and last ids with the 29-entry table; the OF_6 suffix
     * is the only part of the name that separates them.
     */
    public static final int[] ATTRS_2130903104_TO_2130903902_OF_6 = {
            2130903104, 2130903111, 2130903223, 2130903433, 2130903801, 2130903902
    };
    public static final int[] ATTRS_2130903366_TO_2130903471 = { 2130903366, 2130903471 };
    /**
     * Eight entries: 16842994 followed by seven ids from 2130903159 upward. 16842994 is also
     * position 1 of both ATTRS_16842754_TO_16843087 and ATTRS_16842960_TO_16842995.
     */
    public static final int[] ATTRS_16842994_TO_2130903764 = {
            16842994, 2130903159, 2130903160, 2130903582, 2130903583, 2130903654, 2130903762, 2130903764
    };
    /**
     * The same six ids, in the same order, make up ATTRS_16843036_TO_16843533_COPY. The two are
     * distinct array objects, so == between them is false even though Arrays.equals returns true.
     */
    public static final int[] ATTRS_16843036_TO_16843533 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] ATTRS_16842960_TO_16843161 = { 16842960, 16843161 };
    /**
     * Four entries. 16843161 at position 0 is also the only entry of ATTRS_16843161 and the last
     * entry of ATTRS_16842960_TO_16843161.
     */
    public static final int[] ATTRS_16843161_TO_16843851 = { 16843161, 16843849, 16843850, 16843851 };
    public static final int[] ATTRS_16842964_TO_2130903792 = {
            16842964, 16843919, 16844096, 2130903346, 2130903367, 2130903572, 2130903573, 2130903792
    };
    /**
     * Four entries spanning five ids. 2130903788 is not in the table, so position 2 holds
     * 2130903789.
     */
    public static final int[] ATTRS_2130903786_TO_2130903790 = { 2130903786, 2130903787, 2130903789, 2130903790 };
    public static final int[] ATTRS_2130903570_TO_2130903571 = { 2130903570, 2130903571 };
    public static final int[] ATTRS_16843033_TO_2130903891 = { 16843033, 2130903777, 2130903890, 2130903891 };
    public static final int[] ATTRS_16843074_TO_2130903888 = { 16843074, 2130903886, 2130903887, 2130903888 };
    public static final int[] ATTRS_16842804_TO_16843667 = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * 22 entries. It differs from ATTRS_16842804_TO_2130903871 from position 1 on, holding
     * 2130903098 there where the other holds 16842901, and the two last ids differ by one
     * (2130903870 and 2130903871).
     */
    public static final int[] ATTRS_16842804_TO_2130903870 = {
            16842804, 2130903098, 2130903099, 2130903100, 2130903101, 2130903102, 2130903330, 2130903331,
            2130903332, 2130903333, 2130903335, 2130903336, 2130903337, 2130903338, 2130903349, 2130903391,
            2130903413, 2130903422, 2130903506, 2130903575, 2130903842, 2130903870
    };
    /**
     * With 127 entries this is the largest table. It opens with 16842839 and 16842926, and after
     * them every id is 2130903041 or greater, rising to 2130903953. None of the index constants
     * carry its name, so a position in it has to be found by searching.
     */
    public static final int[] ATTRS_16842839_TO_2130903953 = {
            16842839, 16842926, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046,
            2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903055,
            2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063,
            2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071,
            2130903072, 2130903073, 2130903077, 2130903081, 2130903082, 2130903083, 2130903084, 2130903097,
            2130903135, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903162, 2130903163,
            2130903178, 2130903187, 2130903231, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236,
            2130903237, 2130903244, 2130903245, 2130903252, 2130903276, 2130903317, 2130903318, 2130903319,
            2130903322, 2130903324, 2130903340, 2130903341, 2130903343, 2130903344, 2130903345, 2130903447,
            2130903463, 2130903578, 2130903579, 2130903580, 2130903581, 2130903584, 2130903585, 2130903586,
            2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903682, 2130903683,
            2130903684, 2130903703, 2130903705, 2130903716, 2130903718, 2130903719, 2130903720, 2130903743,
            2130903744, 2130903745, 2130903746, 2130903774, 2130903775, 2130903808, 2130903853, 2130903855,
            2130903856, 2130903857, 2130903859, 2130903860, 2130903861, 2130903862, 2130903865, 2130903866,
            2130903904, 2130903905, 2130903906, 2130903907, 2130903935, 2130903944, 2130903945, 2130903946,
            2130903947, 2130903948, 2130903949, 2130903950, 2130903951, 2130903952, 2130903953
    };
    public static final int[] ATTRS_2130903105_TO_2130903934 = {
            2130903105, 2130903116, 2130903118, 2130903449, 2130903626, 2130903665, 2130903934
    };
    public static final int[] ATTRS_16843065_TO_2130903919 = {
            16843065, 2130903438, 2130903466, 2130903635, 2130903755, 2130903757, 2130903914, 2130903917,
            2130903919
    };
    public static final int[] ATTRS_2130903113_TO_2130903679 = {
            2130903113, 2130903346, 2130903379, 2130903380, 2130903381, 2130903382, 2130903383, 2130903441,
            2130903676, 2130903678, 2130903679
    };
    public static final int[] ATTRS_2130903113_TO_2130903633 = {
            2130903113, 2130903346, 2130903475, 2130903478, 2130903480, 2130903481, 2130903484, 2130903496,
            2130903497, 2130903498, 2130903505, 2130903633
    };
    public static final int[] ATTRS_16843840_TO_2130903752 = {
            16843840, 2130903113, 2130903125, 2130903126, 2130903127, 2130903128, 2130903129, 2130903131,
            2130903132, 2130903133, 2130903427, 2130903749, 2130903752
    };
    public static final int[] ATTRS_2130903085 = { 2130903085 };
    /**
     * 13 entries. Of the ids 2130903267 to 2130903273 it lacks 2130903269 and 2130903272, whereas
     * ATTRS_2130903267_TO_2130903795 holds all seven. 2130903270 is therefore at position 10 here
     * but at position 3 there.
     */
    public static final int[] ATTRS_16843071_TO_2130903273 = {
            16843071, 16843072, 2130903166, 2130903167, 2130903168, 2130903170, 2130903171, 2130903172,
            2130903267, 2130903268, 2130903270, 2130903271, 2130903273
    };
    /**
     * 42 entries: seven ids below 2130903181, then 35 ids from 2130903181 upward. Index constants
     * for every table slot used through this class must stay within 0 to 41.
     */
    public static final int[] ATTRS_16842804_TO_2130903871 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903181, 2130903182,
            2130903185, 2130903186, 2130903188, 2130903189, 2130903190, 2130903192, 2130903193, 2130903194,
            2130903195, 2130903196, 2130903197, 2130903198, 2130903203, 2130903204, 2130903205, 2130903207,
            2130903216, 2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903358,
            2130903439, 2130903453, 2130903457, 2130903729, 2130903749, 2130903752, 2130903759, 2130903867,
            2130903871
    };
    public static final int[] ATTRS_2130903180_TO_2130903766 = {
            2130903180, 2130903199, 2130903200, 2130903201, 2130903747, 2130903765, 2130903766
    };
    /**
     * Three entries spanning 2130903467 to 2130903470. 2130903468 is not here (it is the last
     * entry of ATTRS_2130903464_TO_2130903468), so position 1 holds 2130903469.
     */
    public static final int[] ATTRS_2130903467_TO_2130903470 = { 2130903467, 2130903469, 2130903470 };
    public static final int[] ATTRS_2130903212_TO_2130903215 = { 2130903212, 2130903215 };
    public static final int[] ATTRS_2130903213_TO_2130903748 = { 2130903213, 2130903618, 2130903748 };
    public static final int[] ATTRS_2130903227_TO_2130903903 = {
            2130903227, 2130903228, 2130903274, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373,
            2130903374, 2130903375, 2130903629, 2130903738, 2130903740, 2130903793, 2130903892, 2130903893,
            2130903903
    };
    public static final int[] ATTRS_2130903514_TO_2130903515 = { 2130903514, 2130903515 };
    public static final int[] ATTRS_16843173_TO_2130903502 = {
            16843173, 16843551, 16844359, 2130903086, 2130903502
    };
    public static final int[] ATTRS_16843015_TO_2130903165 = { 16843015, 2130903157, 2130903164, 2130903165 };
    /**
     * 109 entries. Its first 13 entries match ATTRS_16842948_TO_2130903925, but at position 13
     * this table holds 16843551 while that one holds 16843189, so positions in the two disagree
     * from there on.
     */
    public static final int[] ATTRS_16842948_TO_2130903936 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903089, 2130903120,
            2130903121, 2130903122, 2130903174, 2130903257, 2130903329, 2130903393, 2130903394, 2130903395,
            2130903396, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401, 2130903402, 2130903403,
            2130903404, 2130903405, 2130903407, 2130903408, 2130903409, 2130903410, 2130903411, 2130903516,
            2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524,
            2130903525, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532,
            2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540,
            2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548,
            2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556,
            2130903557, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565,
            2130903566, 2130903648, 2130903649, 2130903690, 2130903697, 2130903923, 2130903925, 2130903936
    };
    /**
     * Shares its first id with the other 16842948 tables but holds 16842965 at position 1, where
     * ATTRS_16842948_TO_2130903936 and ATTRS_16842948_TO_2130903925 hold 16842960.
     */
    public static final int[] ATTRS_16842948_TO_2130903569 = {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130903120, 2130903121, 2130903122, 2130903174,
            2130903254, 2130903257, 2130903393, 2130903394, 2130903395, 2130903396, 2130903397, 2130903398,
            2130903399, 2130903400, 2130903401, 2130903402, 2130903403, 2130903404, 2130903405, 2130903407,
            2130903408, 2130903409, 2130903410, 2130903411, 2130903508, 2130903516, 2130903517, 2130903518,
            2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526,
            2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534,
            2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542,
            2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550,
            2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903559,
            2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903569
    };
    public static final int[] ATTRS_2130903259_TO_2130903701 = { 2130903259, 2130903701 };
    /**
     * 111 entries. Compared with ATTRS_16842948_TO_2130903936 it adds 16843189 and 16843190 at
     * positions 13 and 14 and 2130903316 after 2130903257, and it ends at 2130903925 without
     * 2130903936.
     */
    public static final int[] ATTRS_16842948_TO_2130903925 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130903089, 2130903120, 2130903121, 2130903122, 2130903174, 2130903257, 2130903316, 2130903329,
            2130903393, 2130903394, 2130903395, 2130903396, 2130903397, 2130903398, 2130903399, 2130903400,
            2130903401, 2130903402, 2130903403, 2130903404, 2130903405, 2130903407, 2130903408, 2130903409,
            2130903410, 2130903411, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521,
            2130903522, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529,
            2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537,
            2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545,
            2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553,
            2130903554, 2130903555, 2130903556, 2130903557, 2130903559, 2130903560, 2130903561, 2130903562,
            2130903563, 2130903564, 2130903565, 2130903566, 2130903648, 2130903649, 2130903690, 2130903697,
            2130903923, 2130903925
    };
    public static final int[] ATTRS_2130903501_TO_2130903791 = { 2130903501, 2130903791 };
    public static final int[] ATTRS_16842931_TO_2130903568 = {
            16842931, 2130903511, 2130903512, 2130903513, 2130903558, 2130903567, 2130903568
    };
    public static final int[] ATTRS_2130903096_TO_2130903306 = {
            2130903096, 2130903298, 2130903299, 2130903300, 2130903301, 2130903302, 2130903303, 2130903305,
            2130903306
    };
    public static final int[] ATTRS_2130903094_TO_2130903874 = {
            2130903094, 2130903095, 2130903119, 2130903230, 2130903334, 2130903426, 2130903773, 2130903874
    };
    public static final int[] ATTRS_2130903226_TO_2130903763 = {
            2130903226, 2130903346, 2130903377, 2130903439, 2130903759, 2130903763
    };
    public static final int[] ATTRS_2130903123_TO_2130903124 = { 2130903123, 2130903124 };
    public static final int[] ATTRS_16842766_TO_2130903931 = {
            16842766, 2130903113, 2130903114, 2130903134, 2130903346, 2130903358, 2130903384, 2130903385,
            2130903439, 2130903450, 2130903628, 2130903710, 2130903729, 2130903749, 2130903752, 2130903759,
            2130903931
    };
    public static final int[] ATTRS_2130903123 = { 2130903123 };
    public static final int[] ATTRS_2130903492_TO_2130903576 = { 2130903492, 2130903576 };
    public static final int[] ATTRS_2130903414_TO_2130903420 = {
            2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903419, 2130903420
    };
    public static final int[] ATTRS_16844082_TO_2130903930 = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903412, 2130903421, 2130903422, 2130903423,
            2130903930
    };
    public static final int[] ATTRS_16843017_TO_2130903424 = { 16843017, 16843264, 2130903424 };
    public static final int[] ATTRS_16843165_TO_16844051 = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };
    public static final int[] ATTRS_16843173_TO_16844052 = { 16843173, 16844052 };
    public static final int[] ATTRS_2130903088_TO_2130903938 = {
            2130903088, 2130903151, 2130903275, 2130903295, 2130903674, 2130903730, 2130903731, 2130903732,
            2130903938
    };
    public static final int[] ATTRS_2130903676_TO_2130903679 = { 2130903676, 2130903678, 2130903679 };
    /**
     * 18 entries. Positions 1 to 11, 16843552 through 16843840, are exactly the entries of
     * ATTRS_16843552_TO_16843840 at its positions 0 to 10.
     */
    public static final int[] ATTRS_16843551_TO_2130903925 = {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130903297, 2130903425, 2130903648, 2130903650, 2130903923, 2130903925
    };
    /**
     * 20 entries whose first 16 match ATTRS_16843551_TO_2130903942. The tails differ: this table
     * ends 2130903940 to 2130903943, the other 2130903939 to 2130903942, so position 16 holds
     * 2130903940 here and 2130903939 there.
     */
    public static final int[] ATTRS_16843551_TO_2130903943 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130903297, 2130903425, 2130903648, 2130903650, 2130903923, 2130903925, 2130903940,
            2130903941, 2130903942, 2130903943
    };
    public static final int[] ATTRS_2130903297_TO_2130903923 = {
            2130903297, 2130903329, 2130903425, 2130903499, 2130903650, 2130903690, 2130903692, 2130903693,
            2130903694, 2130903695, 2130903767, 2130903923
    };
    public static final int[] ATTRS_16843551_TO_2130903942 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130903297, 2130903425, 2130903648, 2130903650, 2130903923, 2130903925, 2130903939,
            2130903940, 2130903941, 2130903942
    };
    public static final int[] ATTRS_2130903425_TO_2130903929 = {
            2130903425, 2130903650, 2130903651, 2130903652, 2130903667, 2130903669, 2130903670, 2130903927,
            2130903928, 2130903929
    };
    public static final int[] ATTRS_16842948_TO_2130903638 = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130903120, 2130903121, 2130903122, 2130903174, 2130903257, 2130903516, 2130903517, 2130903518,
            2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526,
            2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534,
            2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542,
            2130903543, 2130903544, 2130903545, 2130903546, 2130903548, 2130903549, 2130903550, 2130903551,
            2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903559, 2130903560,
            2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903627, 2130903631,
            2130903634, 2130903638
    };
    public static final int[] ATTRS_16842927_TO_2130903758 = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130903321, 2130903323, 2130903632, 2130903758
    };
    public static final int[] ATTRS_16842931_TO_16843137 = { 16842931, 16842996, 16842997, 16843137 };
    public static final int[] ATTRS_2130903464_TO_2130903468 = { 2130903464, 2130903468 };
    public static final int[] ATTRS_16843436_TO_16843437 = { 16843436, 16843437 };
    public static final int[] ATTRS_2130903106_TO_2130903109 = { 2130903106, 2130903107, 2130903108, 2130903109 };
    public static final int[] ATTRS_2130903595_TO_2130903599 = {
            2130903595, 2130903596, 2130903597, 2130903598, 2130903599
    };
    /**
     * One-entry table; its INDEX_0 constant appears in the index block above.
     */
    public static final int[] ATTRS_16843296 = { 16843296 };
    public static final int[] ATTRS_16842964_TO_2130903795 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903113, 2130903114, 2130903283,
            2130903346, 2130903452, 2130903454, 2130903455, 2130903456, 2130903458, 2130903459, 2130903729,
            2130903749, 2130903752, 2130903794, 2130903795
    };
    public static final int[] ATTRS_2130903179_TO_2130903766 = { 2130903179, 2130903747, 2130903766 };
    /**
     * 10 entries. The four consecutive ids 2130903307 to 2130903310 fill positions 1 to 4, which
     * is why INDEX_1 reads 2130903307.
     */
    public static final int[] ATTRS_16843277_TO_2130903956 = {
            16843277, 2130903307, 2130903308, 2130903309, 2130903310, 2130903663, 2130903717, 2130903954,
            2130903955, 2130903956
    };
    public static final int[] ATTRS_16843191_TO_2130903498 = {
            16843191, 16843192, 16843193, 16843194, 2130903476, 2130903485, 2130903486, 2130903493,
            2130903494, 2130903498
    };
    public static final int[] ATTRS_16843237_TO_2130903795 = {
            16843237, 2130903169, 2130903181, 2130903183, 2130903184, 2130903185, 2130903729, 2130903749,
            2130903752, 2130903788, 2130903794, 2130903795
    };
    /**
     * Holds the same two ids as the _COPY table on the next line, and each of the two has its own
     * INDEX_0 and INDEX_1.
     */
    public static final int[] ATTRS_2130903164_TO_2130903932 = { 2130903164, 2130903932 };
    /**
     * A separate array object with contents equal to the previous table. Writing an element of one
     * leaves the other unchanged, and final fixes only the field's reference, not the elements the
     * index constants rely on.
     */
    public static final int[] ATTRS_2130903164_TO_2130903932_COPY = { 2130903164, 2130903932 };
    /**
     * Two entries, 2130903749 and 2130903752; the same pair appears together inside several larger
     * tables, at positions 37 and 38 of ATTRS_16842804_TO_2130903871 for example.
     */
    public static final int[] ATTRS_2130903749_TO_2130903752 = { 2130903749, 2130903752 };
    public static final int[] ATTRS_16843958_TO_2130903575 = { 16843958, 16844159, 2130903575 };
    public static final int[] ATTRS_16842804_TO_2130903575 = { 16842804, 16844159, 2130903575 };
    public static final int[] ATTRS_2130903214_TO_2130903500 = { 2130903214, 2130903500 };
    public static final int[] ATTRS_2130903657 = { 2130903657 };
    public static final int[] ATTRS_16842766_TO_16843232 = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * 23 entries. It holds 16842766, 16842960, 16843156, 16843230 and 16843231 from
     * ATTRS_16842766_TO_16843232, but not 16843232 itself; 16843233 follows 16843231 here.
     */
    public static final int[] ATTRS_16842754_TO_2130903909 = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130903054, 2130903074, 2130903076, 2130903087, 2130903260,
            2130903458, 2130903459, 2130903666, 2130903756, 2130903909
    };
    public static final int[] ATTRS_16842926_TO_2130903796 = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903709, 2130903796
    };
    public static final int[] ATTRS_2130903639_TO_2130903644 = {
            2130903639, 2130903640, 2130903641, 2130903642, 2130903643, 2130903644
    };
    public static final int[] ATTRS_2130903089_TO_2130903923 = {
            2130903089, 2130903329, 2130903647, 2130903649, 2130903690, 2130903923
    };
    public static final int[] ATTRS_2130903668_TO_2130903671 = { 2130903668, 2130903671 };
    public static final int[] ATTRS_2130903092_TO_2130903760 = {
            2130903092, 2130903296, 2130903508, 2130903645, 2130903648, 2130903760
    };
    public static final int[] ATTRS_2130903311_TO_2130903509 = { 2130903311, 2130903509 };
    public static final int[] ATTRS_2130903839_TO_2130903841 = { 2130903839, 2130903840, 2130903841 };
    public static final int[] ATTRS_16842964_TO_2130903752 = {
            16842964, 16842973, 16843039, 2130903346, 2130903432, 2130903475, 2130903477, 2130903479,
            2130903480, 2130903481, 2130903482, 2130903485, 2130903486, 2130903487, 2130903488, 2130903489,
            2130903490, 2130903491, 2130903495, 2130903498, 2130903633, 2130903749, 2130903752
    };
    public static final int[] ATTRS_2130903211_TO_2130903838 = { 2130903211, 2130903838 };
    public static final int[] ATTRS_2130903325_TO_2130903912 = {
            2130903325, 2130903326, 2130903327, 2130903574, 2130903623, 2130903630, 2130903653, 2130903661,
            2130903672, 2130903910, 2130903911, 2130903912
    };
    public static final int[] ATTRS_16843126_TO_2130903673 = { 16843126, 16843465, 2130903673 };
    public static final int[] ATTRS_2130903785 = { 2130903785 };
    public static final int[] ATTRS_16842972_TO_2130903936 = {
            16842972, 16843551, 2130903547, 2130903648, 2130903936
    };
    public static final int[] ATTRS_2130903618 = { 2130903618 };
    public static final int[] ATTRS_2130903636_TO_2130903933 = { 2130903636, 2130903933 };
    public static final int[] ATTRS_2130903675_TO_2130903681 = { 2130903675, 2130903681 };
    public static final int[] ATTRS_16842948_TO_2130903778 = {
            16842948, 16842987, 16842993, 2130903386, 2130903387, 2130903388, 2130903389, 2130903390,
            2130903510, 2130903728, 2130903772, 2130903778
    };
    public static final int[] ATTRS_2130903472 = { 2130903472 };
    public static final int[] ATTRS_2130903130 = { 2130903130 };
    public static final int[] ATTRS_16842970_TO_2130903937 = {
            16842970, 16843039, 16843296, 16843364, 2130903216, 2130903253, 2130903312, 2130903428,
            2130903460, 2130903507, 2130903713, 2130903714, 2130903741, 2130903742, 2130903797, 2130903805,
            2130903937
    };
    public static final int[] ATTRS_2130903278_TO_2130903288 = {
            2130903278, 2130903279, 2130903280, 2130903281, 2130903282, 2130903284, 2130903285, 2130903286,
            2130903287, 2130903288
    };
    public static final int[] ATTRS_2130903267_TO_2130903795 = {
            2130903267, 2130903268, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903749,
            2130903752, 2130903794, 2130903795
    };
    public static final int[] ATTRS_16842766_TO_2130903918 = {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130903430, 2130903431, 2130903503, 2130903504,
            2130903875, 2130903876, 2130903877, 2130903878, 2130903879, 2130903883, 2130903884, 2130903885,
            2130903889, 2130903914, 2130903915, 2130903916, 2130903918
    };
    public static final int[] ATTRS_2130903769_TO_2130903771 = { 2130903769, 2130903770, 2130903771 };
    public static final int[] ATTRS_16843039_TO_2130903624 = {
            16843039, 2130903075, 2130903090, 2130903110, 2130903113, 2130903114, 2130903346, 2130903624
    };
    public static final int[] ATTRS_16842930_TO_2130903704 = {
            16842930, 16843126, 16843131, 16843362, 2130903704
    };
    public static final int[] ATTRS_16842960_TO_2130903258 = { 16842960, 2130903258 };
    /**
     * Equal in content and order to ATTRS_16843036_TO_16843533 but a distinct array, like the
     * other _COPY table.
     */
    public static final int[] ATTRS_16843036_TO_16843533_COPY = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] ATTRS_16843161 = { 16843161 };
    public static final int[] ATTRS_2130903313 = { 2130903313 };
    public static final int[] ATTRS_16843044_TO_2130903921 = {
            16843044, 16843045, 16843074, 2130903761, 2130903776, 2130903806, 2130903807, 2130903809,
            2130903880, 2130903881, 2130903882, 2130903913, 2130903920, 2130903921
    };
    public static final int[] ATTRS_2130903932 = { 2130903932 };
    public static final int[] ATTRS_16842754_TO_16843087 = { 16842754, 16842994, 16843087 };
    /**
     * 26 entries, positions 0 to 25; ids 2130903810 to 2130903832 fill positions 0 to 22, and
     * 2130903834, 2130903835 and 2130903836 fill 23 to 25.
     */
    public static final int[] ATTRS_2130903810_TO_2130903836 = {
            2130903810, 2130903811, 2130903812, 2130903813, 2130903814, 2130903815, 2130903816, 2130903817,
            2130903818, 2130903819, 2130903820, 2130903821, 2130903822, 2130903823, 2130903824, 2130903825,
            2130903826, 2130903827, 2130903828, 2130903829, 2130903830, 2130903831, 2130903832, 2130903834,
            2130903835, 2130903836
    };
    /**
     * 16 entries, positions 0 to 15; the first six are 16842901 to 16842907 without 16842905.
     */
    public static final int[] ATTRS_16842901_TO_2130903870 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130903413, 2130903422, 2130903842, 2130903870
    };
    public static final int[] ATTRS_2130903868 = { 2130903868 };
    /**
     * 63 entries, positions 0 to 62, running from 16842766 at position 0 to 2130903804 at position
     * 62.
     */
    public static final int[] ATTRS_16842766_TO_2130903804 = {
            16842766, 16842906, 16843088, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144,
            2130903145, 2130903146, 2130903147, 2130903148, 2130903149, 2130903150, 2130903289, 2130903290,
            2130903291, 2130903292, 2130903293, 2130903294, 2130903350, 2130903351, 2130903352, 2130903353,
            2130903354, 2130903355, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364,
            2130903365, 2130903368, 2130903434, 2130903435, 2130903436, 2130903437, 2130903443, 2130903444,
            2130903445, 2130903446, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903698,
            2130903699, 2130903700, 2130903706, 2130903707, 2130903708, 2130903749, 2130903752, 2130903780,
            2130903781, 2130903782, 2130903783, 2130903784, 2130903802, 2130903803, 2130903804
    };
    public static final int[] ATTRS_16842804_TO_2130903357 = { 16842804, 2130903356, 2130903357 };
    /**
     * 30 entries. It holds 2130903261 to 2130903266 at positions 5 to 10, while
     * ATTRS_2130903104_TO_2130903902_OF_29 holds the same six ids at positions 3 to 8.
     */
    public static final int[] ATTRS_16842927_TO_2130903901 = {
            16842927, 16843072, 2130903158, 2130903224, 2130903225, 2130903261, 2130903262, 2130903263,
            2130903264, 2130903265, 2130903266, 2130903593, 2130903594, 2130903625, 2130903633, 2130903655,
            2130903656, 2130903704, 2130903798, 2130903799, 2130903800, 2130903892, 2130903894, 2130903895,
            2130903896, 2130903897, 2130903898, 2130903899, 2130903900, 2130903901
    };
    /**
     * Seven entries, six of them below 2130903113, which is the last.
     */
    public static final int[] ATTRS_16842804_TO_2130903113 = {
            16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903113
    };
    /**
     * 11 entries, identical to positions 1 to 11 of ATTRS_16843551_TO_2130903925; position 0 here
     * corresponds to position 1 there.
     */
    public static final int[] ATTRS_16843552_TO_16843840 = {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840
    };
    public static final int[] ATTRS_16842960_TO_2130903924 = {
            16842960, 2130903103, 2130903255, 2130903256, 2130903342, 2130903509, 2130903646, 2130903690,
            2130903779, 2130903922, 2130903924
    };
    public static final int[] ATTRS_2130903258_TO_2130903726 = {
            2130903258, 2130903723, 2130903724, 2130903725, 2130903726
    };
    public static final int[] ATTRS_16842752_TO_2130903872 = {
            16842752, 16842970, 2130903677, 2130903680, 2130903872
    };
    /**
     * Three entries: 16842964, 2130903113 and 2130903114. The same ids sit at positions 0, 6 and 7
     * of ATTRS_16842964_TO_2130903795.
     */
    public static final int[] ATTRS_16842964_TO_2130903114 = { 16842964, 2130903113, 2130903114 };
    /**
     * One-entry table holding 16842948, which is also position 0 of ATTRS_16842948_TO_2130903936,
     * ATTRS_16842948_TO_2130903925, ATTRS_16842948_TO_2130903569, ATTRS_16842948_TO_2130903638 and
     * ATTRS_16842948_TO_2130903778.
     */
    public static final int[] ATTRS_16842948 = { 16842948 };
    /**
     * Three entries: 16842960, 16842994 and 16842995. 16842960 is also position 0 of
     * ATTRS_16842960_TO_16843161, ATTRS_16842960_TO_2130903258 and ATTRS_16842960_TO_2130903924.
     */
    public static final int[] ATTRS_16842960_TO_16842995 = { 16842960, 16842994, 16842995 };
}
