package com.main.apps.aiapp.storage.nomenclator;

/**
 * The nomenclator document; codes are matched ignoring case, so the lower-case odds keys find
 * their upper-case codes. Entries may be null: org.json reads the trailing commas of json_initial
 * as null elements.
 */
public class NomContainer {

    public NomInfoContainer[] odds_info_general;
    public NomBetGenContainer[] odd_details_betgen;
    public NomGameContainer[][] odds_format_game_screen;

    /**
     * Title of the game screen cell with this code without its " / " separator, e.g. "1X";
     * null if no cell has the code.
     */
    public String getShortLabelByCode(String code) {
        // odds_format_game_screen itself must be set. Null rows are walked as empty, and null
        // cells or codes are passed over.
        for (NomGameContainer[] row : odds_format_game_screen) {
            for (NomGameContainer cell : row == null ? new NomGameContainer[0] : row) {
                if (cell != null && cell.code != null && cell.code.equalsIgnoreCase(code)) {
                    // The first matching cell wins, and it must have a title. E.g. "1 / X" gives
                    // "1X".
                    return cell.title.replace(" / ", "").trim();
                }
            }
        }
        return null;
    }

    /**
     * Short name of the bet generator prediction with this code; null if there is none.
     */
    public String getBetGenShortLabelByCode(String code) {
        for (NomBetGenContainer item : odd_details_betgen) {
            // Unlike getShortLabelByCode, the entry's code is not null-checked here.
            if (item != null && item.code.equalsIgnoreCase(code)) {
                return item.s_name;
            }
        }
        return null;
    }

    public String getShortLabelByProviderCode(String providerCode) {
        String label = getBetGenShortLabelByCode(providerCode);
        // The bet generator name wins; the game screen title is used only when no bet generator
        // entry has the code.
        return label != null ? label : getShortLabelByCode(providerCode);
    }
}
