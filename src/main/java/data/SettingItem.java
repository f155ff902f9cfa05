package data;

/**
 * One entry of the settings grid: a drawable and a title.
 */
public final class SettingItem {
    public final int icon;
    public final String title;

    public SettingItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
