/*
 * Lists eight poses an animal can take: standing, sitting, several lying poses and two vertical
 * ones.
 */
package yo.nativeland.village.animal;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AnimalPose {
    STAND,
    SIT,
    LIE,
    LIE_ON_PAWS,
    LIE_SIDE,
    LIE_BACK,
    VERTICAL,
    VERTICAL_FRONT;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
