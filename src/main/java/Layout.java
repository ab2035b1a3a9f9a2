public class Layout {
    // the line pitch of Platform's font: its glyphs' height
    public static final int lineHeight = 10;
    // the extra space paintCentered puts between lines
    public static final int gap = 4;
    // the star key's level skip, a debug aid: off in the game as shipped
    public static boolean debugEnabled = false;
}
