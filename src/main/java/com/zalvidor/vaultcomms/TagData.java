package com.zalvidor.vaultcomms;

import java.util.List;
import java.util.Map;

/**
 * Data describing one of the Vault's pre-defined metadata tags.
 * @see ConfigDownloader
 */
public interface TagData {
	/**
	 * A specific option available for a tag.
	 */
	public interface TagOption {
		public String getId();
		public Map<String, String> getLabels();
		/**
		 * There is no fallback to the default language; a code missing from the map gives null
		 * with standard Map implementations.
		 */
		public default String getLabel(String langCode) {
			return getLabels().get(langCode);
		}
	}

	public String getId();
	public String getType();
	public Map<String, String> getLabels();
	/**
	 * No fallback to getDefaultLanguage(); callers must apply it themselves when this returns
	 * null.
	 */
	public default String getLabel(String langCode) {
		return getLabels().get(langCode);
	}
	public String getDefaultLanguage();
	public List<TagOption> getOptions();
}
