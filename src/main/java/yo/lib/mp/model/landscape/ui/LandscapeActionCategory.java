package yo.lib.mp.model.landscape.ui;

import java.util.List;

/** One category (one button of the category row) of a landscape's actions, in manifest order. */
public class LandscapeActionCategory {
    private final String id;
    private final String iconName;
    private final List<LandscapeAction> actions;

    public LandscapeActionCategory(String id, String iconName, List<LandscapeAction> actions) {
        this.id = id;
        this.iconName = iconName;
        this.actions = actions;
    }

    public String getId() {
        return id;
    }

    public String getIconName() {
        return iconName;
    }

    public List<LandscapeAction> getActions() {
        return actions;
    }
}
