/*
 * Lists the two villagers, grandpa and grandma; getEntries returns an entry list built once from
 * values().
 */
package yo.nativeland.village;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Villager {
    GRANDPA,
    GRANDMA;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
