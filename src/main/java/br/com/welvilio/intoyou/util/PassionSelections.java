/*
 * Converts between a semicolon-separated string of passion indexes and the passion views. In one
 * direction the string sets which selection buttons are on, or fills and flags display views. In
 * the other, the selected buttons are written back into the same format. hasThreePassions counts
 * selected buttons against a minimum of three.
 */
package br.com.welvilio.intoyou.util;

import br.com.welvilio.intoyou.view.EasyPassionButton;
import br.com.welvilio.intoyou.view.EasyPassionDisplay;

import java.util.List;

public class PassionSelections {

    /**
     * Toggles rather than sets, so buttons are expected to start unselected. Each token flips only
     * the first button whose index matches, and tokens with no matching button are ignored.
     */
    public static void selectPassions(List<EasyPassionButton> selectionButtons, String passions) {
        if(passions != null && !passions.isEmpty()) {
            for(String s: passions.split(";")) {
                for(EasyPassionButton btn : selectionButtons) {
                    if(String.valueOf(btn.passionIndex).equals(s)) {
                        btn.toggleSelected();
                        break;
                    }
                }
            }
        }
    }

    public static boolean hasThreePassions(List<EasyPassionButton> selectionButtons) {
        int totalSelected = 0;
        for(EasyPassionButton btn : selectionButtons) {
            if(btn.selected) {
                totalSelected++;
            }
        }
        return totalSelected >= 3;
    }

    /**
     * A separator follows only the first two selections. Three selections 2, 5, 7 give 2;5;7, and
     * two selections give 2;5; whose trailing separator String.split later drops. No selection
     * gives an empty string, which the readers in this class skip.
     */
    public static String serializePassions(List<EasyPassionButton> selectionButtons) {
        String passions = "";
        int selectedCount = 0;
        for(EasyPassionButton button : selectionButtons) {
            if(button.selected) {
                selectedCount++;
                passions += button.passionIndex;
                if(selectedCount < 3) {
                    passions += ";";
                }
            }
        }
        return passions;
    }

    /**
     * Fills displays by position: the p-th token goes to the p-th display. The list therefore
     * needs at least as many entries as there are tokens, and a non-numeric token makes parseInt
     * throw.
     */
    public static void setDisplayPassions(List<EasyPassionDisplay> displayList, String passions) {
        if(passions != null && !passions.isEmpty()) {
            String[] values = passions.split(";");
            for(int p=0; p< values.length; p++) {
                displayList.get(p).setPassion(Integer.parseInt(values[p]));
            }
        }
    }

    /**
     * Compares each token as a string with each display's index and shows the match mark on the
     * first display that has it.
     */
    public static void showDisplayMatches(List<EasyPassionDisplay> displayList, String passions) {
        if(passions != null && !passions.isEmpty()) {
            for(String s: passions.split(";")) {
                for(EasyPassionDisplay display : displayList) {
                    if(String.valueOf(display.passionIndex).equals(s)) {
                        display.showMatch();
                        break;
                    }
                }
            }
        }
    }
}
