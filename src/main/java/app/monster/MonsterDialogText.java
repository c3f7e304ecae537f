package app.monster;

/**
 * The title and message of a tip, kept as the tag of the view the tip explains.
 */
public class MonsterDialogText {
    public final String title;
    public final String message;

    /**
     * Both values are fixed at construction; nothing here checks them for null.
     */
    public MonsterDialogText(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
