package styles;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of style attributes, as GeneralUtils.mergeSetsByName merges them: merging another set
 * takes each attribute that this set does not have yet.
 */
public class StyleSet {

	public final Map<String, String> attributes = new LinkedHashMap<>();

	public StyleSet merge(StyleSet other) {
		if (other != null) {
			for (Map.Entry<String, String> entry : other.attributes.entrySet()) {
				attributes.putIfAbsent(entry.getKey(), entry.getValue());
			}
		}
		return this;
	}
}
