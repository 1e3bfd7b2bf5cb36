/*
 * Holds a player's unlock state: which of three spells are available, a language counter, and
 * ordered sets of names for bautas, milestones and items. The fields are public and changed
 * directly, and setMax and set update them in place.
 */
package torrotia.darkmagic.core.matter.agent.player;

import java.util.LinkedHashSet;

public class Progress {

    /**
     * Only the first spell starts unlocked.
     */
    public boolean spell1 = true;
    public boolean spell2 = false;
    public boolean spell3 = false;

    public int languageProgress = 0;

    /**
     * Each LinkedHashSet keeps insertion order and ignores a duplicate name.
     */
    public LinkedHashSet<String> bautas = new LinkedHashSet<>();
    public LinkedHashSet<String> milestones = new LinkedHashSet<>();
    public LinkedHashSet<String> items = new LinkedHashSet<>();

    public void setMax() {
        spell1 = true;
        spell2 = true;
        spell3 = true;
        // Unlocks every spell and pins the counter at Integer.MAX_VALUE. The three sets are left
        // unchanged.
        languageProgress = Integer.MAX_VALUE;
    }

    public void set(Progress other) {
        this.spell1 = other.spell1;
        this.spell2 = other.spell2;
        this.spell3 = other.spell3;
        this.languageProgress = other.languageProgress;
        // The sets are shared by reference, not copied, so a later change made through either
        // Progress shows up in both.
        this.bautas = other.bautas;
        this.milestones = other.milestones;
        this.items = other.items;

    }

}
