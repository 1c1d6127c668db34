/*
 * Decodes the stored Base64 site list, passing a new empty ArrayList as the default.
 */
package app.ui;

import app.util.GeneralUtils;
import java.util.ArrayList;

public final class SitesCodec {
    public static Object parseSites(String sites) {
        return GeneralUtils.deserializeBase64OrDefault(sites, new ArrayList<>());
    }
}
