package yo.lib.mp.model.landscape.ui;

/**
 * One action of a landscape's actions panel, as its manifest declares it. Java, so that the UI
 * reads it as properties (id, isPaid) and SeasonalActionController as calls (getId(), setAvailable()).
 */
public class LandscapeAction {
    private final String id;
    private final boolean paid;
    private final boolean development;
    private final String argument;
    private boolean available = true;

    public LandscapeAction(String id, boolean paid, boolean development, String argument) {
        this.id = id;
        this.paid = paid;
        this.development = development;
        this.argument = argument;
    }

    public String getId() {
        return id;
    }

    /** Paid actions are locked on a free licence (see LandscapeActionsContainer.isActionLocked). */
    public boolean isPaid() {
        return paid;
    }

    /** Shown only in debug builds (MpLogger.rd). */
    public boolean isDevelopment() {
        return development;
    }

    /** What the landscape gets with the id, e.g. "grandpa" for "figure_skate"; null for none. */
    public String getArgument() {
        return argument;
    }

    /** Set by the landscape's season and culture rules; unavailable actions get no button. */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean value) {
        available = value;
    }

    /** The key of the landscape info timestamp that tells when the action was last unlocked. */
    public String getUnlockedTimestampKey() {
        return "action_unlocked_" + id;
    }
}
